package com.valrorio.baitu.entrys;

/**
 * 邮件
 */
public class EmailEntry {

	public int id;
	public int uid;
	public String time;
	public int readed;// 0未读 1，已读
	public int deleted;// 0标识未删,删除后值为 1，物理上不删
	public int type;// 运营、vip图标
	public String title;
	public int content_id;
	public String content;
	
}
