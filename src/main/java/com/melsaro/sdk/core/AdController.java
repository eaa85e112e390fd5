/*
 * Drives one ad on an Activity: it records touches, sends impression, click and video-progress
 * trackers held as URL lists on AdModel, and routes a click to a WeChat mini program, an app
 * market page, a deeplink, a download or an in-app web page. handleTouch and handleTouchEvent
 * store DOWN and UP coordinates in a caller-owned map, then handleAdClick fills click-URL macros
 * from that map and tries the jump routes in a fixed order, falling back to handleAction when a
 * deeplink cannot open. Instance flags make clicks, deeplink clicks, impressions and countdown end
 * report at most once per controller, so each ad needs its own controller. Static helpers cover
 * error callbacks with reporting, creative type mapping, duration rounding and image ratio checks.
 * Nearly every method catches Throwable and prints it, so failures show up as skipped steps;
 * openDeeplink instead signals failure by throwing.
 */
package com.melsaro.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.AdHttpClient;
import com.melsaro.sdk.ImageTarget;
import com.melsaro.sdk.activity.WebViewActivity;
import com.melsaro.sdk.core.config.AdConfigManager;
import com.melsaro.sdk.core.config.AdPatternType;
import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.VideoOption;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.downloads.AdDownloader;
import com.melsaro.sdk.listener.ADTouchEventListener;
import com.melsaro.sdk.thirdParty.error.CrashReporter;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.thirdParty.glide.load.DataSource;
import com.melsaro.sdk.thirdParty.glide.load.engine.GlideException;
import com.melsaro.sdk.thirdParty.glide.request.RequestListener;
import com.melsaro.sdk.thirdParty.jzvideo.MyVideoPlayer;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.DeviceLayoutUtils;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.StringUtil;
import com.melsaro.sdk.util.ThreadPoolUtil;
import com.melsaro.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 记录并实现各项广告操作。
 */

public class AdController {
    /**
     * Prefix put before log messages from the instance methods so their output can be told apart
     * in the log.
     */
    String logTag = "[AdController] ";
    private Activity activity;

    /**
     * Set once in the constructor, true only when preloading is enabled globally and the ad config
     * is in debug mode; in that mode a toast announces each click and the web page opens after
     * jumpDelayMs.
     */
    private boolean isDevMode; //标记当前是否为开发模式

    /**
     * Delay in milliseconds before the web page opens in dev mode; it is static, so all
     * controllers share it.
     */
    private static long jumpDelayMs = 500L;
    private boolean hasReportedClick = false;                                   //点击上报状态(避免重复上报)
    private boolean hasReportedDeeplink = false;                                //deeplink上报状态(避免重复上报)
    /**
     * Set after the first impression report in reportImpressionAndCall; later calls still run the
     * callback but send nothing.
     */
    private boolean hasReportedImpression = false;
    /**
     * Guards reportCountdownEnd so the countdown-end trackers go out once per controller.
     */
    private boolean hasReportedCountdownEnd = false;

    public int labelTextSize = 8;                                               // “广告”字体大小
    /**
     * When true, applyScale halves the corner radius, logo size, spacing and padding of the ad
     * logo badge by integer division.
     */
    public boolean isHalfScale = false;


    public AdController(Activity activity) {
        try {
            this.activity = activity;
            // An exception from either config singleton is caught below, which leaves isDevMode
            // false and the controller still usable.
            isDevMode = GlobalConfig.getInstance().getPreLoadEnabled() &&
                    AdConfigManager.getInstance().getIsDebug();

            // Matches the field initializers, so every new controller starts with nothing
            // reported.
            hasReportedClick = false;
            hasReportedDeeplink = false;
            hasReportedImpression = false;
            hasReportedCountdownEnd = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开deepLink
     *
     * @param activity 用于启动第三方APP的页面
     * @param deepLink deepLink链接
     */
    public static void openDeeplink(Activity activity, String deepLink) {
        // Failure is signalled by throwing rather than by a return value; handleAdClick relies on
        // this exception to fall back to handleAction.
        if (activity == null || StringUtil.isEmpty(deepLink)) {
            Logger.warn("deeplink开启异常,异常原因：链接为空或上下文不存在");
            throw new NullPointerException("deepLink链接为空");
        }
        Intent intent = new Intent();
        // 设置intent 的 Action 属性
        intent.setAction(Intent.ACTION_VIEW);
        // 赋予Intent 打开包含该URL的网页
        Uri uri = Uri.parse(deepLink);
        intent.setData(uri);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity gives null when no installed app handles the URI; that case throws the
        // same exception type as the empty-link case, so callers see one failure kind.
        if ((intent.resolveActivity(activity.getPackageManager())) != null) {
            activity.startActivity(intent);
            Logger.debug("成功执行吊起第三方APP");
        } else {
            Logger.warn("未安装app");
            throw new NullPointerException("未安装app");
        }
    }

    /**
     * 广告加载错误回调与上报。
     */
    public static void notifyAdError(final Context context, final ADError error, BaseAdErrorListener listener, boolean reportError) {
        // The listener is called before any logging or reporting; if it throws, the method returns
        // at once, so that error is neither logged nor sent.
        if (listener != null) {
            try {
                listener.onNoAD(error);
            } catch (Throwable e) {
                e.printStackTrace();
                return;
            }
        }

        // A null error still reaches the listener above but is not logged or reported.
        if (error == null) return;
        try {
            Logger.warn("广告加载失败，错误码：" + error.code + "    错误含义：" + error.msg);
            if (reportError) {
                // The report is handed to ThreadPoolUtil.execute rather than sent inline; only
                // JSONException from it is caught inside run.
                Thread errorActionThread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            AdHttpClient.reportError(context, error);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                ThreadPoolUtil.execute(errorActionThread);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告错误回调 无监听，自动上报
     */
    public static void notifyAdError(final Context context, final ADError error) {
        // Passes a null listener to the three-argument overload, which reports with reportError
        // set to true.
        notifyAdError(context, error, null);
    }

    /**
     * 内嵌页面打开
     */
    private void openWebView(AdModel model) {
        try {
            // The model travels to WebViewActivity as an intent extra, so AdModel must be
            // Serializable or Parcelable for this putExtra call to compile.
            Intent intent = new Intent(activity, WebViewActivity.class);
            intent.putExtra("model", model);

            if (null != model) {
                // linkStatus records the route a click took: 0 here for the web page, 1 after a
                // deeplink opens in handleAdClick, and 2 when starting the web page throws.
                model.linkStatus = 0; //修改为webview唤起状态
            }
            // new Handler() binds to the calling thread's Looper, so in dev mode this must run on
            // a thread that has one, such as the UI thread.
            if (isDevMode) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivity(intent);
                        // 添加Activity跳转时的淡入淡出动画效果
                        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                }, jumpDelayMs);//仅用于开发模式
            } else {
                activity.startActivity(intent);
                // 添加Activity跳转时的淡入淡出动画效果
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (null != model) {
                model.linkStatus = 2;
            }
        }
    }

    /**
     * Substitutes click macros into every tracker URL and sends the result; any failure is
     * swallowed so the click still goes on to its jump.
     */
    private void reportClickUrls(@NonNull HashMap<String, Integer> eventMap, ArrayList<String> urls, View view) {
        try {
            ArrayList<String> reportUrls = replaceClickUrls(eventMap, urls, view);
            reportClickTrackers(reportUrls);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list and leaves the input as it is; null for a null or empty input, and the
     * original list if substitution throws.
     */
    private ArrayList<String> replaceClickUrls(@NonNull HashMap<String, Integer> eventMap, ArrayList<String> urls, View view) {
        if (urls == null || urls.size() == 0) {
            return null;
        }
        try {
            ArrayList<String> dstUrls = new ArrayList<>();
            for (int i = 0; i < urls.size(); i++) {
                dstUrls.add(replaceClickPlaceholders(eventMap, urls.get(i), view));
            }
            return dstUrls;
        } catch (Throwable e) {
            e.printStackTrace();
            return urls;
        }
    }

    /**
     * 点击上报地址中宏指令占位符替换
     */
    private String replaceClickPlaceholders(@NonNull HashMap<String, Integer> eventMap, String url, View view) {
        // Values are fixed at call time and a missing coordinate becomes -999; for example a map
        // holding only downX 120 and downY 340 turns __DOWN_X__ into 120 and __UP_X__ and __UP_Y__
        // into -999.
        String CLICK_TIME = "" + System.currentTimeMillis();
        String DOWN_X = "" + -999;
        String DOWN_Y = "" + -999;
        String UP_X = "" + -999;
        String UP_Y = "" + -999;
        String WIDTH = "" + 0;
        String HEIGHT = "" + 0;
        try {
            // The view size is read first, so a null view throws before any replacement and the
            // URL comes back with every macro intact.
            int width = view.getWidth();
            int height = view.getHeight();
            DOWN_X = "" + (eventMap.get("downX") == null ? -999 : eventMap.get("downX"));
            DOWN_Y = "" + (eventMap.get("downY") == null ? -999 : eventMap.get("downY"));
            UP_X = "" + (eventMap.get("upX") == null ? -999 : eventMap.get("upX"));
            UP_Y = "" + (eventMap.get("upY") == null ? -999 : eventMap.get("upY"));

            url = url.replace("__DOWN_X__", DOWN_X);
            url = url.replace("__DOWN_Y__", DOWN_Y);
            url = url.replace("__UP_X__", UP_X);
            url = url.replace("__UP_Y__", UP_Y);

            url = url.replace("__CLICK_TIME__", CLICK_TIME);
            // __WIDTH__ and __HEIGHT__ stay literally in the URL while the view has no size yet; a
            // laid-out 720 by 1280 view turns them into 720 and 1280.
            if (width > 0 && height > 0) {
                WIDTH = "" + width;
                HEIGHT = "" + height;
                url = url.replace("__WIDTH__", WIDTH);
                url = url.replace("__HEIGHT__", HEIGHT);
            }

            return url;
        } catch (Throwable e) {
            e.printStackTrace();
            return url;
        }
    }

    /**
     * 响应、渲染、展示地址中的
     * 时间宏指令占位符替换
     */
    private ArrayList<String> replaceTimePlaceholders(ArrayList<String> urls, long responseTime, long readyTime) {
        // The substituted strings are written back into the same list, so the caller's list
        // changes in place; a null list throws on size and comes back as null through the catch.
        try {

            // __SHOW_TIME__ gets the time of this call, while the response and ready times come
            // from the caller; for example a responseTime of 230 turns __RESPONSE_TIME__ into 230.
            long currentTime = System.currentTimeMillis();
            for (int i = 0; i < urls.size(); i++) {

                urls.set(i, urls.get(i).replace("__RESPONSE_TIME__", "" + responseTime));
                urls.set(i, urls.get(i).replace("__READY_TIME__", "" + readyTime));
                urls.set(i, urls.get(i).replace("__SHOW_TIME__", "" + currentTime));
            }

            return urls;
        } catch (Throwable e) {
            e.printStackTrace();
            return urls;
        }
    }

    /**
     * 广告错误回调 自动上报
     */
    public static void notifyAdError(final Context context, final ADError error, BaseAdErrorListener listener) {
        notifyAdError(context, error, listener, true);
    }


    /**
     * 广告错误回调 自动上报
     */
    public static void notifyAdError(final Context context, final Throwable exception, BaseAdErrorListener listener) {
        // Wraps the throwable's stack trace into an AD_SDK_CRASH_ERROR so crashes go through the
        // same listener and report path as load errors.
        notifyAdError(context, new ADError(ADError.AD_SDK_CRASH_ERROR, "try catch Throwable:" + CrashReporter.getStackTrace(exception)),
                listener, true);
    }

    /**
     * 视频总时长，向上取整到秒
     */
    public static long roundDurationUp(long originalDuration) {
        Logger.debug("[resetDuration] originalDuration = " + originalDuration);
        long result = originalDuration;
        // Rounds up to whole seconds: 15200 ms gives (15 + 1) * 1000 = 16000 ms, while 15000 stays
        // 15000; Java division truncates toward zero, so -1500 gives 0.
        if (originalDuration % 1000 != 0) {
            result = (originalDuration / 1000 + 1) * 1000;
            Logger.debug("[resetDuration] 非整数秒，总时长加一");
        }
        Logger.debug("[resetDuration] result = " + result);
        return result;
    }

    /**
     * 检查图片资源宽高比是否符合要求
     *
     * @param img 图片
     * @return true，符合；false，不符合，不展示广告
     */
    public static boolean isImageSizeValid(AdModel model, Drawable img) {
        try {
            int imgWidth = img.getIntrinsicWidth();
            int imgHeight = img.getIntrinsicHeight();
            int owidth = model.adWidth;
            int oheight = model.adHeight;
            // Both ratios use double division, so a zero height gives Infinity or NaN instead of
            // an exception; a NaN ratio fails both checks below and is accepted.
            double rwh = (double) imgWidth / imgHeight;
            double owh = (double) owidth / oheight;
            Logger.debug("[checkImageSizeOK] 图片资源宽高比 rwh == " + rwh + " 图片要求的宽高比 owh == " + owh + "");

            // The image ratio may differ from the slot ratio by up to 20 percent either way: for a
            // 640 by 100 slot (6.4) an image ratio from 5.12 to 7.68 passes.
            if (rwh > owh * 1.2) {
                Logger.warn("广告图片过宽，不符合素材要求，不予展示");
                return false;
            }
            if (rwh < owh * 0.8) {
                Logger.warn("广告图片过高，不符合素材要求，不予展示");
                return false;
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            // Any exception, such as a null image or model, counts as valid, so the ad is still
            // shown.
            return true;
        }
    }

    /**
     * 按操作类型处理跳转或下载
     */
    private void handleAction(AdModel model) {
        try {
            //按操作类型，对应操作
            if (model.action == 1) {
                if (!GlobalConfig.getInstance().getAutoPreload()) {
                    return;
                }
            } else if (model.action == 2) {
                // isgdt equal to 1 sends the download through AdHttpClient.startGdtDownload via
                // ThreadPoolUtil; any other value calls AdDownloader on the current thread.
                if (model.isgdt == 1) {
                    Thread startDownloadThread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                AdHttpClient.startGdtDownload(activity, model);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    ThreadPoolUtil.execute(startDownloadThread);
                } else {
                    AdDownloader.download(activity, model);
                }
                return;
            }
            openWebView(model);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /* 针对“广告”字体大小的样式定制 */
    private TextView createAdLabel(String source) {
        // A null source falls back to the default label text; the size is labelTextSize in sp, so
        // it follows the user's font scale.
        if (source == null) {
            source = "广告";
        }
        try {
            TextView label = new TextView(activity);
            label.setText(source);
            label.setTextColor(Color.WHITE);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelTextSize);
            return label;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创意类型映射
     *
     * @param data 广告数据
     * @return 映射后的广告类型，无法映射时为-1
     */
    public static int mapCreativeType(AdModel data) {
        // Only creative_type codes 7, 8, 9, 21, 22 and 23 map to native pattern types; any other
        // code, or a null model, gives -1.
        if (data == null) {
            return -1;
        }

        try {
            switch (data.creative_type) {
                case 7:
                    return AdPatternType.NATIVE_1IMAGE_2TEXT;
                case 21:
                    return AdPatternType.NATIVE_1IMAGE_1ICON_2TEXT;
                case 8:
                    return AdPatternType.NATIVE_3IMAGE_2TEXT;
                case 22:
                    return AdPatternType.NATIVE_3IMAGE_1ICON_2TEXT;
                case 9:
                    return AdPatternType.NATIVE_VIDEO_2TEXT;
                case 23:
                    return AdPatternType.NATIVE_1VIDEO_1ICON_2TEXT;
                default:
                    return -1;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return -1;
        }
    }

    //获取视频时长（毫秒），优先取播放器时长；都不可用时返回0
    public static long getVideoDuration(AdModel model, MyVideoPlayer videoPlayer) {
        try {
            // A player duration of 0 counts as unknown, so the model value is used instead; a
            // player value is rounded up to whole seconds, e.g. 29500 becomes 30000.
            if (null != videoPlayer && videoPlayer.getDuration() != 0) {
                return AdController.roundDurationUp(videoPlayer.getDuration());//处理至整秒
            } else if (null != model) {
                // model.duration is multiplied by 1000, so it is taken to be in seconds.
                return model.duration * 1000;
            } else {
                return 0;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return 0;
    }

    /**
     * 尺寸按比例缩放
     */
    private int applyScale(int previous) {
        // Integer division: at half scale 25 becomes 12 and 10 becomes 5.
        return previous / (isHalfScale ? 2 : 1);
    }

    private void reportImpression(AdModel model) {
        try {
            Logger.debug(logTag + "展示上报");
            // Sends every URL in imptk; reportImpressionAndCall substitutes the time macros before
            // calling this.
            AdHttpClient.reportUrls(model.imptk, activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Receives the list from replaceClickUrls, which is null when the model has no trackers.
     */
    private void reportClickTrackers(ArrayList<String> clicktks) {
        try {
            Logger.debug(logTag + "点击事件上报");
            AdHttpClient.reportUrls(clicktks, activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }


    /**
     * 记录屏幕触摸事件
     * @param eventMap 事件暂存变量 （应与view绑定 或由接入方定义为内部变量）
     * @param event 当前事件参数
     * @param model 当前的广告模型
     * @param view 当前执行操作的view引用
     * @param adListener 广告监听引用，点击事件触发后的监听回调，传null则可跳过callback的调用
     */
    public void handleTouch(HashMap<String, Integer> eventMap, MotionEvent event, AdModel model, View view, final BaseAdListener adListener){
        // Adapts the public listener to the internal callback; onADClicked fires on ACTION_UP,
        // before handleAdClick reports and jumps.
        handleTouchEvent(eventMap, event,model, view, new ADTouchEventListener() {
            @Override
            public void call() {
                if (null != adListener) {
                    adListener.onADClicked();
                }
            }
        });
    }

    /**
     * 完成展示上报并回调曝光
     * @param loadCallback 上报参数来源
     * @param model 当前的广告模型
     * @param adListener 广告监听引用，曝光后的监听回调，传null则可跳过callback的调用
     */

    public void reportExposure(AdCallback loadCallback, AdModel model , final BaseAdListener adListener){
        //广告已销毁时不再上报
        if (loadCallback.destroyed){
            Logger.warn("广告素材加载完成，但广告是已销毁状态");
            return;
        }
        // loadCallback must be non-null here because destroyed is read outside any try, unlike
        // reportExposureAndCall; a destroyed ad skips both the report and onADExposure.
        reportExposureAndCall(loadCallback,model, new ADTouchEventListener() {
            @Override
            public void call() {
                if (null != adListener) {
                        adListener.onADExposure();
                }
            }
        });
    }

    /**
     * 完成展示上报并回调
     *
     * @param loadCallback 上报参数来源，为null时响应时间记为0
     * @param model 当前的广告模型
     * @param touchEventListener 上报后的回调
     */

    public void reportExposureAndCall(AdCallback loadCallback, AdModel model, ADTouchEventListener touchEventListener) {
        try {
            // A null callback puts 0 into __RESPONSE_TIME__.
            long respTime = loadCallback == null ? 0 : loadCallback.loadTime;
            reportImpressionAndCall(respTime, model, touchEventListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 完成展示上报（仅一次）并回调
     *
     * @param respTime 响应时间
     * @param model 当前的广告模型
     * @param adListener 上报后的回调
     */

    public void reportImpressionAndCall(long respTime, AdModel model, ADTouchEventListener adListener) {
        try {
            // This time goes into __READY_TIME__, while __SHOW_TIME__ is read again inside
            // replaceTimePlaceholders a moment later.
            long renderTime = System.currentTimeMillis();
            // The substituted list is stored back on the model, so imptk has no macros left after
            // the first report; the flag stops any later call from sending again.
            if (null != model && null != model.imptk && !hasReportedImpression) {
                model.imptk = replaceTimePlaceholders(model.imptk, respTime, renderTime);
                reportImpression(model);
                hasReportedImpression = true;
            }
            // The callback runs on every call, even when nothing was sent; a null callback throws
            // here and is swallowed after the report has gone out.
            adListener.call();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录点击事件
     *
     * @param eventMap 事件暂存变量
     * @param event 当前事件参数
     * @param model 当前的广告模型
     * @param view 当前执行操作的view引用
     * @param touchEventListener 抬起时的回调，可为null
     */

    public void handleTouchEvent(HashMap<String, Integer> eventMap, MotionEvent event, AdModel model, View view, ADTouchEventListener touchEventListener) {
        try {
            Logger.verbose("event.getAction() == " + event.getAction());
            // Movement above 500 px on either axis is only logged; the tap still counts as a
            // click.
            int maxMoveSize = 500;
            // The map carries state between events: DOWN stores downX and downY, and UP reads them
            // back and adds upX and upY for the click macros.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int downX = (int) event.getX();
                int downY = (int) event.getY();
                eventMap.put("downX", downX);
                eventMap.put("downY", downY);
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                // An UP with no earlier DOWN in this map gets null here; unboxing throws, the
                // catch swallows it, and no click is handled.
                int downX = eventMap.get("downX");
                int downY = eventMap.get("downY");
                int upX = (int) event.getX();
                int upY = (int) event.getY();
                if (Math.abs(upX - downX) > maxMoveSize || Math.abs(upY - downY) > maxMoveSize) {
                    Logger.verbose(logTag + "手指较大移动,maxMoveSize = " + maxMoveSize);

                }

                eventMap.put("upX", upX);
                eventMap.put("upY", upY);
                // The listener fires before handleAdClick, so the click callback does not wait for
                // reporting or the jump.
                if (touchEventListener != null) {
                    touchEventListener.call();
                }
                handleAdClick(eventMap, model, view);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加关闭按钮
     *
     * @param rootView 父布局
     * @param closeListener 关闭点击监听
     * @param style 按钮样式
     */

    public void addCloseButton(RelativeLayout rootView, View.OnClickListener closeListener, int style) {
        int size = 15;
        int topMargin = 5;
        int endMargin = 15;
        boolean greyVer = false;
        // Unknown styles keep the defaults of a 15 dp square with 5 top and 15 end margin; style 3
        // switches to the grey icon at 11 dp.
        switch (style) {
            case 1:
                topMargin = 5;
                size = 15;
                break;
            case 2:
                topMargin = 15;
                size = 25;
                break;
            case 3:
                topMargin = 5;
                size = 11;
                endMargin = 5;
                greyVer = true;
                break;
        }
        try {
            ImageView closeBtn = new ImageView(activity);
            int resId = greyVer ? R.drawable.mery_ic_close_gray : R.drawable.mery_ic_close;
            closeBtn.setId(R.id.mery_base_close);
            closeBtn.setBackgroundResource(resId);
            closeBtn.setOnClickListener(closeListener);
            // Only the size is converted from dp; setMargins takes raw pixels, so the margins
            // above change with screen density.
            RelativeLayout.LayoutParams closeBtnLayout = new RelativeLayout.LayoutParams(DeviceLayoutUtils.dpToPx(activity, size), DeviceLayoutUtils.dpToPx(activity, size));
            // With no vertical rule and a top margin the button sits in the top-right corner of
            // rootView.
            closeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeBtnLayout.setMargins(0, topMargin, endMargin, 0);
            rootView.addView(closeBtn, closeBtnLayout);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 处理点击事件
     * @param eventMap 事件暂存变量 （应与view绑定 或由接入方定义为内部变量）
     * @param model 当前的广告模型
     * @param view 当前执行操作的view引用
     */

    public void handleAdClick(@NonNull HashMap<String, Integer> eventMap, AdModel model, View view) {
        if (model == null) {
            Logger.warn("广告数据为空，无法响应广告点击");
            return;
        }
        try {

            // Click trackers go out on the first click this controller handles, before any link
            // check, so a click with no target is still reported.
            if (!hasReportedClick) {
                reportClickUrls(eventMap, model.clicktk, view);
                hasReportedClick = true;
            }

            // A mini program counts only when model.mini is non-null and isValid; with no link, no
            // deeplink and no valid mini program the click ends after reporting.
            boolean miniProGraph = model.mini != null && model.mini.isValid();
            if ((model.link == null || "".equals(model.link))
                    && (model.deeplink == null || "".equals(model.deeplink))
                    && miniProGraph == false) {
                Logger.warn("未监测到有效链接，无法响应广告点击");
                return; //全链接为空
            }

            if (isDevMode) {
                ToastUtil.showToast(activity, "[dev模式]:点击已响应，跳转预计于" + jumpDelayMs + "ms 后响应！");
            }
            // Without WeChat installed the mini program is dropped and the click falls through to
            // the other routes.
            if(miniProGraph&&!DeviceLayoutUtils.isWeChatInstalled(activity)){
                miniProGraph =false;
            }
            // Jump order is mini program, app market page, deeplink, then handleAction; each route
            // returns on success, and a route that throws falls through to the next.
            if (miniProGraph) {
                Logger.info(logTag + "即将跳转小程序");
                try {
                    String appId = model.mini.appId;
                    IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
                    WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                    req.userName = model.mini.userName; // 填微信小程序原始id
                    req.path = model.mini.path;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                    req.miniprogramType = model.mini.miniprogramType;// 可选打开 开发版，体验版和正式版
                    // The return value of sendReq is not checked, so the method returns once the
                    // request is sent.
                    api.sendReq(req);
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            try {
                // The market URI is built from package_name when jumpAppMarket is set; if no app
                // handles it, startActivity throws and the click goes on to the deeplink route.
                if (model.jumpAppMarket && !StringUtil.isEmpty(model.package_name) ) {
                    //打开应用市场页面
                    Uri uri = Uri.parse("market://details?id=" + model.package_name);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    return;
                }
            } catch (Throwable e) {
                Logger.error("尝试打开应用市场失败");
                e.printStackTrace();
            }

            // The link is rewritten on the model itself, so a second click sees the values from
            // the first and later routes read the substituted link.
            model.link = replaceClickPlaceholders(eventMap, model.link, view);
            //存在deeplink链接，则优先打开
            if (model.deeplink != null && !("".equals(model.deeplink))) {
                try {
                    Logger.debug("尝试打开DeepLink:" + model.deeplink);
                    DeviceLayoutUtils.isDebugEnabled();
                    // A deeplink holding a percent-encoded "://" is URL-decoded once before use,
                    // unless it starts with the exempt landing-page scheme.
                    if (model.deeplink.contains("%3A%2F%2F") && !model.deeplink.startsWith("hwpps://landingpage")) {
                        Logger.debug("尝试decode DeepLink");
                        model.deeplink = URLDecoder.decode(model.deeplink, "UTF-8");
                        Logger.debug("decode后DeepLink = " + model.deeplink);
                    }
                    model.deeplink = replaceClickPlaceholders(eventMap, model.deeplink, view);
                    // openDeeplink throws when the link cannot be resolved; the catch below then
                    // lets the click fall through to handleAction.
                    openDeeplink(activity, model.deeplink);
                    // Deeplink trackers are sent only after the app has opened, and at most once
                    // per controller.
                    if (!hasReportedDeeplink) {
                        Logger.debug(logTag + "deepLink 上报开始");
                        reportClickUrls(eventMap, model.deeplinktk, view);
                        hasReportedDeeplink = true;
                    }
                    model.linkStatus = 1;
                    return;
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            handleAction(model);
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }



    /**
     * 检查下发的创意类型是否与当前广告形式匹配，不匹配时回调错误。
     * @param creativeView 创意素材视图引用
     * @param model 当前的广告模型
     * @param creativeType 当前广告形式
     * @param adListener 差错监听引用，一般用于在失败请提示外抛失败原因
     * @return true，不可展示；false，可展示
     */
    public boolean checkCreativeType(Object creativeView, AdModel model, int creativeType, BaseAdErrorListener adListener) {
        String viewName = "当前广告";
        try {
            if (null != creativeView) {
                viewName = creativeView.getClass().getSimpleName();
            }
            // Every early exit returns true, which means the ad must not be shown; with no
            // activity the error is passed a null context.
            if (null == activity) {
                Logger.warn("找不到与" + viewName + "绑定的activity页面。");
                notifyAdError(activity, ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR), adListener);
                return true;
            }

            if (null == model) {
                Logger.warn("未获取到" + viewName + "广告信息，跳过展示。");
                // A missing model reaches the listener but is not sent to the server, since
                // reportError is false.
                notifyAdError(activity, ADError.parseErr(ADError.AD_RESULT_NO_AD_ERROR), adListener, false);
                return true;
            }
            boolean typeOK = false;
            int crtype = model.creative_type;
            // creativeType is the ad form being shown and each case lists the creative_type codes
            // it accepts, e.g. form 3 accepts 5 or 6; a form outside 1 to 7 matches nothing and
            // fails with a type error.
            switch (creativeType) {
                case 1:
                    typeOK = (crtype == 1
                            || crtype == 2
                            || crtype == 101
                            || crtype == 103
                            || crtype == 102
                            || crtype == 104);
                    break;
                case 2:
                    typeOK = (crtype == 7
                            || crtype == 8
                            || crtype == 9
                            || crtype == 23
                            || crtype == 22
                            || crtype == 21);
                    break;
                case 3:
                    typeOK = (crtype == 6
                            || crtype == 5);
                    break;
                case 4:
                    typeOK = (crtype == 3);
                    break;
                case 5:
                    typeOK = (crtype == 4
                            || crtype == 401);
                    break;
                case 6:
                    typeOK = (crtype == 10);
                    break;
                case 7:
                    typeOK = (crtype == 12
                            || crtype == 13);
                    break;
            }
            if (!typeOK) {
                notifyAdError(activity, ADError.parseErr(ADError.AD_RESULT_AD_TYPE_ERROR), adListener);
                return true;
            }
            return false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            // Any unexpected failure is treated as a material load error and blocks display.
            notifyAdError(activity, ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR), adListener);
            return true;
        }
    }

    /**
     * 创建并添加来源标识组件
     *
     * @param overlayView 图片广告根视图
     * @param data        广告数据
     */

    public void addAdLogo(RelativeLayout overlayView, AdModel data) {
        try {
            // Margins are raw pixels: 15 from the right edge and 8 from the bottom of the overlay.
            final int margin = 15;
            LinearLayout logoBar = createAdLogoLayout(data);
            if (logoBar == null) {
                Logger.warn("广告标识创建失败");
                return;
            }

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams.setMargins(0, 0, margin, 8);
            overlayView.addView(logoBar, layoutParams);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }


    /**
     * 创建广告标识
     *
     * @param data 广告数据
     */
    public LinearLayout createAdLogoLayout(AdModel data) {
        try {

            // adsource replaces the default text only when non-empty; source_logo is taken as is,
            // so a null value makes imgUrl.isEmpty throw and the method returns null.
            String source = "广告";
            String imgUrl = "";
            //解析标识信息
            if (data != null) {
                imgUrl = data.source_logo;
                if (!StringUtil.isEmpty(data.adsource)) {
                    source = data.adsource;
                }
            }

            Logger.verbose(logTag + "source = " + source);


            //标签背景
            LinearLayout logoPanel = new LinearLayout(activity);
            logoPanel.setOrientation(LinearLayout.HORIZONTAL);
            logoPanel.setGravity(Gravity.CENTER_VERTICAL);

            logoPanel.removeAllViews();
            GradientDrawable gd = new GradientDrawable();//创建drawable
            // Grey fill at alpha 100 out of 255 makes the badge translucent over the creative.
            gd.setColor(0xFF888888);
            int radius = 10;
            gd.setCornerRadius(applyScale(radius));//设置圆角
            gd.setAlpha(100);
            // setBackground exists only from API 16 (JELLY_BEAN); older devices take
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                logoPanel.setBackground(gd);
            } else {
                logoPanel.setBackgroundDrawable(gd);
            }

            //标签LOGO
            final ImageView logoView = new ImageView(activity);
            int width = 25;
            int height = 12;
            // At half scale the logo box is 12 by 6 dp, otherwise 25 by 12 dp; adWidth caps the
            // width and adHeight fixes the height.
            int adWidth = DeviceLayoutUtils.dpToPx(activity, applyScale(width));
            int adHeight = DeviceLayoutUtils.dpToPx(activity, applyScale(height));
            logoView.setMaxWidth(adWidth);
            logoView.setAdjustViewBounds(true);

            boolean logoStyleOK = true;
            if (!imgUrl.isEmpty()) {
                try {
                    // Glide loads asynchronously; the listener hides the logo on failure and shows
                    // it when ready, and returning false leaves Glide to set the image on the view
                    // as usual.
                    Glide.with(activity)
                            .load(imgUrl)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, ImageTarget<Drawable> target, boolean isFirstResource) {
                                    //隐藏标识LOGO
                                    logoView.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, ImageTarget<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    //显示标识LOGO
                                    logoView.setVisibility(View.VISIBLE);
                                    return false;
                                }


                            })
                            .into(logoView);
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }

                int spacing = 10;
                // Height is fixed to adHeight while width wraps, bounded by setMaxWidth, with
                // adjustViewBounds keeping the image's aspect ratio.
                LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        adHeight);
                logoParams.setMargins(0, 0, applyScale(spacing), 0);
                logoPanel.addView(logoView, logoParams);
            } else {
                // With no logo URL only the text is shown, and the top padding drops from 6 to 4.
                logoStyleOK = false;
            }
            int paddingLR = 12;
            int paddingTop = logoStyleOK ? 6 : 4;
            int paddingBottom = 6;
            logoPanel.setPadding(applyScale(paddingLR), applyScale(paddingTop), applyScale(paddingLR), applyScale(paddingBottom));
            TextView label = createAdLabel(source);
            logoPanel.addView(label, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            return logoPanel;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }



    /*
    * 条件是否满足：0 仅wifi，1 总是，2 否
    * */
    public boolean resolveCondition(Context context,int condition) {
        // Other values, or a failed Wi-Fi check, give false.
        switch (condition) {
            case VideoOption.AutoPlayPolicy.WIFI: {
                try {
                    return DeviceLayoutUtils.isWifiConnected(context);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                return false;
            }
            case VideoOption.AutoPlayPolicy.ALWAYS: {
                return true;
            }
            case VideoOption.AutoPlayPolicy.NEVER: {
                return false;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * 视频上报策略 视频播放开始
     */
    public void reportVideoStart(AdModel model) {
        try {
            Logger.debug(logTag + "视频播放开始上报");
            // None of the video progress reports is guarded by a flag, so each call sends its
            // trackers again; the caller decides when each milestone fires.
            AdHttpClient.reportUrls(model.starttk, activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频上报策略 视频播放1/4
     */
    public void reportVideoFirstQuarter(AdModel model) {
        try {
            Logger.debug(logTag + "视频播放1/4上报");
            AdHttpClient.reportUrls(model.firsttk, activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频上报策略 视频播放一半
     */
    public void reportVideoHalf(AdModel model) {
        try {
            Logger.debug(logTag + "视频播放一半上报");
            AdHttpClient.reportUrls(model.midtk, activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频上报策略 视频播放3/4
     */
    public void reportVideoThreeQuarter(AdModel model) {
        try {
            Logger.debug(logTag + "视频播放3/4上报");
            AdHttpClient.reportUrls(model.thirdtk, activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频上报策略 视频播放完成
     */
    public void reportVideoComplete(AdModel model) {
        try {
            Logger.debug(logTag + "视频播放完成上报");
            AdHttpClient.reportUrls(model.endtk, activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 视频上报策略 点击跳过
     */
    public void reportSkip(AdModel model) {
        try {
            Logger.debug(logTag + "点击跳过上报");
            AdHttpClient.reportUrls(model.skiptk, activity.getApplicationContext());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends tendtk once per controller; the flag is set only after reportUrls returns, so a report
     * that throws leaves it false and a later call tries again.
     */
    public void reportCountdownEnd(AdModel model) {
        try {
            if (!hasReportedCountdownEnd) {
                Logger.debug(logTag + "发起倒计时结束上报");
                AdHttpClient.reportUrls(model.tendtk, activity.getApplicationContext());
                hasReportedCountdownEnd = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
