package com.valrorio.baitu.okhttpfinal;

//固定的key
public class OKConstants {

    //下载信息
    public static final String FM_DOWNLOAD_INFO = "fm_download_info_%1$s";

}
