/*
 * A list with load-on-pull at the top. The list starts with fifteen rows. When scrolling comes to
 * rest at the first row, a header view is added and a background thread waits two seconds. It then
 * sends message 291, whose handler inserts five new rows at the top, rebuilds the adapter, keeps
 * the view near the old rows and removes the header.
 */
package com.valrorio.baitu.activity.room;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.BaseActivity;

import java.util.ArrayList;

public class MessageActivity extends BaseActivity {

	private ListView mListView;
	private ArrayList<String> list = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private int num = 0;
	private View mHeaderView;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			// 291 is the code sent by the scroll listener's delay thread.
			if(msg.what==291){
				for(int i=0;i<5;i++){
					// Each insert goes to index 0, so a batch ends up reversed. With num at 0, the
					// top rows read New4, New3, New2, New1, New0.
					list.add(0, "New"+num++);
				}
				adapter = new ArrayAdapter<String>(MessageActivity.this, android.R.layout.simple_list_item_1, list);
				mListView.setAdapter(adapter);
				// The header is still attached here, so this position counts it as well as the
				// five new rows.
				mListView.setSelectionFromTop(5-1, 0);
				if(mListView.getHeaderViewsCount()!=0){
					mListView.removeHeaderView(mHeaderView);
				}
			}
		};
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		
		initView();
		initData();
		initListener();
	}

	private void initListener() {
		mListView.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int state) {
				switch (state) {
				case OnScrollListener.SCROLL_STATE_FLING:
					break;
				case OnScrollListener.SCROLL_STATE_IDLE:
					if(mListView.getLastVisiblePosition() == (mListView.getCount() - 1)){
					}
					// A rest at the top adds the header only once, but every such rest starts
					// another delayed load.
					if(mListView.getFirstVisiblePosition() == 0){
						if(mListView.getHeaderViewsCount()==0){
							mListView.addHeaderView(mHeaderView);
						}
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// The thread may not touch the list, so the change goes through
								// the handler to the main thread.
								mHandler.sendEmptyMessage(291);
							}
						}).start();
					}
					
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}

	private void initData() {
		// Counts down, so the rows read Item14 at the top through Item0 at the bottom.
		for (int i = 15; i > 0; i--) {
			list.add("Item" + (i-1) );
		}
		adapter = new ArrayAdapter<String>(MessageActivity.this, android.R.layout.simple_list_item_1, list);
		mListView.setAdapter(adapter);
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listview);
		mHeaderView = getLayoutInflater().inflate(R.layout.headerview_message_activity, null);
	}
	
}
