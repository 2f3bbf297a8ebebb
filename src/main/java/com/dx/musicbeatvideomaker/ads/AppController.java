/*
 * Runs once at process start to set up multidex, StartApp, the Facebook and AdMob interstitials,
 * and OneSignal notifications. onCreate stores the instance, creates both interstitials in
 * AdManager's static fields, and only then, if a network is available, requests an ad for each.
 * The static load methods therefore need onCreate to have run first. Opening a notification clears
 * all OneSignal notifications.
 */
package com.dx.musicbeatvideomaker.ads;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdRequest;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class AppController extends MultiDexApplication {
    /**
     * Set in onCreate, so getInstance returns null before then.
     */
    private static AppController instance;

    public static synchronized AppController getInstance() {
        return instance;
    }

    public static void loadAdMobInterstitial() {
        // The request names a test device through the builder.
        AdManager.adMobInterstitial.loadAd(new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build());
    }

    public static void loadFacebookInterstitial() {
        AdManager.interstitialAd.loadAd();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs multidex before onCreate, so classes in secondary dex files can be loaded
        // during setup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);
        AdManager.interstitialAd = new InterstitialAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");
        // Registers a device hash with the Facebook SDK as a test device.
        AdSettings.addTestDevice("1111");
        AdManager.adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        AdManager.adMobInterstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID");
        OneSignal.Builder oneSignalBuilder = OneSignal.startInit(this);
        oneSignalBuilder.setNotificationReceivedHandler(new NotificationReceivedHandler());
        oneSignalBuilder.setNotificationOpenedHandler(new NotificationOpenedHandler());
        oneSignalBuilder.inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification);
        oneSignalBuilder.init();
        // Loading comes after both objects are created above, because the load methods use
        // AdManager's static fields.
        if (AdManager.isNetworkAvailable()) {
            loadAdMobInterstitial();
            loadFacebookInterstitial();
        }
    }

    /**
     * When any notification is opened, every notification OneSignal has shown is cleared.
     */
    private class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        private NotificationOpenedHandler() {
        }

        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            OneSignal.clearOneSignalNotifications();
        }
    }

    /**
     * Received notifications need no action beyond OneSignal's own display.
     */
    private class NotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {
        private NotificationReceivedHandler() {
        }

        @Override
        public void notificationReceived(OSNotification notification) {
        }
    }
}
