/*
 * Shows one clickable banner (a LabaView) inside the laba_linear container; clicking it jumps to
 * the room given in the last showLaba call. init must run first, because it looks up the container
 * and gives it a background tiled horizontally and clamped vertically. The LabaView is created on
 * the first showLaba and reused for later messages; CloseLaba removes and drops it, so the next
 * showLaba builds a new one.
 */
package com.valrorio.baitu.activity.room;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.valrorio.baitu.R;

//小喇叭类
public class RoomLaba {
	private Room mroom = null;
	private LinearLayout laba_linear = null; //喇叭区域
	private LabaView laba_view = null;

	public RoomLaba(Room room)
	{
		mroom = room;
	}

	//初始化
	public void init()
	{
		laba_linear = (LinearLayout)mroom.getActivity().findViewById(R.id.laba_linear);
		Bitmap bitmap = BitmapFactory.decodeResource(mroom.getActivity().getResources(), R.drawable.live_room_liaotian_laba_bg);
		BitmapDrawable drawable = new BitmapDrawable(bitmap);
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);
		drawable.setDither(true);
		laba_linear.setBackgroundDrawable(drawable);
	}

	//显示一个小喇叭，点击跳转到对应房间
	public void showLaba(final int rid, String content)
	{
		// The container is made visible only while the chat web view is visible; otherwise the
		// text is still updated but stays hidden.
		if(mroom.roomChatWebView.getVisibility() == View.VISIBLE)
			laba_linear.setVisibility(View.VISIBLE);
		if(laba_view == null)
		{
			laba_view = new LabaView(mroom);
			LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER_VERTICAL;
			laba_linear.addView(laba_view, params);
		}
		laba_view.setContent(content);
		// The listener is replaced on every call, so a click always uses the latest rid.
		laba_linear.setOnClickListener(new View.OnClickListener () {
			public void onClick ( View v )
			{
				mroom.jumpToRoom(rid, null);
			}
		});
	}
	//关闭小喇叭
	public void CloseLaba()
	{
		if(laba_view != null)
			laba_view.setVisibility(View.GONE);
		laba_linear.setVisibility(View.GONE);
		
		if(laba_view != null)
		{
			laba_linear.removeView(laba_view);
			laba_view = null;
		}
	}
	
	public void setVisible()
	{
		if(laba_view != null)
		{
			laba_linear.setVisibility(View.VISIBLE);
			laba_view.setVisibility(View.VISIBLE);
		}
	}
	
	public void hide()
	{
		if(laba_view != null)
		{
			laba_linear.setVisibility(View.GONE);
			laba_view.setVisibility(View.GONE);
		}
	}

	//小喇叭当前高度位置
	public int getLabaPos()
	{
		// Returns the container's top on screen, or 0 when the container is missing or not
		// visible.
		int laba_top = 0;
		if(laba_linear!= null && laba_linear.getVisibility() == View.VISIBLE)
		{
			int[] xy = new int[2];
			laba_linear.getLocationOnScreen(xy);
			laba_top = xy[1];
		}
		return laba_top;
	}
}
