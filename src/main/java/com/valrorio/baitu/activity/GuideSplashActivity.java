/*
 * Runs the launch screen. It shows the app version, reports start events to analytics, adds a
 * home-screen shortcut once per app version, checks the app's root directory, clears notifications
 * and starts NotificationService. In parallel, getHostConfig fetches a JSON host configuration
 * through Volley and writes its domain, socket and gift-file values into the default
 * SharedPreferences. Navigation is driven by mHandler: onCreate posts a first message at once, and
 * that message schedules a second one 2000 ms later, which opens IndexActivity and finishes the
 * splash. The config request is not awaited, so IndexActivity may open before or after the values
 * are stored.
 */
package com.valrorio.baitu.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.valrorio.baitu.R;
import com.valrorio.baitu.common.MyApplication;
import com.valrorio.baitu.service.NotificationService;
import com.valrorio.baitu.utils.LauncherUtil;
import com.valrorio.baitu.utils.OtherUtils;
import com.valrorio.baitu.utils.VersionUtils;
import com.tencent.beacon.event.UserAction;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONObject;

public class GuideSplashActivity extends BaseActivity {

    /**
     * Message codes for mHandler. WHAT_DID_LOAD_HOST_SUCCESS is posted from onCreate and only
     * schedules GUIDE_HANDLER_MSG_TO_INDEX, which does the actual switch to IndexActivity.
     */
    private static final int GUIDE_HANDLER_MSG_TO_INDEX = 0x1;
    private static final int WHAT_DID_LOAD_HOST_SUCCESS = 0x2;
    /**
     * Milliseconds between the first handler message and the move to IndexActivity.
     */
    private static final int SPLASH_DELAY_MILLIS = 2000;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);
        // Fetches the analytics library's online configuration before the event calls below.
        MobclickAgent.updateOnlineConfig(this);

        /** 获取MTA的 exception 捕获,前提是已经启动MTA */
        StatConfig.setAutoExceptionCaught(true);
        /** 自定义事件统计 */
        StatService.trackCustomEvent(this, "onCreate", "");// 第一个参数为上下文对象Context,参数二为自定义事件ID

        // Reports a "start_event" user action on each creation of the splash screen.
        UserAction.onUserAction("start_event", true, -1, -1, null, false);

        String versioncode = VersionUtils.getVersionCode(this);

        TextView versionText = (TextView) findViewById(R.id.guide_version);
        String versionName = String.format(getResources().getString(R.string.guide_version_name), VersionUtils.getVersionName(this));
        versionText.setText(versionName);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag key includes the version code, so version 12 checks "b_first_run12". After an
        // upgrade the key is new, it defaults to true, and the shortcut check runs again.
        if (sp.getBoolean("b_first_run" + versioncode, true)) {
            // The shortcut is added only when LauncherUtil finds none with the app name, which
            // avoids a second icon on launchers that ignore the duplicate extra.
            if (!LauncherUtil.isShortCutExist(this, getString(R.string.app_name))) {
                addShortCut();
            }
            // The flag is cleared even when a shortcut already existed, so the check runs at most
            // once per version.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("b_first_run" + versioncode, false).commit();
        }

        //检测主目录文件名是否被非法修改
        String root_dir = OtherUtils.getBaiTuPathDir();
        try {
            File file = new File(root_dir);
            // When the root path is not a directory, the path is renamed to the same name plus the
            // current milliseconds. That new path is then passed to OtherUtils.deleteFile. Any
            // exception is only printed, so startup continues.
            if (!file.isDirectory()) {
                String file_bak = root_dir + System.currentTimeMillis();
                File newFile = new File(file_bak);
                file.renameTo(newFile);
                OtherUtils.deleteFile(file_bak);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only queues the request. The timer below does not depend on its outcome.
        getHostConfig();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            // Removes every notification this app is still showing. A failure is printed and
            // ignored.
            notificationManager.cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //start notification push service
        Intent intent = new Intent(getApplicationContext(), NotificationService.class);
        // Started with the application context so the service's start does not depend on this
        // short-lived activity.
        startService(intent);

        // Even with a zero delay the message goes through the queue, so it runs after onCreate and
        // the rest of the startup work have returned.
        mHandler.sendEmptyMessageDelayed(WHAT_DID_LOAD_HOST_SUCCESS, 0);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed message so IndexActivity is not started after the splash has
        // been destroyed, for example when the user leaves within the 2000 ms.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Created during field initialisation on the main thread, so messages run on the UI thread and
     * can start activities.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case GUIDE_HANDLER_MSG_TO_INDEX:
                    Intent intent = new Intent();
                    intent.putExtra("coming", "fromsplash");
                    // Forwards the launch intent's extras. rid defaults to 0, and link and title
                    // are null when the launcher did not set them.
                    intent.putExtra("rid", getIntent().getIntExtra("rid", 0));
                    intent.putExtra("link", getIntent().getStringExtra("link"));
                    intent.putExtra("title", getIntent().getStringExtra("title"));
                    intent.setClass(GuideSplashActivity.this, IndexActivity.class);
                    startActivity(intent);
                    // Finishing removes the splash from the back stack, so Back from IndexActivity
                    // does not return here.
                    GuideSplashActivity.this.finish();
                    break;
                case WHAT_DID_LOAD_HOST_SUCCESS:
                    // Does nothing else, so IndexActivity opens 2000 ms after this point whether
                    // or not the host config has arrived.
                    mHandler.sendEmptyMessageDelayed(GUIDE_HANDLER_MSG_TO_INDEX, SPLASH_DELAY_MILLIS);
                    break;
            }
            super.handleMessage(msg);
        }

    };

    /**
     * Builds a launcher shortcut that opens this activity as a MAIN/LAUNCHER entry. It is sent as
     * an install-shortcut broadcast carrying the app name and icon.
     */
    public void addShortCut() {
        Intent shortcut = new Intent();
        shortcut.setClass(getApplicationContext(), GuideSplashActivity.class);
        shortcut.setAction(Intent.ACTION_MAIN);
        shortcut.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent action = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        action.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources().getString(R.string.app_name));
        // Asks the launcher not to add a second shortcut with the same name.
        action.putExtra("duplicate", false);

        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.icon_1024);
        action.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        action.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
        sendBroadcast(action);
    }

    private void getHostConfig() {
        String host_config = "https://config.host.example/";
        try {
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(host_config, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    JSONObject data_obj = null;
                    // A null response leaves every stored value unchanged. An error response
                    // reaches the empty error listener and also changes nothing.
                    if (response != null) {
                        data_obj = response;
                        try {
                            String static_admin = null;
                            String interface_admin = null;
                            String cargame_web_domain = null;
                            String cargame_socket_domain = null;
                            String cargame_socket_port = null;
                            String fruitgame_web_domain = null;
                            String fruitgame_socket_domain = null;
                            String fruitgame_socket_port = null;
                            // Each key is optional. A missing key leaves its variable null.
                            if (data_obj.has("static_domain")) {
                                static_admin = data_obj.getString("static_domain");
                            }
                            if (data_obj.has("interface_domain")) {
                                interface_admin = data_obj.getString("interface_domain");
                            }
                            if (data_obj.has("fruitgame_web_domain")) {
                                fruitgame_web_domain = data_obj.getString("fruitgame_web_domain");
                            }

                            if (data_obj.has("fruitgame_socket_domain")) {
                                fruitgame_socket_domain = data_obj.getString("fruitgame_socket_domain");
                            }

                            if (data_obj.has("fruitgame_socket_port")) {
                                fruitgame_socket_port = data_obj.getString("fruitgame_socket_port");
                            }


                            if (data_obj.has("cargame_web_domain")) {
                                cargame_web_domain = data_obj.getString("cargame_web_domain");
                            }

                            if (data_obj.has("cargame_socket_domain")) {
                                cargame_socket_domain = data_obj.getString("cargame_socket_domain");
                            }

                            if (data_obj.has("cargame_socket_port")) {
                                cargame_socket_port = data_obj.getString("cargame_socket_port");
                            }

                            // Each value is committed in its own edit. Under SharedPreferences
                            // rules, putting null removes the key, so a field absent from the
                            // response clears any value stored on an earlier launch.
                            PreferenceManager.getDefaultSharedPreferences(
                                    GuideSplashActivity.this.getApplicationContext())
                                    .edit()
                                    .putString("static_domain", static_admin).commit();
                            PreferenceManager.getDefaultSharedPreferences(
                                    GuideSplashActivity.this.getApplicationContext())
                                    .edit()
                                    .putString("interface_domain", interface_admin).commit();

                            PreferenceManager.getDefaultSharedPreferences(
                                    GuideSplashActivity.this.getApplicationContext())
                                    .edit()
                                    .putString("_FRUIT_GAME_SOCKET_HOST_", fruitgame_socket_domain).commit();

                            PreferenceManager.getDefaultSharedPreferences(
                                    GuideSplashActivity.this.getApplicationContext())
                                    .edit()
                                    .putString("_FRUIT_GAME_SOCKET_PORT_", fruitgame_socket_port).commit();

                            PreferenceManager.getDefaultSharedPreferences(
                                    GuideSplashActivity.this.getApplicationContext())
                                    .edit()
                                    .putString("_FRUIT_GAME_WEB_HOST_", fruitgame_web_domain).commit();


                            PreferenceManager.getDefaultSharedPreferences(
                                    GuideSplashActivity.this.getApplicationContext())
                                    .edit()
                                    .putString("_CAR_GAME_SOCKET_HOST_", cargame_socket_domain).commit();

                            PreferenceManager.getDefaultSharedPreferences(
                                    GuideSplashActivity.this.getApplicationContext())
                                    .edit()
                                    .putString("_CAR_GAME_SOCKET_PORT_", cargame_socket_port).commit();

                            PreferenceManager.getDefaultSharedPreferences(
                                    GuideSplashActivity.this.getApplicationContext())
                                    .edit()
                                    .putString("_CAR_GAME_WEB_HOST_", cargame_web_domain).commit();


                            // The gift file key is written only when present, so unlike the host
                            // keys, an older value survives a response without it.
                            if (data_obj.has("gift_file") && data_obj.getString("gift_file") != null) {
                                PreferenceManager.getDefaultSharedPreferences(
                                                GuideSplashActivity.this.getApplicationContext())
                                        .edit()
                                        .putString("_ROOM_GIFT_FILE_", data_obj.getString("gift_file")).commit();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

            // A 2000 ms timeout, one retry and a backoff multiplier of 1.0 allow two attempts: the
            // first waits 2000 ms and the retry waits 2000 + 2000 × 1.0 = 4000 ms.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(2000, 1, 1.0f));
            MyApplication.getInstance().getRequestQueue().add(jsonObjectRequest);
            // Calls start on the shared application queue after adding the request.
            MyApplication.getInstance().getRequestQueue().start();
        } catch (Exception e) {

        }
    }
}
