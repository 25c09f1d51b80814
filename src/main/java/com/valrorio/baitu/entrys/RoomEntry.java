/*
 * Mutable bean for one room in a list, with String fields, a LevelXyEntry and two Boolean flags,
 * each behind a plain getter and setter. Nothing validates, copies or defaults the values, so any
 * field can be null.
 */
package com.valrorio.baitu.entrys;

/**
 * Function: 刷新页用户列表
 *
 **/
public class RoomEntry {

    private String rid;
    private String uid;
    private String nickname;
    private String roomimg;
    private String credit;
    private String wealth;
    private String city;
    private String openstatic;
    private String opentime;
    private String job;
    /**
     * The other user's id, kept as a String like rid and uid.
     */
    private String touid;//对方用户id
    /**
     * A count kept as a String, so callers must parse it and null-check it before using it as a
     * number.
     */
    private String roomcount;//下面房间数量 
    /**
     * The getter and setter share the same LevelXyEntry object with callers. Changes to it through
     * one reference show through the other.
     */
    private LevelXyEntry levelXy;
    private String roomimgstyle;
    /**
     * Both flags are boxed Boolean and null until set. Using getNew_star() or getWeek_star() in an
     * if, or assigning either to a boolean, unboxes it and throws NullPointerException when null.
     * Boolean.TRUE.equals(...) avoids that.
     */
    private Boolean new_star;
    private Boolean week_star;

    public Boolean getNew_star() {
        return new_star;
    }

    public void setNew_star(Boolean new_star) {
        this.new_star = new_star;
    }

    public Boolean getWeek_star() {
        return week_star;
    }

    public void setWeek_star(Boolean week_star) {
        this.week_star = week_star;
    }

    public String getRoomimgstyle() {
        return roomimgstyle;
    }

    /**
     * Stores any value without checking it, including null.
     */
    public void setRoomimgstyle(String roomimgstyle) {
        this.roomimgstyle = roomimgstyle;
    }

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

    public String getRoomimg() {
        return roomimg;
    }

    public void setRoomimg(String roomimg) {
        this.roomimg = roomimg;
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

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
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

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getTouid() {
        return touid;
    }

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getRoomcount() {
        return roomcount;
    }

    public void setRoomcount(String roomcount) {
        this.roomcount = roomcount;
    }

    public LevelXyEntry getLevelXy() {
        return levelXy;
    }

    public void setLevelXy(LevelXyEntry levelXy) {
        this.levelXy = levelXy;
    }
}
