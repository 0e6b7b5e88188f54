/*
 * Plays the default alarm ringtone at full alarm-stream volume, and later stops it and restores
 * the volume. onStartCommand reads the boolean extra: true saves the current alarm volume, raises
 * it to the maximum, reloads the player and starts it; false or missing restores the saved volume
 * and stops playback. onDestroy restores the volume and releases the player.
 */
package it.dramerex.wearbuddy.findmybuddy;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

public class PlayBuddyAlarmService extends Service {
	
	/**
	 * Static, so it is shared by all instances. It is set in onCreate and again on every ON start,
	 * and read on every OFF start and in onDestroy.
	 */
	private static int originalVolume;

    private AudioManager audioManager;
	private int maxVolume;
	private Uri soundUri;
	private MediaPlayer mediaPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);
		maxVolume	   = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		
		soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		
		mediaPlayer = new MediaPlayer();
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		//Reset media player volume and release resource
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0);
		mediaPlayer.release();
		
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		boolean buddyAlarmStatus = false;
		if (intent != null && intent.getExtras() != null){
			buddyAlarmStatus = intent.getExtras().getBoolean(FindMyBuddyService.BUDDYALARM_STATUS_FIELD);
		}

		if (buddyAlarmStatus) {
			//Capture original volume
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_ALARM);		
			// Returns the player to the idle state so setDataSource can be called again after an
			// earlier play or stop.
			mediaPlayer.reset();
			
			//Ring at the stream's max volume
			audioManager.setStreamVolume(
					AudioManager.STREAM_ALARM, 
					maxVolume,
					0); //No UI
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
	
			//Try to set data source
			try {
				mediaPlayer.setDataSource(getApplicationContext(), soundUri);
				mediaPlayer.prepare();
			} catch (IOException e) {
				Log.e("PlayBuddyAlarmService", "Player not created", e);
				// On failure the stream volume stays at maximum until an OFF request or onDestroy
				// restores it.
				return START_NOT_STICKY;
			}
	
			//Start	playing
			mediaPlayer.start();
		} else {
			//Reset volume to original value
			audioManager.setStreamVolume(AudioManager.STREAM_ALARM, originalVolume, 0); //No UI
			//Stop alarm tone
			if (mediaPlayer.isPlaying()){
				// Stops only when playing; otherwise the player has nothing to stop and the call
				// is skipped.
				mediaPlayer.stop();
			}
		}
		

		return START_NOT_STICKY;
	}


	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}


}
