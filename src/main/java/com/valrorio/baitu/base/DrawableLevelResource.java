/*
 * Maps numeric levels to drawable resource IDs for level badges. Each lookup switches on the level
 * and returns the matching drawable, falling back to a fixed default for any value outside its
 * cases. The game-rank lookup instead returns 0 for ranks outside 1 to 10.
 */
package com.valrorio.baitu.base;

import com.valrorio.baitu.R;

public class DrawableLevelResource {
	/**
	 * Wealth levels 0 to 36 map to the drawable with the same number; for example, 12 gives
	 * level_fuhao_12. Any other value, such as -1 or 37, gives the level 0 badge.
	 */
	public static final int getWealthLevelDrawableResourceID(int level) {
		int resID = R.drawable.level_fuhao_0;
		switch (level) {
		case 0:
			resID = R.drawable.level_fuhao_0;
			break;
		case 1:
			resID = R.drawable.level_fuhao_1;
			break;
		case 2:
			resID = R.drawable.level_fuhao_2;
			break;
		case 3:
			resID = R.drawable.level_fuhao_3;
			break;
		case 4:
			resID = R.drawable.level_fuhao_4;
			break;
		case 5:
			resID = R.drawable.level_fuhao_5;
			break;
		case 6:
			resID = R.drawable.level_fuhao_6;
			break;
		case 7:
			resID = R.drawable.level_fuhao_7;
			break;
		case 8:
			resID = R.drawable.level_fuhao_8;
			break;
		case 9:
			resID = R.drawable.level_fuhao_9;
			break;
		case 10:
			resID = R.drawable.level_fuhao_10;
			break;
		case 11:
			resID = R.drawable.level_fuhao_11;
			break;
		case 12:
			resID = R.drawable.level_fuhao_12;
			break;
		case 13:
			resID = R.drawable.level_fuhao_13;
			break;
		case 14:
			resID = R.drawable.level_fuhao_14;
			break;
		case 15:
			resID = R.drawable.level_fuhao_15;
			break;
		case 16:
			resID = R.drawable.level_fuhao_16;
			break;
		case 17:
			resID = R.drawable.level_fuhao_17;
			break;
		case 18:
			resID = R.drawable.level_fuhao_18;
			break;
		case 19:
			resID = R.drawable.level_fuhao_19;
			break;
		case 20:
			resID = R.drawable.level_fuhao_20;
			break;
		case 21:
			resID = R.drawable.level_fuhao_21;
			break;
		case 22:
			resID = R.drawable.level_fuhao_22;
			break;
		case 23:
			resID = R.drawable.level_fuhao_23;
			break;
		case 24:
			resID = R.drawable.level_fuhao_24;
			break;
		case 25:
			resID = R.drawable.level_fuhao_25;
			break;
		case 26:
			resID = R.drawable.level_fuhao_26;
			break;
		case 27:
			resID = R.drawable.level_fuhao_27;
			break;
		case 28:
			resID = R.drawable.level_fuhao_28;
			break;
		case 29:
			resID = R.drawable.level_fuhao_29;
			break;
		case 30:
			resID = R.drawable.level_fuhao_30;
			break;
		case 31:
			resID = R.drawable.level_fuhao_31;
			break;
		case 32:
			resID = R.drawable.level_fuhao_32;
			break;
		case 33:
			resID = R.drawable.level_fuhao_33;
			break;
		case 34:
			resID = R.drawable.level_fuhao_34;
			break;
		case 35:
			resID = R.drawable.level_fuhao_35;
			break;
		case 36:
			resID = R.drawable.level_fuhao_36;
			break;
		}
		return resID;
	}

	/**
	 * Levels 1 to 3 have their own drawables; any other value, including 0, gives the level 1
	 * badge.
	 */
	public static final int getShouhuLevelDrawableResourceID(int level) {
		int resID = R.drawable.level_shouhu_1;
		switch (level) {
		case 1:
			resID = R.drawable.level_shouhu_1;
			break;
		case 2:
			resID = R.drawable.level_shouhu_2;
			break;
		case 3:
			resID = R.drawable.level_shouhu_3;
			break;
		}
		return resID;
	}

	/**
	 * Every input returns level_yunying; the switch has a single case that picks the same drawable
	 * as the default.
	 */
	public static final int getYunYingDrawableResourceID(int level) {
		int resID = R.drawable.level_yunying;
		switch (level) {
		case 0:
			resID = R.drawable.level_yunying;
			break;
		}
		return resID;
	}

	/**
	 * Every input returns level_xiaoshou, the same drawable as the default.
	 */
	public static final int getXiaoShouDrawableResourceID(int level) {
		int resID = R.drawable.level_xiaoshou;
		switch (level) {
		case 0:
			resID = R.drawable.level_xiaoshou;
			break;
		}
		return resID;
	}

	/**
	 * Every input returns level_xunguan, the same drawable as the default.
	 */
	public static final int getXunguanDrawableResourceID(int level) {
		int resID = R.drawable.level_xunguan;
		switch (level) {
		case 0:
			resID = R.drawable.level_xunguan;
			break;
		}
		return resID;
	}

	/**
	 * Levels 1 and 2 have their own drawables; any other value, including 0 or 3, gives the level
	 * 1 badge.
	 */
	public static final int getVipLevelDrawableResourceID(int level) {
		int resID = R.drawable.level_vip_1;
		switch (level) {
		case 1:
			resID = R.drawable.level_vip_1;
			break;
		case 2:
			resID = R.drawable.level_vip_2;
			break;
		}
		return resID;
	}

	/**
	 * Levels 0 to 40 map to the drawable with the same number; for example, 25 gives
	 * level_zhubo_25. Any other value, such as -1 or 41, gives the level 0 badge.
	 */
	public static final int getZhuboLevelDrawableResourceID(int level) {
		int resID = R.drawable.level_zhubo_0;
		switch (level) {
		case 0:
			resID = R.drawable.level_zhubo_0;
			break;
		case 1:
			resID = R.drawable.level_zhubo_1;
			break;
		case 2:
			resID = R.drawable.level_zhubo_2;
			break;
		case 3:
			resID = R.drawable.level_zhubo_3;
			break;
		case 4:
			resID = R.drawable.level_zhubo_4;
			break;
		case 5:
			resID = R.drawable.level_zhubo_5;
			break;
		case 6:
			resID = R.drawable.level_zhubo_6;
			break;
		case 7:
			resID = R.drawable.level_zhubo_7;
			break;
		case 8:
			resID = R.drawable.level_zhubo_8;
			break;
		case 9:
			resID = R.drawable.level_zhubo_9;
			break;
		case 10:
			resID = R.drawable.level_zhubo_10;
			break;
		case 11:
			resID = R.drawable.level_zhubo_11;
			break;
		case 12:
			resID = R.drawable.level_zhubo_12;
			break;
		case 13:
			resID = R.drawable.level_zhubo_13;
			break;
		case 14:
			resID = R.drawable.level_zhubo_14;
			break;
		case 15:
			resID = R.drawable.level_zhubo_15;
			break;
		case 16:
			resID = R.drawable.level_zhubo_16;
			break;
		case 17:
			resID = R.drawable.level_zhubo_17;
			break;
		case 18:
			resID = R.drawable.level_zhubo_18;
			break;
		case 19:
			resID = R.drawable.level_zhubo_19;
			break;
		case 20:
			resID = R.drawable.level_zhubo_20;
			break;
		case 21:
			resID = R.drawable.level_zhubo_21;
			break;
		case 22:
			resID = R.drawable.level_zhubo_22;
			break;
		case 23:
			resID = R.drawable.level_zhubo_23;
			break;
		case 24:
			resID = R.drawable.level_zhubo_24;
			break;
		case 25:
			resID = R.drawable.level_zhubo_25;
			break;
		case 26:
			resID = R.drawable.level_zhubo_26;
			break;
		case 27:
			resID = R.drawable.level_zhubo_27;
			break;
		case 28:
			resID = R.drawable.level_zhubo_28;
			break;
		case 29:
			resID = R.drawable.level_zhubo_29;
			break;
		case 30:
			resID = R.drawable.level_zhubo_30;
			break;
		case 31:
			resID = R.drawable.level_zhubo_31;
			break;
		case 32:
			resID = R.drawable.level_zhubo_32;
			break;
		case 33:
			resID = R.drawable.level_zhubo_33;
			break;
		case 34:
			resID = R.drawable.level_zhubo_34;
			break;
		case 35:
			resID = R.drawable.level_zhubo_35;
			break;
		case 36:
			resID = R.drawable.level_zhubo_36;
			break;
		case 37:
			resID = R.drawable.level_zhubo_37;
			break;
		case 38:
			resID = R.drawable.level_zhubo_38;
			break;
		case 39:
			resID = R.drawable.level_zhubo_39;
			break;
		case 40:
			resID = R.drawable.level_zhubo_40;
			break;
		}
		return resID;
	}
	/**
	 * Ranks 1 to 10 map to the matching rank image. Any other rank, including 0, returns 0, which
	 * names no resource, so callers must check for 0 before using the result as a drawable.
	 */
	public static final int getGameRankDrawableResourceID(int num) {
		int resID = 0;
		switch (num) {
		case 1:
			resID =R.drawable.channel_faxian_youxi_nam_1;
			break;
		case 2:
			resID = R.drawable.channel_faxian_youxi_nam_2;
			break;
		case 3:
			resID = R.drawable.channel_faxian_youxi_nam_3;
			break;
			case 4:
				resID = R.drawable.channel_faxian_youxi_nam_4;
			break;
			case 5:
				resID = R.drawable.channel_faxian_youxi_nam_5;
				break;
			case 6:
				resID =R.drawable.channel_faxian_youxi_nam_6;
			break;
			case 7:
				resID =R.drawable.channel_faxian_youxi_nam_7;
			break;
			case 8:
				resID = R.drawable.channel_faxian_youxi_nam_8;
				break;
			case 9:
				resID = R.drawable.channel_faxian_youxi_nam_9;
			break;
			case 10:
				resID = R.drawable.channel_faxian_youxi_nam_10;
			break;
		}
		return resID;
	}
}
