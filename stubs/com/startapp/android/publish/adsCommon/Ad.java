// Stand-in for the StartApp ad SDK's ad (see StartAppSDK.java).
package com.startapp.android.publish.adsCommon;

public class Ad {
}
