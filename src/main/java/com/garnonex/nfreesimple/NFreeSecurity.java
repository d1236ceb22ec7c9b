/*
 * Resource lookups by name and the hashes behind the plugin's key hash, APK hash and application
 * tokens, all for the package of the activity that Unity holds.
 */
package com.garnonex.nfreesimple;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class NFreeSecurity {

	public static int GetResourceID(String type, String name) {
		Activity activity = UnityPlayer.currentActivity;
		return activity.getResources().getIdentifier(name, type, activity.getPackageName());
	}

	/**
	 * Lower-case hex SHA-256 of the UTF-8 bytes of text.
	 */
	public static String GetSHA256(String text) {
		try {
			return ToHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Base64 of the SHA-1 of the app's first signing certificate.
	 */
	public static String GetMyKeyHash() {
		try {
			Activity activity = UnityPlayer.currentActivity;
			byte[] cert = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
			return Base64.encodeToString(MessageDigest.getInstance("SHA-1").digest(cert), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Lower-case hex SHA-256 of the installed APK file.
	 */
	public static String GetAPKHash() {
		try (InputStream in = new FileInputStream(UnityPlayer.currentActivity.getApplicationInfo().sourceDir)) {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) {
				digest.update(buffer, 0, n);
			}
			return ToHex(digest.digest());
		} catch (Exception e) {
			return "";
		}
	}

	public static String GetVersionInfo() {
		try {
			Activity activity = UnityPlayer.currentActivity;
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	private static String ToHex(byte[] bytes) {
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
