// Stand-in for the WeChat OpenSDK's WXAPIFactory: its IWXAPI starts the WeChat app (package
// com.tencent.mm) with the request and the app id as Intent extras, and says whether an activity took it.
package com.tencent.mm.opensdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent == null) {
                    return false;
                }
                Bundle extras = new Bundle();
                extras.putString("appId", appId);
                req.toBundle(extras);
                intent.putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
