/*
 * Turns a JSON object into a game user record whose public fields keep their empty or zero
 * defaults for keys that are absent.
 */
package com.valrorio.baitu.entrys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏中的用户信息
 */
public class GameBossUserinfoEntry {
    public String uid = "";//uin
    public String nickname = "";//nick
    public String usernum = "";//name
    public long money = 0;//金豆 money
    public String num = "";//数量

    /**
     * Returns null for null content or when a present key cannot be read as its type, such as a
     * non-numeric money. Absent keys keep defaults, so {"nick":"A"} gives nickname A, money 0 and
     * empty uid, usernum and num.
     */
    public static GameBossUserinfoEntry getUserinfo(JSONObject content) {
        GameBossUserinfoEntry userinfo = new GameBossUserinfoEntry();
        if (content != null) {
            try {
                if (content.has("useruin")) {
                    userinfo.uid = content.getString("useruin");
                }
                if (content.has("name")) {
                    userinfo.usernum = content.getString("name");
                }
                if (content.has("nick")) {
                    userinfo.nickname = content.getString("nick");
                }
                if (content.has("money")) {
                    userinfo.money = content.getLong("money");
                }
                if (content.has("leftround")) {
                    // getString turns a numeric leftround into its text form, so num holds "3" for
                    // a value of 3.
                    userinfo.num = content.getString("leftround");
                }
                return userinfo;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
