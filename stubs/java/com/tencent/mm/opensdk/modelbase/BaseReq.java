// Stand-in for the WeChat OpenSDK's BaseReq: a request handed to the WeChat app; it writes its
// fields into the Intent extras.
package com.tencent.mm.opensdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {

    public abstract void toBundle(Bundle bundle);
}
