/*
 * Stand-in for the Naver login SDK's sign-in states (see OAuthLogin).
 */
package com.nhn.android.naverlogin.data;

public enum OAuthLoginState {
    NEED_LOGIN,
    OK
}
