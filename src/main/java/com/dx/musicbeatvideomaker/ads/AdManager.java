/*
 * Holds the ad calls that every screen makes. Native ads are loaded into a caller's container, and
 * AdMob and StartApp banners are built as views. Interstitials are shown through shared static ads
 * that are replaced after each dismissal. Each wrapper passes every callback on to the caller's
 * listener, so the caller decides what happens after a failure or a close. The static interstitial
 * fields must be assigned before either show method runs, because both methods use them directly.
 */
package com.dx.musicbeatvideomaker.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * The ads of every screen: Audience Network native ads and interstitial, AdMob banner and
 * interstitial, StartApp banner and interstitial. Every callback is passed on to the caller's
 * listener, whose failure callbacks start the caller's fallback or open the next screen.
 */
public class AdManager {
    /**
     * Which interstitial the next screen change shows; the callers advance it.
     */
    public static int adCounter = 0;
    /**
     * This interstitial is shared by all screens. Its listener is replaced on each show, so only
     * the latest caller hears its callbacks.
     */
    public static InterstitialAd interstitialAd;
    /**
     * This is the AdMob interstitial used by showAdMobInterstitial. Its listener is swapped on
     * each call in the same way as the Audience Network one.
     */
    public static com.google.android.gms.ads.InterstitialAd adMobInterstitial;

    /**
     * The connectivity service comes from the application context, so this check needs no
     * activity.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AppController.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, so that case and a
        // connecting network both give false.
        return info != null && info.isConnected();
    }

    /**
     * Uses the 100-high banner template once the ad has loaded.
     */
    public static void loadNativeBannerAd(Activity activity, RelativeLayout container, NativeAdListener listener) {
        loadIntoContainer(activity, container, new NativeBannerAd(activity, "YOUR_FACEBOOK_NATIVE_BANNER_PLACEMENT_ID"), listener);
    }

    /**
     * Uses the full native template, which is chosen by the runtime type in loadIntoContainer.
     */
    public static void loadNativeAd(Activity activity, RelativeLayout container, NativeAdListener listener) {
        loadIntoContainer(activity, container, new NativeAd(activity, "YOUR_FACEBOOK_NATIVE_PLACEMENT_ID"), listener);
    }

    /**
     * Loads the native ad, shows it in the container once it has loaded, and passes every
     * callback on to the listener.
     */
    private static void loadIntoContainer(final Activity activity, final RelativeLayout container, final NativeAdBase nativeAd, final NativeAdListener listener) {
        // The listener is set before loadAd, so a quick load or error still reaches the caller.
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                listener.onMediaDownloaded(ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Only NativeBannerAd and NativeAd are passed in by the two public loaders, so any
                // ad that is not a banner can be cast to NativeAd.
                View adView = nativeAd instanceof NativeBannerAd
                        ? NativeBannerAdView.render(activity, (NativeBannerAd) nativeAd, NativeBannerAdView.Type.HEIGHT_100)
                        : NativeAdView.render(activity, (NativeAd) nativeAd);
                // Old children are removed first, so repeated loads replace the ad instead of
                // stacking views.
                container.removeAllViews();
                container.addView(adView);
                // The caller hears onAdLoaded only after the ad view is already in the container.
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(ad);
            }
        });
        nativeAd.loadAd();
    }

    /**
     * The banner is requested at once and returned unattached, so the caller must add it to a
     * layout. A load failure reaches listener.onAdFailedToLoad.
     */
    public static View createBannerAd(Activity activity, AdListener listener) {
        AdView adView = new AdView(activity);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        adView.setAdListener(listener);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    /**
     * This banner has no listener, so the caller gets no failure callback from it.
     */
    public static View createStartAppBanner(Activity activity) {
        return new Banner(activity);
    }

    /**
     * Shows the loaded Audience Network interstitial; the next one is loaded once it is dismissed.
     */
    public static void showInterstitialAd(final InterstitialAdListener listener) {
        // The previous screen's listener is dropped here, so callbacks from this show go only to
        // the current caller.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                listener.onInterstitialDisplayed(ad);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // The replacement is requested before the caller is told, so the next screen
                // change finds an ad loading or loaded.
                AppController.loadFacebookInterstitial();
                listener.onInterstitialDismissed(ad);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                listener.onError(ad, adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                listener.onAdLoaded(ad);
            }

            @Override
            public void onAdClicked(Ad ad) {
                listener.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                listener.onLoggingImpression(ad);
            }
        });
        // This shows the ad that is currently assigned to the shared field.
        interstitialAd.show();
    }

    /**
     * Shows the loaded AdMob interstitial, and loads the next one once it is closed. With none
     * loaded, one is asked for with the listener, so that a failure reaches its onAdFailedToLoad.
     */
    public static void showAdMobInterstitial(final AdListener listener) {
        // The listener is set before the loaded check, so the callbacks of an ad loading now or
        // loaded below also go to this caller.
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The next ad is loaded before the caller is told, in the same way as the Audience
                // Network dismissal.
                AppController.loadAdMobInterstitial();
                listener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                listener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                listener.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                listener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                listener.onAdLoaded();
            }

            @Override
            public void onAdClicked() {
                listener.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                listener.onAdImpression();
            }
        });
        // There are three cases. A loaded ad is shown. An ad still loading is left alone, and its
        // result reaches the listener. Otherwise a fresh load is started. In the last two cases
        // nothing is shown here, even after a later onAdLoaded.
        if (adMobInterstitial.isLoaded()) {
            adMobInterstitial.show();
        } else if (!adMobInterstitial.isLoading()) {
            AppController.loadAdMobInterstitial();
        }
    }

    /**
     * Loads a StartApp interstitial and shows it with the listener; when none can be had, the
     * listener hears adNotDisplayed.
     */
    public static void showStartAppAd(Activity activity, StartAppAd.AdMode mode, final AdDisplayListener listener) {
        // A new StartAppAd is made on every call, and the anonymous listener keeps it until the
        // load reports.
        final StartAppAd startAppAd = new StartAppAd(activity);
        startAppAd.loadAd(mode, new AdEventListener() {
            @Override
            public void onReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                // The ad is shown only after it has arrived, so the display listener hears either
                // the display callbacks or adNotDisplayed below.
                startAppAd.showAd(listener);
            }

            @Override
            public void onFailedToReceiveAd(com.startapp.android.publish.adsCommon.Ad ad) {
                listener.adNotDisplayed(ad);
            }
        });
    }
}
