/*
 * Resolves the CoreHelper for an Android component or UI object by finding its Context, and reads
 * a DownloadEntity through that helper. getCoreHelper takes Activity, Service and Application as
 * contexts directly. Fragments resolve through their context or host activity, and PopupWindow and
 * Dialog through their view or dialog context. Any other type throws IllegalArgumentException.
 * EmptyDownloadListener supplies no-op callbacks for DownloadTask events.
 */
package com.melsaro.sdk.downloads.aria.core;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.widget.PopupWindow;

import com.melsaro.sdk.DownloadListener;
import com.melsaro.sdk.downloads.aria.core.download.DownloadEntity;
import com.melsaro.sdk.downloads.aria.core.download.DownloadTask;

/**
 * CoreUtil
 */
@TargetApi(15) public class AriaCoreUtils {

  /**
   * Propagates the IllegalArgumentException from getCoreHelper for unsupported targets.
   */
  public static DownloadEntity getDownloadEntity(Object targetObj) {
    CoreHelper helper = getCoreHelper(targetObj);
    return helper.getEntity(targetObj);
  }

  public static CoreHelper getCoreHelper(Object targetObj) {

    // DialogFragment extends android.app.Fragment, so it is caught by its own earlier branch; both
    // branches resolve the context in the same way.
    if (targetObj instanceof Activity
        || targetObj instanceof Service
        || targetObj instanceof Application) {
      return CoreHelper.forContext((Context) targetObj);
    } else if (targetObj instanceof DialogFragment) {
      DialogFragment fragment = (DialogFragment) targetObj;
      Context context;
      // Fragment.getContext exists only from API 23, so older versions fall back to getActivity,
      // which is null while the fragment is not attached.
      if (Build.VERSION.SDK_INT >= 23) {
        context = fragment.getContext();
      } else {
        context = fragment.getActivity();
      }
      return CoreHelper.forContext(context);
    } else if (targetObj instanceof android.support.v4.app.Fragment) {
      android.support.v4.app.Fragment fragment = (android.support.v4.app.Fragment) targetObj;
      Context context;
      if (Build.VERSION.SDK_INT >= 23) {
        context = fragment.getContext();
      } else {
        context = fragment.getActivity();
      }
      return CoreHelper.forContext(context);
    } else if (targetObj instanceof android.app.Fragment) {
      android.app.Fragment fragment = (android.app.Fragment) targetObj;
      Context context;
      if (Build.VERSION.SDK_INT >= 23) {
        context = fragment.getContext();
      } else {
        context = fragment.getActivity();
      }
      return CoreHelper.forContext(context);
    } else if (targetObj instanceof PopupWindow) {
      PopupWindow ppw = (PopupWindow) targetObj;
      // The context comes from the popup's content view, so a content view must be set before this
      // call.
      return CoreHelper.forContext(ppw.getContentView().getContext());
    } else if (targetObj instanceof Dialog) {
      Dialog dialog = (Dialog) targetObj;
      return CoreHelper.forContext(dialog.getContext());
    } else {
      throw new IllegalArgumentException("不支持的类型");
    }
  }

  /**
   * 空下载监听实现类
   */
  public static class EmptyDownloadListener implements DownloadListener<DownloadTask> {
    /**
     * Every callback is empty, so this can stand in wherever a DownloadListener is required but no
     * events need handling.
     */
    @Override public void onStart(DownloadTask task) {
    }

    @Override public void onComplete(DownloadTask task) {
    }

    public void onProgress(DownloadTask task) {
    }

    public void onFail(DownloadTask task) {
    }
  }
}
