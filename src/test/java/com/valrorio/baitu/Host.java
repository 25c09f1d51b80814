package com.valrorio.baitu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.State;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;

/** The host's part for tests and the launcher: runs the main looper in step with real time, starts activities. */
public final class Host {
	public static final String STUB = "http://127.0.0.1:18080";

	private static Application served;
	private static final Map<String, Service> services = new HashMap<String, Service>();

	private Host() {
	}

	/**
	 * The host's part of services, as Android does it: each service of the manifest is created once, its binder
	 * handed to bindService, and each startService call delivered to it.
	 */
	private static void serve() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (served != app) {
			served = app;
			// Frames run as the clock moves, not on their own: the app's endless loading animations
			// would otherwise keep the main looper busy for ever.
			ShadowChoreographer.setPaused(true);
			services.clear();
			ServiceInfo[] declared = app.getPackageManager()
					.getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
			for (ServiceInfo info : declared) {
				Intent intent = new Intent().setClassName(app, info.name);
				Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent)
						.create().get();
				services.put(info.name, service);
				IBinder binder = service.onBind(intent);
				if (binder != null) {
					shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, info.name), binder);
				}
			}
		}
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			Service service = services.get(started.getComponent().getClassName());
			if (service != null) {
				service.onStartCommand(started, 0, 1);
			}
		}
	}

	/** Starts the host's part for this test: services and frames. Call before building the first activity. */
	public static void begin() {
		run(0);
	}

	/** Runs the main looper for ms of its clock and at least ms of real time, so that other threads can post back. */
	public static void run(long ms) {
		long steps = Math.max(1, ms / 50);
		for (long i = 0; i < steps; i++) {
			try {
				serve();
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms == 0 ? 0 : 50));
				Thread.sleep(ms == 0 ? 0 : 50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs the main looper until the condition holds; fails after timeoutMs. */
	public static void until(String what, long timeoutMs, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		try {
			while (!Boolean.TRUE.equals(condition.call())) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				run(100);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Builds and shows the activity that an intent started by from names. */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null) {
			next = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
		run(200);
		return controller.get();
	}

	/** The texts of the TextViews that show on the activity's screen. */
	public static List<String> texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	/** The texts of the TextViews that show under root. */
	public static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		collect(root, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** A finger that scrolls the list to its top, pulls it down from there and lets go. */
	public static void pull(final PullToRefreshListView list) {
		until("the list to settle", 5000, () -> list.getState() == State.RESET && list.getScrollY() == 0
				&& (list.getRefreshableView().getChildCount() > 0 || list.getRefreshableView().getAdapter() == null)
				&& !list.isLayoutRequested());
		list.getRefreshableView().setSelection(0);
		run(100);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 40; y <= 800; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 800, 0));
	}

	/** The text of the latest toast: the app's own toast layout first, else a plain toast's text; null when none. */
	public static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		if (t.getView() != null && t.getView().findViewById(R.id.toast_show_text) != null) {
			return ((TextView) t.getView().findViewById(R.id.toast_show_text)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks the stub server for its data file's state again. */
	public static void resetServer() {
		resetServer("");
	}

	/** Resets the stub server; query "?down=config" makes the host config fail until the next reset. */
	public static void resetServer(String query) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(STUB + "/stub/reset" + query).openConnection();
			InputStream in = c.getInputStream();
			while (in.read() != -1) {
			}
			in.close();
		} catch (Exception e) {
			throw new AssertionError("stub server not running: start tests with build/test.sh", e);
		}
	}
}
