/*
 * Bean for a cached file holding circle_file_icon, a song title and a singer as Strings, with
 * getters, setters and a toString for logging.
 */
package com.valrorio.baitu.entrys;

/**
 * 缓存对象
 */
public class DownloadFileEntry{
    private String circle_file_icon;
    private String file_title;//歌名
    private String singer;//歌手

    @Override
    public String toString() {
        // Example: title "A", singer "B" and no icon give
        // DownloadFileEntry{circle_file_icon='null', file_title='A', singer='B'}; unset fields
        // print as null.
        return "DownloadFileEntry{" +
                "circle_file_icon='" + circle_file_icon + '\'' +
                ", file_title='" + file_title + '\'' +
                ", singer='" + singer + '\'' +
                '}';
    }

    public String getCircle_file_icon() {
        return circle_file_icon;
    }

    public void setCircle_file_icon(String circle_file_icon) {
        this.circle_file_icon = circle_file_icon;
    }

    public String getFile_title() {
        return file_title;
    }

    public void setFile_title(String file_title) {
        this.file_title = file_title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }
}
