/*
 * Read-only holder for a radio station's avatar, description and view count. It has no setters or
 * constructor, so the fields stay null unless they are filled from outside.
 */
package com.valrorio.baitu.entrys;

/**
 * description：电台详情页面的实体bean
 */
public class RadioStationInfo {
    private String avatar;
    private String desc;
    private String view_times;

    /**
     * 获取头像
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * 获取电台描述
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 获取观看人数
     */
    public String getView_times() {
        return view_times;
    }
}
