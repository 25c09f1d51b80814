/*
 * Extends SoundPool so that each loaded sound id is also kept under a caller-given url key. A
 * repeated url replaces the id stored before.
 */
package com.valrorio.baitu.customview;

import android.annotation.SuppressLint;
import android.media.SoundPool;

import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MySoundPool extends SoundPool{
	public HashMap<String, Integer> mCachedMusicId = new HashMap<String, Integer>();

	public MySoundPool(int maxStreams, int streamType, int srcQuality) {
		super(maxStreams, streamType, srcQuality);
	}

	public int load(String file_path, int priority, String url) {
		int music_id = super.load(file_path, priority);
		mCachedMusicId.put(url, Integer.valueOf(music_id));
		return music_id;
	}
}
