/*
 * Builds a "shape" gift animation whose size depends on how many gifts were sent. startgiftV
 * fetches the gift bitmap off the UI thread, trying ImageCache and then the image loader up to
 * three times. On the UI thread it picks a shape XML by count, turns its points into screen
 * coordinates through getDestPoints, and hands random start points, target points and the bitmap
 * to the shared FrameAniView. The gid field is written by startgiftV and read by addGiftItem,
 * which instead animates a single ImageView toward its target; hideMultiGift plays a hide
 * animation on a container's children, and translatePosition prints point XML from a text
 * coordinate file.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.room.frameAnimation.FrameAniView;
import com.valrorio.baitu.base.GiftShapeParser;
import com.valrorio.baitu.imageload.ImageCache;
import com.valrorio.baitu.utils.OtherUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class RoomGiftMutiDisplay {
	/**
	 * Shared by every instance; startgiftV only resets it to 0 once it passes 5000.
	 */
	private static int gift_layer_tag = 0;
	public Canvas canvas;	//画布
	public BitmapDrawable bitmapDrawable = null;
	public Room mroom = null;
	private boolean bStarted = false;
    public int gid = 0;
    private ArrayList<Point> points = null;
    /**
     * Looked up from the activity layout on the first shape gift and reused afterwards.
     */
    private FrameAniView frameAniView = null;
	public IndexActivity activity;

	public RoomGiftMutiDisplay(Room room) {
		mroom = room;
		activity = mroom.getActivity();
	}
	
	//按数量启动礼物组成图案的动画效果
	public void startgiftV(final int gid, final int num)
	{
		// Nothing is shown, and no thread is started, when OtherUtils.isBkGroundRunning reports
		// true for the activity.
		if(!OtherUtils.isBkGroundRunning(activity))
		{
			this.gid = gid;
	        Thread t = new Thread(new Runnable() {            
	            public void run() {
	            	// The image path is built from gid and looked up in ImageCache first.
	            	String gift_path = String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", gid);
	            	BitmapDrawable drawable = ImageCache.getDrawable(gift_path);
	            	int retry = 0;
	            	// Up to three loader attempts follow a cache miss, so there are at most four
	            	// lookups; if all return null, nothing is posted to the UI thread.
	            	while(drawable == null && retry < 3)
	            	{
	            		drawable = activity.mImageLoader.getDrawable(gift_path);
	            		retry++;
	            	}
	            	// Copied into a final local so the UI-thread Runnable can capture it.
	            	final BitmapDrawable shown = drawable;
	                if (shown != null)
	                {
	                	activity.runOnUiThread ( new Runnable()
						{
	                		@Override
	                    	public void run () 
	                    	{
	                			try {
			                		bitmapDrawable = shown;
			                		GiftShapeParser parser = new GiftShapeParser();
			                		InputStream is = null;
			                		// Counts below 50 pick no shape, and nothing is added. Each
			                		// branch takes the largest threshold the count reaches: for
			                		// example, 600 is below 999 but at least 520, so v520.xml is
			                		// loaded, and any count of 9999 or more shares v9999.xml.
			                		if(num>=50)
			                		{
			                			if(num>=9999)
			                				is = getClass().getResourceAsStream("/assets/shape/v9999.xml");
			                			else
								                	if(num>=3344)
								                		is = getClass().getResourceAsStream("/assets/shape/v3344.xml");
								                	else
												        if(num>=1314)
												        	is = getClass().getResourceAsStream("/assets/shape/v1314.xml");
												        else
													        if(num>=999)
													        	is = getClass().getResourceAsStream("/assets/shape/v999.xml");
													        else
														    	if(num>=520)
														    		is = getClass().getResourceAsStream("/assets/shape/v520.xml");
														    	else
														    		if(num>=300)
														    			is = getClass().getResourceAsStream("/assets/shape/v300.xml");
														    		    else
														    		    	if(num>=100)
														    		    		is = getClass().getResourceAsStream("/assets/shape/v100.xml");
														    		    	else
															   	 	        	if(num>=99)
															   	 	        		is = getClass().getResourceAsStream("/assets/shape/v99.xml");
															   	 	        	else
															   	 	        		if(num>=50)
															   	 	        			is = getClass().getResourceAsStream("/assets/shape/v50.xml");

			                			List<Point> dest_points = new LinkedList<Point>();
			                			List<Point> source_points = new LinkedList<Point>();

			                			// Fills both lists in step, with one start point and one
			                			// target point per parsed shape point. A parse error is
			                			// caught inside, so the lists may be partial or empty.
			                			getDestPoints(is, parser, dest_points, source_points);
			                			// getResourceAsStream can return null when the resource is
			                			// absent, hence the check before closing.
			                			if(is != null)
			                				is.close();
			                			if(gift_layer_tag>5000)
			                				gift_layer_tag=0;

			                			// The view is found and bound to the room only once, and
			                			// later calls reuse the cached reference, so the activity
			                			// layout must contain widget_frameAnimView.
			                			if(frameAniView == null)
			                			{
			                				frameAniView = (FrameAniView)activity.findViewById(R.id.widget_frameAnimView);
			                				frameAniView.setRoom(mroom);
			                			}

			                			// FrameAniView receives the two point lists in matching
			                			// order, along with the bitmap, and runs the animation
			                			// itself.
			                			frameAniView.addShapeGift(source_points, dest_points, shown.getBitmap());
			                		}
			                	} catch (Exception e) {
									// Any failure here, including an error while closing the
									// stream, is only logged, and the gift is skipped.
									e.printStackTrace();
								}
	                    	}
						});
	                }
	            }
	        });
	        t.start();
		}
	}

	/**
	 * 从xml获取目标坐标
	 * @param is
	 * @param parser
	 * @param dest_points
	 * @param source_points
	 */
	private void getDestPoints(InputStream is, GiftShapeParser parser, List<Point> dest_points, List<Point> source_points)
	{
		try {
            // The parser reads point coordinates from the XML; its ratio and centre X are read
            // after parsing and apply to every point.
            List<Point> points = parser.parse(is);
            //实际要动画以下的坐标
  			float ratio = parser.getRatio();
  			// For each point the code scales by the ratio, then by densityDpi/320 to turn design
  			// units into pixels, then shifts x so the shape's scaled centre lands at half the
  			// screen width. With ratio 1, densityDpi 480, width 1080, centre X 200 and point (100,
  			// 40), x becomes 150, the offset is 540 - 300 = 240, and the target is (390, 60).
  			for(int i=0; i<points.size(); i++)
			{
				Point p = points.get(i);
				float x = p.x * ratio;
				float y = p.y * ratio;

				DisplayMetrics metric = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
				int width = metric.widthPixels;     // 屏幕宽度（像素）
				int height = metric.heightPixels;   // 屏幕高度（像素）
				float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
				int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
				// y gets only the density scale with no vertical centring, so targets are measured
				// from the top of the container.
				y = ((float)densityDpi * (float)y) / (float)320;
				x = ((float)densityDpi * (float)x) / (float)320;

				// X坐标需要加上居中坐标
				x += width / 2 - (int)((float)(parser.getCenterX() * parser.getRatio()) * densityDpi / (float)320);

				//最终坐标
				dest_points.add(new Point((int)x, (int)y));

				//初始坐标
	            float s_x = (float)Math.random() * width;
	            // Start points are random anywhere on the screen, so each call scatters the pieces
	            // differently before they fly in.
	            float s_y = (float)Math.random() * height;
	            source_points.add(new Point((int)s_x, (int)s_y));
			}
        } catch (Exception e) {
            // A parse failure is only logged, and the caller still uses whatever points were
            // already added.
            e.printStackTrace();
        }
	}

	//添加一个礼物元素，以便显示
	private void addGiftItem(final ViewGroup parent, int x, int y, final BitmapDrawable drawable, final GiftShapeParser parser)
	{
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;     // 屏幕宽度（像素）
		int height = metric.heightPixels;   // 屏幕高度（像素）
		float density = metric.density;      // 屏幕密度（0.75 / 1.0 / 1.5）
		int densityDpi = metric.densityDpi;  // 屏幕密度DPI（120 / 160 / 240）
		// 坐标需要转换
		final int destY = y * densityDpi / 320;
		final int destX = x * densityDpi / 320 + width / 2 - (int)((float)(parser.getCenterX() * parser.getRatio()) * densityDpi / (float)320);
		final ImageView img = new ImageView(activity);
		// 初始的随机坐标
		float s_x = (float)Math.random() * width;
		float s_y = (float)Math.random() * height;
		// The gid field set by the last startgiftV call picks the image, which is fetched
		// synchronously on the calling thread with the same cache-then-three-retries pattern.
		String gift_path = String.format("http://203.0.113.10/muploads/gift/mobile1gift%s.png", gid);
    	BitmapDrawable bitmapDrawable = ImageCache.getDrawable(gift_path);
    	int retry = 0;
    	while(bitmapDrawable == null && retry < 3)
    	{
    		bitmapDrawable = activity.mImageLoader.getDrawable(gift_path);
    		retry++;
    	}
		// If no bitmap is found, the ImageView is never added to the parent.
		if(bitmapDrawable != null)
		{
			img.setImageDrawable(bitmapDrawable);
			AnimationSet ani_set = new AnimationSet(true);
			LinearInterpolator interp = new LinearInterpolator();
			ani_set.setInterpolator(interp);
			// The float TranslateAnimation constructor uses absolute pixel offsets from the view's
			// own position, here from a random point to the target, while the alpha fades in over
			// the same 1.5 s.
			TranslateAnimation translateAnimation = new TranslateAnimation(s_x, destX, s_y, destY);
			translateAnimation.setDuration(1500);
			ani_set.addAnimation(translateAnimation);

			AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f,1.0f);
			alphaAnimation.setDuration(1500);
			ani_set.addAnimation(alphaAnimation);

			final int dx = destX;
			final int dy = destY;
			// View animations do not move the view itself, so when the translation ends the
			// animation is cleared and the target is applied as RelativeLayout margins. This needs
			// the parent to be a RelativeLayout for the margins to take effect.
			translateAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					img.clearAnimation();
					//移动视图位置
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = dx;
					layoutParams.topMargin = dy;
					img.setLayoutParams(layoutParams);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});

			parent.addView(img);
			img.startAnimation(ani_set);
		}
	}

	/**
	 * 完成以后隐藏
	 * @param parent
	 */
	public void hideMultiGift(ViewGroup parent)
	{
		// Each child is cast to ImageView, so a child of any other type throws ClassCastException.
		// Every child gets its own loaded copy of multi_gift_hide_out, and since the listener does
		// nothing, the children stay in the parent afterwards.
		for(int i=0; i<parent.getChildCount(); i++) {
			ImageView imageView = (ImageView) parent.getChildAt(i);
			Animation ani = AnimationUtils.loadAnimation(activity,  R.anim.multi_gift_hide_out);
			ani.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
			imageView.startAnimation(ani);
		}
	}

	/**
	 * 转换坐标，将文本中的坐标转换成xml需要的格式并打印
	 * @param pre
	 */
	public void translatePosition(String pre)
	{
		InputStreamReader reader = null;
		BufferedReader bf = null;
		try{
			String content = "";
			// The coordinate file is read as a classpath resource under assets/shape.
			InputStream is = getClass().getResourceAsStream("/assets/shape/zuobiao.txt");
			reader = new InputStreamReader(is);
			bf = new BufferedReader(reader);
			String info;
			//开始循环读取每一行数据
			while((info = bf.readLine()) != null){
				// Only lines containing pre are parsed, with positions searched after the '='. x
				// is the text between '[' and ',', and y starts two characters past the comma,
				// skipping the comma and one space; for example, "a = [12, 34]" yields <point
				// x="12" y="34"/>.
				if(info.indexOf(pre)>=0) {
					info.trim();
					int sepend = info.indexOf("=");
					int pos1 = info.indexOf("[", sepend);
					int pos2 = info.indexOf(",", sepend);
					int pos3 = info.indexOf("]", sepend);
					// Lines missing a bracket or comma after the '=' are skipped.
					if(pos1 > 0 && pos2 > 2 && pos3 > 0)
					{
						String x = info.substring(pos1+1, pos2);
						String y = info.substring(pos2+2, pos3);
						content += "<point x=\"" + x + "\" y=\"" + y + "\"/>\n";
					}
				}
			}
			// The result is only printed to standard output, not returned.
			System.out.println(content);
		}catch(FileNotFoundException e){
			System.out.println("找不到指定文件");
		}catch(IOException e){
			System.out.println("读取文件失败");
		}finally{
			try{
				bf.close();
				reader.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
	}

}
