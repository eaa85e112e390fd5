/*
 * Parses a pre-cache response string into a list of entries, each with a URL, a file type and
 * start and end times kept as raw strings. It returns null when the JSON is malformed, the code is
 * not 200, urls is missing, or any element is not an object. An empty urls array gives an empty
 * list. Failures are logged at info level only, and no listener is notified.
 */
package com.melsaro.sdk.core.model;

import android.support.annotation.NonNull;

import com.melsaro.sdk.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreCacheModel implements Serializable {

    public String url;
    public String file_type;
    public String start_time;
    public String end_time;

    public static ArrayList<PreCacheModel> buildPreCacheModels(@NonNull String response) {
        try {
            // This parser takes raw text, so malformed JSON throws here and lands in the catch,
            // which returns null.
            JSONObject jsonObject = new JSONObject(response);
            int code = jsonObject.optInt("code");
            if (code != 200) { //错误
                Logger.info("预缓存拉取广告失败，code:" + code);
                return null;
            }

            JSONArray urlsArray = jsonObject.optJSONArray("urls");
            if (urlsArray == null) {
                Logger.info("预缓存广告返回数量为空，code:" + code);
                return null;
            }

            ArrayList<PreCacheModel> preCacheModels = new ArrayList<PreCacheModel>();
            for (int i = 0; i < urlsArray.length(); i++) {
                // getJSONObject throws on a non-object element, which discards the whole list, not
                // just that entry.
                JSONObject urlsObject = urlsArray.getJSONObject(i);
                PreCacheModel preCacheModel = new PreCacheModel();
                preCacheModel.url = urlsObject.optString("url");
                preCacheModel.file_type = urlsObject.optString("file_type");
                preCacheModel.start_time = urlsObject.optString("start_time");
                preCacheModel.end_time = urlsObject.optString("end_time");

                preCacheModels.add(preCacheModel);

            }
            return preCacheModels;
        } catch (Throwable e) {
            Logger.info("解析预缓存返回值异常");
            e.printStackTrace();
            return null;
        }
    }
}
