package com.valrorio.baitu.common;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valrorio.baitu.R;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.db.dao.DaoMaster;
import com.valrorio.baitu.db.dao.DaoSession;

import org.json.JSONObject;

import java.io.File;
import java.io.UnsupportedEncodingException;

/**
 * The application: holds the Volley request queue, sets up Universal Image Loader, keeps the hall
 * activity and the greenDAO session, and fetches text for the screens.
 */
public class MyApplication extends Application {

	public static final String TAG = "MyApplication";
	private static final String DB_NAME = "baitu_db";

	private static MyApplication instance;
	private static DaoSession daoSession;

	private RequestQueue mRequestQueue;
	private DisplayImageOptions options;
	private IndexActivity index_activity;

	/** Gets the answer of DownLoad: the JSON object, or null when it could not be had. */
	public interface CallBackDownLoad {
		void downLoad(JSONObject jsonObject);
	}

	/**
	 * Gets the answer of DownLoadImage: the body as text (which may be the word "empty"),
	 * "error" when the request failed or timed out, or null when the answer had no body.
	 */
	public interface CallBackLoadImage {
		void loadImage(String jsonString);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initImageLoader(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	private void initImageLoader(Context context) {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheSize(50 * 1024 * 1024)
				.defaultDisplayImageOptions(defaultOptions)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** Options for room, message and FM pictures: the default picture while loading or missing. */
	public DisplayImageOptions getOptions() {
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.channel_default_pic)
					.showImageForEmptyUri(R.drawable.channel_default_pic)
					.showImageOnFail(R.drawable.channel_default_pic)
					.cacheInMemory(true)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.build();
		}
		return options;
	}

	/**
	 * The one Volley queue. Callers call start() after each add; Volley's own start() stops and replaces the
	 * dispatchers, which would break requests still in flight, so this queue starts once only.
	 */
	public RequestQueue getRequestQueue() {
		if (mRequestQueue == null) {
			mRequestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")),
					new BasicNetwork(new HurlStack())) {
				private boolean started;

				@Override
				public synchronized void start() {
					if (!started) {
						started = true;
						super.start();
					}
				}
			};
			mRequestQueue.start();
		}
		return mRequestQueue;
	}

	/** Queues the request under tag, or under TAG when tag is empty. */
	public <T> void addToRequestQueue(Request<T> req, String tag) {
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public <T> void addToRequestQueue(Request<T> req) {
		req.setTag(TAG);
		getRequestQueue().add(req);
	}

	public IndexActivity getIndex_activty() {
		return index_activity;
	}

	public void setIndexActivity(IndexActivity activity) {
		this.index_activity = activity;
	}

	/** GETs url and hands the answer, parsed as a JSON object, to callBack on the UI thread. */
	public void DownLoad(String url, final CallBackDownLoad callBack) {
		JsonObjectRequest request = new JsonObjectRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				callBack.downLoad(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				callBack.downLoad(null);
			}
		});
		addToRequestQueue(request, "DownLoad");
	}

	/**
	 * GETs url and hands the body as text to callBack on the UI thread (see CallBackLoadImage).
	 * mode is the kind of fetch; 1, the only one the app asks for, is text.
	 */
	public void DownLoadImage(int mode, String url, final CallBackLoadImage callBack) {
		StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				callBack.loadImage(TextUtils.isEmpty(response) ? null : response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				callBack.loadImage("error");
			}
		}) {
			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse response) {
				// Server text is UTF-8 unless the answer says otherwise.
				try {
					String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
					return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					return Response.error(new VolleyError(e));
				}
			}
		};
		addToRequestQueue(request, "DownLoadImage");
	}

	/** The greenDAO session over the app's database, opened on first use. */
	public static synchronized DaoSession getDaoSession(Context context) {
		if (daoSession == null) {
			SQLiteDatabase db = new DaoMaster.OpenHelper(context.getApplicationContext(), DB_NAME, null)
					.getWritableDatabase();
			daoSession = new DaoMaster(db).newSession();
		}
		return daoSession;
	}
}
