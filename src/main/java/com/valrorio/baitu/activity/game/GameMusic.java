/*
 * Loads thirteen sound resources into one SoundPool and plays them by sample ID, with start, stop
 * and closeMusic mapping each ID to its stored looping stream. When game_type is "car", loads 2, 9
 * and 10 use car variants. Sample 9 starts looping as soon as it finishes loading. Only looping
 * streams are remembered, so only they can be paused, resumed or muted later.
 */
package com.valrorio.baitu.activity.game;

import android.media.AudioManager;
import android.media.SoundPool;
import android.media.SoundPool.OnLoadCompleteListener;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.GameActivity;

import java.util.HashMap;

/**
 * 游戏主页面背景音乐效果
 */

public class GameMusic {
	
	private GameActivity activity;
	private SoundPool soundPool;
	/**
	 * Maps sample ID to the stream ID returned by a looping play; one-shot sounds are never stored
	 * here.
	 */
	private HashMap<Integer, Integer> musicStreamIdArr = new HashMap<Integer, Integer>();
	/**
	 * Used both as the pool's maximum stream count and as the upper bound of the ID loop in
	 * closeMusic.
	 */
	private int musci_len = 13;
	private boolean is_close = false;//记录音乐是否关闭
	
	public GameMusic(GameActivity activity){
		this.activity = activity;
		soundPool = new SoundPool(musci_len, AudioManager.STREAM_MUSIC, 0);
		soundPool.load(activity,
				R.raw.sound1, 1);
		soundPool.load(activity,
				activity.game_type.equals("car")?R.raw.carsound11:R.raw.sound2, 1);
		soundPool.load(activity,
				R.raw.sound3, 1);
		soundPool.load(activity,
				R.raw.sound4, 1);
		soundPool.load(activity,
				R.raw.sound5, 1);
		soundPool.load(activity,
				R.raw.sound6, 1);
		soundPool.load(activity,
				R.raw.sound7, 1);
		soundPool.load(activity,
				R.raw.sound8, 1);
		
		soundPool.load(activity,
				activity.game_type.equals("car")?R.raw.carsound10:R.raw.sound9, 1);
		soundPool.load(activity,
				activity.game_type.equals("car")?R.raw.carsound12:R.raw.sound10, 1);
		soundPool.load(activity,
				R.raw.sound11, 1);
		soundPool.load(activity,
				R.raw.sound12, 1);
		soundPool.load(activity,
				R.raw.streamsound5, 1);
		
		// Load completes asynchronously, so the looping sound can only start here and not right
		// after load().
		soundPool.setOnLoadCompleteListener(new OnLoadCompleteListener(){
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                    int status) {
            	if(sampleId == 9){
            		start(9,true);
                }
            }
        });

	}
	
	public void start(int music_id){
		start(music_id, false);
	}
	
	/**
	 * music_id is passed straight to play as the sample ID, so IDs 1–13 must follow the load order
	 * above. Priority is 100-music_id: ID 1 gets 99 and ID 13 gets 87. A stored stream ID above 0
	 * is resumed rather than replayed. A looping play that returns 0 (failure) is stored but
	 * retried on the next call.
	 */
	public void start(int music_id, boolean is_loop){
		if(musicStreamIdArr.get(music_id)!=null&&musicStreamIdArr.get(music_id)>0){
			soundPool.resume(musicStreamIdArr.get(music_id));
		}else{
			if(is_loop)
				musicStreamIdArr.put(music_id, soundPool.play(music_id, musicIsClose()?0.0f:1f, musicIsClose()?0.0f:1f, 100-music_id, -1, 1f));
			else
				soundPool.play(music_id, musicIsClose()?0.0f:1f, musicIsClose()?0.0f:1f, 100-music_id, 0, 1f);
		}
	}
	
	public void stop(int music_id){
		if(musicStreamIdArr.get(music_id)!=null&&musicStreamIdArr.get(music_id)>0){
			soundPool.pause(musicStreamIdArr.get(music_id));
		}
	}
	
	public void stopAll(){
		soundPool.release();
	}
	
	/**
	 * Toggles is_close and applies volume 0 or 1 to every stored looping stream. One-shot sounds
	 * pick up the flag on their next start.
	 */
	public void closeMusic(){
		is_close = musicIsClose()?false:true;
		if(musicStreamIdArr!=null&&musicStreamIdArr.size()>0){
			for(int i=1; i<=musci_len; i++){
				if(musicStreamIdArr.get(i)!=null){
					if(is_close)
						soundPool.setVolume(musicStreamIdArr.get(i), 0.0f, 0.0f);
					else
						soundPool.setVolume(musicStreamIdArr.get(i), 1.0f, 1.0f);
				}
			}
		}
	}
	
	public boolean musicIsClose(){
		return is_close;
	}
	
}
