/*
 * Static entry points called from Unity pick an installed music app, launch it with a URI built by
 * the broadcast receiver, and report results back through UnitySendMessage as '$'-delimited
 * strings. All state lives on a lazily created singleton: the receiver, the handle of the last
 * launch, the forced and last-chosen app types, and the package names. nfree_music_create must run
 * first, because it registers the receiver for play-state and metadata broadcasts; the playlist,
 * URI and state queries all go through that receiver. The class also offers progress-dialog
 * control, hash and token helpers built on NFreeSecurity, and install and process checks.
 */
package com.garnonex.nfreesimple;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class NFreeUnitySimplePlugin {

	/**
	 * The Unity GameObject and method names that receive UnitySendMessage calls; they must match
	 * the Unity side exactly.
	 */
	public static final String _CALLBACK_OBJECT = "NFreeSimpleCallback";
	public static final String _CALLBACK_COMPLETE_METHOD = "nfree_music_play_complete_song_callback";
	public static final String _CALLBACK_METHOD = "nfree_music_play_result_callback";

	/**
	 * Static flag so that nfree_music_create registers the receiver only once per process.
	 */
	private static boolean isCreated = false;

	NFreeMusicBroadcastReceiver broadcastReceiver = new NFreeMusicBroadcastReceiver();
	
	/**
	 * The handle stored just before an app launch.
	 */
	private int nowHandle = 0;
	private String nowMusicUri = "";
	private String nowSinger = "";
	private String nowTitle = "";
	private long nowPlayTime = 0;
	private boolean nowMusicPlaying = false;
	private long nowPlayStartTime = 0;
	
	/**
	 * Package names used for the install and process checks; nfree_music_set_uri can replace them.
	 */
	public String PACKAGE_NAME_MELON = "com.iloen.melon";
	public String PACKAGE_NAME_BUGS = "com.neowiz.android.bugs";
	public String PACKAGE_NAME_GENIE = "com.ktmusic.geniemusic";
	
	/**
	 * The app chosen at the last play request, while forceActivateMusicType, when it is not
	 * UNKNOWN, overrides it both in selection and in GetNowMusicType.
	 */
	private NFreeMusicType nowActivateMusicType = NFreeMusicType.UNKNOWN; 
	private NFreeMusicType forceActivateMusicType = NFreeMusicType.UNKNOWN;
	
	private static NFreeProgressBar mProgress;
	
	private Context context;

	/**
	 * A forced type wins over the last chosen one, and UNKNOWN means no app has been forced or
	 * used yet.
	 */
	private NFreeMusicType GetNowMusicType() {
		if (forceActivateMusicType != NFreeMusicType.UNKNOWN) {
			return forceActivateMusicType;
		}
		
		return nowActivateMusicType;	
	}
	
	public void OnMusicPlayStarted(String title, String singer) {
	}
	
	/**
	 * Sends 'index$type$' to the completion callback; for example, index 3 with Bugs gives '3$2$'.
	 * Nothing is sent while the type is UNKNOWN.
	 */
	public void OnMusicPlayFinished(int nIndex) {
		NFreeMusicType musicType = GetNowMusicType();
		if (musicType != NFreeMusicType.UNKNOWN) {
			StringBuilder v = new StringBuilder();
			v = NFreeStringUtil.addIntValue(v, nIndex);
			v = NFreeStringUtil.addIntValue(v, musicType.get());
			UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, _CALLBACK_COMPLETE_METHOD, v.toString());
		}
	}
	
	/**
	 * A duration of 3 or more maps to LENGTH_LONG, and anything lower maps to LENGTH_SHORT. The
	 * toast is posted to the UI thread of the Unity activity.
	 */
	public static void ShowToastMessage(final String szToastMessage,final int nDuration)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	        	int _nDuration;
	        	if (nDuration >= 3) {
	        		_nDuration = Toast.LENGTH_LONG;
	        	}
	        	else {
	        		_nDuration = Toast.LENGTH_SHORT;
	        	}
		 		Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), szToastMessage, _nDuration).show();
	        }
	    });
		
	}
	
	/**
	 * Creates the instance on first use; every static entry point reaches the shared state through
	 * it.
	 */
	public static NFreeUnitySimplePlugin instance() {
		if (m_instance == null)
			m_instance = new NFreeUnitySimplePlugin(); 		
		return m_instance;
	}

	private static NFreeUnitySimplePlugin m_instance;
	
	/**
	 * 내부 Native call 에의한 unity callback 
	 * @param nHandle
	 * @param nResult
	 */
	void DoCallback(int nHandle, NFreeMusicResult nResult) {
		// A handle of zero or less suppresses the message. The payload is built from nHandle,
		// the result code and nowMusicUri; for example, handle 5, MUSIC_APP_NOT_INSTALLED and
		// an empty URI give '5$3$0$$'.
		if (nHandle > 0) {
			StringBuilder v = new StringBuilder();
			v = NFreeStringUtil.addIntValue(v, nHandle);
			v = NFreeStringUtil.addResultValue(v, nResult);
			v = NFreeStringUtil.addStringValue(v, nowMusicUri);
			UnityPlayer.UnitySendMessage(_CALLBACK_OBJECT, _CALLBACK_METHOD, v.toString());
		}
	}

	/**
	 * 메인 클래스 생성후 한번 호출
	 */
	public static void nfree_music_create(int nActivateVolume) {
		// Listens for the stock music and Bugs play-state and metadata actions, passes
		// nActivateVolume to SetActivateVolume, and then sets the flag so that later calls do nothing.
		if (!isCreated) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.android.music.playstatechanged");
			filter.addAction("com.android.music.metachanged");
			filter.addAction("com.neowiz.android.bugs.playstatechanged");
			filter.addAction("com.neowiz.android.bugs.metachanged");

			UnityPlayer.currentActivity.getApplicationContext().registerReceiver(instance().broadcastReceiver, filter);

			instance().broadcastReceiver.SetActivateVolume(nActivateVolume);

			isCreated = true;
		}
	}

	public static void nfree_music_add_playlist(int songNumber, int songID, String title, String artist, String melonID, String bugsID, String genieID, int playTime){
		instance().broadcastReceiver.AddMusicData(songNumber, songID, title, artist, melonID, bugsID, genieID, playTime);
	}

	public static void nfree_music_clear_playlist(){
		instance().broadcastReceiver.ClearMusicData();
	}

	public static void nfree_music_set_uri(int nComType, String PackageName, String uri){
		// Codes that match no app, including UNKNOWN, are ignored. A match replaces both the
		// package name used for install checks and the receiver's URL for that app.
		NFreeMusicType musicType = NFreeMusicType.FromInteger(nComType);
		if(musicType == NFreeMusicType.MUSIC_MELON) {
			instance().PACKAGE_NAME_MELON = PackageName;
			instance().broadcastReceiver.MELON_URL = uri;
		}

		else if(musicType == NFreeMusicType.MUSIC_BUGS) {
			instance().PACKAGE_NAME_BUGS = PackageName;
			instance().broadcastReceiver.BUGS_URL = uri;
		}

		else if(musicType == NFreeMusicType.MUSIC_GENIE) {
			instance().PACKAGE_NAME_GENIE = PackageName;
			instance().broadcastReceiver.GENIE_URL = uri;
		}
	}

	public static void nfree_music_play_list(final int nHandle, String melonID, String bugsID, String genieID)
	{
		NFreeMusicType musicType = NFreeMusicType.UNKNOWN;

		// A forced app that is no longer installed is dropped, so the selection below falls back
		// to the installed-app order.
		if (instance().forceActivateMusicType == NFreeMusicType.MUSIC_MELON) {
			if (!nfree_is_app_installed(instance().PACKAGE_NAME_MELON)) {
				instance().forceActivateMusicType = NFreeMusicType.UNKNOWN;
			}
		}
		else if (instance().forceActivateMusicType == NFreeMusicType.MUSIC_BUGS) {
			if (!nfree_is_app_installed(instance().PACKAGE_NAME_BUGS)) {
				instance().forceActivateMusicType = NFreeMusicType.UNKNOWN;
			}
		}
		else if (instance().forceActivateMusicType == NFreeMusicType.MUSIC_GENIE) {
			if (!nfree_is_app_installed(instance().PACKAGE_NAME_GENIE)) {
				instance().forceActivateMusicType = NFreeMusicType.UNKNOWN;
			}
		}

		// 하나라도 설치된 음악 APP 이 있다면 일단 허가함
		if (instance().forceActivateMusicType != NFreeMusicType.UNKNOWN) {
			musicType = instance().forceActivateMusicType;
		}
		else if (nfree_is_app_installed(instance().PACKAGE_NAME_MELON)) {
			musicType = NFreeMusicType.MUSIC_MELON;
		}
		else if (nfree_is_app_installed(instance().PACKAGE_NAME_BUGS)) {
			musicType = NFreeMusicType.MUSIC_BUGS;
		}
		else if (nfree_is_app_installed(instance().PACKAGE_NAME_GENIE)) {
			musicType = NFreeMusicType.MUSIC_GENIE;
		}

		// With no app found, the callback reports code 3 and a toast asks the user to install a
		// music app first.
		if (musicType == NFreeMusicType.UNKNOWN) {
			instance().DoCallback(nHandle, NFreeMusicResult.MUSIC_APP_NOT_INSTALLED);

			NFreeUnitySimplePlugin.ShowToastMessage("음악 앱이 설치되지 않았습니다.\n먼저 설치 후 이용 해 주시기 바랍니다.", 1);
		}
		else {
			instance().nowActivateMusicType = musicType;		// 현재 사용가능한 음악앱 설정. 우선순위 MELON > BUGS > GENIE 순
			// The receiver builds the launch URI for the chosen app from the clicked song's Melon,
			// Bugs or Genie ID.
			String uri = instance().broadcastReceiver.MakePlayList(musicType, melonID, bugsID, genieID);

			try {
				// Melon URIs open as a plain ACTION_VIEW, while Bugs and Genie URIs are parsed as
				// intent-scheme URIs. nowHandle is set before startActivity, and PlayedMusic runs
				// only once the launch call returns.
				if (musicType == NFreeMusicType.MUSIC_MELON) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					instance().nowHandle = nHandle;
					UnityPlayer.currentActivity.startActivity(intent);

					instance().broadcastReceiver.PlayedMusic(musicType);
				} else if (musicType == NFreeMusicType.MUSIC_BUGS) {
					Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
					instance().nowHandle = nHandle;
					UnityPlayer.currentActivity.startActivity(intent);

					instance().broadcastReceiver.PlayedMusic(musicType);
				} else if (musicType == NFreeMusicType.MUSIC_GENIE) {
					Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
					instance().nowHandle = nHandle;
					UnityPlayer.currentActivity.startActivity(intent);

					instance().broadcastReceiver.PlayedMusic(musicType);
				}
			} catch (Exception e) {
				instance().DoCallback(nHandle, NFreeMusicResult.URI_PARSING_FAIL);
			}
		}
	}

	/**
	 * 음악 플레이 시작
	 * @param nHandle 콜백에 사용될 핸들값
	 */
	public static void nfree_music_play(final int nHandle)
	{
		// Uses the same selection and launch steps as nfree_music_play_list, but the URI comes
		// from MakeMusicList with no clicked-song arguments.
		NFreeMusicType musicType = NFreeMusicType.UNKNOWN;

		if (instance().forceActivateMusicType == NFreeMusicType.MUSIC_MELON) {
			if (!nfree_is_app_installed(instance().PACKAGE_NAME_MELON)) {
				instance().forceActivateMusicType = NFreeMusicType.UNKNOWN;
			}
		}
		else if (instance().forceActivateMusicType == NFreeMusicType.MUSIC_BUGS) {
			if (!nfree_is_app_installed(instance().PACKAGE_NAME_BUGS)) {
				instance().forceActivateMusicType = NFreeMusicType.UNKNOWN;
			}
		}
		else if (instance().forceActivateMusicType == NFreeMusicType.MUSIC_GENIE) {
			if (!nfree_is_app_installed(instance().PACKAGE_NAME_GENIE)) {
				instance().forceActivateMusicType = NFreeMusicType.UNKNOWN;
			}
		}

		// 하나라도 설치된 음악 APP 이 있다면 일단 허가함
		if (instance().forceActivateMusicType != NFreeMusicType.UNKNOWN) {
			musicType = instance().forceActivateMusicType;
		}
		else if (nfree_is_app_installed(instance().PACKAGE_NAME_MELON)) {
			musicType = NFreeMusicType.MUSIC_MELON;
		}
		else if (nfree_is_app_installed(instance().PACKAGE_NAME_BUGS)) {
			musicType = NFreeMusicType.MUSIC_BUGS;
		}
		else if (nfree_is_app_installed(instance().PACKAGE_NAME_GENIE)) {
			musicType = NFreeMusicType.MUSIC_GENIE;
		}

		if (musicType == NFreeMusicType.UNKNOWN) {
			instance().DoCallback(nHandle, NFreeMusicResult.MUSIC_APP_NOT_INSTALLED);

			NFreeUnitySimplePlugin.ShowToastMessage("음악 앱이 설치되지 않았습니다.\n먼저 설치 후 이용 해 주시기 바랍니다.", 1);
		}
		else {
			instance().nowActivateMusicType = musicType;		// 현재 사용가능한 음악앱 설정. 우선순위 MELON > BUGS > GENIE 순
			String uri = instance().broadcastReceiver.MakeMusicList(musicType);

			try {
				if (musicType == NFreeMusicType.MUSIC_MELON) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
					instance().nowHandle = nHandle;
					UnityPlayer.currentActivity.startActivity(intent);

					instance().broadcastReceiver.PlayedMusic(musicType);
				} else if (musicType == NFreeMusicType.MUSIC_BUGS) {
					Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
					instance().nowHandle = nHandle;
					UnityPlayer.currentActivity.startActivity(intent);

					instance().broadcastReceiver.PlayedMusic(musicType);
				} else if (musicType == NFreeMusicType.MUSIC_GENIE) {
					Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
					instance().nowHandle = nHandle;
					UnityPlayer.currentActivity.startActivity(intent);

					instance().broadcastReceiver.PlayedMusic(musicType);
				}
			} catch (Exception e) {
				instance().DoCallback(nHandle, NFreeMusicResult.URI_PARSING_FAIL);
			}
		}
	}

	/**
	 * 음악 플레이 실행후, 현재 음악이 실행 되었는지 여부 확인
	 * 주의: 만약 콜백이 PLAY_STARTED 성공으로 올라왔지만, 혹시 사용자가 play 버튼을 눌루지 않았고, 단순히 meloo app 에서 플레이 준비만 하는 경우라면 false 같은 값이 리턴 될 것입니다.
	 * @return 현재 음악 플레이가 되고 있는지 여부
	 */
	public static boolean nfree_is_music_activated()
	{
		return instance().broadcastReceiver.IsBuffActivated();
	}
	
	
	/**
	 * 현재 플레이 시간 리턴
	 * @return 현재 플레이 시간(초)
	 */
	public static int nfree_get_music_playing_elapsed_second()
	{
		return instance().broadcastReceiver.GetMusicPlayingElapsedSec();
	}
	
	
	/**
	 * 강제로 음악 app type 을 설정한다. 해당 type 의 음악 app 이 설치되지 않은 경우 설치된 다른 음악 app 을 사용함
	 * @param nMusicAppType 강제로 사용할 음악 app type
	 */
	public static void nfree_set_activate_music_app(int nMusicAppType)
	{
		// An integer that matches no app becomes UNKNOWN, which clears any forced choice.
		instance().forceActivateMusicType = NFreeMusicType.FromInteger(nMusicAppType);		// 이제부터 강제 설정. UNKNOWN 인경우 현재 설치된 모든 음악앱 검색 
	}
	
	
	/**
	 * 현재 음악 플레이 상태 리턴
	 * @return 플레이 상태
	 */
	public static String nfree_get_music_playing_state()
	{
		return instance().broadcastReceiver.GetMusicPlayingState();
	}


	/**
	 * My KeyHash 값 리턴
	 */
	public static String nfree_get_my_key_hash() {
		return NFreeSecurity.GetMyKeyHash();
	}

	/**
	 * APK Hash 계산 및 생성
	 */
	public static String nfree_get_apk_hash() {
		return NFreeSecurity.GetAPKHash();
	}

	/**
	 * ProgressBar 표시 / 숨김
	 * @param bShow
	 */
	public static void nfree_dialog_show_process(final boolean bShow) {
		// Runs on the UI thread. The dialog is created on the first show and kept in the static
		// mProgress for reuse, and a hide before any show does nothing.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bShow) {
					if(mProgress == null){
						mProgress = new NFreeProgressBar();
					}
					mProgress.ShowProgress();
				}
				else {
					if (mProgress != null) {
						mProgress.HideProgress();
					}
				}
			}
		});
	}

	/**
	 * Application Token 리턴  SHA256
	 * @param nft
	 * @param nowCode
	 */
	public static String nfree_get_application_token(String nft, String nowCode) {
		// SHA-256 over the plain concatenation of nft, the key hash, the APK hash, the version
		// info and nowCode, in that order; changing any part or the order changes the token.
		return NFreeSecurity.GetSHA256(nft + NFreeSecurity.GetMyKeyHash() + NFreeSecurity.GetAPKHash() + NFreeSecurity.GetVersionInfo() + nowCode);
	}

	public static String nfree_get_new_application_token(String nft, String mspid, String origin, String prod) {
		// Like nfree_get_application_token, but it hashes nft, the key hash, mspid, origin and
		// prod, and leaves out the APK hash and version info.
		return NFreeSecurity.GetSHA256(nft + NFreeSecurity.GetMyKeyHash() + mspid + origin + prod);
	}

	/**
	 * getPackageInfo throws for a package that is not installed, and any exception here counts as
	 * not installed.
	 */
	public static boolean nfree_is_app_installed(String strPackageName) {
		PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
		try {
			pm.getPackageInfo(strPackageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks the last chosen app, not the forced one, and returns false while no app has been
	 * chosen.
	 */
	public boolean IsRunningCurrentMusicApp() {
		if (nowActivateMusicType == NFreeMusicType.MUSIC_MELON) {
			return IsRunningProcess(PACKAGE_NAME_MELON);
		}
		else if (nowActivateMusicType == NFreeMusicType.MUSIC_BUGS) {
			return IsRunningProcess(PACKAGE_NAME_BUGS);
		}
		else if (nowActivateMusicType == NFreeMusicType.MUSIC_GENIE) {
			return IsRunningProcess(PACKAGE_NAME_GENIE);
		}
		return false;
	}

	public boolean IsMusicActive()
	{
		AudioManager am = (AudioManager)UnityPlayer.currentActivity.getSystemService(Context.AUDIO_SERVICE);
		return am.isMusicActive();
	}
	
	/**
	 * Compares each running process name exactly, case included, against the given package name.
	 */
	public boolean IsRunningProcess(String processName)
    {
        ActivityManager activityManager = (ActivityManager)UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
         for(int i = 0; i < procInfos.size(); i++)
         {
        	 if(procInfos.get(i).processName.equals(processName))
        	 {
        		 return true;
        	 }
        } 
        return false;
    }

	/**
	 * 루팅 체크 미사용, 항상 false 리턴
	 */
	public static boolean nfree_is_rooting() {
		return false;
	}

	public static void nfree_show_base(int type, String w, String h, boolean border, boolean shadow) {
	}

	public static void nfree_show_promotion_view(int type, String coords, String dt, String collp, boolean isTopBanner, boolean goneMute) {
	}
}
