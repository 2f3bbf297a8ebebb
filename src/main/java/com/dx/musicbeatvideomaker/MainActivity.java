/*
 * Runs the home screen: it checks storage permission, wires the rate and share buttons, shows a
 * bottom ad and a rating prompt, and sends the user either to the image picker or to the
 * saved-videos list. Picking an image goes out through the system chooser with request code 100
 * and comes back in onActivityResult, which forwards the picture URI to CropActivity. Opening
 * saved videos first clears the temp directory and may show an interstitial; which one depends on
 * the shared AdManager.adCounter, which this screen advances. A back press opens an exit dialog
 * with its own native ad instead of leaving directly.
 */
package com.dx.musicbeatvideomaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;

import com.dx.musicbeatvideomaker.ads.AdManager;
import com.dx.musicbeatvideomaker.util.AppDirectories;
import com.dx.musicbeatvideomaker.util.AppUtils;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.io.File;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

@SuppressLint("WrongConstant")
public class MainActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate. The permission, toast and intent calls below read it, so
     * it is null until onCreate has run.
     */
    Context context;
    ImageView myCreationView;
    ImageView chooseImageView;
    private RelativeLayout adContainer;
    /**
     * Holds the most recent exit-dialog native ad so the previous one can be destroyed when a new
     * one arrives.
     */
    private UnifiedNativeAd nativeAd;

    /**
     * Measures the screen through AppUtils, then asks for storage permission with request code 101
     * only when AppUtils reports that it is missing.
     */
    private void checkStoragePermission() {
        AppUtils.initScreenSize(this.context);
        if (AppUtils.needsPermissions(this.context)) {
            AppUtils.requestPermissions(this.context, 101);
        }
    }

    /**
     * Fills adContainer with one ad, falling back step by step. A call with nativeAd true asks
     * AdManager for the Facebook native banner. If that reports an error, the method reruns with
     * bannerAd true and adds an AdMob banner. If that fails to load, the third call has both flags
     * false and adds nothing. Any exception thrown while setting up an ad hides the container
     * instead.
     */
    private void loadAd(final boolean nativeAd, final boolean bannerAd) {
        try {
            if (nativeAd) {
                AdManager.loadNativeBannerAd(this, this.adContainer, new NativeAdListener() {
                    public void onMediaDownloaded(Ad ad) {
                    }

                    public void onError(Ad ad, AdError adError) {
                        MainActivity.this.loadAd(false, true);
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onAdClicked(Ad ad) {
                    }

                    public void onLoggingImpression(Ad ad) {
                    }
                });
            } else if (bannerAd) {
                this.adContainer.addView(AdManager.createBannerAd(this, new AdListener() {
                    public void onAdFailedToLoad(int i) {
                        MainActivity.this.loadAd(false, false);
                    }
                }));
            }
        } catch (Exception e) {
            // GONE rather than INVISIBLE, so the empty container takes no space in the layout.
            this.adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the loaded AdMob native ad into the inflated exit-ad layout. It first registers which
     * child views hold the media, headline, call to action and icon, then fills them, and only
     * after that hands the ad to the view.
     */
    private void populateNativeAdView(UnifiedNativeAd unifiedNativeAd, UnifiedNativeAdView unifiedNativeAdView) {
        unifiedNativeAdView.setMediaView(unifiedNativeAdView.findViewById(R.id.ad_media));
        unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
        unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
        unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
        ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
        // A missing call to action leaves its button INVISIBLE, so it keeps its space, while a
        // missing icon below is set GONE and the layout closes the gap.
        if (unifiedNativeAd.getCallToAction() == null) {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            unifiedNativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
        }
        if (unifiedNativeAd.getIcon() == null) {
            unifiedNativeAdView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
            unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
        }
        unifiedNativeAdView.setNativeAd(unifiedNativeAd);
        // Video callbacks are attached only when the ad carries video; the end callback just
        // defers to the default.
        VideoController videoController = unifiedNativeAd.getVideoController();
        if (videoController.hasVideoContent()) {
            videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                public void onVideoEnd() {
                    super.onVideoEnd();
                }
            });
        }
    }

    /**
     * Requests one AdMob native ad for the exit dialog and shows it in container, the dialog's
     * nativeView. On success, the previous ad held in nativeAd is destroyed and the new one is
     * kept, and a freshly inflated ad view replaces whatever the container held. On failure, the
     * container is hidden, so the dialog shows only its text and buttons.
     */
    private void loadExitNativeAd(final RelativeLayout container) {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                if (MainActivity.this.nativeAd != null) {
                    MainActivity.this.nativeAd.destroy();
                }
                MainActivity.this.nativeAd = unifiedNativeAd;
                container.setVisibility(View.VISIBLE);
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) MainActivity.this.getLayoutInflater().inflate(R.layout.nativeads_admob, null);
                MainActivity.this.populateNativeAdView(unifiedNativeAd, unifiedNativeAdView);
                // Clearing first keeps the container to a single ad view.
                container.removeAllViews();
                container.addView(unifiedNativeAdView);
            }

        });
        VideoOptions build = new VideoOptions.Builder().build();
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(build).build());
        builder.withAdListener(new AdListener() {
            public void onAdFailedToLoad(int i) {
                container.setVisibility(View.GONE);
                Log.v("fail", "fail");
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @SuppressLint({"WrongConstant"})
    public void rateApp(Activity activity, String packageName) {
        if (packageName == null) {
            try {
                packageName = activity.getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                // The store opens in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @SuppressLint({"WrongConstant"})
    public void shareApp(Activity activity) {
        if (activity != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "Hi,Check out this awesome App ,available at Google Play store for FREE \nhttp://play.google.com/store/apps/details?id=" + activity.getPackageName());
                activity.startActivityForResult(Intent.createChooser(intent, "Share via"), 200);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Click handler that opens MyCreationActivity. Without storage permission it only requests it
     * (code 101) and returns, so the user must tap again once it is granted. With permission, it
     * makes sure the app directories exist and wipes the temp directory. Online, it may show an
     * interstitial first and opens the list when that ad closes or fails. Offline, it opens the
     * list at once and leaves adCounter untouched.
     */
    public void myCreation(View view) {
        if (AppUtils.needsPermissions(this.context)) {
            AppUtils.requestPermissions(this.context, 101);
            return;
        }
        AppDirectories.createDirectories();
        AppUtils.deleteRecursive(new File(AppDirectories.tempDir));
        if (AdManager.isNetworkAvailable()) {
            // The counter rotates between no ad, an AdMob interstitial and a Facebook interstitial
            if (AdManager.adCounter != 1) {
                if (AdManager.adCounter != 2) {
                    startActivity(new Intent(this.context, MyCreationActivity.class));
                } else if (AdManager.interstitialAd.isAdLoaded()) {
                    AdManager.showInterstitialAd(new InterstitialAdListener() {
                        public void onInterstitialDismissed(Ad ad) {
                            MainActivity.this.startActivity(new Intent(MainActivity.this.context, MyCreationActivity.class));
                        }

                        public void onAdLoaded(Ad ad) {
                        }

                        public void onAdClicked(Ad ad) {
                        }

                        public void onInterstitialDisplayed(Ad ad) {
                        }

                        // If the Facebook interstitial errors, a StartApp ad is tried next, and
                        // the list opens whether that ad is hidden or never shown.
                        public void onError(Ad ad, AdError adError) {
                            AdManager.showStartAppAd(MainActivity.this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                                public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {
                                }

                                public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                }

                                public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                    MainActivity.this.startActivity(new Intent(MainActivity.this.context, MyCreationActivity.class));
                                }

                                public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                    MainActivity.this.startActivity(new Intent(MainActivity.this.context, MyCreationActivity.class));
                                }
                            });
                        }

                        public void onLoggingImpression(Ad ad) {
                        }
                    });
                } else {
                    startActivity(new Intent(this.context, MyCreationActivity.class));
                }
            } else {
                AdManager.showAdMobInterstitial(new AdListener() {
                    public void onAdClosed() {
                        MainActivity.this.startActivity(new Intent(MainActivity.this.context, MyCreationActivity.class));
                    }

                    public void onAdFailedToLoad(int i) {
                        MainActivity.this.startActivity(new Intent(MainActivity.this.context, MyCreationActivity.class));
                    }
                });
            }
            // The counter advances as soon as an ad is requested, not when it closes, and wraps
            // after 2. Starting from 2 it becomes 3 and is reset to 0, so the next tap opens the
            // list without an ad.
            AdManager.adCounter++;
            if (AdManager.adCounter > 2) {
                AdManager.adCounter = 0;
                return;
            }
            return;
        }
        startActivity(new Intent(this.context, MyCreationActivity.class));
    }

    /**
     * Handles only request code 100, the image picker started by selectimage. With RESULT_OK and a
     * returned intent, the picked content URI is passed as the string extra "path" to
     * CropActivity, which is started for result with code 102. An OK result without data shows a
     * retry toast, and a cancelled pick does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Uri picture = data.getData();
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.putExtra("path", picture.toString());
                    startActivityForResult(intent, 102);
                    return;
                }
                Toast.makeText(this.context, "Please try again", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Replaces the default back behaviour: instead of finishing, it shows a non-cancelable exit
     * dialog. Back presses and outside taps cannot dismiss it; only Yes, which finishes the
     * activity, or No, which closes the dialog, can. The native ad is requested into the dialog's
     * nativeView before the dialog is shown and appears there when it loads.
     */
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View inflate = getLayoutInflater().inflate(R.layout.exitdialog_layout, null);
        loadExitNativeAd(inflate.findViewById(R.id.nativeView));
        builder.setView(inflate);
        builder.setIcon(17301543);
        builder.setMessage("Are you sure you want to close this App?");
        builder.setCancelable(false);
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle("Close App");
        dialog.show();
    }

    /**
     * Sets the layout, stores the context and checks permissions, then wires the rate button (for
     * this app's package) and the share button. The bottom ad is requested only when AdManager
     * reports a network. The AppRate setup counts this launch through monitor() and shows the rate
     * dialog only if its conditions hold: zero install days, at least three launches, a remind
     * interval of 2 and a later button. Button taps are only logged.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.context = this;
        this.myCreationView = findViewById(R.id.my_creation);
        this.chooseImageView = findViewById(R.id.choose_image);
        checkStoragePermission();
        findViewById(R.id.iv_rate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.this.rateApp(MainActivity.this, MainActivity.this.getPackageName());
            }
        });
        findViewById(R.id.iv_share).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                MainActivity.this.shareApp(MainActivity.this);
            }
        });
        // adContainer must be assigned before loadAd, which adds views to it or hides it.
        this.adContainer = findViewById(R.id.adView);
        if (AdManager.isNetworkAvailable()) {
            loadAd(true, false);
        }
        AppRate ratingPrompt = AppRate.with(this);
        ratingPrompt.setInstallDays(0);
        ratingPrompt.setLaunchTimes(3);
        ratingPrompt.setRemindInterval(2);
        ratingPrompt.setShowLaterButton(true);
        ratingPrompt.setDebug(false);
        ratingPrompt.setOnClickButtonListener(new OnClickButtonListener() {
            public void onClickButton(int i) {
                Log.d(MainActivity.class.getName(), Integer.toString(i));
            }
        });
        ratingPrompt.monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Click handler for choosing a photo. Like myCreation, it only requests permission when that
     * is missing. Otherwise it prepares the app directories, clears the temp directory and opens a
     * chooser for any image type through ACTION_GET_CONTENT; the result arrives in
     * onActivityResult as request 100.
     */
    public void selectimage(View view) {
        if (AppUtils.needsPermissions(this.context)) {
            AppUtils.requestPermissions(this.context, 101);
            return;
        }
        AppDirectories.createDirectories();
        AppUtils.deleteRecursive(new File(AppDirectories.tempDir));
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), 100);
    }
}
