/*
 * Plays short room sounds through one sound pool, loading each url or local path the first time it
 * is requested and playing it as soon as that load finishes. Every play request goes through
 * start, which for endless loops (loop -1) records the stream id per sample, so later requests
 * resume that stream and stop pauses it. A shared mute flag sets the volume of new plays and,
 * through closeMusic, of the recorded looping streams. The pool's cached id map, keyed by url or
 * path, decides whether a sound must load first.
 */
package com.valrorio.baitu.activity.room;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.valrorio.baitu.base.MusicLoader;
import com.valrorio.baitu.customview.MySoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RoomMusic {
	private Context context = null;
	private MySoundPool soundPool;
	/**
	 * Maximum number of simultaneous streams passed to the pool.
	 */
	private int musci_len = 13;
	private boolean is_close = false;
	/**
	 * Sample id to stream id, filled only by loop -1 plays.
	 */
	private HashMap<Integer, Integer> musicStreamIdArr = new HashMap<Integer, Integer>();
	/**
	 * Loop count asked for per url or path while its sample is still loading, read back when the
	 * load completes.
	 */
	private HashMap<String, Integer> musicLoop = new HashMap<String, Integer>();
	private MusicLoader musicLoader = null;

	public RoomMusic(Context context) {
		this.context = context;

		soundPool = new MySoundPool(musci_len, AudioManager.STREAM_MUSIC, 0);

		soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool pool, int sampleId, int status) {
				// Find the url/path the loaded sample was cached under
				String url = "";
                // Reverse lookup in the pool's cached id map; with no match the url stays empty
                // and the sound plays once unless a loop was stored under it.
                Iterator<Map.Entry<String, Integer>> iter = soundPool.mCachedMusicId.entrySet().iterator();
                while (iter.hasNext()) {
                   Map.Entry<String, Integer> entry = iter.next();
                   Integer val = entry.getValue();
                   if(val == sampleId) {
                	   url = entry.getKey();
                       break;
                   }
                }
                
                if (musicLoop.containsKey(url)) {
                	// A sample starts playing as soon as it loads, so a request made before
                	// loading still sounds.
                	start(sampleId, musicLoop.get(url));
                } else {
                	start(sampleId, 0);
                }
			}
		});
		musicLoader = new MusicLoader(context);
	}

	public void StartMusic(String url, int loop) {
		if (soundPool.mCachedMusicId.containsKey(url)) {
			start(soundPool.mCachedMusicId.get(url), loop);
		} else {
			musicLoop.put(url, loop);
			// Passes false here where startLocalMusic passes true; both store the loop for the
			// load callback.
			musicLoader.LoadSound(url, soundPool, false);
		}
	}

	public void startLocalMusic(String path, int loop) {
		if (soundPool.mCachedMusicId.containsKey(path)) {
			start(soundPool.mCachedMusicId.get(path), loop);
		} else {
			musicLoop.put(path, loop);
			musicLoader.LoadSound(path, soundPool, true);
        }
    }
	private void start(int music_id, int loop) {
		// A recorded positive stream id means this sample already loops, so it is resumed instead
		// of starting a second copy.
		if (musicStreamIdArr.get(music_id) != null && musicStreamIdArr.get(music_id) > 0) {
        	soundPool.resume(musicStreamIdArr.get(music_id));
		} else {
        	if (loop == -1) {
        		// Priority falls as the sample id grows, e.g. sample 3 plays at priority 97.
        		musicStreamIdArr.put(music_id, soundPool.play(music_id, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100-music_id, -1, 1));
        	} else {
        		soundPool.play(music_id, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100-music_id, loop, 1);
        	}
        }
    }
	
	public void StopMusic(String url) {
		if (soundPool.mCachedMusicId.containsKey(url)) {
			stop(soundPool.mCachedMusicId.get(url));
		}
	}
	public void stop(int music_id) {
		if (musicStreamIdArr.get(music_id) != null && musicStreamIdArr.get(music_id) > 0) {
			soundPool.pause(musicStreamIdArr.get(music_id));
		}
	}

    public void stopAll() {
        soundPool.release();
    }

    public void closeMusic(){
    	// Flips the flag on each call, so two calls restore the first state.
    	is_close = ( musicIsClose() ? false : true);
    	if (musicStreamIdArr != null && musicStreamIdArr.size() > 0) {
	        // Only recorded looping streams are reached; one-shot plays keep the volume they
	        // started with.
	        for (Integer i : musicStreamIdArr.keySet()) {
	        	if (musicStreamIdArr.get(i) != null) {
	        		if (is_close) {
	        			soundPool.setVolume(musicStreamIdArr.get(i), 0, 0);
		        	} else {
		        		soundPool.setVolume(musicStreamIdArr.get(i), 1, 1);
		        	}
	        	}
	        }
    	}
    }

    public boolean musicIsClose(){
        return is_close;
    }
}
