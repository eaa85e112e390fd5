// Stand-in for the OAID library (device identifier service): this device offers no OAID, so the
// callback gets an empty string.
package com.flayone.oaid;

import android.content.Context;

public class MyOAID {

    public static void init(Context context, ResultCallBack callBack) {
        callBack.onResult("");
    }
}
