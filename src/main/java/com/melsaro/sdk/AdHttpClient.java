/*
 * Sends the SDK's ad traffic over HttpURLConnection: fire-and-forget GET reports to lists of URLs,
 * crash and error events, pre-cache and ad requests, and a two-step download start. Every method
 * except reportUrls does its network work on the calling thread and blocks until a response or a
 * timeout, so these methods belong off the Android main thread. reportUrls instead hands one task
 * per URL to ThreadPoolUtil. Request bodies come from AdPayloadBuilder or DeviceInfoUtil, and
 * responses are parsed by AdModel and PreCacheModel. requestAds is the only instance method, and
 * it writes adRequestSucceeded and reads resultCallback on the shared instance, so overlapping
 * calls on one instance overwrite each other's flag.
 */
package com.melsaro.sdk;

import android.app.Activity;
import android.content.Context;

import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.core.model.PreCacheModel;
import com.melsaro.sdk.downloads.AdDownloader;
import com.melsaro.sdk.listener.ResultCallback;
import com.melsaro.sdk.thirdParty.error.CrashEntity;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceInfoUtil;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;
import com.melsaro.sdk.util.ThreadPoolUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdHttpClient {
    /**
     * Reset to false at the start of each requestAds call and set true as soon as the server
     * answers 200, before the body is read or parsed, so it can be true while the returned list is
     * null.
     */
    public boolean adRequestSucceeded = false;
    public boolean timedOut = false;
    /**
     * When set, receives the same value that requestAds returns, including null after any failure,
     * on the thread that ran the request.
     */
    public ResultCallback<ArrayList<AdModel>> resultCallback;

    /**
     * postEvent runs this only after the server answers 200; reportCrash uses it to delete the
     * stored crash.
     */
    interface Callback {
        void onComplete();
    }

    /**
     * Default timeout in seconds; the report and event connections multiply it by 1000 for their
     * connect and read limits.
     */
    private static int timeoutSeconds = 5;
    /**
     * Upper bound on the GET requests one URL report makes. Each 301, 302 or 303 uses one hop, and
     * after five redirects in a row the loop ends without logging a result.
     */
    private static int maxRedirects = 5;

    /**
     * Fires one GET per URL through ThreadPoolUtil and returns at once, with no result for the
     * caller. The User-Agent is the configured source URL, or the device user agent when that is
     * empty. A null or empty list only logs and returns.
     */
    public static void reportUrls(final ArrayList<String> urls, Context context) {
        if (urls == null || urls.size() == 0) {
            Logger.error("上报地址为空，跳过该上报事件");
            return;
        }

        String source = GlobalConfig.getInstance().getSourceUrl();
        if (StringUtil.isEmpty(source)) {
            source = DeviceInfoUtil.getUserAgent(context);
        }

        for (String url : urls) {
            // Copied into a final local so the anonymous thread can capture it, since source
            // itself is reassigned above.
            final String finalSource = source;
            final Thread thread = new Thread() {
                @Override
                public void run() {
                    HttpURLConnection conn = null;
                    String currentUrl = url;
                    int redirectCount = maxRedirects;
                    try {
                        while (redirectCount > 0) {
                            URL requestUrl = new URL(currentUrl);
                            conn = (HttpURLConnection) requestUrl.openConnection();
                            conn.setRequestProperty("User-Agent", finalSource);
                            conn.setConnectTimeout(timeoutSeconds * 1000);
                            conn.setReadTimeout(timeoutSeconds * 1000);
                            conn.setRequestMethod("GET");
                            // Redirects are followed by the loop below, which counts each one
                            // against maxRedirects.
                            conn.setInstanceFollowRedirects(false);

                            conn.connect();
                            int statusCode = conn.getResponseCode();
                            if (HttpURLConnection.HTTP_MOVED_TEMP == statusCode || HttpURLConnection.HTTP_MOVED_PERM == statusCode
                                    || HttpURLConnection.HTTP_SEE_OTHER == statusCode) {
                                // A 301, 302 or 303 spends one hop and takes the next URL from the
                                // Location header, in either capitalisation. It then loops without
                                // reading a body.
                                redirectCount--;
                                currentUrl = conn.getHeaderField("Location");
                                if (currentUrl == null) {
                                    currentUrl = conn.getHeaderField("location");
                                }
                                // A relative Location is resolved against the url just requested.
                                currentUrl = new URL(requestUrl, currentUrl).toString();
                                conn.disconnect();
                                continue;
                            }

                            // Any other status ends the loop: 200 is logged as success, anything
                            // else only logs its code, and nothing is retried.
                            if (HttpURLConnection.HTTP_OK == statusCode) {
                                Logger.success("ad url report success！");
                            } else {
                                Logger.error("url report code:" + statusCode);
                            }

                            conn.disconnect();
                            break;
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                        Logger.error("url report error");
                    } finally {
                        // Closes the connection left open when an exception interrupts a hop.
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            };
            ThreadPoolUtil.execute(thread);
        }
    }

    /**
     * Posts the crash synchronously and deletes the stored crash data only after a 200, so a
     * failed or thrown send leaves it in place. postEvent catches every throwable, so any
     * exception that leaves this method comes from building the payload.
     */
    public static void reportCrash(Context context, final CrashEntity crashEntity) throws JSONException {
        postEvent(context, AdPayloadBuilder.buildCrashEvent(context, crashEntity), new Callback() {
            @Override
            public void onComplete() {
                crashEntity.deleteData();
            }
        });
    }

    /**
     * Same flow as reportCrash but with no completion step, so the outcome is only logged.
     */
    public static void reportError(Context context, ADError error) throws JSONException {
        postEvent(context, AdPayloadBuilder.buildErrorEvent(context, error), null);
    }

    /**
     * Posts the payload as a JSON body and runs callback only on HTTP 200. Every failure,
     * including a non-200 status, is logged and swallowed, so callers can tell success only
     * through callback.
     */
    private static void postEvent(Context context, JSONObject payload, Callback callback) {
        HttpURLConnection connection = null;
        URL url = null;
        try {
            url = new URL("http://ads.example/sdkevent");
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(timeoutSeconds * 1000);
            connection.setReadTimeout(timeoutSeconds * 1000);
            connection.setRequestProperty("Charset", "UTF-8");
            // getBytes() uses the platform default charset, which is UTF-8 on Android, so
            // Content-Length counts encoded bytes rather than characters. For example, ten ASCII
            // characters plus one two-byte character give 12.
            byte[] bytes = payload.toString().getBytes();
            connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            connection.setRequestProperty("Content-Type", "application/json");
            // Headers must be set before connect(). The body is written afterwards, and
            // getResponseCode() below is what waits for the server.
            connection.connect();
            OutputStream os = connection.getOutputStream();
            os.write(bytes);
            os.flush();
            os.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Logger.success("reportErr success");
                if (null != callback) {
                    callback.onComplete();
                }
            } else {
                Logger.error("reportErr  error code:" + connection.getResponseCode());
            }
        } catch (Throwable th) {
            th.printStackTrace();
            Logger.error("reportErr exception");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Asks model.link for the real download target and starts AdDownloader with it, blocking the
     * caller for up to 20 s connect plus 20 s read per attempt. At most two attempts are made: a
     * 200 ends the loop whatever the body holds, while a non-200 status or an exception spends one
     * attempt.
     */
    public static void startGdtDownload(final Activity activity, final AdModel model) {
        HttpURLConnection conn = null;
        URL url = null;
        int retry = 2;
        while (retry > 0) {
            try {
                url = new URL(model.link);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setConnectTimeout(20 * 1000);
                conn.setReadTimeout(20 * 1000);
                conn.setInstanceFollowRedirects(false);

                conn.connect();
                int statusCode = conn.getResponseCode();
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    Logger.info("startGDTDownload request success！");
                    // Set before parsing, so a malformed or rejected body still ends the loop
                    // instead of retrying.
                    retry = 0;
                    BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    conn.disconnect();

                    String responseBody = sb.toString();
                    try {
                        JSONObject jsonObject = new JSONObject(responseBody);

                        // Expects ret 0 with a data object holding dstlink and clickid. A missing
                        // ret reads as -1 and is logged as an error.
                        int ret = jsonObject.optInt("ret", -1);
                        if (ret == 0) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            if (data != null) {
                                String dstlink = data.optString("dstlink");
                                String clickId = data.optString("clickid");
                                // An empty dstlink, including one absent from data, skips the
                                // download silently. Otherwise replaceClickId runs on the model
                                // before model.link is overwritten, and only then is the model
                                // handed to AdDownloader.
                                if (!dstlink.isEmpty()) {
                                    DeviceLayoutUtils.replaceClickId(model, clickId);
                                    model.link = dstlink;
                                    AdDownloader.download(activity, model);
                                }
                            }
                        } else {
                            Logger.error("startGDTDownload error; ret = " + ret);
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                } else {
                    Logger.error("startGDTDownload request failed, code:" + statusCode);
                    retry--;
                    conn.disconnect();
                }
            } catch (Throwable th) {
                Logger.error("reportErr exception");
                th.printStackTrace();
                retry--;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }

    /**
     * Posts the pre-cache request built by AdPayloadBuilder and returns the models parsed from a
     * 200 response. A non-200 status, a timeout or any other exception returns null, so callers
     * must handle null. It uses fixed 10 s connect and read timeouts rather than timeoutSeconds.
     */
    public static ArrayList<PreCacheModel> requestPreCacheData(Context context) {
        HttpURLConnection connection = null;
        URL url = null;
        try {
            JSONObject info = AdPayloadBuilder.buildPreCacheRequest(context);
            Logger.debug("requestPreCacheData info :" + info.toString());

            url = new URL("http://ads.example/cache");
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(info.toString().getBytes().length));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            OutputStream os = connection.getOutputStream();
            os.write(info.toString().getBytes());
            os.flush();
            os.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                connection.disconnect();

                String responseBody = sb.toString();
                // The full body is logged only when preloading is enabled; otherwise only a short
                // success line is logged.
                if (GlobalConfig.getInstance().getPreLoadEnabled()) {
                    Logger.detail("requestPreCacheData success:" + responseBody);
                } else {
                    Logger.info("requestPreCacheData success");
                }

                return PreCacheModel.buildPreCacheModels(responseBody);
            } else {
                int code = connection.getResponseCode();
                Logger.error("requestPreCacheData error code:" + code);
                connection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            Logger.error("requestPreCacheData timeout");
            e.printStackTrace();
        } catch (Throwable th) {
            Logger.error("requestPreCacheData exception");
            th.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Passes timeoutSeconds, which is 5, as the millisecond timeout. clampTimeout sees 5, which is
     * below 3000, and replaces it with 5000 ms.
     */
    public ArrayList<AdModel> requestAds(String adspotId, int adCount, Activity context) {
        return requestAds(adspotId, adCount, context, timeoutSeconds);
    }

    /**
     * Blocks while posting the ad request and returns the parsed ads, or null on any failure. A
     * thrown exception is reported through AdController as a timeout or network error, but a
     * non-200 status only logs its code and error body. In every case resultCallback, when set, is
     * called last with the same value.
     */
    public ArrayList<AdModel> requestAds(String adspotId, int adCount, Activity context, int timeout) {
        HttpURLConnection connection = null;
        URL url = null;
        adRequestSucceeded = false;
        ArrayList<AdModel> array = null;
        try {
            DeviceInfoUtil dv = new DeviceInfoUtil(context);
            JSONObject info = dv.buildAdRequest(adspotId, AdConfigManager.getInstance().getMediaId(), AdConfigManager.getInstance().getMediaKey(), adCount);

            // Limits the value to 3000 to 5000 ms before it is used for both connect and read.
            timeout = clampTimeout(timeout);
            String httpUrl = "http://ads.example/raddus";
            String method = "POST";

            // Only in debug mode, with both preloading and fast loading on, does the request go to
            // the mock endpoint with the adspot id in its query; the body and method stay the
            // same.
            if (AdConfigManager.getInstance().getIsDebug()) {
                if (GlobalConfig.getInstance().getPreLoadEnabled() && GlobalConfig.getInstance().fastLoadEnabled) {
                    httpUrl = "https://mock.yonyoucloud.com/mock/2650/api/v3/raddus?adspotId=" + adspotId;
                    method = "POST";
                    Logger.debug("ru == " + httpUrl);
                }
            }

            Logger.info("ad request body :" + info.toString());
            url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(info.toString().getBytes().length));
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            OutputStream os = connection.getOutputStream();
            os.write(info.toString().getBytes());
            os.flush();
            os.close();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Set on the status alone. If reading or parsing the body then throws, the flag
                // stays true, the catch below reports a network error, and array stays null.
                adRequestSucceeded = true;
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
                connection.disconnect();

                String responseBody = sb.toString();
                if (GlobalConfig.getInstance().getPreLoadEnabled()) {
                    Logger.detail("request ad success, result =" + responseBody);
                } else {
                    Logger.info("request ad success");
                }

                array = AdModel.buildAdModelsFromJsonObject(context, new JSONObject(responseBody));
            } else {
                int code = connection.getResponseCode();
                // Read while the connection is still open; the disconnect follows.
                String reason = AdPayloadBuilder.readErrorBody(connection);
                Logger.requestError("请求广告失败，详细信息如下： code:" + code + "    reason:" + reason);
                connection.disconnect();
            }
        } catch (SocketTimeoutException e) {
            Logger.requestError("request ad timeout");
            e.printStackTrace();
            AdController.notifyAdError(context, ADError.parseErr(ADError.AD_RESULT_TIMEOUT_ERROR));
        } catch (Throwable th) {
            Logger.requestError("request ad exception");
            th.printStackTrace();
            AdController.notifyAdError(context, ADError.parseErr(ADError.AD_RESULT_NET_ERROR));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Runs after the finally block, so the callback gets the result only once the connection
        // is closed, and it gets null on every failure path.
        if (resultCallback != null) {
            resultCallback.onResult(array);
        }
        return array;
    }

    /**
     * Returns timeout unchanged when it lies in 3000 to 5000 inclusive, otherwise the 5000 ms
     * default. For example, 4000 stays 4000, while 8000 and 2000 both become 5000.
     */
    public int clampTimeout(int timeout) {
        if (timeout > 5000 || timeout < 3000) {
            timeout = timeoutSeconds * 1000;
        }

        return timeout;
    }

}
