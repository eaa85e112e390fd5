/*
 * Adapts an AppCompatActivity to the ContextHost contract. Permission requests, rationale checks,
 * fragment lookups and context access all go to the wrapped activity through the support library.
 */
package com.melsaro.sdk;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

class ActivityPermissionHost extends ContextHost<AppCompatActivity> {

    public ActivityPermissionHost(AppCompatActivity appCompatActivity) {
        super(appCompatActivity);
    }

    @Override
    public FragmentManager getFragmentManager() {
        return getHost().getSupportFragmentManager();
    }

    @Override
    public void requestPermissions(int requestCode, @NonNull String... permissions) {
        // ActivityCompat takes the permissions before the request code, the reverse of this
        // method's own parameter order.
        ActivityCompat.requestPermissions(getHost(), permissions, requestCode);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), permission);
    }

    @Override
    public Context getContext() {
        return getHost();
    }
}
