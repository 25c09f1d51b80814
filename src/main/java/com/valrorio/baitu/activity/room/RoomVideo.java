/*
 * Starts and stops the room's live stream through the hosting SDLActivity. It builds an RTMP URL
 * from the room id and shows a loading background until playback takes over.
 */
package com.valrorio.baitu.activity.room;

import android.util.Log;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.RoomFragment;

import org.libsdl.app.SDLActivity;

public class RoomVideo {

	private RoomFragment roomFragment ;
	
	public  boolean is_FirstIn	=	true;
	private int		nowRid		=	0;
	
	public RoomVideo(RoomFragment r) {
		roomFragment = r ;
	}
	
	public void 	playVideo()
	{
		roomFragment.getRoomObject().baituLive.setBackgroundResource(R.drawable.live_loading) ;
		try {
			// Records which room id is being played.
			nowRid	= roomFragment.getRoomObject().m_rid ;
			String url = "rtmp://live.example:1935/stream/"+roomFragment.getRoomObject().m_rid ;
			((SDLActivity)roomFragment.getActivity()).start(url);
		} catch (Exception e) {
			Log.e("baitu_video", "error: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Not wrapped in try, so if the activity is not an SDLActivity the cast throws here.
	 */
	public void doCleanUp() {
		((SDLActivity)roomFragment.getActivity()).StopVideo() ;
	}
}
