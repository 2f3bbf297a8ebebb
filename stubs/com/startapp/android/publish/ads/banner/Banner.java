// Stand-in for the StartApp ad SDK's banner view (see StartAppSDK.java): it shows nothing.
package com.startapp.android.publish.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Activity activity) {
        super(activity);
    }
}
