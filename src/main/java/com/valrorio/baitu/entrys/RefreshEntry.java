/*
 * Wraps a list of RoomEntry under the field key. The getter returns the stored list itself, and it
 * is null until setKey is called.
 */
package com.valrorio.baitu.entrys;

import java.util.List;

/**
 * Function: 刷新页用户列表
 *
 */
public class RefreshEntry {

    private List<RoomEntry> key;

    public List<RoomEntry> getKey() {
        return key;
    }

    public void setKey(List<RoomEntry> key) {
        this.key = key;
    }

}
