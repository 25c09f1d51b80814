/*
 * One game chat line: styled content plus a type, one of three constants, defaulting to
 * TYPE_USER_MSG.
 */
package com.valrorio.baitu.entrys;

import android.text.SpannableString;

/**
 * 游戏中的广播
 */

public class GameChatEntry {
    public final static int TYPE_USER_MSG = 0;//用户发的消息
    public final static int TYPE_SYS_WELCOME = 1;//系统欢迎语
    public final static int TYPE_SYS_NOTICE = 2;//系统消息(游戏得分等)

    public int type = TYPE_USER_MSG;
    public SpannableString content;
}
