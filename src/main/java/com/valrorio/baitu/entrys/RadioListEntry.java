/*
 * Holds a radio station's playlist page: the station's avatar, description and view count, plus a
 * list of items. No constructor or setters are shown, so every field is null unless it is filled
 * from outside this class.
 */
package com.valrorio.baitu.entrys;

import java.util.ArrayList;

/**
 * description：电台播放列表
 */
public class RadioListEntry {

    /**
     * Null until filled. getRadioList returns this same list object, so changes made by a caller
     * alter this entry.
     */
    private ArrayList <RadioItemEntry> rows;
    private String avatar;
    private String desc;
    private String view_times;

    /**
     * 获取列表
     */
    public ArrayList<RadioItemEntry> getRadioList() {
        return rows;
    }

    /**
     * 获取头像
     */
    public String getAvatar() {
        return avatar;
    }

    /**
     * 获取描述
     */
    public String getDesc() {
        return desc;
    }

    /**
     * 获取查看次数
     */
    public String getView_times() {
        return view_times;
    }


    /**
     *
     * 实体item项
     */
    public class RadioItemEntry {
        String id;
        String title;
        String img_url;
        String url;
        String fav_times;
        String download_times;
        String time;
        String view_times;
        String days;
        /**
         * The only item field with a setter, so the favourite state can be toggled locally after
         * loading.
         */
        boolean is_fav;

        /**
         * 获取是否收藏
         */
        public boolean getIs_fav() {
            return is_fav;
        }

        /**
         * 设置是否收藏
         */
        public void setIs_fav(boolean is_fav) {
            this.is_fav = is_fav;
        }

        /**
         * 获取id
         */
        public String getID() {
            return id;
        }

        /**
         * 获取标题
         */
        public String getTitle() {
            return title;
        }

        /**
         * 获取头像图片
         */
        public String getImg_url() {
            return img_url;
        }

        /**
         * 获取URL
         */
        public String getUrl() {
            return url;
        }

        /**
         * 获取收藏次数
         */
        public String getFav_times() {
            return fav_times;
        }

        /**
         * 获取下载次数
         */
        public String getDownload_times() {
            return download_times;
        }

        /**
         * 获取时间
         */
        public String getTime() {
            return time;
        }

        /**
         * 获取查看次数
         */
        public String getView_times() {
            return view_times;
        }

        /**
         * 获取天数
         */
        public String getDays() {
            return days;
        }

        /**
         * Prints every field, with string values in single quotes and is_fav bare. A null value
         * prints as null inside the quotes.
         */
        @Override
        public String toString() {
            return "RadioItemEntry{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", img_url='" + img_url + '\'' +
                    ", url='" + url + '\'' +
                    ", fav_times='" + fav_times + '\'' +
                    ", download_times='" + download_times + '\'' +
                    ", time='" + time + '\'' +
                    ", view_times='" + view_times + '\'' +
                    ", days='" + days + '\'' +
                    ", is_fav=" + is_fav +
                    '}';
        }
    }

}
