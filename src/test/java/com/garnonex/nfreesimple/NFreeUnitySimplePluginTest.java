/*
 * Exercises the Unity plugin through its static entry points with a Robolectric
 * UnityPlayerActivity as the game: music app URIs, the playlist, which installed app a play
 * launches and the payloads Unity gets, the receiver's listening count, string payloads, the
 * progress dialog, hashes and tokens, toasts, device checks, NFreeBaseView and the notification.
 * Unity messages are read from log tag Unity, launches from the activity's started intents,
 * installed apps from ShadowPackageManager. The plugin keeps state in statics, so each test sets
 * the three app URIs first and clears that state after.
 */
package com.garnonex.nfreesimple;

import static com.garnonex.nfreesimple.UnityCallsExample.play;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NFreeUnitySimplePluginTest {
	/**
	 * Package names of the three music apps; the plugin launches whichever of them the fake
	 * package manager reports installed.
	 */
	static final String MELON = "com.iloen.melon", BUGS = "com.neowiz.android.bugs", GENIE = "com.ktmusic.geniemusic";
	/**
	 * The toast that play shows when none of the three apps is installed.
	 */
	static final String NOT_INSTALLED_TOAST = "음악 앱이 설치되지 않았습니다.\n먼저 설치 후 이용 해 주시기 바랍니다.";

	UnityPlayerActivity game;
	ShadowPackageManager packages;

	@Before
	public void startGame() {
		game = Robolectric.setupActivity(UnityPlayerActivity.class);
		packages = shadowOf(game.getPackageManager());
		// App numbers 1, 2 and 3 map to a package and a URI prefix that the song ids are appended
		// to.
		NFreeUnitySimplePlugin.nfree_music_set_uri(1, MELON, "melon://play?ids=");
		NFreeUnitySimplePlugin.nfree_music_set_uri(2, BUGS, "bugs://play?ids=");
		NFreeUnitySimplePlugin.nfree_music_set_uri(3, GENIE, "genie://play?ids=");
	}

	/** The plugin keeps its state in statics, as in the game's one process: each test starts anew. */
	@After
	public void resetPlugin() throws Exception {
		// Stops the receiver's once-a-second check so it cannot change state during the next test.
		NFreeUnitySimplePlugin.instance().broadcastReceiver.timer.cancel();
		// Clears the instance, the progress dialog and the created flag so the next test starts
		// with none of them.
		setStatic("m_instance", null);
		setStatic("mProgress", null);
		setStatic("isCreated", false);
	}

	static void setStatic(String name, Object value) throws Exception {
		Field field = NFreeUnitySimplePlugin.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/**
	 * The plugin's UnitySendMessage calls show up in the log under tag Unity; this lists them in
	 * order.
	 */
	static List<String> unityMessages() {
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	String launchedUri() {
		// getNextStartedActivity consumes the intent, so each call sees the next launch, and null
		// means nothing was launched since the last call.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	/**
	 * The song id fills the first two arguments and, prefixed m, b or g, each app's id, so a
	 * launched URI shows whose id was used.
	 */
	static void addSong(int songId, String title, String artist, int playTime) {
		NFreeUnitySimplePlugin.nfree_music_add_playlist(songId, songId, title, artist, "m" + songId, "b" + songId, "g" + songId, playTime);
	}

	/**
	 * The playing-state payload; 0$0$0$ means nothing is being counted.
	 */
	static String state() {
		return NFreeUnitySimplePlugin.nfree_get_music_playing_state();
	}

	void setVolume(int volume) {
		shadowOf((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(volume);
	}

	/**
	 * A second create registers no second receiver; the one receiver listens for both play-state
	 * and metadata actions of the two broadcasters.
	 */
	@Test
	public void createRegistersTheReceiverOnceForThePlayStateAndMetadataActions() {
		NFreeUnitySimplePlugin.nfree_music_create(0);
		NFreeUnitySimplePlugin.nfree_music_create(0);

		List<ShadowApplication.Wrapper> receivers = shadowOf(game.getApplication()).getRegisteredReceivers();
		assertEquals(1, receivers.size());
		assertEquals(NFreeUnitySimplePlugin.instance().broadcastReceiver, receivers.get(0).broadcastReceiver);
		for (String action : new String[] {"com.android.music.playstatechanged", "com.android.music.metachanged",
				"com.neowiz.android.bugs.playstatechanged", "com.neowiz.android.bugs.metachanged"}) {
			assertTrue(action, receivers.get(0).intentFilter.hasAction(action));
		}
	}

	/**
	 * Song 2 repeats song 1's title and artist and is dropped, so MELON gets m1,m3; after
	 * clearing, only the new song remains.
	 */
	@Test
	public void playlistKeepsOneSongPerTitleAndArtistUntilCleared() {
		packages.addPackage(MELON);
		addSong(1, "Blue", "Solar", 180);
		addSong(2, "Blue", "Solar", 180);
		addSong(3, "Red", "Luna", 180);
		NFreeUnitySimplePlugin.nfree_music_play(1);
		assertEquals("melon://play?ids=m1,m3", launchedUri());

		NFreeUnitySimplePlugin.nfree_music_clear_playlist();
		addSong(4, "Green", "Terra", 180);
		NFreeUnitySimplePlugin.nfree_music_play(1);
		assertEquals("melon://play?ids=m4", launchedUri());
	}

	/**
	 * Only app 2 changes: it now needs com.example.bugs and its new prefix, still joining ids with
	 * |, and the call with 99 leaves app 2's launch unaffected.
	 */
	@Test
	public void setUriReplacesThePackageAndUriOfThatAppOnly() {
		NFreeUnitySimplePlugin.nfree_music_set_uri(2, "com.example.bugs", "bugs2://list?ids=");
		NFreeUnitySimplePlugin.nfree_music_set_uri(99, "com.example.other", "other://");
		packages.addPackage("com.example.bugs");
		addSong(1, "Blue", "Solar", 180);
		addSong(2, "Red", "Luna", 180);

		NFreeUnitySimplePlugin.nfree_music_play(1);
		assertEquals("bugs2://list?ids=b1|b2", launchedUri());
	}

	/**
	 * With no app installed nothing launches; handle 7 comes back with code 3 and an empty string,
	 * written 0$$, plus the not-installed toast.
	 */
	@Test
	public void playWithoutAMusicAppReportsNotInstalledToTheGivenHandle() {
		NFreeUnitySimplePlugin.nfree_music_play(7);

		assertNull(launchedUri());
		assertEquals(Collections.singletonList("UnitySendMessage(NFreeSimpleCallback, nfree_music_play_result_callback, 7$3$0$$)"), unityMessages());
		assertEquals(NOT_INSTALLED_TOAST, ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Each added package outranks the one before: GENIE alone, then BUGS over GENIE, then MELON
	 * over both, launched as ACTION_VIEW on the URI.
	 */
	@Test
	public void playPrefersMelonThenBugsThenGenie() {
		addSong(1, "Blue", "Solar", 180);
		packages.addPackage(GENIE);
		NFreeUnitySimplePlugin.nfree_music_play(1);
		assertEquals("genie://play?ids=g1", launchedUri());
		packages.addPackage(BUGS);
		NFreeUnitySimplePlugin.nfree_music_play(1);
		assertEquals("bugs://play?ids=b1", launchedUri());
		packages.addPackage(MELON);
		NFreeUnitySimplePlugin.nfree_music_play(1);
		Intent melon = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, melon.getAction());
		assertEquals("melon://play?ids=m1", melon.getDataString());
	}

	/**
	 * App 3 is forced and wins over the installed MELON; once GENIE is removed, play falls back to
	 * MELON.
	 */
	@Test
	public void theForcedAppWinsOnlyWhileItIsInstalled() {
		addSong(1, "Blue", "Solar", 180);
		packages.addPackage(MELON);
		packages.addPackage(GENIE);
		NFreeUnitySimplePlugin.nfree_set_activate_music_app(3);
		NFreeUnitySimplePlugin.nfree_music_play(1);
		assertEquals("genie://play?ids=g1", launchedUri());

		packages.removePackage(GENIE);
		NFreeUnitySimplePlugin.nfree_music_play(1);
		assertEquals("melon://play?ids=m1", launchedUri());
	}

	/**
	 * The URI set for BUGS fails to parse, so nothing launches and handle 5 gets code 99 with an
	 * empty string.
	 */
	@Test
	public void aUriThatWontParseReportsCode99() {
		packages.addPackage(BUGS);
		NFreeUnitySimplePlugin.nfree_music_set_uri(2, BUGS, "intent:#Intent;x.bad=");
		addSong(1, "Blue", "Solar", 180);
		NFreeUnitySimplePlugin.nfree_music_play(5);

		assertNull(launchedUri());
		assertEquals(Collections.singletonList("UnitySendMessage(NFreeSimpleCallback, nfree_music_play_result_callback, 5$99$0$$)"), unityMessages());
	}

	/**
	 * Only BUGS is installed, so of the three ids given, its b9 is appended to its prefix.
	 */
	@Test
	public void playListLaunchesTheClickedSongInTheChosenApp() {
		packages.addPackage(BUGS);
		NFreeUnitySimplePlugin.nfree_music_play_list(3, "m9", "b9", "g9");
		assertEquals("bugs://play?ids=b9", launchedUri());
	}

	/**
	 * After a play request, the broadcast for a registered song starts the count and starts
	 * UnityPlayerActivity again; a second broadcast without a new request launches nothing.
	 */
	@Test
	public void aRegisteredSongStartsTheCountAfterAPlayRequestBringsTheGameBack() {
		packages.addPackage(MELON);
		NFreeUnitySimplePlugin.nfree_music_create(0);
		addSong(1, "Blue", "Solar", 180);
		assertEquals("0$0$0$", state());
		NFreeUnitySimplePlugin.nfree_music_play(1);
		launchedUri();

		play(game, "Blue", "Solar");
		Intent back = shadowOf(game).getNextStartedActivity();
		assertEquals(UnityPlayerActivity.class.getName(), back.getComponent().getClassName());
		// The second field starts at the song's 180 seconds and may already have lost one to the
		// once-a-second check; the count is not yet activated.
		assertTrue(state(), state().matches("1\\$(179|180)\\$0\\$"));
		assertFalse(NFreeUnitySimplePlugin.nfree_is_music_activated());
		assertEquals(0, NFreeUnitySimplePlugin.nfree_get_music_playing_elapsed_second());

		play(game, "Blue", "Solar");
		assertNull("only the broadcast after a play request brings the game back", launchedUri());
	}

	/**
	 * Song 101 has a play time of 0, so its first broadcast completes the listen: state 2 and
	 * activated; the next song's broadcast reports 101 with 1 to Unity.
	 */
	@Test
	public void aFullListenActivatesAndANewSongReportsTheFinishedOne() {
		packages.addPackage(MELON);
		NFreeUnitySimplePlugin.nfree_music_create(0);
		addSong(101, "Blue", "Solar", 0);
		addSong(102, "Red", "Luna", 180);
		NFreeUnitySimplePlugin.nfree_music_play(1);

		play(game, "Blue", "Solar");
		assertEquals("2$0$0$", state());
		assertTrue(NFreeUnitySimplePlugin.nfree_is_music_activated());
		play(game, "Red", "Luna");
		assertEquals(Collections.singletonList("UnitySendMessage(NFreeSimpleCallback, nfree_music_play_complete_song_callback, 101$1$)"), unityMessages());
	}

	/**
	 * Three ways the count stops or never starts: a preview broadcast, a song not in the playlist,
	 * and playing=false before the end.
	 */
	@Test
	public void aPreviewAnUnregisteredSongOrAPauseBeforeTheEndStopsTheCount() {
		NFreeUnitySimplePlugin.nfree_music_create(0);
		addSong(1, "Blue", "Solar", 180);

		play(game, "Blue", "Solar");
		// The four-argument play, given 30, is taken as a preview: the count stops and the preview
		// toast shows.
		play(game, "Blue", "Solar", 30);
		assertEquals("0$0$0$", state());
		assertEquals("미리듣기 상태에서는 버프가 적용되지 않습니다.", ShadowToast.getTextOfLatestToast());

		play(game, "Blue", "Solar");
		play(game, "Gray", "Nobody");
		assertEquals("0$0$0$", state());

		play(game, "Blue", "Solar");
		game.sendBroadcast(new Intent("com.android.music.playstatechanged").putExtra("playing", false)
				.putExtra("artist", "Solar").putExtra("track", "Blue"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0$0$0$", state());

		game.sendBroadcast(new Intent("com.android.music.metachanged"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a broadcast without extras is read as nothing playing", "0$0$0$", state());
	}

	/**
	 * create's argument is the minimum volume: at volume 2 the count does not start and the toast
	 * names the minimum, 5, then 3 after SetActivateVolume.
	 */
	@Test
	public void aVolumeUnderTheMinimumKeepsTheCountFromStarting() {
		NFreeUnitySimplePlugin.nfree_music_create(5);
		addSong(1, "Blue", "Solar", 180);
		setVolume(2);

		play(game, "Blue", "Solar");
		assertEquals("0$0$0$", state());
		assertEquals("최소볼륨 5이상으로 청음하여야 버프가 활성화됩니다.", ShadowToast.getTextOfLatestToast());

		NFreeUnitySimplePlugin.instance().broadcastReceiver.SetActivateVolume(3);
		play(game, "Blue", "Solar");
		assertEquals("최소볼륨 3이상으로 청음하여야 버프가 활성화됩니다.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Started at volume 10, the count resets once the volume drops to 2; the loop waits up to
	 * three seconds for the timer to notice.
	 */
	@Test
	public void theOnceASecondCheckStopsTheCountWhenTheVolumeDrops() throws Exception {
		NFreeUnitySimplePlugin.nfree_music_create(5);
		addSong(1, "Blue", "Solar", 180);
		setVolume(10);
		play(game, "Blue", "Solar");
		assertTrue(state().startsWith("1$"));

		setVolume(2);
		for (int i = 0; i < 30 && !state().equals("0$0$0$"); i++) {
			Thread.sleep(100);
		}
		assertEquals("0$0$0$", state());
	}

	/**
	 * a$b escapes to a#@#b, five characters, and null is written as an empty string.
	 */
	@Test
	public void stringPayloadsEscapeDollarsAndCountTheEscapedText() {
		assertEquals("5$a#@#b$0$$", NFreeStringUtil.addStringValue(NFreeStringUtil.addStringValue(new StringBuilder(), "a$b"), null).toString());
	}

	/**
	 * true shows an NFreeProgressBar dialog with its bar visible; false hides that same dialog.
	 */
	@Test
	public void theProgressDialogShowsAndHides() {
		NFreeUnitySimplePlugin.nfree_dialog_show_process(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof NFreeProgressBar);
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.findViewById(NFreeSecurity.GetResourceID("id", "nfree_progressbar_view")).getVisibility());

		NFreeUnitySimplePlugin.nfree_dialog_show_process(false);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void keyHashApkHashAndTokensComeFromThisApp() throws Exception {
		byte[] cert = "game certificate".getBytes(StandardCharsets.UTF_8);
		// Gives the app one fake signing certificate, whose SHA-1 becomes the key hash.
		packages.getInternalMutablePackageInfo(game.getPackageName()).signatures = new Signature[] {new Signature(cert)};
		File apk = File.createTempFile("game", ".apk");
		Files.write(apk.toPath(), "apk bytes".getBytes(StandardCharsets.UTF_8));
		// GetAPKHash reads the file at sourceDir, so it is pointed at a temp file with known
		// bytes.
		game.getApplicationInfo().sourceDir = apk.getPath();

		String keyHash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(cert));
		String apkHash = sha256("apk bytes");
		assertEquals(keyHash, NFreeUnitySimplePlugin.nfree_get_my_key_hash());
		assertEquals(apkHash, NFreeUnitySimplePlugin.nfree_get_apk_hash());
		// The application token hashes the first argument, key hash, APK hash, the fixed text
		// 3.0.64 and the second argument, joined in that order.
		assertEquals(sha256("nft" + keyHash + apkHash + "3.0.64" + "code"), NFreeUnitySimplePlugin.nfree_get_application_token("nft", "code"));
		// The new token leaves out the APK hash and fixed text, putting the key hash between the
		// first argument and the other three.
		assertEquals(sha256("nft" + keyHash + "msp" + "origin" + "prod"), NFreeUnitySimplePlugin.nfree_get_new_application_token("nft", "msp", "origin", "prod"));
		apk.delete();
	}

	static String sha256(String text) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	/**
	 * Three seconds and up gives LENGTH_LONG; two gives LENGTH_SHORT.
	 */
	@Test
	public void toastsLastLongFromThreeSeconds() {
		NFreeUnitySimplePlugin.ShowToastMessage("long", 3);
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		NFreeUnitySimplePlugin.ShowToastMessage("short", 2);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertEquals("short", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Installed means known to the package manager; after a play launches GENIE, the only app
	 * installed, it is the current music app, and running means a process of that name is listed.
	 */
	@Test
	public void installedAndRunningChecksFollowTheDevice() {
		assertFalse(NFreeUnitySimplePlugin.nfree_is_app_installed(GENIE));
		packages.addPackage(GENIE);
		assertTrue(NFreeUnitySimplePlugin.nfree_is_app_installed(GENIE));

		NFreeUnitySimplePlugin plugin = NFreeUnitySimplePlugin.instance();
		assertFalse(plugin.IsRunningCurrentMusicApp());
		NFreeUnitySimplePlugin.nfree_music_play(1);
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
		process.processName = GENIE;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		assertTrue(plugin.IsRunningCurrentMusicApp());
		assertFalse(plugin.IsRunningProcess(MELON));

		assertFalse(plugin.IsMusicActive());
		shadowOf((AudioManager) game.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		assertTrue(plugin.IsMusicActive());
	}

	/**
	 * Records the listener calls in order.
	 */
	static class Listener implements NFreeViewManager.DelegateShowListener {
		final List<String> events = new ArrayList<>();

		public void OnOpened() { events.add("opened"); }

		public void OnClosed() { events.add("closed"); }

		public void OnButtonClicked(String arg) { events.add("clicked " + arg); }
	}

	/**
	 * The view loads the URL, shows the title, hides its progress bar, passes the page's
	 * callAndroid argument to OnButtonClicked, and reports opened and closed around it.
	 */
	@Test
	public void theBaseViewShowsThePageAndTellsItsListener() throws Exception {
		Listener listener = new Listener();
		NFreeBaseView view = new NFreeBaseView("https://game.test/event", "Event", false, true, listener);
		view.show();
		WebView web = view.findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_webview"));
		assertEquals("https://game.test/event", web.getUrl());
		assertEquals("Event", ((TextView) view.findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_title"))).getText().toString());
		assertEquals(View.GONE, view.findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_progressbar")).getVisibility());

		// The page's AndroidBridge object is looked up through the shadow and callAndroid invoked
		// by reflection, as page script would call it.
		Object bridge = shadowOf(web).getJavascriptInterface("AndroidBridge");
		Method callAndroid = bridge.getClass().getMethod("callAndroid", String.class);
		callAndroid.setAccessible(true);
		callAndroid.invoke(bridge, "reward");
		shadowOf(Looper.getMainLooper()).idle();

		view.findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_close")).performClick();
		assertFalse(view.isShowing());
		assertEquals(List.of("opened", "clicked reward", "closed"), listener.events);
	}

	/**
	 * A load error hides the web view's parent once the page finishes; back goes back in the web
	 * view while it can, and closes the view only when it cannot.
	 */
	@Test
	public void theBaseViewHidesAPageThatFailedAndGoesBackBeforeClosing() {
		Listener listener = new Listener();
		NFreeBaseView view = new NFreeBaseView("https://game.test/event", "", true, true, listener);
		view.show();
		WebView web = view.findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_webview"));
		ShadowWebView shadowWeb = shadowOf(web);
		shadowWeb.getWebViewClient().onReceivedError(web, -2, "offline", "https://game.test/event");
		shadowWeb.getWebViewClient().onPageFinished(web, "https://game.test/event");
		assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
		assertEquals(View.GONE, view.findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_progressbar")).getVisibility());

		web.loadUrl("https://game.test/event/detail");
		shadowWeb.setCanGoBack(true);
		view.onBackPressed();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		assertTrue(view.isShowing());

		shadowWeb.setCanGoBack(false);
		view.onBackPressed();
		assertFalse(view.isShowing());
		assertEquals(List.of("opened", "closed"), listener.events);
	}

	/**
	 * With both booleans false, back on the first page neither closes the view nor changes the
	 * URL.
	 */
	@Test
	public void aViewThatCannotBeCanceledStaysOpenOnBackFromItsFirstPage() {
		Listener listener = new Listener();
		NFreeBaseView view = new NFreeBaseView("https://game.test/event", "", false, false, listener);
		view.show();
		view.onBackPressed();

		assertTrue(view.isShowing());
		assertEquals("https://game.test/event", ((WebView) view.findViewById(NFreeSecurity.GetResourceID("id", "nfree_baseview_webview"))).getUrl());
		assertEquals(List.of("opened"), listener.events);
	}

	/**
	 * The notification uses the game's notification_icon, says Return to Game, and its content
	 * intent opens UnityPlayerActivity.
	 */
	@Test
	public void theNotificationReturnsToTheGame() {
		NFreeUnitySimplePlugin.instance().broadcastReceiver.sendNotification(game);

		Notification notification = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(NFreeMusicBroadcastReceiver.NOTIFICATION_ID);
		assertEquals(kr.brironor.infovine.zone4m.zero.resources.R.drawable.notification_icon, notification.getSmallIcon().getResId());
		assertEquals("Return to Game", notification.extras.getString(Notification.EXTRA_TEXT));
		Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(UnityPlayerActivity.class.getName(), intent.getComponent().getClassName());
	}
}
