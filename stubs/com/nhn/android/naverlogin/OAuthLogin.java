/*
 * Stand-in for the Naver login SDK (a sign-in service that no registry serves), with the members
 * that ApiClientConfig calls: a sign-in leaves its access token in the app's preferences
 * ("OAuthLogin", key "ACCESS_TOKEN"), and the state is OK while one is stored.
 */
package com.nhn.android.naverlogin;

import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthLoginState;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();

    public static OAuthLogin getInstance() {
        return instance;
    }

    public OAuthLoginState getState(Context context) {
        return getAccessToken(context) == null ? OAuthLoginState.NEED_LOGIN : OAuthLoginState.OK;
    }

    public String getAccessToken(Context context) {
        return context.getSharedPreferences("OAuthLogin", Context.MODE_PRIVATE).getString("ACCESS_TOKEN", null);
    }
}
