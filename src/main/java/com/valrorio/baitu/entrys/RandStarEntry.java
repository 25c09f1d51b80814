/*
 * Mutable bean of thirty-two String fields for a room and its host, each with a plain getter and
 * setter and no other logic. Only the implicit no-argument constructor exists, so every field is
 * null until its setter runs. Values that look numeric or like flags are still text, and callers
 * must null-check and parse them.
 */
package com.valrorio.baitu.entrys;

public class RandStarEntry {

	/**
	 * Every field is a String with no default. A getter may return null, and nothing here
	 * validates format or range.
	 */
	private String rid;
	private String uid;
	private String nickname;
	private String avatar;
	private String roomplaccard;
	private String roomimg;
	private String roomstar;
	private String roomhot;
	private String roomplacelink;
	private String roomreply;
	private String roomreplylink;
	/**
	 * Stored as text, so comparing two entries needs parsing first; string order ranks "9" above
	 * "10".
	 */
	private String credit;
	private String wealth;
	private String openstatic;
	private String opentime;
	private String city;
	private String applytime;
	private String istop;
	private String roomip;
	private String roomstyle;
	private String roomalpha;
	private String isbgimg;
	private String roomimgstyle;
	private String ipgroup;
	private String room_ext1;
	private String job;
	private String introduce;
	private String platform;
	/**
	 * A count held as a String. Parse it and handle null before adding or sorting.
	 */
	private String online_num;
	private String comment;
	private String video_config;
	/**
	 * Passed through unchanged, with no parsing of time units or format.
	 */
	private String keepalive_time;

	/**
	 * Getters return the stored reference, and setters accept any value, including null or an
	 * empty string.
	 */
	public String getRid() {
		return rid;
	}

	public void setRid(String rid) {
		this.rid = rid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getRoomplaccard() {
		return roomplaccard;
	}

	public void setRoomplaccard(String roomplaccard) {
		this.roomplaccard = roomplaccard;
	}

	public String getRoomimg() {
		return roomimg;
	}

	public void setRoomimg(String roomimg) {
		this.roomimg = roomimg;
	}

	public String getRoomstar() {
		return roomstar;
	}

	public void setRoomstar(String roomstar) {
		this.roomstar = roomstar;
	}

	public String getRoomhot() {
		return roomhot;
	}

	public void setRoomhot(String roomhot) {
		this.roomhot = roomhot;
	}

	public String getRoomplacelink() {
		return roomplacelink;
	}

	public void setRoomplacelink(String roomplacelink) {
		this.roomplacelink = roomplacelink;
	}

	public String getRoomreply() {
		return roomreply;
	}

	public void setRoomreply(String roomreply) {
		this.roomreply = roomreply;
	}

	public String getRoomreplylink() {
		return roomreplylink;
	}

	public void setRoomreplylink(String roomreplylink) {
		this.roomreplylink = roomreplylink;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public String getWealth() {
		return wealth;
	}

	public void setWealth(String wealth) {
		this.wealth = wealth;
	}

	public String getOpenstatic() {
		return openstatic;
	}

	public void setOpenstatic(String openstatic) {
		this.openstatic = openstatic;
	}

	public String getOpentime() {
		return opentime;
	}

	public void setOpentime(String opentime) {
		this.opentime = opentime;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getApplytime() {
		return applytime;
	}

	public void setApplytime(String applytime) {
		this.applytime = applytime;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getRoomip() {
		return roomip;
	}

	public void setRoomip(String roomip) {
		this.roomip = roomip;
	}

	public String getRoomstyle() {
		return roomstyle;
	}

	public void setRoomstyle(String roomstyle) {
		this.roomstyle = roomstyle;
	}

	public String getRoomalpha() {
		return roomalpha;
	}

	public void setRoomalpha(String roomalpha) {
		this.roomalpha = roomalpha;
	}

	public String getIsbgimg() {
		return isbgimg;
	}

	public void setIsbgimg(String isbgimg) {
		this.isbgimg = isbgimg;
	}

	public String getRoomimgstyle() {
		return roomimgstyle;
	}

	public void setRoomimgstyle(String roomimgstyle) {
		this.roomimgstyle = roomimgstyle;
	}

	public String getIpgroup() {
		return ipgroup;
	}

	public void setIpgroup(String ipgroup) {
		this.ipgroup = ipgroup;
	}

	public String getRoom_ext1() {
		return room_ext1;
	}

	public void setRoom_ext1(String room_ext1) {
		this.room_ext1 = room_ext1;
	}

	public String getJob() {
		return job;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getOnline_num() {
		return online_num;
	}

	public void setOnline_num(String online_num) {
		this.online_num = online_num;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getVideo_config() {
		return video_config;
	}

	public void setVideo_config(String video_config) {
		this.video_config = video_config;
	}

	public String getKeepalive_time() {
		return keepalive_time;
	}

	public void setKeepalive_time(String keepalive_time) {
		this.keepalive_time = keepalive_time;
	}

}
