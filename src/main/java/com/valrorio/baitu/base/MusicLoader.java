/*
 * Loads sounds into a MySoundPool, taking them from the file cache when possible and downloading
 * them otherwise. Downloads run on a pool of five threads, and each finished file is posted back
 * through mHandler, so the pool load runs on the handler's thread about 200 ms later.
 */
package com.valrorio.baitu.base;

import android.content.Context;
import android.os.Handler;

import com.valrorio.baitu.customview.MySoundPool;
import com.valrorio.baitu.utils.HttpUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MusicLoader {
	/**
	 * A Handler built with no arguments uses the looper of the thread that constructs MusicLoader,
	 * so this class must be created on a thread that has a looper.
	 */
	private Handler mHandler  = new Handler();
	private ExecutorService executorService;

	public MusicLoader(Context context) {
		executorService = Executors.newFixedThreadPool(5);
	}

	public void LoadSound(String sound_url, MySoundPool soundPool, boolean isSystemSounds) {

		if (isSystemSounds) {//系统声音
			soundPool.load(sound_url, 1,sound_url);
		} else {//send_sound
			// A cached file counts only while it is under 24 hours old; otherwise the sound is
			// downloaded again.
			String file = MusicCache.getSound(sound_url);
			if (file != null) {
				soundPool.load(file, 1,sound_url);
			} else {
				queueSound(sound_url, soundPool);
			}
		}

	}

	private void queueSound(String url, MySoundPool soundPool) {
		SoundToLoad soundToLoad = new SoundToLoad(url, soundPool);
		executorService.submit(new SoundLoader(soundToLoad));
	}

	// task for the queue
	class SoundLoader implements Runnable {

		SoundToLoad soundToload;

		SoundLoader(SoundToLoad soundToLoad) {
			this.soundToload = soundToLoad;
		}

		@Override
		public void run() {
			try {
				final String file = HttpUtils.downloadSound(soundToload.url);
                // A null download result means nothing is loaded, and exceptions are only printed,
                // so a failed download leaves the sound unloaded with no retry.
                if(file != null){
                	mHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							 soundToload.soundPool.load(file, 1, soundToload.url);
						}
					}, 200);
                 
                }
			}catch (Exception ex){
	            ex.printStackTrace();
	        }
		}
	}

	private class SoundToLoad {
		public String url;
		public MySoundPool soundPool;

		public SoundToLoad(String url, MySoundPool soundPool) {
			this.url = url;
			this.soundPool = soundPool;
		}
	}
}
