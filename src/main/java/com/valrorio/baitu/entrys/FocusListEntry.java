/*
 * Plain bean with eight String fields for one focus item: id, picture and thumbnail URLs, title,
 * link URL, order, status and position. Each has a getter and a setter and stays null until set.
 */
package com.valrorio.baitu.entrys;

public class FocusListEntry {

    private String id;
    private String focus_pic_url;
    private String focus_thumb_url;
    private String focus_title;
    private String focus_link_url;
    /**
     * Order, status and position are kept as Strings, so sorting or comparing them as numbers
     * needs parsing first; compared as text, "10" sorts before "9".
     */
    private String focus_order;
    private String focus_status;
    private String focus_position;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFocus_pic_url() {
        return focus_pic_url;
    }

    public void setFocus_pic_url(String focus_pic_url) {
        this.focus_pic_url = focus_pic_url;
    }

    public String getFocus_thumb_url() {
        return focus_thumb_url;
    }

    public void setFocus_thumb_url(String focus_thumb_url) {
        this.focus_thumb_url = focus_thumb_url;
    }

    public String getFocus_link_url() {
        return focus_link_url;
    }

    public void setFocus_link_url(String focus_link_url) {
        this.focus_link_url = focus_link_url;
    }

    public String getFocus_title() {
        return focus_title;
    }

    public void setFocus_title(String focus_title) {
        this.focus_title = focus_title;
    }

    public String getFocus_order() {
        return focus_order;
    }

    public void setFocus_order(String focus_order) {
        this.focus_order = focus_order;
    }

    public String getFocus_status() {
        return focus_status;
    }

    public void setFocus_status(String focus_status) {
        this.focus_status = focus_status;
    }

    public String getFocus_position() {
        return focus_position;
    }

    public void setFocus_position(String focus_position) {
        this.focus_position = focus_position;
    }
}
