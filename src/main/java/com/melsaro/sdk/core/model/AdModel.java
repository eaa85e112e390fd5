/*
 * Turns an ad response JSON into a list of AdModel entries, one per element of the imp array. It
 * reads the fields with opt accessors so that missing keys fall back to defaults, and it turns an
 * optional ext object into flags, a crop ratio and mini-program details. A non-200 code or a
 * missing imp array returns null with only a log message. A thrown exception also reports a parse
 * error through AdController. getClickUrl then chooses between deeplink and the inherited link.
 */
package com.melsaro.sdk.core.model;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告数据
 */
public class AdModel extends DownloadAdModel {
    /**
     * Stays -1 unless ext supplies full_cut_ratio; -1 is also the parse fallback.
     */
    public double fullCutRatio = -1;// 全屏裁剪比例
    public boolean showClickButton = false;     //是否展示查看详情按钮

    public static class WeChatMiniInf implements Serializable {
        public String appId;
        public String userName;
        public String path;
        public int miniprogramType;

        /**
         * Only appId and userName are checked; path and miniprogramType may be empty or zero.
         */
        public boolean isValid() {
            return !StringUtil.isEmpty(appId) && !StringUtil.isEmpty(userName);
        }
    }

    /**
     * Stays true when the response has no ext object. With ext present, it is false only when
     * disable_fullscreen_click is exactly 1.
     */
    public boolean canFullScreenClick = true;      //全屏点击开关
    public String impid;    //广告id
    public int adtype;  //广告类型
    public int creative_type;  //广告形式
    public String source_logo;//广告来源logo
    public int action; //跳转类型
    public String vurl; //视频链接
    public ArrayList<String> image;   //图片链接
    public int isgdt; // gdt平台数据的返回
    public int duration;  //视频持续时间 
    public ArrayList<String> imptk; //曝光监测
    public ArrayList<String> clicktk; //点击监测
    public String logo; //广告logo
    public String videoimage; //视频缩略图
    public String title;  //广告标题
    public String desc;  //广告描述
    public String slogan; // 标语
    public int adWidth; // 广告宽度
    public int adHeight; // 广告高度
    public int linkStatus = -1;
    public int render_timeout; // 广告渲染超时
    public String deeplink; //deeplink回流链接
    public int template_id; //view模板编号
    public ArrayList<String> deeplinktk; //deeplink回流监测
    /**
     * 跳过按钮
     */
    public ArrayList<String> skiptk;     // 跳过
    /**
     * 视频播放
     */
    public ArrayList<String> starttk;
    public ArrayList<String> endtk;
    public ArrayList<String> firsttk;
    public ArrayList<String> midtk;
    public ArrayList<String> tendtk;
    public ArrayList<String> thirdtk;
    public String normalBaseImage;    //底图
    public String foregroundImage;      //遮罩图片
    /**
     * 互动监测
     */
    public ArrayList<String> swiperighttk;
    public ArrayList<String> swipelefttk;
    public ArrayList<String> shakerighttk;
    public ArrayList<String> shakelefttk;
    public ArrayList<String> actiontk;
    /**
     * 5 applies both as this field default and as the parse fallback when pre_close is missing.
     */
    public int preClose = 5;
    public WeChatMiniInf mini = null;
    public Map<String, Object> ext;
    public String adsource; // 广告来源

    /**
     * 点击地址：优先 deeplink，为空时用 link
     */
    public String getClickUrl() {
        // deeplink is returned whenever StringUtil.isEmpty says it has content; otherwise link is
        // returned, and link may itself be empty.
        return StringUtil.isEmpty(deeplink) ? link : deeplink;
    }

    /**
     * Returns null rather than an empty list on a non-200 code or a missing imp array. An imp
     * array of length 0 gives an empty list. Only a thrown exception also notifies
     * AD_RESULT_PARSE_ERROR.
     */
    public static ArrayList<AdModel> buildAdModelsFromJsonObject(Activity context, @NonNull JSONObject jsonObject) {
        try {
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            if (code != 200) { //错误
                Logger.error("请求广告失败，接口返回信息：" + code + ":" + msg);
                return null;
            }

            JSONArray jsonArray = jsonObject.optJSONArray("imp");
            if (jsonArray == null) {
                Logger.error("返回广告列表为空");
                return null;
            }

            ArrayList<AdModel> adModels = new ArrayList<AdModel>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // getJSONObject throws if an element is not an object, so one bad entry sends the
                // whole response to the outer catch and returns null.
                JSONObject impObject = jsonArray.getJSONObject(i);
                AdModel adModel = new AdModel();
                // opt accessors do not throw on a missing key: strings become empty and ints
                // become 0, and lists go through parseStringList, so no list field ends up null.
                adModel.impid = impObject.optString("impid");
                adModel.adtype = impObject.optInt("adtype");
                adModel.creative_type = impObject.optInt("creative_type");
                adModel.adsource = impObject.optString("adsource");
                adModel.source_logo = impObject.optString("source_logo");
                adModel.vurl = impObject.optString("vurl");
                adModel.image = parseStringList(impObject.optJSONArray("image"));
                adModel.action = impObject.optInt("action");
                adModel.isgdt = impObject.optInt("isgdt");
                adModel.duration = impObject.optInt("duration");
                adModel.link = impObject.optString("link");
                adModel.imptk = parseStringList(impObject.optJSONArray("imptk"));
                adModel.clicktk = parseStringList(impObject.optJSONArray("clicktk"));
                adModel.logo = impObject.optString("logo");
                adModel.title = impObject.optString("title");
                adModel.desc = impObject.optString("desc");
                // Some JSON keys differ from the field names: video_image, mask_img and base_img
                // here, and adspot_h and adspot_w below for height and width.
                adModel.videoimage = impObject.optString("video_image");
                adModel.foregroundImage = impObject.optString("mask_img");
                adModel.normalBaseImage = impObject.optString("base_img");
                adModel.slogan = impObject.optString("slogan");
                adModel.deeplink = impObject.optString("deeplink");
                adModel.deeplinktk = parseStringList(impObject.optJSONArray("deeplinktk"));
                adModel.skiptk = parseStringList(impObject.optJSONArray("skiptk"));
                adModel.tendtk = parseStringList(impObject.optJSONArray("tendtk"));
                adModel.starttk = parseStringList(impObject.optJSONArray("starttk"));
                adModel.midtk = parseStringList(impObject.optJSONArray("midtk"));
                adModel.endtk = parseStringList(impObject.optJSONArray("endtk"));
                adModel.firsttk = parseStringList(impObject.optJSONArray("firsttk"));
                adModel.thirdtk = parseStringList(impObject.optJSONArray("thirdtk"));
                adModel.actiontk = parseStringList(impObject.optJSONArray("actiontk"));
                adModel.shakelefttk = parseStringList(impObject.optJSONArray("shakelefttk"));
                adModel.shakerighttk = parseStringList(impObject.optJSONArray("shakerighttk"));
                adModel.swipelefttk = parseStringList(impObject.optJSONArray("swipelefttk"));
                adModel.swiperighttk = parseStringList(impObject.optJSONArray("swiperighttk"));
                adModel.package_name = impObject.optString("package_name");
                adModel.downloadtk = parseStringList(impObject.optJSONArray("downloadtk"));
                adModel.downloadedtk = parseStringList(impObject.optJSONArray("downloadedtk"));
                adModel.installtk = parseStringList(impObject.optJSONArray("installtk"));
                adModel.installedtk = parseStringList(impObject.optJSONArray("installedtk"));
                adModel.template_id = impObject.optInt("template_id");
                adModel.adHeight = impObject.optInt("adspot_h");
                adModel.render_timeout = impObject.optInt("render_timeout");
                adModel.adWidth = impObject.optInt("adspot_w");
                adModel.preClose = impObject.optInt("pre_close", 5);

                // A failure in this block is printed and the model is still added, keeping any ext
                // values assigned before the failure.
                try {
                    JSONObject ext = impObject.optJSONObject("ext");
                    if (ext != null) {
                        int hasDisableFullscreenClick = ext.optInt("disable_fullscreen_click", -1);
                        int hasShowClickLabel = ext.optInt("show_click_label", -1);
                        // Example: disable_fullscreen_click set to 0 or missing gives 0 or -1,
                        // neither equal to 1, so full-screen click stays enabled. show_click_label
                        // likewise needs exactly 1 to turn the button on.
                        adModel.canFullScreenClick = (hasDisableFullscreenClick != 1);
                        adModel.showClickButton = hasShowClickLabel == 1;
                        // mini is created whenever ext exists, even if its ids are empty; isValid
                        // tells whether it holds usable ids.
                        WeChatMiniInf mini = new WeChatMiniInf();
                        adModel.mini = mini;
                        mini.appId = ext.optString("appId");
                        mini.userName = ext.optString("userName");

                        mini.path = ext.optString("path");
                        mini.miniprogramType = ext.optInt("miniprogramType");


                        int jumpAppMarket = ext.optInt("jump_market", -1);
                        int downloadConfirm = ext.optInt("download_confirm", -1);
                        // Only the value 1 sets either flag; a missing key or any other value
                        // leaves it false.
                        adModel.jumpAppMarket = (jumpAppMarket == 1);
                        adModel.downloadConfirm = (downloadConfirm == 1);
                        adModel.fullCutRatio = ext.optDouble("full_cut_ratio", -1);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                adModels.add(adModel);
            }

            return adModels;
        } catch (Throwable e) {
            e.printStackTrace();
            AdController.notifyAdError(context, ADError.parseErr(ADError.AD_RESULT_PARSE_ERROR));
            return null;
        }
    }

    /**
     * Never returns null: a missing array gives an empty list. Each element goes through
     * optString, so a number is stored as its text.
     */
    private static ArrayList<String> parseStringList(JSONArray jsonArray) {
        ArrayList<String> strings = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                strings.add(jsonArray.optString(i));
            }

        }
        return strings;
    }
}
