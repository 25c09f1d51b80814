/*
 * Callback contract with one no-argument method, updataData, for implementers to handle.
 */
package com.valrorio.baitu.activity.index.listener;

public interface DownLoadListener  {
        void updataData();
}
