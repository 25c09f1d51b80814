/*
 * Plays queued gift animations on a transparent SurfaceView drawn above the room. addGift stops
 * and joins any running draw thread, loads each actor's first frame into a new draw list, appends
 * the gift and its draw list at matching indexes, then starts a fresh DrawThread. On each pass the
 * thread runs doLogic under giftListLock to advance actor timers, swap frame bitmaps and retire
 * finished gifts, and then draws every list while the live view is visible and the surface is
 * active. Background music and per-frame sounds go to the room's RoomMusic on the UI thread. The
 * loop ends once doLogic reports that no draw lists remain.
 */
package com.valrorio.baitu.activity.room.frameAnimation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.valrorio.baitu.activity.room.Room;
import com.valrorio.baitu.activity.room.RoomMusic;
import com.valrorio.baitu.utils.ImageUtils;
import com.valrorio.baitu.utils.OtherUtils;

import java.util.ArrayList;

public class ActorRender extends SurfaceView  implements SurfaceHolder.Callback{   
	
	 private static String TAG = "frameAnimActors";  
	
	/**
	 * The surface callbacks set this under the view's monitor, and the draw thread reads it under
	 * that same monitor before it locks the canvas.
	 */
	private boolean isActiveHolder = false;//记录SurfaceHolder是否有效   
	private Room mRoom = null;
	
	/**
	 * Holds what to draw for one actor in the current pass. A null frameBmp marks the actor as
	 * finished, and alpha starts at 255, which is fully opaque.
	 */
	private class PerFrameDrawInfo {
		public boolean draw_text;
		public Rect rect;
		public Bitmap frameBmp;
		public int alpha;
		public float angle;
		public float scale;
		public String text;
		public String music;
		public PerFrameDrawInfo() {
			draw_text = false;
			rect = new Rect();
			frameBmp = null;
			alpha = 255;
			angle = 0.0f;
			music = null;
		}
	}
	
	 /**
	  * Holds one queued gift. times counts the plays still left, and played_bg makes the
	  * background music start only once per play.
	  */
	 class LuxriousGiftInfo {
        int gid;
        int times;
        boolean looping;
        boolean played_bg;
        String bg_music;
        String from_who;
        
        private long duration;
		ArrayList<FrameAnimUtils.Actor> mActorList;
		long start_time;
		
		LuxriousGiftInfo(int gid, int count) {
			this.gid = gid;
			this.times = count;
			this.looping = false;
			this.played_bg = false;
		}

		public void setFromWho(String nick_name) {
			this.from_who = nick_name;
		}

		public void setBgMusic(String bg_music) {
			this.bg_music = bg_music;
		}

		public void setLooping(boolean looping) {
			this.looping = looping;
		}
	
		public void setActorList(ArrayList<FrameAnimUtils.Actor> pActorList) {
			
			this.mActorList = pActorList;
		}
	}
	
	/**
	 * giftInfos and mdrawLists are parallel lists: index t in one belongs to index t in the other,
	 * so they are always added to or removed from together.
	 */
	private ArrayList<LuxriousGiftInfo> giftInfos = new ArrayList<LuxriousGiftInfo>();

	class GiftDrawList{
		int gid;
		ArrayList<PerFrameDrawInfo> mActorLogicDrawList;
		
		public GiftDrawList() {
			mActorLogicDrawList = new ArrayList<PerFrameDrawInfo>();
		}
	}
	
	private ArrayList<GiftDrawList> mdrawLists = new ArrayList<GiftDrawList>();
	
	/**
	 * flag goes false after stopAll or addGift clears it, or after doLogic reports nothing left to
	 * play.
	 */
	public boolean isPlaying() {
		if(drawThread != null) {
			return drawThread.flag; 
		}
		return false;
	}
	
	private Object giftListLock;
	
	/**
	 * Thread.start throws if a thread is started twice, so both callers create a new DrawThread
	 * before calling this. With an empty queue the thread is left unstarted.
	 */
	public boolean play() {
		boolean ret = true;
		
		if(giftInfos == null) {
			ret = false;
		} 
		else if (giftInfos.size() == 0) {
			ret = false;
		} 
		else {
			drawThread.flag = true;
			drawThread.start();
		}
		return ret;
	}
	
	/**
	 * Any exception raised while the thread is joined or the bitmaps load is printed and
	 * swallowed. The thread is still recreated afterwards.
	 */
	public void addGift(int gid, int count, ArrayList<FrameAnimUtils.Actor> pActorLogicList, String from_who, String music, boolean looping) {
		LuxriousGiftInfo addInfo = new LuxriousGiftInfo(gid, count);
		addInfo.setActorList(pActorLogicList);
		addInfo.setBgMusic(music);
		addInfo.setFromWho(from_who);
		addInfo.setLooping(looping);
		
		try {
			// join waits for run to return, so no pass reads the lists while they grow here.
			if (drawThread != null) {
				drawThread.flag = false;
				drawThread.join();
				drawThread = null;
			}
			synchronized (giftListLock) {
				GiftDrawList dl = new GiftDrawList();
				dl.gid = gid;
				
				for (int i = 0; i < pActorLogicList.size(); i++) {
					PerFrameDrawInfo gdi = new PerFrameDrawInfo();
					// Only frame 0 of each actor is loaded here. Its alpha replaces the default
					// 255 only when balpha is set.
					gdi.frameBmp = ImageUtils.getFromFilePath(pActorLogicList.get(i).frameBmps.get(0).img_path);
					if(pActorLogicList.get(i).frameBmps.get(0).balpha) {
						gdi.alpha = pActorLogicList.get(i).frameBmps.get(0).alpha;
					}//if
					dl.mActorLogicDrawList.add(gdi);
				}//for
				// Both lists are appended inside the same lock, so their indexes stay aligned.
				giftInfos.add(addInfo);
				mdrawLists.add(dl);
			}
		} catch (Exception e) {
				e.printStackTrace();
		}
		// drawThread is null here after the join above or when no thread existed, so the new
		// thread can be started legally.
		if (drawThread == null) {
			drawThread = new DrawThread();
			play();
		}
	}
	
	/**
	 * Clears the flag without joining, so the old thread finishes its current pass and then exits
	 * on its own.
	 */
	public boolean stopAll() {
		if (drawThread != null) {
			drawThread.flag = false;
		}//if
		drawThread = null;
		return true;
	}
	
	private SurfaceHolder surfaceHolder;   
	private DrawThread drawThread;   
	
	public  ActorRender(Context context, Room room) {   
		super(context);   
		
		mRoom = room;
		
		drawThread = null;
		giftListLock = new Object();
		surfaceHolder = this.getHolder();   
		surfaceHolder.addCallback(this);
		// On top of the window with a transparent format, cleared pixels show the room beneath the
		// animation.
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		initCountView();
		this.setFocusable(true);   
		this.setFocusableInTouchMode(true);
		this.setOnTouchListener(new OnTouchListener(){
			

		    @Override
		    public boolean onTouch(View arg0,     MotionEvent event) {   
		        return false;   
		    }   
		});
	}  
	
	@Override   
	public void surfaceChanged(SurfaceHolder holder, int format, int width,   
			int height) {   
	}   
	
	private void initCountView() {
	
	}
	
	@Override   
	public void surfaceCreated(SurfaceHolder holder) {   
		// notifyAll wakes any thread waiting on this view's monitor for the holder state to
		// change.
		synchronized (this) {
            isActiveHolder = true;
            notifyAll();
		}//synchronized
		
		// If nothing is playing, the surface is cleared of leftover pixels and queued gifts are
		// resumed on a new thread.
		if(!this.isPlaying()) {
			 drawThread = new DrawThread();   
			 drawCanvas(holder);
			 play(); 
		}

	}   
	
	private void drawCanvas(SurfaceHolder sh) {
		Canvas canvas = sh.lockCanvas(); 
		if(canvas != null) {   
			// CLEAR mode resets every pixel to fully transparent instead of blending over it.
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR); 
			sh.unlockCanvasAndPost(canvas); 
		}  
	}
	
	@Override   
	public void surfaceDestroyed(SurfaceHolder holder) {   
		synchronized (this) {
            isActiveHolder = false;
            notifyAll();
		}//synchronized
	}   
	
	public class DrawThread extends Thread {   
		public volatile boolean flag = true;
		private long duration = 0;
		
		@Override
		public void run() {
			try {
				while (flag) {
					// The time is measured across logic, drawing and the sleep. For example, 11 ms
					// of work plus the 5 ms sleep gives doLogic about 16 ms as its elapsed time on
					// the next pass.
					long startTime = SystemClock.uptimeMillis();
					synchronized (giftListLock) {
						// Returning false ends the loop, but this pass still draws.
						if (!doLogic(duration)) {
							flag = false;
						}//if
						if(mRoom.baituLive.getVisibility() == View.VISIBLE && surfaceHolder.getSurface() != null  && surfaceHolder.getSurface().isValid()) {//仅在直播界面绘制
						synchronized (ActorRender.this) {
							if (isActiveHolder)
							{
								Canvas c = surfaceHolder.lockCanvas();
								doDraw(c);
								if (c != null) {
									surfaceHolder.unlockCanvasAndPost(c);
								}
							}
						}//synchronized
						}
						
					}//synchronized
					// Sleeping outside giftListLock gives addGift a chance to take the lock
					// between passes.
					Thread.sleep(5);
					duration = SystemClock.uptimeMillis() - startTime;
				}//while
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//run

		private void doDraw(Canvas canvas) {
			
			if (canvas == null) {
				return;
			}//if

			final int width = ActorRender.this.getWidth();
			final int height = ActorRender.this.getHeight();
			try {
				canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
				canvas.save();

				for (int t = 0; t < mdrawLists.size(); t++) {
					GiftDrawList dl = mdrawLists.get(t);
					for (int i = 0; i < dl.mActorLogicDrawList.size(); i++) {
						PerFrameDrawInfo gdi = dl.mActorLogicDrawList.get(i);
						if (gdi == null || gdi.frameBmp == null) {
							continue;
						}//if
						// Rotates the frame about its centre by the actor's angle.
						Bitmap rot_bmp = adjustPhotoRotation(gdi.frameBmp, (int)gdi.angle);
						WindowManager wm = (WindowManager) ActorRender.this.getContext().getSystemService(Context.WINDOW_SERVICE);
						int screen_with = wm.getDefaultDisplay().getWidth();
						// Worked example: a screen 1080 wide gives dest_h 810. A 750x600 frame is
						// scaled to 1080 wide and 1080*600/750 = 864 tall, so its top sits at
						// 810-864 = -54, with the bottom edge pinned to dest_h.
						int dest_h = screen_with * 3 / 4;
						int width1 = rot_bmp.getWidth();
						int height1 = rot_bmp.getHeight();
						Paint paint = new Paint();
						paint.setStyle(Paint.Style.FILL_AND_STROKE);
						paint.setColor( Color.WHITE);
						paint.setAntiAlias(true);
						paint.setAlpha(gdi.alpha);
						canvas.drawBitmap(rot_bmp, new Rect(0, 0, width1, height1),
								new Rect(0, dest_h - (screen_with * height1 / width1), screen_with, dest_h),
								paint);
						
						if(gdi.draw_text) {
							paint.setColor(Color.argb(255, 255, 255, 255));
							paint.setTextSize(OtherUtils.dpToPx(20));
							paint.setTypeface(Typeface.DEFAULT_BOLD);
							paint.setShadowLayer(OtherUtils.dpToPx(5), OtherUtils.dpToPx(3), OtherUtils.dpToPx(3), Color.BLACK);
							int t_width = (int) paint.measureText(gdi.text); 
									
								// The text is centred horizontally, with its baseline at half of
								// dest_h.
								canvas.drawText(gdi.text, (screen_with / 2 - t_width / 2), (dest_h / 2),
								              paint);
						}//if
						
						// doLogic clears music at each actor step and sets it only on the step a
						// frame with a sound is reached, so each sound is requested on one pass.
						if(gdi.music != null && !gdi.music.isEmpty()) {
							final String music_path = new String(gdi.music.toCharArray());
							mRoom.getActivity().runOnUiThread(
							 		new Runnable () { 
							 			public void run () { 
							 				
							 				if(mRoom.room_music == null) {
							 					mRoom.room_music = new RoomMusic(getContext()); 
							 				}//if
							 				mRoom.room_music.startLocalMusic(music_path, 0);		
							 			} 
							 		} 
							 	);
						}

					}// for
				}// for
				canvas.restore();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}//doDraw
		
		/**
		 * Rotates about the bitmap centre into a new filtered bitmap. It returns null when the
		 * input is null or memory runs out.
		 */
		private Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree)
		{
			if(bm == null) {
				return null;
			}
			
			Matrix m = new Matrix();
		    m.setRotate( orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
		    Bitmap b = null;
		    try
		    {
		    	b = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
		    }
		    catch(OutOfMemoryError ex)
		    {
		    	b = null;
		    }
		    
		    return b;
		}

		/**
		 * Returns false as soon as any gift has no actors. Otherwise it returns true while at
		 * least one draw list remains.
		 */
		private boolean doLogic(long pDuration) {
			boolean ret = true;
			int i;
			for (int t = 0; t < giftInfos.size(); t++) {
				LuxriousGiftInfo giftInfo = giftInfos.get(t);
				if(giftInfo.mActorList == null || giftInfo.mActorList.size() <= 0) {
					ret = false;
					return ret;
				}//if

				if(!giftInfo.played_bg) {
					giftInfo.played_bg = true;
					if(giftInfo.bg_music == null || giftInfo.bg_music.isEmpty() == true) {
						
					} else {
						mRoom.getActivity().runOnUiThread(
						 		new Runnable () { 
						 			public void run () { 
						 				if(mRoom.room_music == null) {
						 					mRoom.room_music = new RoomMusic(getContext()); 
						 				}//if
						 				
										// The second argument is 1 for a looping gift and 0
										// otherwise.
										if(giftInfo.looping == false) {
											mRoom.room_music.startLocalMusic(giftInfo.bg_music, 0);
										} else {
											mRoom.room_music.startLocalMusic(giftInfo.bg_music, 1);
										}	
						 			} 
						 		} // new Runnable()
						 	);
					}// else
				}//if

				// A gift counts as done for this play only when every actor's bitmap is null.
				boolean all_done = true;
				for (i = 0; i < mdrawLists.get(t).mActorLogicDrawList.size(); i++) {
					if(mdrawLists.get(t).mActorLogicDrawList.get(i).frameBmp != null) {
						all_done = false;
					}//if
				}// for

				if(all_done) {
					giftInfo.times--;

					// Removes both entries and steps t back, so the gift that shifts into index t
					// is not skipped. The lock is already held by run and is simply re-entered.
					if(giftInfo.times <= 0 ) {
						synchronized (giftListLock) {
							giftInfos.remove(t);
							mdrawLists.remove(t);
							t--;
						}
						continue;
					} else {
						// For a repeat, each actor is reset by init and its first frame is
						// reloaded. Here alpha is copied whether or not balpha is set.
						for (i = 0; i < giftInfo.mActorList.size(); i++) {
							giftInfo.mActorList.get(i).init();
							mdrawLists.get(t).mActorLogicDrawList.get(i).frameBmp = ImageUtils.getFromFilePath(giftInfo.mActorList.get(i).frameBmps.get(0).img_path);
							mdrawLists.get(t).mActorLogicDrawList.get(i).alpha = giftInfo.mActorList.get(i).frameBmps.get(0).alpha;
						}// for

						duration = 0;
						// Clearing this makes the background music start again for each repeat.
						giftInfo.played_bg = false;
					}// else
				}// if
				for (i = 0; i < giftInfo.mActorList.size(); i++) {
					FrameAnimUtils.Actor actor = giftInfo.mActorList.get(i);

					// Both timers grow by the elapsed time of the previous pass.
					actor.stateTimeFrame += pDuration;
					actor.playedTime += pDuration;
					mdrawLists.get(t).mActorLogicDrawList.get(i).music = null;
					// An actor stops showing once its total played time reaches duration, or once
					// it has looped repeat times.
					if(actor.playedTime >= actor.duration) {
						mdrawLists.get(t).mActorLogicDrawList.get(i).frameBmp = null;
					}
					else if (actor.times >= actor.repeat) {
						mdrawLists.get(t).mActorLogicDrawList.get(i).frameBmp = null;
					} else {
						if (actor.frameRate > 0) {
							// frameRate is the interval in ms between frame swaps. At 40 with 16
							// ms passes, the timer reads 16, 32 and then 48, so the swap happens
							// on the third pass and the timer resets to 0, dropping the 8 ms
							// overshoot.
							if (actor.stateTimeFrame >= actor.frameRate) {
								actor.stateTimeFrame = 0;
								mdrawLists.get(t).mActorLogicDrawList.get(i).frameBmp = ImageUtils
										.getFromFilePath(actor.frameBmps
												.get(actor.indexFrame).img_path);
								if (actor.frameBmps.get(actor.indexFrame).balpha) {
									mdrawLists.get(t).mActorLogicDrawList
											.get(i).alpha = actor.frameBmps
											.get(actor.indexFrame).alpha;
								}// if
									 								
								if(actor.frameBmps.get(actor.indexFrame).sound_path == null ||
								   actor.frameBmps.get(actor.indexFrame).sound_path.isEmpty() == true) {
									
								} else {
									mdrawLists.get(t).mActorLogicDrawList.get(i).music = actor.frameBmps.get(actor.indexFrame).sound_path;
								}
								
								actor.indexFrame++;

								// For the gift whose gid is 100075, the sender's name is shown
								// while the advanced index is between 20 and 120 inclusive.
								if(giftInfo.gid == 100075) {
									if (actor.indexFrame >= 20
											&& actor.indexFrame <= 120) {
										mdrawLists.get(t).mActorLogicDrawList.get(i).draw_text = true;
										mdrawLists.get(t).mActorLogicDrawList.get(i).text = giftInfo.from_who;
									} else {
										mdrawLists.get(t).mActorLogicDrawList.get(i).draw_text = false;
									}
								}
								// When the index runs past the last frame, it wraps to 0 and one
								// more loop is counted toward repeat.
								if (actor.indexFrame >= actor.frameBmps.size()) {
									actor.indexFrame = 0;
									actor.times++;
								}// if
							}// if
						}// if
					}// else
				}// for
			}// for

			ret = mdrawLists.size() > 0 ? true : false;

			return ret;
		}//doLogic
		
	}


}
