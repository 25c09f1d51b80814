/*
 * Plain mutable record for a live-room chat event. Its public fields are read and written
 * directly, and an int type is compared with the TYPE_ constants to decide which fields apply. The
 * copy constructor is shallow: from_who, to_who and award_arr are shared with the source, so
 * changing the list or users through one object shows in the other.
 */
package com.valrorio.baitu.entrys;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Function: 直播间消息消息实体类
 */
public class MsgEntry{

    public MsgEntry() {

    }

    /**
     * With a null argument every field keeps its declared default. The parameter name shadows the
     * field msg, which is why the content field is assigned through this.msg.
     */
    public MsgEntry(MsgEntry msg) {
        if (msg != null) {
            type = msg.type;
            from_who = msg.from_who;
            to_who = msg.to_who;
            is_private = msg.is_private;
            this.msg = msg.msg;
            caitiao_id = msg.caitiao_id;
            gift_id = msg.gift_id;
            gift_num = msg.gift_num;
            gift_name = msg.gift_name;
            rid = msg.rid;
            room_name = msg.room_name;
            get_coins = msg.get_coins;
            is_package = msg.is_package;
            package_num = msg.package_num;
            award_arr = msg.award_arr;
            award = msg.award;
            award_times = msg.award_times;
        }
    }

    /**
     * Values run from 1 to 15 with no gaps. No constant equals 0, which is the type of a new
     * instance until it is assigned.
     */
    public static final int TYPE_USER_MSG = 1;              // 普通弹幕, 非金币弹幕
    public static final int TYPE_USER_JOINROOM = 2;         // 用户进入房间
    public static final int TYPE_USER_SEND_GIFT = 3;        // 用户赠送礼物
    public static final int TYPE_USER_SEND_FIREWORK = 4;    // 用户赠送横幅
    public static final int TYPE_USER_SEND_GIFT_AWARD = 5;  // 赠送礼物获奖
    public static final int TYPE_COMMON_MSG = 6;            // 非直播间用户的普通消息
    public static final int TYPE_USER_SEND_LIPAO = 7;       // 用户赠送金币弹幕
    public static final int TYPE_USER_BAND_SEND_MESSAGE = 8;// 用户被管理员禁言
    public static final int TYPE_USER_ALLOW_SEND_MESSAGE = 9;//用户被管理员允许发言
    public static final int TYPE_USER_SET_MANAGER = 10;      // 用户被管理房间管理员
    public static final int TYPE_USER_DELETE_MANAGER = 11;   // 用户被解除管理员
    public static final int TYPE_SYS_FIREWORK = 12;          // 全局性广播
    public static final int TYPE_CAISHEN = 13;               //彩神爷
    public static final int TYPE_NOTICE_SYS = 14;            //系统通知
    public static final int TYPE_KICK_USER = 15;             //用户被踢出房间
	
    public int type;                                        // 消息类型
    public UserEntry from_who;                              // 谁发出的消息
    public UserEntry to_who;                                // 发给谁的
    public int is_private = 0;                              // 是否私聊
    public String msg;                                      // 发送的内容, 用户普通弹幕
    public int caitiao_id;                                  // 获得彩金的礼物id
    public String gift_name = "";                           // 送出的礼物名称
    public int gift_id;                                     // 礼物类型编号
    public int gift_num;                                    // 礼物数量
    public int rid = 0;                                     // 横幅赠送目标房间
    public String room_name;                                // 横幅赠送目标房间名称
    public int get_coins = 0;                               // 赠送横幅获得的收益
    public int is_package = 0;                              // 横幅赠送是一般无条件还是套餐赠送
    public int package_num = 0;                             // 横幅套餐赠送的租用份数
    /**
     * Starts as an empty list, so callers can add entries without a null check. The copy
     * constructor replaces it with the source's list reference rather than copying it.
     */
    public ArrayList<HashMap<String, Integer>> award_arr = new ArrayList<HashMap<String, Integer>>(); // 获奖信息
    public int award = 0;                                   // 当前获得收益
    public int award_times = 0;                             // 获取收益翻倍
    /**
     * Not copied by the copy constructor, so a copied MsgEntry always has 0 here.
     */
    public int gift_history_num = 0;                        // 这一堆礼物中, 某一位送了多少个
}
