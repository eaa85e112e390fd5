// Stand-in for the EasyPermissions-style helper's PermissionHelper (shaded into com.melsaro.sdk):
// wraps the object that asks for permissions.
package com.melsaro.sdk;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public abstract class ContextHost<T> {

    private final T host;

    public ContextHost(T host) {
        this.host = host;
    }

    public T getHost() {
        return host;
    }

    public abstract FragmentManager getFragmentManager();

    public abstract void requestPermissions(int requestCode, String... perms);

    public abstract boolean shouldShowRationale(String perm);

    public abstract Context getContext();
}
