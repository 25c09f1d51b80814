/*
 * Plain bean for a credit level: the credit as a String, the level, an x and y position, the
 * remaining credit as a float and a percentage as an int, each with a getter and a setter.
 */
package com.valrorio.baitu.entrys;

public class LevelXyEntry {

	private String credit;

	private int credit_level;

	private int credit_position_x;

	private int credit_position_y;

	private float remain_credit;

	/**
	 * An int, so a fractional percentage has to be rounded before it is set; unset it reads as 0.
	 */
	private int credit_percent;

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public int getCredit_level() {
		return credit_level;
	}

	public void setCredit_level(int credit_level) {
		this.credit_level = credit_level;
	}

	public int getCredit_position_x() {
		return credit_position_x;
	}

	public void setCredit_position_x(int credit_position_x) {
		this.credit_position_x = credit_position_x;
	}

	public int getCredit_position_y() {
		return credit_position_y;
	}

	public void setCredit_position_y(int credit_position_y) {
		this.credit_position_y = credit_position_y;
	}

	public float getRemain_credit() {
		return remain_credit;
	}

	public void setRemain_credit(float remain_credit) {
		this.remain_credit = remain_credit;
	}

	public int getCredit_percent() {
		return credit_percent;
	}

	public void setCredit_percent(int credit_percent) {
		this.credit_percent = credit_percent;
	}
}
