/*
 * Draws several lines of mixed text and image items that scroll upward from below the view's
 * bottom edge, one frame after another. init fills mLines with five lines, each holding the same
 * text item and the same image item. onDraw lays each line out left to right, then calls
 * invalidate and advances step by 0.3 px per frame. Once every line has scrolled past, the view
 * hides itself and clears the lines. super.onDraw is not called, so the TextView's own text is not
 * drawn.
 */
package com.valrorio.baitu.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

public class VerticalScrollTextView extends TextView {
	private float step = 0;
	private float width;
	private String text;
	private ArrayList<ArrayList<DrawItem>> mLines;
	private Paint mPaint;
	
	public VerticalScrollTextView(Context context) {
		super(context);
		mPaint = new Paint();
		init();
	}
	public VerticalScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		init();
	}
	

	
	private void init(){
		DrawItem item = new DrawItem();
		item.type = 0;
		item.text_color = Color.WHITE;
		item.text_size = 20;
		item.content_txt = "jhejdjf";
		
		DrawItem item_img = new DrawItem();
		item_img.type = 1;
		
		
		mLines = new ArrayList<ArrayList<DrawItem>>();
		ArrayList<DrawItem> line1 = new ArrayList<DrawItem>();
		line1.add(item);
		line1.add(item_img);

		ArrayList<DrawItem> line2 = new ArrayList<DrawItem>();
		line2.add(item);
		line2.add(item_img);
		
		ArrayList<DrawItem> line3 = new ArrayList<DrawItem>();
		line3.add(item);
		line3.add(item_img);
		
		ArrayList<DrawItem> line4 = new ArrayList<DrawItem>();
		line4.add(item);
		line4.add(item_img);
		
		ArrayList<DrawItem> line5 = new ArrayList<DrawItem>();
		line5.add(item);
		line5.add(item_img);
	
		
		mLines.add(line1);
		mLines.add(line2);
		mLines.add(line3);
		mLines.add(line4);
		mLines.add(line5);	
	}
	
	@Override
	public void onDraw(Canvas canvas) {

		// An empty list returns before invalidate, so the per-frame redraw loop stops here.
		if (mLines.size() == 0) return;

		// Reset on every frame because text items overwrite the paint size and colour.
		mPaint.setTextSize(20);
		mPaint.setColor(Color.WHITE);
		
		for(int i=0; i<mLines.size();i++ ){
			ArrayList<DrawItem> line = mLines.get(i);
			int startx = 0;
			float height = (float) (getHeight() + (i+1)*mPaint.getTextSize() - step + 30);
			for(int j=0;j<line.size();j++){
				DrawItem item = line.get(j);
				if (item.type == 0){
					// A text_size of 0 keeps whatever size the paint already has.
					if (item.text_size > 0)
						mPaint.setTextSize(item.text_size);
					
					mPaint.setColor(item.text_color);
					canvas.drawText(item.content_txt, startx, height, mPaint);
					startx += mPaint.measureText(item.content_txt);
				}else if (item.res_id != 0){
					Drawable drawable = getContext().getResources().getDrawable(item.res_id);
					// The cast requires the resource to be a BitmapDrawable.
					BitmapDrawable bd = (BitmapDrawable) drawable;
					Bitmap pwBitmap = Bitmap.createBitmap(bd.getBitmap(), 0, 0, bd.getBitmap().getWidth(), bd.getBitmap().getHeight());
					canvas.drawBitmap(pwBitmap, startx, height - bd.getBitmap().getHeight(), mPaint);// 图片底部与文字基线对齐
					startx += bd.getBitmap().getWidth();
				}
			}
		}
		
		// Requests the next frame, which is what drives the scrolling.
		invalidate();
		
		if (mLines.size() > 0){
			step += 0.3f;
			// With height 200, five lines and text size 20, scrolling ends when step reaches 300,
			// after 1000 frames.
			if (step >= getHeight() + mLines.size() * mPaint.getTextSize()) {
				setVisibility(View.GONE);
				mLines.clear();
			}
		}
	}

	/**
	 * type 0 is drawn as text; any other type is drawn as an image from res_id.
	 */
	class DrawItem{
		int type;
		
		int res_id;
		int res_width;
		int res_hight;
		
		int text_color;
		int text_size;
		String content_txt;
	}
	
	private void appendText(ArrayList<String> lists){
		
	}
}
