/*
 * Holds one room's id, avatar, room image and image style, all as Strings. The only constructor
 * takes all four values, so there is no no-argument constructor, and setters allow later changes.
 */
package com.valrorio.baitu.entrys;

public class RandRoomsEntry {
    private String rid;
    private String avatar;
    private String roomimg;
    private String roomimgstyle;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRoomimg() {
        return roomimg;
    }

    public void setRoomimg(String roomimg) {
        this.roomimg = roomimg;
    }

    public String getRoomimgstyle() {
        return roomimgstyle;
    }

    public void setRoomimgstyle(String roomimgstyle) {
        this.roomimgstyle = roomimgstyle;
    }

    /**
     * All four parameters are Strings, so passing them in the wrong order compiles without error.
     * The order is rid, avatar, roomimg, roomimgstyle.
     */
    public RandRoomsEntry(String rid, String avatar, String roomimg, String roomimgstyle) {
        this.rid = rid;
        this.avatar = avatar;
        this.roomimg = roomimg;
        this.roomimgstyle = roomimgstyle;
    }
}
