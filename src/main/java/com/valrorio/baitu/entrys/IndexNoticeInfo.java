/*
 * Holds notice values for several entry points. For six of them it decides whether a notice is new
 * by comparing the held value with an int saved in default SharedPreferences under a notice_ key
 * of the same name. A key never saved reads as -1, so any other value counts as new. getFind ORs
 * those six checks, and no method here writes the preferences.
 */
package com.valrorio.baitu.entrys;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 首页的通知信息
 */

public class IndexNoticeInfo {
    private String msg;
    private int game;//游戏
    private int task;//任务
    private int activity;//活动
    private int fm;//电台
    private int shop;//积分商城
    private int excharge_shop;//兑换商城
    private int rank;//排名

    public String getMsg() {
        return msg;
    }

    public int getGame() {
        return game;
    }

    public int getTask() {
        return task;
    }

    /**
     * Example: game 3 with notice_game unset compares 3 with -1 and returns true; once 3 is stored
     * under notice_game it returns false.
     */
    public boolean getGame(Context mContext) {
        int game_v = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("notice_game", -1);
        if (game != game_v) {
            return true;
        } else {
            return false;
        }
    }

    public int getActivity() {
        return activity;
    }

    public boolean getActivity(Context mContext) {
        int activity_v = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("notice_activity", -1);
        if (activity != activity_v) {
            return true;
        } else {
            return false;
        }
    }

    public int getFm() {
        return fm;
    }

    public boolean getFm(Context mContext) {
        int fm_v = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("notice_fm", -1);
        if (fm != fm_v) {
            return true;
        } else {
            return false;
        }
    }

    public int getShop() {
        return shop;
    }

    public boolean getShop(Context mContext) {
        int shop_v = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("notice_shop", -1);

        if (shop != shop_v) {
            return true;
        } else {
            return false;
        }
    }

    public int getExcharge_shop() {
        return excharge_shop;
    }

    public boolean getExcharge_shop(Context mContext) {
        int excharge_shop_v = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("notice_excharge_shop", -1);
        if (excharge_shop != excharge_shop_v) {
            return true;
        } else {
            return false;
        }
    }

    public int getRank() {
        return rank;
    }

    public boolean getRank(Context mContext) {
        int rank_v = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("notice_rank", -1);
        if (rank != rank_v) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Covers activity, exchange shop, fm, game, rank and shop, stopping at the first true; task
     * and msg take no part.
     */
    public boolean getFind(Context mContext) {

        if (getActivity(mContext) || getExcharge_shop(mContext) || getFm(mContext) ||
                getGame(mContext) || getRank(mContext) || getShop(mContext)) {
            return true;
        } else {
            return false;
        }
    }
}
