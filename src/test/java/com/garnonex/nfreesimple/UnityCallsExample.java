/*
 * Does Unity's part, run by name: mvn -B -ntp test -Dtest=UnityCallsExample. It starts the game's
 * activity, installs Melon, calls the plugin's entry points as a game would, plays Melon's
 * broadcasts and prints what comes back (the stand-in UnityPlayer prints each UnitySendMessage).
 */
package com.garnonex.nfreesimple;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityCallsExample {

	@Test
	public void run() throws Exception {
		UnityPlayerActivity game = Robolectric.setupActivity(UnityPlayerActivity.class);
		ShadowActivity shadowGame = shadowOf(game);
		shadowOf(game.getPackageManager()).addPackage("com.iloen.melon");

		NFreeUnitySimplePlugin.nfree_music_create(0);
		NFreeUnitySimplePlugin.nfree_music_add_playlist(1, 101, "Blue Night", "Solar", "30001", "", "", 1);
		NFreeUnitySimplePlugin.nfree_music_add_playlist(2, 102, "Red Morning", "Luna", "30002", "", "", 180);
		NFreeUnitySimplePlugin.nfree_music_set_uri(1, "com.iloen.melon", "melonapp://play?cid=");
		NFreeUnitySimplePlugin.nfree_music_play(7);
		Intent launched = shadowGame.getNextStartedActivity();
		System.out.println("launched: " + launched + " " + launched.getDataString());

		play(game, "Blue Night", "Solar");
		System.out.println("brought back: " + shadowGame.getNextStartedActivity());
		System.out.println("nfree_get_music_playing_state: " + NFreeUnitySimplePlugin.nfree_get_music_playing_state());

		Thread.sleep(1100);
		play(game, "Red Morning", "Luna");
		System.out.println("nfree_get_music_playing_state: " + NFreeUnitySimplePlugin.nfree_get_music_playing_state());

		play(game, "Unknown Song", "Nobody");
		System.out.println("nfree_get_music_playing_state: " + NFreeUnitySimplePlugin.nfree_get_music_playing_state());
		NFreeUnitySimplePlugin.nfree_music_play(8);
		play(game, "Blue Night", "Solar", 30);
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		NFreeUnitySimplePlugin.instance().broadcastReceiver.timer.cancel();
	}

	/** What the music app broadcasts when it starts playing a song; durations of 1 to 60 are previews. */
	static void play(UnityPlayerActivity game, String track, String artist, long duration) {
		game.sendBroadcast(new Intent("com.android.music.playstatechanged")
				.putExtra("playing", true).putExtra("artist", artist).putExtra("track", track).putExtra("duration", duration));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void play(UnityPlayerActivity game, String track, String artist) {
		play(game, track, artist, 200);
	}
}
