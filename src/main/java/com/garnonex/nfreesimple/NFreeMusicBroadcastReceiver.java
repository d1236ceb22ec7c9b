/*
 * Tracks whether the player is listening to one of a registered list of songs in an external music
 * app, driven by broadcasts arriving in onReceive, and reports a listening buff state to the game.
 * Songs are added with AddMusicData, matched loosely by title and singer in FindMusic, and turned
 * into links with MakePlayList or MakeMusicList. onReceive moves the shared state through
 * StartedMusic and StoppedMusic, while a one-second timer started by SetActivateVolume ends
 * tracking when a song runs 30 seconds past its play time or the music volume falls below the
 * required level. GetMusicPlayingState, IsBuffActivated and GetMusicPlayingElapsedSec read the
 * stored timestamps to report progress. The timer runs on its own thread and reads the same fields
 * that onReceive writes.
 */
package com.garnonex.nfreesimple;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NFreeMusicBroadcastReceiver extends BroadcastReceiver {
    /**
     * Filled by AddMusicData and emptied by ClearMusicData; matching and link building walk it in
     * insertion order.
     */
    public List<NFreeMusicData> musicList = new ArrayList<NFreeMusicData>();
    /**
     * Prefixes that MakePlayList and MakeMusicList put before the song ids; they start empty.
     */
    public String MELON_URL = "";
    public String BUGS_URL = "";
    public String GENIE_URL = "";
    /**
     * Set when a playing broadcast arrives; a later stop broadcast is checked against the tracked
     * song only while this is true.
     */
    private boolean isPlayingStarted = false;
    private boolean check = false;
    private boolean playedMusic = false;
    /**
     * Milliseconds timestamp of the current song's start; 0 means no song is tracked, which the
     * timer and GetMusicPlayingState test.
     */
    private long musicPlayStartTime = 0; // 음악을 들은 시간
    /**
     * Unlike musicPlayStartTime, this is kept across a continued song change, so the countdown can
     * run over consecutive songs.
     */
    private long musicBuffCheckStartTime = 0; // 버프체크 시작 시간
    private NFreeMusicData nowPlayingMusic = null;
    /**
     * Seconds of countdown needed for the buff; SetActivateVolume sets 180 and each successful
     * StartedMusic replaces it with the song's playTime.
     */
    private int activateSecond = 0;
    private int activateVolume = 0;
    /**
     * Latched by GetMusicPlayingState the first time the countdown is reached, and cleared only by
     * StoppedMusic.
     */
    private boolean isMusicBuffActivated = false;
    private long musicBuffActivatedTime = 0;
    private long musicBuffStartedTime = 0;

    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    private static String CHANNEL_ID = "channel1";
    private static String CHANNEL_NAME = "Channel1";         // Channel Name

    NotificationManager manager;
    NotificationCompat.Builder builder;

    /**
     * Runs timerTask on its own background thread once SetActivateVolume schedules it.
     */
    Timer timer = new Timer();
    private boolean isTimerScheduled = false;
    /**
     * All logging sits behind this flag, which starts false and is never set in this class.
     */
    private boolean USE_LOG = false;

    /**
     * Whole seconds since the current song started, truncated; e.g. 5999 ms gives 5.
     */
    private long GetCurrentSongPlayTime() {
        if(nowPlayingMusic == null) {
            return 0;
        }

        long diff = System.currentTimeMillis() - musicPlayStartTime;
        float time = diff / 1000.0f;
        return (long)time;
    }

    /**
     * True once the current song has run at least its playTime seconds, e.g. playTime 200 and
     * 200.4 s elapsed; show only controls the log line.
     */
    private boolean IsFullListenCurrentSong(boolean show) {
        if(nowPlayingMusic == null) {
            return false;
        }

        long diff = System.currentTimeMillis() - musicPlayStartTime;
        float time = diff / 1000.0f;
        if(time >= nowPlayingMusic.playTime) {
            // 시간만큼 다 들었음.
            return true;
        }

        if(show == true && USE_LOG) {
            Log.d("[MUSIC]", "재생시간만큼 노래를 듣지 않음 Title[" + nowPlayingMusic.title + "] Elapsed[" + time + "] PlayTime[" + nowPlayingMusic.playTime + "]");
        }
        return false;
    }

    /**
     * Same elapsed time as GetCurrentSongPlayTime, kept as fractional seconds.
     */
    private float GetCurrentSongListenSec() {
        if(nowPlayingMusic == null) {
            return 0;
        }

        long diff = System.currentTimeMillis() - musicPlayStartTime;
        float time = diff / 1000.0f;
        return time;
    }

    /**
     * Sets the minimum music-stream volume and a default 180 s countdown; only the first call
     * schedules the one-second check, later calls just update the values.
     */
    public void SetActivateVolume(int activateVolume) {
        this.activateVolume = activateVolume;
        activateSecond = 180;
        if (!isTimerScheduled) { // TimerTask는 한 번만 스케줄할 수 있음.
            timer.schedule(timerTask, 0, 1000);
            isTimerScheduled = true;
        }
    }

    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            NFreeMusicData playing = nowPlayingMusic; // 메인 스레드가 null로 바꿀 수 있음.
            if(musicPlayStartTime != 0 && playing != null) { // 재생되는 노래가 있는 경우만 체크
                long time = System.currentTimeMillis();
                long diff = time - musicPlayStartTime;
                float elapsed = diff / 1000.0f;

                // A song is dropped 30 s past its playTime, e.g. playTime 200 ends tracking at 230
                // s, unless a playing broadcast for the same song has reset musicPlayStartTime
                // meanwhile.
                if(elapsed >= playing.playTime + 30) {
                    if (USE_LOG) Log.e("[MUSIC]", "음악 재생시간 초과로 인한 버프 종료 : Title[" + playing.title + "] Elapsed[" + elapsed + "] PlayTime[" + playing.playTime + "] Time[" + musicPlayStartTime + "]");
                    StoppedMusic();
                }

                // When the music stream is below activateVolume a toast is shown and tracking
                // stops; musicPlayStartTime is then 0, so later ticks skip the check until a song
                // starts again.
                Context context = UnityPlayer.currentActivity;
                AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
                int nowActivateVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if(activateVolume > nowActivateVolume) {
                    NFreeUnitySimplePlugin.ShowToastMessage("최소볼륨 " + activateVolume + "이상으로 청음하여야 버프가 활성화됩니다.", 3);
                    StoppedMusic();
                }
            }
        }
    };

    public void PlayedMusic(NFreeMusicType type) {
        // Consumed by the next playing broadcast in onReceive, which brings the game back to the
        // front.
        playedMusic = true;
    }

    public boolean IsBuffActivated() {
        // Compares the countdown started in musicBuffCheckStartTime with activateSecond; e.g.
        // activateSecond 200 and 199.9 s elapsed gives false.
        if(musicBuffCheckStartTime == 0) { // 버프가 활성화되지 않음
            return false;
        }
        
        long diff = System.currentTimeMillis() - musicBuffCheckStartTime;
        float time = diff / 1000.0f;
        return time >= activateSecond;
    }

    // 음악을 플레이한 경과 시간(Seconds).
    public int GetMusicPlayingElapsedSec() {
        // Measured from the countdown start, not the current song's start, so it keeps counting
        // across a continued song change.
        if(musicBuffCheckStartTime == 0) { // 버프가 활성화되지 않음
            return 0;
        }

        long diff = System.currentTimeMillis() - musicBuffCheckStartTime;
        float time = diff / 1000.0f;
        return (int)time;
    }

    /**
     * A song matches when its title and singer each contain, or are contained in, the stored
     * values, so partial strings match, e.g. "Love" matches a stored "Love Song".
     */
    private boolean IsRegisteredMusic(String title, String singer) {
        for(NFreeMusicData m : musicList) {
            if(m.title.contains(title) == false && title.contains(m.title) == false) {
                continue;
            }
            if(m.singer.contains(singer) == false && singer.contains(m.singer) == false) {
                continue;
            }
            return true;
        }

        return false;
    }

    /**
     * Uses the same loose rule as IsRegisteredMusic and returns the first match, so list order
     * decides between overlapping titles.
     */
    public NFreeMusicData FindMusic(String title, String singer) {
        for(NFreeMusicData m : musicList) {
            if(m.title.contains(title) == false && title.contains(m.title) == false) {
                continue;
            }
            if(m.singer.contains(singer) == false && singer.contains(m.singer) == false) {
                continue;
            }
            return m;
        }

        return null;
    }

    public void AddMusicData(int songNumber, int songID, String title, String singer, String melonID, String bugsID, String genieID, int playTime) {
        // The duplicate check uses the loose match, so a song whose title and singer overlap an
        // existing entry is not added.
        if(IsRegisteredMusic(title, singer) == false) {
            NFreeMusicData data = new NFreeMusicData();
            data.songNumber = songNumber;
            data.songID = songID;
            data.title = title;
            data.singer = singer;
            data.melonID = melonID;
            data.bugsID = bugsID;
            data.genieID = genieID;
            data.playTime = playTime;

            musicList.add(data);
        }
    }

    public void ClearMusicData() {
        musicList.clear();
    }

    /**
     * Builds a link for one song by appending the id of the chosen type to that type's prefix; any
     * other type gives an empty string.
     */
    public String MakePlayList(NFreeMusicType type, String musicID_melon, String musicID_bugs, String musicID_genie) {
        if(type == NFreeMusicType.MUSIC_MELON) {
            return MELON_URL + musicID_melon;
        }
        else if(type == NFreeMusicType.MUSIC_BUGS) {
            return BUGS_URL + musicID_bugs;
        }
        else if(type == NFreeMusicType.MUSIC_GENIE) {
            return GENIE_URL + musicID_genie;
        }

        return "";
    }

    /**
     * Joins every non-empty id of the chosen type with that type's separator, e.g. ids "11" and
     * "22" for MUSIC_BUGS give BUGS_URL + "11|22"; any other type gives an empty string.
     */
    public String MakeMusicList(NFreeMusicType type) {
        String ids = "";
        if(type == NFreeMusicType.MUSIC_MELON) {
            for(NFreeMusicData m : musicList) {
                if(m.melonID.length() == 0) {
                    continue;
                }
                if (ids.length() > 0) { // 앞에 넣은 ID가 있다면 구분자 넣어줌.
                    ids += ",";
                }
                ids += m.melonID;
            }

            return MELON_URL + ids;
        }
        else if(type == NFreeMusicType.MUSIC_BUGS) {
            for(NFreeMusicData m : musicList) {
                if(m.bugsID.length() == 0) {
                    continue;
                }
                if (ids.length() > 0) { // 앞에 넣은 ID가 있다면 구분자 넣어줌.
                    ids += "|";
                }
                ids += m.bugsID;
            }

            return BUGS_URL + ids;
        }
        else if(type == NFreeMusicType.MUSIC_GENIE) {
            for(NFreeMusicData m : musicList) {
                if(m.genieID.length() == 0) {
                    continue;
                }
                if (ids.length() > 0) { // 앞에 넣은 ID가 있다면 구분자 넣어줌.
                    ids += ";";
                }
                ids += m.genieID;
            }

            return GENIE_URL + ids;
        }

        return "";
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            // Extras are read under two naming schemes; when "artist" is missing or empty,
            // "artistNm" and "trackTitle" are used.
            boolean isPlaying = intent.getBooleanExtra("playing", false);
            String artist = intent.getStringExtra("artist"); // 가수
            String track = intent.getStringExtra("track"); // 트랙

            if(artist == null || artist.length() == 0) {
                artist = intent.getStringExtra("artistNm");
                track = intent.getStringExtra("trackTitle");
            }

            // A missing duration reads as 0, which skips the preview check below.
            long duration = intent.getLongExtra("duration", 0);

            if(USE_LOG) Log.d("[MUSIC]", "IsPlaying[" + isPlaying + "] Title[" + track + "]");
            if(duration > 0 && duration <= 60) { // 1분 이하로 음악을 들음 : 미리듣기 상태임
                if(USE_LOG) Log.e("[MUSIC]", "미리듣기 상태!! 타이틀[" + track + "], 가수" + artist + "] Duration[" + duration + "]");
                NFreeUnitySimplePlugin.ShowToastMessage("미리듣기 상태에서는 버프가 적용되지 않습니다.", 3);
                StoppedMusic();
                return;
            }

            if (isPlaying) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                isPlayingStarted = true;

                // A null track or artist makes the contains calls in FindMusic throw, which ends
                // in the catch block's reset.
                NFreeMusicData music = FindMusic(track, artist);
                if(music == null) {
                    if(USE_LOG) Log.e("[MUSIC]", "정해진 음원을 재생중이지 않음 타이틀[" + track + "], 가수[" + artist + "]");
                    StoppedMusic();
                    // 등록된 음악이 아닌 경우
                }
                else {
                    if (nowPlayingMusic == null) { // 최초 재생
                        StartedMusic(music, false);
                    }
                    else if (nowPlayingMusic == music) { // 버프 활성화 된 상태에서 노래를 재생중.
                        // Replaying the tracked song restarts the song timer while the countdown
                        // keeps running.
                        musicPlayStartTime = System.currentTimeMillis();
                        if(musicBuffCheckStartTime == 0) {
                            musicBuffCheckStartTime = System.currentTimeMillis();
                        }
                        nowPlayingMusic = music;
                    }
                    else {
                        // 1분내로 곡변경될 경우에는 변경된 곡을 적용한다.
                        if (IsFullListenCurrentSong(false) == true) {
                            // 기존 노래는 재생시간 끝까지 잘 들었음. 노래 변경 처리 끝 메시지를 보내줌.
                            NFreeUnitySimplePlugin.instance().OnMusicPlayFinished(nowPlayingMusic.songID);
                        }
                        else if (GetCurrentSongListenSec() <= 65) { // 1분 5초 내로 변경되었을 경우 버프 해제
                            if (USE_LOG) Log.e("[MUSIC]", "미리듣기 상태임으로 버프 해제");
                            StoppedMusic();
                        }

                        // If the previous song was cut off within 65 s, StoppedMusic has nulled
                        // nowPlayingMusic and the new song starts a fresh countdown; otherwise it
                        // carries over, e.g. switching 120 s into a 200 s song keeps the
                        // countdown.
                        boolean isContinue = nowPlayingMusic != null;
                        StartedMusic(music, isContinue);
                    }
                }

                // Set by PlayedMusic; the first playing broadcast afterwards relaunches the game's
                // own launch activity with REORDER_TO_FRONT and clears the flag.
                if(playedMusic) { // 노래 재생을 클릭한 경우
                    Intent playIntent = context.getPackageManager().getLaunchIntentForPackage(UnityPlayer.currentActivity.getPackageName());
                    playIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(playIntent);
                    playedMusic = false;
                }

                // Sent for every playing broadcast that passes the preview check, whether or not
                // the song is registered.
                NFreeUnitySimplePlugin.instance().OnMusicPlayStarted(artist, track);
            }
            else {
                if(isPlayingStarted) {
                    // A stop for a different registered song is ignored; an unregistered song, or
                    // the tracked song stopping before its playTime, ends tracking.
                    NFreeMusicData music = FindMusic(track, artist);
                    if(music != null && nowPlayingMusic != music) { // 기존 살템음이랑 같아야함.
                        return;
                    }

                    if(music == null || nowPlayingMusic != music || IsFullListenCurrentSong(true) == false) {
                        if(USE_LOG) Log.e("[MUSIC]", "음악 매칭이 안되거나 정해지지 않은 음악을 들었음 : " + IsFullListenCurrentSong(false));
                        StoppedMusic();
                    }
                }
            }
        }
        catch(Exception e) {
            if(USE_LOG) Log.e("[MUSIC]", "eee " + e.toString());
            // Any exception while handling a broadcast leaves tracking in the stopped state.
            nowPlayingMusic = null;
            isPlayingStarted = false;
            check = false;
            StoppedMusic();
        }
    }

    /**
     * Starts tracking a song when the music stream is at least activateVolume, otherwise shows a
     * toast and stops; the countdown start below is set first but StoppedMusic clears it again on
     * low volume.
     */
    void StartedMusic(NFreeMusicData music, boolean isContinue) {
        if(isContinue == false) { // 계속해서 플레이한 것이 아닌경우. 100퍼센트 듣기를 만족하였더라도 다른곡을 번갈아가며 듣는 경우에는 한곡 시간을 다채우지 않으면 버프가 활성화되면 안됨.
            musicBuffCheckStartTime = System.currentTimeMillis();
        }

        Context context = UnityPlayer.currentActivity;
        AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        int nowActivateVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(activateVolume > nowActivateVolume) {
            NFreeUnitySimplePlugin.ShowToastMessage("최소볼륨 " + activateVolume + "이상으로 청음하여야 버프가 활성화됩니다.", 3);
            StoppedMusic();
        }
        else {
            musicPlayStartTime = System.currentTimeMillis(); // 음악을 들은 시점 저장.
            nowPlayingMusic = music;

            activateSecond = music.playTime; // 재생시간만큼 들은 경우 버프 활성화
        }
    }

    /**
     * Clears the tracked song and every timestamp so the timer, IsBuffActivated and
     * GetMusicPlayingState all see nothing playing; activateSecond, activateVolume and the song
     * list are kept.
     */
    void StoppedMusic() {
        if(USE_LOG) {
            if(nowPlayingMusic == null) {
                Log.e("[MUSIC]", "StoppedMusic");
            }
            else {
                Log.e("[MUSIC]", "StoppedMusic2 : " + nowPlayingMusic.title);
            }
        }

        nowPlayingMusic = null;
        musicPlayStartTime = 0; // 음악 시간 초기화
        musicBuffCheckStartTime = 0; // 음악 체크 시간 초기화
        isPlayingStarted = false;
        isMusicBuffActivated = false;
        musicBuffActivatedTime = 0;
    }

    public void sendNotification(Context context){
        // Posts a notification that reopens the game's launch activity when tapped; fixed request
        // code 101 with FLAG_UPDATE_CURRENT and fixed NOTIFICATION_ID make each call replace the
        // previous PendingIntent and notification.
        Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());

        PendingIntent pi = null;
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // only there.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // 12 이상
            pi = PendingIntent.getActivity(context, 101, notificationIntent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        else {
            // 12 미만
            pi = PendingIntent.getActivity(context, 101, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


        builder = null;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android 8 notifications need a channel, so it is created before the builder that
        // names it.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        }else{
            builder = new NotificationCompat.Builder(context);
        }

        builder.setSmallIcon(NFreeSecurity.GetResourceID("drawable", "notification_icon"));
        builder.setContentTitle("Title");
        builder.setContentText("Return to Game");
        builder.setAutoCancel(true);
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    // 0: 음악 재생 안 됨.
    // 1: 버프 활성화 대기 중.
    // 2: 버프 활성화됨.
    // 파라미터는 음악 재생 상태, 버프 활성화까지 남은 시간(초), 버프 활성화 시점부터 카운트한 시간(초)
    public String GetMusicPlayingState() {
        StringBuilder resultString = new StringBuilder();

        // Each branch appends exactly three integers through NFreeStringUtil.addIntValue.
        if(musicPlayStartTime == 0) {
            // 음악이 아예 실행되지 않음.
            NFreeStringUtil.addIntValue(resultString, 0);
            NFreeStringUtil.addIntValue(resultString, 0);
            NFreeStringUtil.addIntValue(resultString, 0);
        }
        else {
            if (isMusicBuffActivated == false) { // 아직 버프가 활성화되지 않음, 재생중 상태
                long diff = System.currentTimeMillis() - musicBuffCheckStartTime;
                float elapsed = diff / 1000.0f;
                // The remaining time is truncated, e.g. activateSecond 200 and 50.5 s since the
                // countdown start gives 1, 149, 0.
                if (elapsed < activateSecond) {
                    NFreeStringUtil.addIntValue(resultString, 1);
                    NFreeStringUtil.addIntValue(resultString, (int) (activateSecond - elapsed)); // 몇초 남았는지.
                    NFreeStringUtil.addIntValue(resultString, 0);
                }
                else {
                    // The activation clock starts at the first poll that finds the countdown done,
                    // so the third value counts from that poll, not from when the threshold
                    // passed.
                    if(isMusicBuffActivated == false) { // 이 시점부터 버프가 활성화됨.
                        isMusicBuffActivated = true;
                        musicBuffActivatedTime = System.currentTimeMillis();
                    }

                    long activateDiff = System.currentTimeMillis() - musicBuffActivatedTime;
                    float activateElapsed = activateDiff / 1000.0f;
                    NFreeStringUtil.addIntValue(resultString, 2);
                    NFreeStringUtil.addIntValue(resultString, 0);
                    NFreeStringUtil.addIntValue(resultString, (int)activateElapsed);
                }
            } else { // 버프 활성화 된 상태, 활성화 시점부터 시간을 센다.
                // Once latched the state stays 2 until StoppedMusic clears it.
                long activateDiff = System.currentTimeMillis() - musicBuffActivatedTime;
                float activateElapsed = activateDiff / 1000.0f;
                NFreeStringUtil.addIntValue(resultString, 2);
                NFreeStringUtil.addIntValue(resultString, 0);
                NFreeStringUtil.addIntValue(resultString, (int)activateElapsed);
            }
        }

        return resultString.toString();
    }
}
