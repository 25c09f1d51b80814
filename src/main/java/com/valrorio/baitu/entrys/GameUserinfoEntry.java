/*
 * Turns a JSON object into a game user record whose public fields keep their zero or empty
 * defaults for keys that are absent.
 */
package com.valrorio.baitu.entrys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中的用户信息
 */
public class GameUserinfoEntry {
    public int uid = 0;//uin
    public String nickname = "";//nick
    public String usernum = "";//name
    public long money = 0;//金豆 money
    public long last_score_money = 0;//兑换金豆数量 lastscore

    /**
     * uid comes from the first key present among uin, useruin, logoutuin and loginuin, so
     * {"useruin":5,"loginuin":7} gives 5; with none of them it stays 0. Null content returns null,
     * and any JSONException, such as a non-numeric uin, also returns null rather than a partly
     * filled object.
     */
    public static GameUserinfoEntry getUserinfo(JSONObject content) {
        GameUserinfoEntry userinfo = null;
        try {
            if (content != null) {
                userinfo = new GameUserinfoEntry();
                if (content.has("uin")) {
                    userinfo.uid = content.getInt("uin");
                } else if (content.has("useruin")) {
                    userinfo.uid = content.getInt("useruin");
                } else if (content.has("logoutuin")) {
                    userinfo.uid = content.getInt("logoutuin");
                } else if (content.has("loginuin")) {
                    userinfo.uid = content.getInt("loginuin");
                }

                if (content.has("name")) {
                    userinfo.usernum = content.getString("name");
                }
                if (content.has("nick")) {
                    userinfo.nickname = content.getString("nick");
                }
                if (content.has("leftmoney")) {
                    userinfo.money = content.getLong("leftmoney");
                }
                if (content.has("lastscore")) {
                    userinfo.last_score_money = content.getLong("lastscore");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            userinfo = null;
        }
        return userinfo;
    }
}
