/*
 * Sends a JSON heartbeat (cmd 110, the activity's gameUin and a timestamp string) over
 * GameActivity's socket every TIME milliseconds from a Runnable that reposts itself. Before each
 * write, isServerClose probes the socket. A failed probe or any exception sets stop and sends the
 * connection-error message, which ends the loop.
 */
package com.valrorio.baitu.activity.game;

import android.os.Handler;

import com.valrorio.baitu.activity.GameActivity;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.DataOutputStream;

import org.json.JSONObject;

/**
 * 每5秒向游戏服务器发送一次心跳
 */

public class GameKeepalive {

	/**
	 * Static, so every instance posts to the same Handler, bound to the looper of the thread that
	 * first loads the class.
	 */
	private static Handler handler = new Handler();
	private int TIME = 5000;
	private GameActivity activity;
	private Boolean stop = false;
	
	public GameKeepalive(GameActivity activity){
		this.activity = activity;
	}
	
	/**
	 * Schedules the first heartbeat 5 s out; the runnable then reposts itself on the shared static
	 * handler until stop is set. A server-close result sends _WHAT_SHOW_CONNECT_ERROR_WINDOW to the
	 * activity and ends the loop.
	 */
	public void init(){
		stop = false;
		Runnable runnable = new Runnable(){
            @Override
            public void run() {
    	    	try {
    				// A null socket skips the send but still reposts, so the loop waits for a
    				// socket.
    				if (activity.socket != null && !stop) {
    					if(!isServerClose()){
    		    	    	long timestamp = OtherUtils.getTimeStamp();
    					    JSONObject msg = new JSONObject();
    					    msg.put("cmd", 110);
    					    msg.put("uin", activity.gameUin);
    					    msg.put("timestamp", String.valueOf(timestamp));
    					    // writeUTF puts a two-byte length before the modified UTF-8 text.
    					    DataOutputStream ou = new DataOutputStream(activity.socket.getOutputStream());
    	                    ou.writeUTF(msg.toString());
    	                    ou.flush();
    					}else{
    						stop = true;
    						activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SHOW_CONNECT_ERROR_WINDOW);
    					}
    	            }
    	            if (!stop) {
    	                handler.postDelayed(this, TIME);
    	            }
    			} catch (Exception e) {
    				e.printStackTrace();
    				stop = true;
    				activity.myhandler.sendEmptyMessage(GameHandler._WHAT_SHOW_CONNECT_ERROR_WINDOW);
    			} 
            }
        };
        handler.postDelayed(runnable, TIME);
    }
	
	private void stop(){
		stop = true;
	}
	
	/**
	 * Returns true only when sendUrgentData throws.
	 */
	public Boolean isServerClose() {
		Boolean isServerYes = false;
		try {
			activity.socket.sendUrgentData(0xFF);
		} catch (Exception e) {
			isServerYes = true;
		}
		return isServerYes;
	}
	
}
