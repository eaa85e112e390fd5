package com.melsaro.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.view.ContextThemeWrapper;

public final class ResourceDrawableLoader {

  /**
   * If true, attempt to load the drawable through AppCompat first.
   */
  private static volatile boolean useAppCompat = true;

  /**
   * Returns a drawable for the given resource id.
   *
   * @param appContext The context whose package is compared with the one of {@code context}.
   * @param context    The context to use to get the drawable.
   */
  public static Drawable getDrawable(
      Context appContext, Context context, @DrawableRes int resourceId) {
    return loadDrawable(appContext, context, resourceId, null);
  }

  /**
   * Equivalent to {@link #getDrawable(Context, Context, int)} but with the ability to specify the
   * {@link Resources.Theme} to use.
   *
   * @param context    Both the application context and the context to use to get the drawable.
   * @param theme      The theme to use to get the drawable. Can be null.
   */
  public static Drawable getDrawableWithTheme(Context context,
      @DrawableRes int resourceId, @Nullable Resources.Theme theme) {
    return loadDrawable(context, context, resourceId, theme);
  }

  private static Drawable loadDrawable(Context appContext, Context context,
      @DrawableRes int resourceId, @Nullable Resources.Theme theme) {
    try {
      if (useAppCompat) {
        return getAppCompatDrawable(context, resourceId, theme);
      }
    } catch (NoClassDefFoundError e) {
      // AppCompat is not available, stop trying it.
      useAppCompat = false;
    } catch (IllegalStateException e) {
      // A drawable from another package is loaded with that package's context.
      if (!appContext.getPackageName().equals(context.getPackageName())) {
        return ContextCompat.getDrawable(context, resourceId);
      }
      throw e;
    } catch (Resources.NotFoundException e) {
      // Fall back to compat.
    }

    if (theme == null) {
      theme = context.getTheme();
    }

    return getCompatDrawable(context, resourceId, theme);
  }

  private static Drawable getAppCompatDrawable(Context context, @DrawableRes int resourceId,
      @Nullable Resources.Theme theme) {
    Context themedContext = theme == null ? context : new ContextThemeWrapper(context, theme);
    return AppCompatResources.getDrawable(themedContext, resourceId);
  }

  private static Drawable getCompatDrawable(Context context, @DrawableRes int resourceId,
      @Nullable Resources.Theme theme) {
    return ResourcesCompat.getDrawable(context.getResources(), resourceId, theme);
  }
}
