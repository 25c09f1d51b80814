/*
 * Bridges calls from script in a WebView to the hosting activities and to the live room screen.
 * setActivity must run first. It stores the host in a general field and, by the host's simple
 * class name, in one of five typed fields. Each bridge method then acts only on whichever of those
 * fields are non-null. Room actions look up the fragment tagged "roomFragment" in the index
 * activity and reach its room object. Methods marked @JavascriptInterface are called on a WebView
 * background thread, so view work is either delegated to the activities or, in updateCoins, posted
 * to the UI thread.
 */
package com.valrorio.baitu.base;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.valrorio.baitu.activity.BaseActivity;
import com.valrorio.baitu.activity.GameListActivity;
import com.valrorio.baitu.activity.IndexActivity;
import com.valrorio.baitu.activity.OpenUrlWebActivity;
import com.valrorio.baitu.activity.RechargeWebActivity;
import com.valrorio.baitu.activity.RoomFragment;
import com.valrorio.baitu.common.MyApplication;

/**
 * 加入js接口可以在webview中直接调用
 */
public class WebAppInterface {
    /**
     * Holds the most recent host of any type. showToast and openOutUrl use it, so they work for
     * every host, including the recharge page.
     */
    private BaseActivity activity;

    private GameListActivity gameListActivity;
    private RechargeWebActivity recharge_activity;
    private OpenUrlWebActivity openn_url_activity;
    private IndexActivity index_activity;
    /**
     * Fallback slot for any host whose simple class name matches none of the four names checked,
     * including subclasses of those activities.
     */
    private BaseActivity web_activity;
    public static final int MESSAGE_HANDLER_ROOM_MALL = 1;
    public static final int MESSAGE_HANDLER_ROOM_FANLIST = 2;
    public static final int MESSAGE_HANDLER_ROOM_ACTIVITY = 3;
    private int handlerId = 0;
    /**
     * 设置 Activity
     * @param ctx
     */
    public void setActivity(Object ctx) {
        // The cast runs before the null check, so an argument that is not a BaseActivity throws
        // ClassCastException here, while null just sets the general field to null.
        this.activity =(BaseActivity) ctx;

        if (ctx != null)
        {
            // Matching goes by simple class name, exact for the first two names and
            // case-insensitive for the last two. Typed fields set by earlier calls are not
            // cleared, so after two calls with different hosts both fields stay non-null and later
            // bridge calls act on both.
            if (ctx.getClass().getSimpleName().equals("IndexActivity"))
            {
                this.index_activity =(IndexActivity) ctx;
            }else if (ctx.getClass().getSimpleName().equals("RechargeWebActivity"))
            {
                this.recharge_activity =(RechargeWebActivity) ctx;
            }else if (ctx.getClass().getSimpleName().equalsIgnoreCase("OpenUrlWebActivity"))
            {
                this.openn_url_activity =(OpenUrlWebActivity) ctx;
            }else if (ctx.getClass().getSimpleName().equalsIgnoreCase("GameListActivity"))
            {
                this.gameListActivity = (GameListActivity)ctx;
            }else {
                this.web_activity =(BaseActivity) ctx;
            }
        }
    }

    public void setHandlerId(int handlerId) {
        this.handlerId = handlerId;
    }

    /**
     * 跳转至指定房间
     */
    @JavascriptInterface
    public void JumpToRoom(String rid) {
        // Integer.valueOf throws NumberFormatException for a non-numeric rid, and ids of zero or
        // below are ignored. The checks below are independent ifs, so every attached host reacts.
        // For "12", the index activity switches rooms itself, while each other host launches
        // IndexActivity with the int extra "rid" = 12. The recharge host is not handled here.
        if (rid != null) {
            Integer room = Integer.valueOf(rid);
            if (room > 0) {
                if (index_activity != null) {
                    index_activity.JumpToRoomActivity(Integer.valueOf(rid));
                }

                if (openn_url_activity != null) {
                    Intent intent = new Intent();
                    intent.setClass(openn_url_activity, IndexActivity.class);
                    intent.putExtra("rid",Integer.valueOf(rid));
                    openn_url_activity.startActivity(intent);
                }

                if (web_activity != null) {
                    Intent intent = new Intent();
                    intent.setClass(web_activity, IndexActivity.class);
                    intent.putExtra("rid",Integer.valueOf(rid));
                    web_activity.startActivity(intent);
                }

                if (gameListActivity != null) {
                    Intent intent = new Intent();
                    intent.setClass(gameListActivity, IndexActivity.class);
                    intent.putExtra("rid",Integer.valueOf(rid));
                    gameListActivity.startActivity(intent);
                }
            }
        }
    }

    @JavascriptInterface
    public void reLogin(){
        // The no-argument form called from script delegates with type "0".
        reLogin("0");
    }
    /*
     * 重新登录
     */
    @JavascriptInterface
    public void reLogin(String type) {
        Log.e("reLogin", "reLogin");
        // type is parsed separately for each host, so a null or non-numeric value throws before
        // any later host is told. Only the index activity uses the one-argument Relogin; the other
        // hosts also pass themselves.
        if (index_activity != null) {
            index_activity.Relogin(Integer.valueOf(type));
        }
        if (recharge_activity != null) {
            recharge_activity.Relogin(recharge_activity, Integer.valueOf(type));
        }

        if (openn_url_activity != null) {
            openn_url_activity.Relogin(openn_url_activity, Integer.valueOf(type));
        }

        if (web_activity != null) {
            web_activity.Relogin(web_activity, Integer.valueOf(type));
        }

        if (gameListActivity != null) {
            gameListActivity.Relogin(gameListActivity, Integer.valueOf(type));
        }
    }

    /**
     * 跳转至商城页面
     */
    @JavascriptInterface
    public void goToMall(String type) {
        // Unlike JumpToRoom, this is an else-if chain. Only the first attached host among URL
        // page, generic page and game list opens the mall, and index and recharge hosts do
        // nothing.
        if (openn_url_activity != null) {
            OpenUrlWebActivity.jumpToMall(openn_url_activity,type);
        }else if (web_activity != null) {
            BaseActivity.jumpToMall(web_activity,type);
        }else if (gameListActivity != null) {
            GameListActivity.jumpToMall(gameListActivity,type);
        }
    }

    /**
     * 更新余额
     */
    @JavascriptInterface
    public void updateCoins(String coinsStr,String isAddStr) {
        // Reads the index activity registered on the application, not the field set by
        // setActivity, so it works from any page while that activity exists.
        if (MyApplication.getInstance().getIndex_activty() != null) {
            // Both strings are parsed on the calling bridge thread, so a bad number throws before
            // anything is posted.
            final long coins = Long.parseLong(coinsStr);
            final int is_add = Integer.parseInt(isAddStr);
            // The fragment and its views must be touched on the UI thread, hence the post.
            MyApplication.getInstance().getIndex_activty().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Fetched again because the activity may be gone by the time the runnable
                    // runs.
                    IndexActivity index = MyApplication.getInstance().getIndex_activty();
                    if (index != null) {
                        RoomFragment roomFragment = (RoomFragment) index.getSupportFragmentManager().findFragmentByTag("roomFragment");
                        if (roomFragment != null && roomFragment.getRoomObject() != null) {
                            roomFragment.getRoomObject().room_win_gift.updateCoins(coins, is_add);
                        }
                    }
                }
            });
        }
    }

    /**
     * 打开新窗口
     * @param title
     * @param url
     */
    @JavascriptInterface
    public void openPopWindow(String title,String url) {
        // Argument order is swapped: the page passes the title first, but openUrl takes the url
        // first.
        this.openUrl(url,title);
    }

    /**
     * 关闭对应的窗口
     */
    @JavascriptInterface
    public void closePopWindow() {
        // Each attached non-index host is finished, while the index and recharge hosts stay open.
        if (openn_url_activity != null) {
            openn_url_activity.finish();
        }

        if (web_activity != null) {
            web_activity.finish();
        }

        if (gameListActivity != null) {
            gameListActivity.finish();
        }
    }


    /**
     * 关闭购买守护窗口
     */
    @JavascriptInterface
    public void closeShouhuWindow() {
        if (index_activity != null) {
            // Every room command below follows this pattern. It finds the fragment by the tag
            // "roomFragment" and acts only if it and its room object exist, so calls made outside
            // a room do nothing.
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().closeShouhuWindow();
            }
        }
    }

    /**
     * 关闭购买商城窗口
     */
    @JavascriptInterface
    public void closeMallWindow() {
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().setMessageCloseMallWindow();
            }
        }
    }

    /**
     * 关闭房间到大厅
     */
    @JavascriptInterface
    public void closeRoom() {
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().closeRoom();
            }
        }
    }

    /**
     * 房间内打开静态页面
     */
    @JavascriptInterface
    public void setOpenStatic(String open_static) {
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().setOpenStatic(open_static);
            }
        }
    }

    /**
     * 打开粉丝列表
     */
    @JavascriptInterface
    public void OpenFansList() {
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().OpenFansList();
            }
        }
    }

    /**
     * 打开购买守护
     */
    @JavascriptInterface
    public void OpenBuyShouhu() {
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().OpenBuyShouhu();
            }
        }
    }

    /**
     * 打开商城
     */
    @JavascriptInterface
    public void OpenMall() {
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().OpenMall();
            }
        }
    }


    @JavascriptInterface
    public void startProgressDialog() {
        // Progress dialogs are driven only on the three web hosts, and each attached one shows it.
        if (openn_url_activity != null) {
            openn_url_activity.ShowWebViewProgressDialog();
        }
        if (web_activity != null) {
            web_activity.ShowWebViewProgressDialog();
        }
        if (gameListActivity != null) {
            gameListActivity.ShowWebViewProgressDialog();
        }
    }

    @JavascriptInterface
    public void stopProgressDialog() {
        // Each attached web host hides its dialog, mirroring startProgressDialog.
        if (openn_url_activity != null) {
            openn_url_activity.hideWebviewProgressDialog();
        }
        if (web_activity != null) {
            web_activity.hideWebviewProgressDialog();
        }
        if (gameListActivity != null) {
            gameListActivity.hideWebviewProgressDialog();
        }
    }

    /**
     * 跳转到游戏主页面
     */
    @JavascriptInterface
    public void goToGame() {
        // The no-argument form reaches only the room, never the game list.
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().JumpToGameActivity();
            }
        }
    }
    @JavascriptInterface
    public void goToGame(String type) {
        // A typed request also reaches the game list host, and both act when both are attached.
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().JumpToGameActivity(type);
            }
        }
        if (gameListActivity != null) {
            gameListActivity.JumpToGameActivity(type);
        }
    }
    /**
     * 跳转至充值页面
     */
    @JavascriptInterface
    public void goToPay() {
        // Hosts are tried in a fixed priority, index first and generic page last, and only the
        // first attached one opens recharge.
        if (index_activity != null) {
            index_activity.jumpToRecharege(index_activity);
        } else if (openn_url_activity != null) {
            openn_url_activity.jumpToRecharege(openn_url_activity);
        } else if (gameListActivity != null) {
            gameListActivity.jumpToRecharege(gameListActivity);
        } else if (web_activity != null) {
            web_activity.jumpToRecharege(web_activity);
        }
    }

    /**
     * 充值
     */
    @JavascriptInterface
    public void doPay(String coins_num) {
        // The amount is parsed before the host check, so a non-numeric value throws even when no
        // recharge page is attached.
        int cn = Integer.valueOf(coins_num);
        if (recharge_activity != null) {
            recharge_activity.Chongzhi(cn);
        }
    }

    /**
     * 播放音乐
     */
    @JavascriptInterface
    public void startMusic(String url, int loop) {
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().room_music.StartMusic(url, loop);
            }
        }
    }

    @JavascriptInterface
    public void stopMusic(String url) {
        if (index_activity != null) {
            RoomFragment roomFragment = (RoomFragment) index_activity.getSupportFragmentManager().findFragmentByTag("roomFragment");
            if (roomFragment != null && roomFragment.getRoomObject() != null) {
                roomFragment.getRoomObject().room_music.StopMusic(url);
            }
        }
    }

    //通知礼包
    @JavascriptInterface
    public void notifyGiftPack(String bool) {
        if (index_activity != null) {
            // The flag string is passed on unparsed, so its meaning is left to the index activity.
            index_activity.notifyGiftPack(bool);
        }
    }

    /**
     * 显示出一个土丝
     *
     * @param msginfo
     */
    @JavascriptInterface
    public void showToast(String msginfo) {
        // Uses the general field, so any attached host can show the message.
        if (activity != null) {
            activity.showToast(activity,msginfo);
        }
    }

    @JavascriptInterface
    public void setParam(String key, String value) {
        if (index_activity != null) {
            if (index_activity.curPage() == 1) {

            } else if (index_activity.curPage() == 2) {

            }
        }
    }

    /**
     * 跳转到主页
     */
    @JavascriptInterface
    public void goToHome() {
        if (openn_url_activity != null) {
            openn_url_activity.goToHome();
        }

        if (web_activity != null) {
            web_activity.goToHome();
        }

        if (gameListActivity != null) {
            gameListActivity.goToHome();
        }
    }

    /**
     * 跳向网址
     *
     * @param url
     */
    @JavascriptInterface
    public void openUrl(String url, String title) {
        // The index activity is used only while its room list page is present. Otherwise the chain
        // falls through in the order URL page, game list, generic page. For example, an index host
        // whose index_roomlist_web is null, with a game list also attached, makes the game list
        // start the URL activity.
        if (index_activity != null && index_activity.index_roomlist_web != null) {
            index_activity.index_roomlist_web.OpenAdActivity(url, title);
        } else if (openn_url_activity != null) {
            openn_url_activity.OpenUrlActivity(url, title);
        } else if (gameListActivity != null) {
            gameListActivity.StartOpenUrlActivity(url, title);
        } else if (web_activity != null) {
            web_activity.StartOpenUrlActivity(url, title);
        }
    }

    /**
     * 打开游戏排行榜
     */
    @JavascriptInterface
    public void gameRank(String game_type) {
        // Only the game list host handles rankings, and calls from other pages are ignored.
        if (gameListActivity != null) {
            gameListActivity.gameRank(game_type);
        }
    }

    /**
     * @param url 打开游戏
     */
    @JavascriptInterface
    public void openGame(String url, String orientation)
    {
        if (gameListActivity != null)
        {
            // Orientation defaults to 1 when the argument is null or blank. Otherwise it is
            // trimmed and parsed, so " 0 " gives 0 and non-numeric text throws
            // NumberFormatException.
            int ori = 1;
            if (orientation != null && orientation.trim().length() > 0)
            {
                ori = Integer.valueOf(orientation.trim());
            }
            gameListActivity.openGame(url,ori);
        }
    }

    @JavascriptInterface
    public void openOutUrl(String url)
    {
        // Hands the URL to the system with ACTION_VIEW, so whichever app handles that scheme opens
        // it outside this WebView.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(in);
    }
}
