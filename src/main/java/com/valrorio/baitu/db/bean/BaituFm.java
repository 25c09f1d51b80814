/*
 * Holds one radio station's listing data together with the progress and state of its download. The
 * constructors and accessors only move values in and out. Equality and hashing depend on the play
 * URL alone, so two objects with the same URL count as one item in hash-based collections.
 * Ordering uses the numeric id, so sorting puts items in ascending id order.
 */
package com.valrorio.baitu.db.bean;

import android.text.TextUtils;

/**
 * 电台实体类
 */
public class BaituFm implements Comparable<BaituFm> {

    /**
     * The key is boxed, so it can stay null until it is assigned; compareTo needs it to be set.
     */
    private Long id;
    /** 电台标题 */
    private String title;
    /** 电台logo地址 */
    private String img_url;
    /** 电台的播放地址不是下载地址 */
    private String url;
    /** 收藏次数 */
    private String fav_times;
    /** 下载次数 */
    private String download_times;
    /** 播放时长 */
    private String time;
    /** 播放人数 */
    private String online_num;
    /** 节目更新时间 */
    private String days;
    /** Progress下载进度 */
    private Integer progress;
    /** 文件总大小 */
    private Long totalLength;
    /** 已下载文件大小 */
    private Long downloadLength;
    /** 文件的临时名 */
    private String targetPath;
    /** 文件的真实名 */
    private String targetFolder;
    /** 网络速度 */
    private Long networkSpeed;
    /** 下载状态 */
    private Integer state;

    public BaituFm() {
    }

    public BaituFm(Long id) {
        this.id = id;
    }

    /**
     * The parameter order differs from the field order: targetPath and targetFolder come before
     * progress. Positional callers must follow this signature and not the field list.
     */
    public BaituFm(Long id, String title, String img_url, String url, String fav_times, String download_times,
            String time, String online_num, String days, String targetPath, String targetFolder, Integer progress, Long totalLength,
            Long downloadLength, Long networkSpeed, Integer state) {
        this.id = id;
        this.title = title;
        this.img_url = img_url;
        this.url = url;
        this.fav_times = fav_times;
        this.download_times = download_times;
        this.time = time;
        this.online_num = online_num;
        this.days = days;
        this.targetPath = targetPath;
        this.targetFolder = targetFolder;
        this.progress = progress;
        this.totalLength = totalLength;
        this.downloadLength = downloadLength;
        this.networkSpeed = networkSpeed;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFav_times() {
        return fav_times;
    }

    public void setFav_times(String fav_times) {
        this.fav_times = fav_times;
    }

    public String getDownload_times() {
        return download_times;
    }

    public void setDownload_times(String download_times) {
        this.download_times = download_times;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getOnline_num() {
        return online_num;
    }

    public void setOnline_num(String online_num) {
        this.online_num = online_num;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getTargetFolder() {
        return targetFolder;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public Long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(Long totalLength) {
        this.totalLength = totalLength;
    }

    public Long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(Long downloadLength) {
        this.downloadLength = downloadLength;
    }

    public Long getNetworkSpeed() {
        return networkSpeed;
    }

    public void setNetworkSpeed(Long networkSpeed) {
        this.networkSpeed = networkSpeed;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test, so equals(null) returns false.
        if (o instanceof BaituFm) {
            BaituFm info = (BaituFm) o;
            // TextUtils.equals treats two null URLs as equal, so two objects without a URL are
            // equal to each other.
            if (info != null && TextUtils.equals(info.getUrl(), url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal URLs give equal hashes, and a null URL hashes to 0, the same as
        // any other null-URL object.
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public int compareTo(BaituFm another) {
        // A null argument leaves the result at 0.
        int result = 0;
        if (another != null) {
            Long d1 = this.getId();
            Long d2 = another.getId();
            // Both ids are unboxed here, so a null id on either side throws NullPointerException.
            // For example, ids 3 and 7 give -1, 7 and 3 give 1, and 5 and 5 give 0.
            if (d1 < d2) {
                result = -1;
            } else if (!d1.equals(d2)) {
                result = 1;
            }
        }
        return result;
    }

}
