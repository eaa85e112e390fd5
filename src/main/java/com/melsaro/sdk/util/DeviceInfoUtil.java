/*
 * Builds the JSON body of an ad request: slot, count, media id, a time string and a token, then
 * app facts, device facts read from the Context, Build and display metrics, and finally global
 * extras from GlobalConfig. The token is the MD5 hex of media id, media key and the same time
 * string sent as "time". The static helpers for user agent, OAID and hashing can also be called on
 * their own.
 */
package com.melsaro.sdk.util;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.MercuryAD;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;

/**
 * 设备与应用信息，用于组装广告请求参数
 */
public class DeviceInfoUtil {
    /**
     * Used for the package name, display metrics and the device and app lookups in buildAdRequest.
     */
    private final Context context;

    public DeviceInfoUtil(Context context) {
        this.context = context;
    }

    /**
     * 组装 POST /raddus 的请求体
     *
     * @param adspotId 广告位ID
     * @param mediaId  媒体ID
     * @param mediaKey 媒体key，仅用于生成token，不直接上传
     * @param count    请求的广告个数
     */
    public JSONObject buildAdRequest(String adspotId, String mediaId, String mediaKey, int count) throws JSONException {
        // One time string feeds both the "time" field and the token, so the two always match for
        // the receiver to recompute the token.
        String time = String.valueOf(System.currentTimeMillis());
        JSONObject body = new JSONObject();
        body.put("adspotid", adspotId);
        body.put("impsize", count);
        body.put("appid", mediaId);
        body.put("time", time);
        // The parts are joined with no separator before hashing, e.g. mediaId "a", key "b" and
        // time "1" hash the text "ab1".
        body.put("token", md5(mediaId + mediaKey + time));
        body.put("sdk_version", AdConfigManager.getInstance().getSDKVersion());

        JSONObject app = new JSONObject();
        app.put("package", context.getPackageName());
        app.put("version", DeviceLayoutUtils.getAppVersionName(context));
        body.put("app", app);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        JSONObject device = new JSONObject();
        device.put("os", "android");
        device.put("osv", Build.VERSION.RELEASE);
        device.put("make", Build.MANUFACTURER);
        device.put("model", Build.MODEL);
        device.put("ua", getUserAgent(context));
        device.put("imei", DeviceLayoutUtils.getDeviceId(context));
        device.put("oaid", getOaid(context));
        device.put("sw", dm.widthPixels);
        device.put("sh", dm.heightPixels);
        device.put("sw_dp", DeviceLayoutUtils.getScreenWidthDp(context));
        device.put("density", dm.density);
        device.put("uuid", DeviceLayoutUtils.generateUuid());
        device.put("ag_version", DeviceLayoutUtils.getHuaweiAppMarketVersion(context));
        device.put("hms_version", DeviceLayoutUtils.getHuaweiIdVersion(context));
        body.put("device", device);

        // customParams is sent only when the map is non-null, copied into a nested JSON object.
        HashMap<String, String> customParams = GlobalConfig.getInstance().customParams;
        if (customParams != null) {
            body.put("customParams", new JSONObject(customParams));
        }
        // org.json's put drops the key when the value is null, so a null country code leaves
        // agCountryCode out of the body.
        body.put("agCountryCode", GlobalConfig.getInstance().agCountryCode);
        return body;
    }

    /**
     * 系统浏览器内核的 User-Agent，取不到时使用 http.agent
     */
    public static String getUserAgent(Context context) {
        // Throwable is caught because getting the WebView user agent can fail at runtime; the
        // fallback is the http.agent property, or "" when that is unset too.
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable e) {
            return System.getProperty("http.agent", "");
        }
    }

    public static String getOaid(Context context) {
        return MercuryAD.getOAID(context);
    }

    /**
     * Each digest byte is masked to 0..255 and printed as two lowercase hex digits, so byte -1
     * becomes "ff" and the 16-byte digest gives 32 characters; any failure yields "", leaving the
     * token empty.
     */
    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
