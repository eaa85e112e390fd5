/*
 * Builds splash-screen pieces in code: a pill-shaped skip label with its top-right placement, a
 * centered image layout, bottom-aligned layout params, a full-size background layout and a
 * drawable-height helper. Each builder catches any Throwable and returns null, or 0 for the
 * height, so callers must check what they get back. createImageLayout builds on createImageView,
 * and createBackgroundLayout chooses between a plain background and a Glide load based on the
 * global splash holder mode.
 */
package com.melsaro.sdk.core.splash;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsaro.sdk.core.config.GlobalConfig;
import com.melsaro.sdk.core.config.SplashHolderMode;
import com.melsaro.sdk.thirdParty.glide.Glide;
import com.melsaro.sdk.util.DeviceLayoutUtils;

public class SplashViewFactory {

    public static TextView createSkipView(Context context) {
        try {
            TextView skipView = new TextView(context);
            // Padding is 8 dp across and 4 dp up and down, converted to pixels for the current
            // screen density.
            int paddingX = DeviceLayoutUtils.dpToPx(context, 8);
            int paddingY = DeviceLayoutUtils.dpToPx(context, 4);
            skipView.setPadding(paddingX, paddingY, paddingX, paddingY);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.GRAY);
            float radius = 70;
            // A 70 px corner radius is larger than half the height of a single 14 sp line with 4
            // dp padding, so the ends are fully rounded into a pill.
            gradientDrawable.setCornerRadius(radius);
            // An alpha of 100 out of 255 makes the gray background about 39% opaque.
            gradientDrawable.setAlpha(100);
            // setBackground exists only from API 16; older devices use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                skipView.setBackground(gradientDrawable);
            } else {
                skipView.setBackgroundDrawable(gradientDrawable);
            }
            skipView.setTextColor(Color.WHITE);
            // setTextSize without a unit takes scaled pixels, so the label follows the user's font
            // size.
            skipView.setTextSize(14);
            skipView.setGravity(Gravity.CENTER);
            return skipView;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RelativeLayout.LayoutParams createSkipParams(Context context) {
        try {
            // Fixed width of 88 dp with the height wrapping the text.
            RelativeLayout.LayoutParams skipParams = new RelativeLayout.LayoutParams(DeviceLayoutUtils.dpToPx(context, 88), RelativeLayout.LayoutParams.WRAP_CONTENT);
            skipParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            skipParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // These margins are raw pixels, not dp, so the gap scales differently from the 88 dp
            // width across screen densities.
            skipParams.setMargins(20, 20, 20, 20);
            return skipParams;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    static ImageView createImageView(Context context, Drawable image, int imageWidth, int imageHeight) {
        try {
            ImageView imageView = new ImageView(context);
            // CENTER draws the image at its own size in the middle, without scaling it.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            Glide.with(context)
                    .load(image)
                    .into(imageView);
            return imageView;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    static LinearLayout createImageLayout(Context context, Drawable image, int imageWidth, int imageHeight) {
        try {
            ImageView imageView = createImageView(context, image, imageWidth, imageHeight);
            LinearLayout linearLayout = new LinearLayout(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            // If createImageView returned null, addView throws; that is caught here and the method
            // also returns null.
            linearLayout.addView(imageView, layoutParams);
            return linearLayout;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    static RelativeLayout.LayoutParams createBottomParams(int imageHeight) {
        try {
            // Full width with a fixed height of imageHeight pixels, for example the value from
            // getDrawableHeight.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imageHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            return layoutParams;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    static RelativeLayout createBackgroundLayout(Context context, Drawable drawable) {
        try {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // In DEFAULT mode the drawable is set as the background, which stretches it to the
            // view's bounds and ignores CENTER_CROP; any other mode loads it as content through
            // Glide, so CENTER_CROP applies.
            if (GlobalConfig.getInstance().splashHolderMode == SplashHolderMode.DEFAULT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    imageView.setBackground(drawable);
                } else {
                    imageView.setBackgroundDrawable(drawable);
                }
            } else {
                Glide.with(context)
                        .load(drawable)
                        .into(imageView);
            }
            RelativeLayout relativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            relativeLayout.addView(imageView, layoutParams);
            return relativeLayout;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    static int getDrawableHeight(Drawable drawable) {
        int height = 0;
        try {
            // Drawables without an intrinsic size give -1 here; a null drawable throws, which is
            // caught, so the method returns 0.
            height = drawable.getIntrinsicHeight();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return height;
    }

}
