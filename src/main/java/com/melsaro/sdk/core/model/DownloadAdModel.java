/*
 * Base class of AdModel holding the landing link, the app package name, and the download and
 * install tracking URL lists. AdModel's parser fills these and sets jumpAppMarket and
 * downloadConfirm from ext.
 */
package com.melsaro.sdk.core.model;

import java.io.Serializable;
import java.util.ArrayList;

public class DownloadAdModel implements Serializable {
    public String link;  //跳转链接
    public boolean needReportDownload = true; // 是否需要回报下载
    public String package_name; //广告Apk安装包名
    public ArrayList<String> downloadtk; //开始下载监测
    public ArrayList<String> downloadedtk; //下载完成监测
    public ArrayList<String> installtk; //开始安装监测
    public ArrayList<String> installedtk; //安装完成监测
    public boolean jumpAppMarket = false;   //是否跳应用商店
    /*
     * 下载前是否二次确认
     * */
    public boolean downloadConfirm = false;

}
