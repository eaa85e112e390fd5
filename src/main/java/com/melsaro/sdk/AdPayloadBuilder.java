/*
 * Builds the JSON bodies for crash reports, error reports and the pre-cache list request. Each
 * body starts from a shared identity object of media id, SDK version, OS and device fields.
 * Package name and OAID are added only when a context is given. It also reads an HTTP error stream
 * into one string.
 */
package com.melsaro.sdk;

import android.content.Context;
import android.os.Build;

import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.thirdParty.error.CrashEntity;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceInfoUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

/**
 * 组装事件上报与预缓存请求的JSON参数
 */
public class AdPayloadBuilder {

    /**
     * 崩溃事件：保存时间与堆栈
     */
    public static JSONObject buildCrashEvent(Context context, CrashEntity crashEntity) throws JSONException {
        JSONObject event = buildIdentity(context);
        event.put("type", "crash");
        event.put("time", crashEntity.getTime());
        event.put("stackTrace", crashEntity.getStackTrace());
        return event;
    }

    /**
     * 错误事件：错误码与错误信息
     */
    public static JSONObject buildErrorEvent(Context context, ADError error) throws JSONException {
        JSONObject event = buildIdentity(context);
        event.put("type", "error");
        event.put("code", error.code);
        event.put("msg", error.msg);
        return event;
    }

    /**
     * 预缓存列表请求
     */
    public static JSONObject buildPreCacheRequest(Context context) throws JSONException {
        // The pre-cache request body is the identity object alone, with no type or event keys.
        return buildIdentity(context);
    }

    /**
     * 读取错误响应内容，无内容时返回空字符串
     */
    public static String readErrorBody(HttpURLConnection connection) {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream es = connection.getErrorStream();
            // getErrorStream returns null when there is no error body to read, and that case
            // returns the empty string at once.
            if (es == null) {
                return "";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(es));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without separators, so an error body of "a" and "b" on two
                // lines comes back as "ab".
                sb.append(line);
            }
            reader.close();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * 媒体、SDK与设备标识；上下文可能为空（如未传入上下文的初始化），此时只带媒体与SDK信息
     */
    private static JSONObject buildIdentity(Context context) throws JSONException {
        JSONObject identity = new JSONObject();
        identity.put("appid", AdConfigManager.getInstance().getMediaId());
        identity.put("sdk_version", AdConfigManager.getInstance().getSDKVersion());
        identity.put("os", "android");
        identity.put("osv", Build.VERSION.RELEASE);
        identity.put("make", Build.MANUFACTURER);
        identity.put("model", Build.MODEL);
        // With a null context, the six media, SDK and device keys are still present, and only
        // package and oaid are left out.
        if (context != null) {
            identity.put("package", context.getPackageName());
            identity.put("oaid", DeviceInfoUtil.getOaid(context));
        }
        return identity;
    }
}
