/*
 * Callback contract with one method, deleteFm, that passes an implementer a media id.
 */
package com.valrorio.baitu.activity.index.listener;

public interface DeleteListener {
    void deleteFm(String mediaId);
}
