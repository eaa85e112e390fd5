/*
 * Builds and shows a text-link ad. onAdLoaded, an override of NetworkAwareAdView, puts together a
 * RelativeLayout with a title, an optional description, an ad logo and a close button, styled by
 * LetterConfig or by built-in defaults. adLayout is the shared state: it is set when building
 * succeeds and is null after any failure, and showAd will not attach anything while it is null.
 * setLetterConfig must be called before the data arrives, and setADContainer before showAd. Errors
 * reach the listener through AdController.
 */
package com.melsaro.sdk.core.letter;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.core.AdController;
import com.melsaro.sdk.core.NetworkAwareAdView;
import com.melsaro.sdk.core.model.AdModel;
import com.melsaro.sdk.util.ADError;
import com.melsaro.sdk.util.Logger;
import com.melsaro.sdk.util.SdkInfo;
import com.melsaro.sdk.util.StringUtil;

/**
 * onAdLoaded builds the text-link layout and showAd attaches it to the container. showAd depends on
 * onAdLoaded having run first.
 */
public class LetterChainADImpl extends NetworkAwareAdView {

    /**
     * Read once in onAdLoaded; if it is null there, the built-in defaults below are used.
     */
    LetterConfig letterConfig;
    LetterChainADListener adListener;
    /**
     * Host for adLayout. showAd clears it before adding, and the close button and destroy also
     * empty it.
     */
    ViewGroup adContainer;
    /**
     * Non-null only after onAdLoaded has finished without error; the empty-title path and the
     * catch reset it to null.
     */
    RelativeLayout adLayout;

    public LetterChainADImpl(Activity context, String posId, LetterChainADListener adListener) {
        super(context, posId);
        this.adListener = adListener;
    }

    public void setLetterConfig(LetterConfig letterConfig) {
        this.letterConfig = letterConfig;
    }

    public void setADContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    @Override
    protected void onAdLoaded(AdModel model) {
        try {
            // checkCreativeType is given 7 and the listener. When it returns true, the method
            // stops before building anything and leaves adLayout as it was.
            if ((viewHelper != null) && viewHelper.checkCreativeType(this, model, 7, adListener))
                return;

            String title = this.adModel.title;
            String desc = this.adModel.desc;

            TextView titleTextView = new TextView(activity);
            int titleTextSize = 14;
            int descTextSize = 12;
            int titleTextColor = SdkInfo.DARK_GRAY_COLOR;
            int descTextColor = SdkInfo.DARK_GRAY_COLOR;
            int backgroundRes = android.R.color.transparent;
            int titleMaxLines = 1;
            int descMaxLines = 2;
            // All seven values are copied. A LetterConfig created with new, not through its
            // Builder, therefore brings zeros: size 0 and zero max lines hide the text, and colour
            // 0 is not a resource, so getColor throws into the catch.
            if (letterConfig != null) {
                titleTextSize = letterConfig.titleTextSize;
                descTextSize = letterConfig.descTextSize;
                titleTextColor = letterConfig.titleTextColor;
                descTextColor = letterConfig.descTextColor;
                backgroundRes = letterConfig.backgroundRes;
                titleMaxLines = letterConfig.titleMaxLines;
                descMaxLines = letterConfig.descMaxLines;
            }

            // The size is in scaled pixels, so 14 follows the user's font-scale setting.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
            // titleTextColor must be a color resource id. An invalid id throws here and the catch
            // below reports the error.
            titleTextView.setTextColor(ContextCompat.getColor(activity, titleTextColor));

            // A new layout is built on every call and replaces any earlier one.
            adLayout = new RelativeLayout(activity);
            adLayout.setBackgroundResource(backgroundRes);

            // creative_type 12: 仅标题
            boolean titleOnly = adModel.creative_type == 12;

            titleTextView.setId(R.id.mery_letter_title);
            titleTextView.setMaxLines(titleMaxLines);
            titleTextView.setEllipsize(TextUtils.TruncateAt.END);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // setMargins takes raw pixels, not dp. The 50 px right margin keeps text clear of the
            // right edge, where the logo is aligned. A bottom margin of 10 is used only for
            // title-only ads, because nothing is placed below the title.
            titleParams.setMargins(12, 10, 50, titleOnly ? 10 : 0);
            adLayout.addView(titleTextView, titleParams);

            // Id of the lowest text view, to which the logo aligns its bottom. It changes to the
            // description only when a description view is actually added.
            int addBelowId = R.id.mery_letter_title;
            if (titleOnly) {
                // A title-only ad with an empty title reports error 300 and leaves no layout to
                // show; onADReceived is not called.
                if (StringUtil.isEmpty(title)) {
                    //如果文字链的标题为空
                    adLayout = null;
                    AdController.notifyAdError(activity, ADError.parseErr(ADError.AD_MATERIAL_LOAD_ERROR, "文字链内容为空"), adListener,false);
                    return;
                } else {
                    titleTextView.setText(title);
                }
            } else {
                if (adModel.creative_type == 13) {
                    //描述
                    if (StringUtil.isEmpty(title)) {
                        titleTextView.setVisibility(View.GONE);
                    } else {
                        titleTextView.setText(title);
                    }

                    TextView descView = new TextView(activity);

                    // An empty description adds no view. For type 13 with an empty title too, the
                    // layout holds only the logo and close button, and onADReceived is still
                    // called.
                    if (!StringUtil.isEmpty(desc)) {
                        descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, descTextSize);
                        descView.setTextColor(ContextCompat.getColor(activity, descTextColor));
                        descView.setText(desc);
                        descView.setMaxLines(descMaxLines);
                        descView.setEllipsize(TextUtils.TruncateAt.END);
                        descView.setId(R.id.mery_letter_desc);
                        RelativeLayout.LayoutParams descParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        descParams.setMargins(12, 8, 50, 0);
                        descParams.addRule(RelativeLayout.BELOW, R.id.mery_letter_title);
                        adLayout.addView(descView, descParams);
                        addBelowId = R.id.mery_letter_desc;
                    }
                }
            }


            if (viewHelper != null) {
                // These are set before createAdLogoLayout so that the logo is built with them.
                viewHelper.labelTextSize = 5;
                viewHelper.isHalfScale = true;
                LinearLayout adLogoLayout = viewHelper.createAdLogoLayout(adModel);
                // A missing logo is only logged; the ad still builds and is reported as received.
                if (adLogoLayout == null) {
                    Logger.error("广告标识创建失败");
                } else {
                    RelativeLayout.LayoutParams labelLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    labelLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Example: when a type 13 ad has a description, addBelowId is the
                    // description's id, so the logo's bottom lines up with the last description
                    // line at the right edge.
                    labelLayoutParam.addRule(RelativeLayout.ALIGN_BOTTOM, addBelowId);
                    labelLayoutParam.setMargins(5, 0, 0, 0);
                    adLayout.addView(adLogoLayout, labelLayoutParam);
                }
                // The close button empties the container but keeps adLayout, so a later showAd can
                // attach it again.
                viewHelper.addCloseButton(adLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adContainer != null) {
                            adContainer.removeAllViews();
                        }

                    }
                }, 3);
            }
            // Setting a click listener makes the layout clickable. It then takes ACTION_DOWN and
            // keeps receiving the rest of the gesture, so the touch listener below sees every
            // event of a tap.
            adLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            adLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (viewHelper != null) {
                        // Each event is passed to viewHelper with params, the ad data and the
                        // listener. Returning false leaves the event to the normal click handling.
                        viewHelper.handleTouch(params, event, adModel, v, adListener);
                    }
                    return false;
                }
            });
            // Reached only if nothing above threw. Any Throwable is printed and reported to the
            // listener, and leaves no layout to show.
            if (adListener != null) {
                adListener.onADReceived();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // Clearing adLayout makes a later showAd report a render error instead of attaching a
            // half-built layout.
            adLayout = null;
            AdController.notifyAdError(activity, e, adListener);
        }
    }

    @Override
    protected void onLoadFailed(ADError error) {
        // Load failures go straight to the listener, and adLayout is left as it was.
        AdController.notifyAdError(activity, error, adListener,false);
    }

    public void showAd() {
        try {
            // adLayout is null when loading has not finished, has failed, or ended with a
            // title-only ad that had no title.
            if (adLayout == null) {
                AdController.notifyAdError(activity, ADError.parseErr(ADError.AD_MATERIAL_RENDER_ERROR, "广告页面未正常加载"), adListener, false);
                return;
            }
            if (adContainer != null) {
                // Clearing the container first also detaches adLayout from this same container on
                // a repeat call, so it can be added again without throwing.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainer.addView(adLayout, layoutParams);
            }
            // Exposure is reported whenever adLayout exists, whether or not a container was set.
            if (viewHelper != null) {
                viewHelper.reportExposure(this, adModel, adListener);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {
        try {
            // The base class is torn down first. Because both steps share one try, an exception
            // from super.destroy skips clearing the container.
            super.destroy();
            if (adContainer != null) {
                adContainer.removeAllViews();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
