/*
 * Holds the SDK's numeric ad error codes and turns a raw code plus an optional hint into an
 * ADError object with a readable message. Codes fall into bands: 100–104 for setup and permission
 * problems, 204–215 for ad request results, 300–303 for material loading and rendering, 401–402
 * for illegal clicks or views, and 104xx for server-side rejections. parseErr is the single
 * mapping point from a code to its text, and any code it does not list is folded into 6000.
 */
package com.melsaro.sdk.util;

import android.support.annotation.Keep;

@Keep
public class ADError {

    public final static int AD_POINT_PARAMETERS_ERROR = 100; // 广告位参数错误

    /**
     * The five-digit codes below are rejection reasons, such as an unknown placement, filtered IP
     * or device identifiers, a token mismatch or a daily limit; parseErr gives each one its own
     * message.
     */
    public final static int AD_CAN_NOT_FOUND_ERROR = 10301; // 广告位无法找到
    public final static int AD_IP_ERROR = 10408; // IP已过滤
    public final static int AD_TOKEN_ERROR = 10413; // Token校验失败
    public final static int AD_MEDIA_VERSION_ERROR = 10414; // 媒体版本号不匹配
    public final static int AD_DAYLY_REQUEST_ERROR = 10415; // 单个设备达到日请求上限
    public final static int AD_IMEI_ERROR = 10416; // IMEI格式已过滤
    public final static int AD_IMEI2_ERROR = 10417; // IMEI已过滤
    public final static int AD_IDFA_ERROR = 10418; // IDFA格式已过滤
    public final static int AD_IDFA2_ERROR = 10419; // IDFA已过滤
    public final static int AD_UA_ERROR = 10420; // UA已过滤

    public final static int AD_PERMISSION_INIT_ERROR = 101;  // 权限配置错误
    public final static int AD_PERMISSION_REQUEST_ERROR = 102; // 权限申请失败
    public final static int AD_SDK_INIT_ERROR = 103; // SDK初始化异常
    public final static int AD_SDK_CRASH_ERROR = 104; //代码执行异常

    public final static int AD_RESULT_NO_AD_ERROR = 204;  // 无广告返回
    /**
     * Codes 210 to 214 carry no trailing comment here; their meanings exist only as the message
     * texts in parseErr.
     */
    public final static int AD_RESULT_PARSE_ERROR = 210;
    public final static int AD_RESULT_AD_TYPE_ERROR = 211;
    public final static int AD_RESULT_NET_ERROR = 212;
    public final static int AD_RESULT_TIMEOUT_ERROR = 213;
    public final static int AD_RESULT_SERVER_ERROR = 214;
    public final static int AD_RESULT_PRE_LOAD_SERVER_ERROR = 215; // 请求预缓存服务失败
    public final static int AD_MATERIAL_LOAD_ERROR = 300; // 素材加载失败
    public final static int AD_MATERIAL_RENDER_ERROR = 301; // 素材渲染失败
    public final static int AD_MATERIAL_REQUEST_TIMEOUT_ERROR = 302; // 素材请求超时
    /**
     * The parseErr message for 303 describes a custom splash skip button smaller than 3x3dp, so
     * the code concerns a size check rather than general material failure.
     */
    public final static int AD_MATERIAL_SIZE_ERROR = 303;

    public final static int AD_ILLEGAL_CLICK_OPERATION = 401; // 非法的广告点击操作
    public final static int AD_ILLEGAL_VIEW = 402; // 非法的广告展示布局

    /**
     * parseErr also uses this code as the fallback for any input it does not list, and the
     * original code then survives only inside the message text.
     */
    public final static int AD_UNKNOW_ERROR = 6000; // 未知错误

    /**
     * Both fields are public and mutable; the no-arg constructor leaves code at 0 and msg at null.
     */
    public int code;
    public String msg;

    public ADError() {
    }

    public ADError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    /**
     * Passes an empty hint, so the message is the fixed label followed by a single trailing space.
     */
    public static ADError parseErr(int code) {
        return parseErr(code, "");
    }

    /**
     * Each listed case builds label + " " + hint; a null hint is appended as the text "null" by
     * string concatenation rather than causing an exception.
     */
    public static ADError parseErr(int code, String hint) {
        ADError adError = null;
        switch (code) {
            case AD_POINT_PARAMETERS_ERROR:
                adError = new ADError(code, "广告位参数错误 " + hint);
                break;
            case AD_PERMISSION_INIT_ERROR:
                adError = new ADError(code, "权限配置错误 " + hint);
                break;
            case AD_PERMISSION_REQUEST_ERROR:
                adError = new ADError(code, "权限申请失败 " + hint);
                break;
            case AD_SDK_INIT_ERROR:
                adError = new ADError(code, "SDK初始化异常 " + hint);
                break;
            case AD_SDK_CRASH_ERROR:
                adError = new ADError(code, "SDK代码执行异常 " + hint);
                break;
            case AD_RESULT_NO_AD_ERROR:
                adError = new ADError(code, "无广告返回 " + hint);
                break;
            case AD_RESULT_PARSE_ERROR:
                adError = new ADError(code, "广告返回内容解析失败 " + hint);
                break;
            case AD_RESULT_AD_TYPE_ERROR:
                adError = new ADError(code, "广告返回类型与请求不符 " + hint);
                break;
            case AD_RESULT_NET_ERROR:
                adError = new ADError(code, "广告请求网络失败 " + hint);
                break;
            case AD_RESULT_TIMEOUT_ERROR:
                adError = new ADError(code, "广告请求超时 " + hint);
                break;
            case AD_RESULT_SERVER_ERROR:
                adError = new ADError(code, "广告服务器错误 " + hint);
                break;
            case AD_RESULT_PRE_LOAD_SERVER_ERROR:
                adError = new ADError(code, "请求预缓存服务失败 " + hint);
                break;
            case AD_MATERIAL_LOAD_ERROR:
                adError = new ADError(code, "广告素材加载失败 " + hint);
                break;
            case AD_MATERIAL_RENDER_ERROR:
                adError = new ADError(code, "广告素材渲染失败 " + hint);
                break;
            case AD_MATERIAL_REQUEST_TIMEOUT_ERROR:
                adError = new ADError(code, "广告素材请求超时 " + hint);
                break;
            case AD_MATERIAL_SIZE_ERROR:
                adError = new ADError(code, "开屏广告的自定义跳过按钮尺寸小于3x3dp " + hint);
                break;
            case AD_TOKEN_ERROR:
                adError = new ADError(code, "Token校验失败 " + hint);
                break;
            case AD_MEDIA_VERSION_ERROR:
                adError = new ADError(code, "媒体版本号不匹配 " + hint);
                break;
            case AD_DAYLY_REQUEST_ERROR:
                adError = new ADError(code, "单个设备达到日请求上限 " + hint);
                break;
            case AD_IMEI_ERROR:
                adError = new ADError(code, "imei格式已过滤 " + hint);
                break;
            case AD_IMEI2_ERROR:
                adError = new ADError(code, "imei已过滤 " + hint);
                break;
            case AD_IDFA_ERROR:
                adError = new ADError(code, "idfa格式已过滤 " + hint);
                break;
            case AD_IDFA2_ERROR:
                adError = new ADError(code, "idfa已过滤 " + hint);
                break;
            case AD_UA_ERROR:
                adError = new ADError(code, "ua已过滤 " + hint);
                break;
            case AD_CAN_NOT_FOUND_ERROR:
                adError = new ADError(code, "广告位无法找到 " + hint);
                break;
            case AD_IP_ERROR:
                adError = new ADError(code, "IP已过滤 " + hint);
                break;
            case AD_ILLEGAL_CLICK_OPERATION:
                adError = new ADError(code, "非法的广告点击操作 " + hint);
                break;
            case AD_ILLEGAL_VIEW:
                adError = new ADError(code, "非法布局 " + hint);
                break;
            default:
                // For example, parseErr(999, "x") returns code 6000, with the message holding 999
                // after the detail-code label and x after the message label.
                adError = new ADError(AD_UNKNOW_ERROR, "未知错误，详细码：" + code + "错误信息： " + hint);
                break;
        }
        // Never null: every case, including the default, assigns a new ADError before the switch
        // ends.
        return adError;
    }

}
