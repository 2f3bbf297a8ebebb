/*
 * Shows the image given by the "path" extra in a CropImageView and lets the user flip it, rotate
 * it in 90-degree steps and switch between 9:16, 1:1 and 16:9 frames. option stores the cropped
 * bitmap in the public static croppedResult, then opens VideoMakerActivity without extras and
 * finishes, sometimes after an interstitial ad. Interstitials rotate through three ad networks
 * using the static AdManager.adCounter, which any other code that changes it will shift. The
 * banner in adContainer follows its own fallback chain from a native ad to AdMob to StartApp.
 * Every interstitial branch, whether the ad shows, fails or is dismissed, ends in the same
 * start-then-finish step.
 */
package com.dx.musicbeatvideomaker;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dx.musicbeatvideomaker.ads.AdManager;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import musicbit.wavemusic.particle.ly.mbit.bitmaster.photovideomaker.R;

import com.dx.musicbeatvideomaker.util.AppUtils;

public class CropActivity extends AppCompatActivity {
    /**
     * Static, so the bitmap outlives this activity; each call to option replaces it before any ad
     * or navigation.
     */
    public static Bitmap croppedResult;
    Context context;
    CropImageView cropImageView;
    ImageView flipHorizontalButton;
    ImageView flipVerticalButton;
    ImageView rotateLeftButton;
    ImageView rotateRightButton;
    private RelativeLayout adContainer;

    private void setupCropImage() {
        // Expects the "path" extra as a URI string; the image loads asynchronously into the view.
        cropImageView.setImageUriAsync(Uri.parse(getIntent().getStringExtra("path")));
        cropImageView.setGuidelines(CropImageView.Guidelines.ON);
        // The starting frame is 9:16, the same one ninesixteen restores.
        cropImageView.setAspectRatio(9, 16);
    }

    /**
     * Banner chain: a native error calls (false, true, false) for AdMob, and an AdMob failure
     * calls (false, false, true) for StartApp. The StartApp banner gets no listener, so the chain
     * ends there.
     */
    private void loadAd(boolean nativeAd, final boolean admob, final boolean startapp) {
        try {
            if (nativeAd) {
                AdManager.loadNativeBannerAd(this, adContainer, new NativeAdListener() {
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        loadAd(false, true, false);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {

                    }

                    @Override
                    public void onAdClicked(Ad ad) {

                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }
                });
            } else if (admob) {
                adContainer.addView(AdManager.createBannerAd(CropActivity.this, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        loadAd(false, false, true);
                    }
                }));
            } else if (startapp) {
                adContainer.addView(AdManager.createStartAppBanner(CropActivity.this));
            }
        } catch (Exception e) {
            // Only exceptions thrown while starting a load hide the container; later load failures
            // go through the listeners.
            adContainer.setVisibility(View.GONE);
        }

    }

    private void sizeButtons() {
        // All four buttons get the same 228 by 154 size through the helper the music screen also
        // uses.
        AppUtils.setSize(flipHorizontalButton, 228, 154);
        AppUtils.setSize(flipVerticalButton, 228, 154);
        AppUtils.setSize(rotateLeftButton, 228, 154);
        AppUtils.setSize(rotateRightButton, 228, 154);
    }

    public void back(View v) {
        onBackPressed();
    }

    public void fliphorizontally(View view) {
        cropImageView.flipImageHorizontally();
    }

    public void flipvertically(View view) {
        cropImageView.flipImageVertically();
    }

    public void ninesixteen(View view) {
        cropImageView.setAspectRatio(9, 16);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 203 and 204 are compared as literal values here.
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                result.getUri();
            } else if (resultCode == 204) {
                // Any result code other than RESULT_OK and 204 is ignored.
                Log.e("CROPACTIVITY", "onActivityResult: ", result.getError());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        context = this;
        flipHorizontalButton = findViewById(R.id.flipHorizontal);
        flipVerticalButton = findViewById(R.id.flipvertically);
        rotateLeftButton = findViewById(R.id.rotate_left);
        rotateRightButton = findViewById(R.id.rotate_right);
        cropImageView = findViewById(R.id.crop_image_view);
        setupCropImage();
        sizeButtons();

        adContainer = findViewById(R.id.adView);
        // With no network, no banner is requested at all.
        if(AdManager.isNetworkAvailable()) loadAd(true, false, false);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void oneone(View view) {
        cropImageView.setAspectRatio(1, 1);
    }

    public void option(View view) {
        // The crop is captured before any ad is shown, so the bitmap is ready whichever branch
        // later opens VideoMakerActivity.
        croppedResult = cropImageView.getCroppedImage();
        Log.i("CROPACTIVITY", "option: ");
        if(AdManager.isNetworkAvailable()) {
            // The counter cycles through the ad networks on each call
            switch (AdManager.adCounter) {
                case 0:
                    // Both adHidden and adNotDisplayed move on, so the user proceeds whether or
                    // not this ad appears.
                    AdManager.showStartAppAd(CropActivity.this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                        @Override
                        public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                            startActivity(new Intent(context, VideoMakerActivity.class));
                            finish();
                        }

                        @Override
                        public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                        }

                        @Override
                        public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                        }

                        @Override
                        public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                            startActivity(new Intent(context, VideoMakerActivity.class));
                            finish();
                        }
                    });
                    break;
                case 1:
                    // The interstitial is shown only if it has already loaded; otherwise the user
                    // moves on at once with no ad.
                    if (AdManager.interstitialAd.isAdLoaded()) {
                        AdManager.showInterstitialAd(new InterstitialAdListener() {

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                // If the loaded interstitial reports an error, a StartApp ad is
                                // tried with the same continuation.
                                AdManager.showStartAppAd(CropActivity.this, StartAppAd.AdMode.AUTOMATIC, new AdDisplayListener() {
                                    @Override
                                    public void adHidden(com.startapp.android.publish.adsCommon.Ad ad) {
                                        startActivity(new Intent(context, VideoMakerActivity.class));
                                        finish();
                                    }

                                    @Override
                                    public void adDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {

                                    }

                                    @Override
                                    public void adClicked(com.startapp.android.publish.adsCommon.Ad ad) {

                                    }

                                    @Override
                                    public void adNotDisplayed(com.startapp.android.publish.adsCommon.Ad ad) {
                                        startActivity(new Intent(context, VideoMakerActivity.class));
                                        finish();
                                    }
                                });
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                startActivity(new Intent(context, VideoMakerActivity.class));
                                finish();
                            }

                            @Override
                            public void onAdLoaded(Ad ad) {

                            }

                            @Override
                            public void onAdClicked(Ad ad) {

                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {

                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {

                            }
                        });
                    } else {
                        startActivity(new Intent(context, VideoMakerActivity.class));
                        finish();
                    }
                    break;
                case 2:
                    // Moves on either when the AdMob interstitial fails to load or when it is
                    // closed.
                    AdManager.showAdMobInterstitial(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {
                            startActivity(new Intent(context, VideoMakerActivity.class));
                            finish();
                        }

                        @Override
                        public void onAdClosed() {
                            startActivity(new Intent(context, VideoMakerActivity.class));
                            finish();
                        }
                    });
                    break;
                default:
                    // Reached only if adCounter holds a value outside 0 to 2, which this method
                    // never writes; the user moves on without an ad.
                    startActivity(new Intent(context, VideoMakerActivity.class));
                    finish();

            }
            // The counter advances after the switch whichever branch ran. From 2 it becomes 3 and
            // is reset to 0, so successive calls with a network go 0, 1, 2, 0.
            AdManager.adCounter++;
            if(AdManager.adCounter > 2){
                AdManager.adCounter = 0;
            }
        }

        else {
            // Without a network no ad is tried, and croppedResult has already been set above.
            startActivity(new Intent(context, VideoMakerActivity.class));
            finish();
        }
    }

    public void rotateleft(View view) {
        // Subtracts 90 from the current rotation and passes the result on as it is, so 0 becomes
        // -90 and 90 becomes 0.
        this.cropImageView.setRotatedDegrees(this.cropImageView.getRotatedDegrees() - 90);
    }

    public void rotateright(View view) {
        // Adds 90 to the current rotation, the mirror of rotateleft.
        this.cropImageView.setRotatedDegrees(this.cropImageView.getRotatedDegrees() + 90);
    }

    public void sixteennine(View view) {
        cropImageView.setAspectRatio(16, 9);
    }
}
