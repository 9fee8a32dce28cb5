/*
 * Wraps one activity's AdMob banner and an optional interstitial that is shown on exit.
 * showBannerAd builds a smart banner, attaches it under a container found by resource id, and
 * loads it. When that banner loads, it hides the fallback image set by initDefaultBanner.
 * initInterstitialAd preloads an interstitial only when StringUtils.isNullOrEmpty is false for the
 * unit id and NumberUtils.isRandomEnabled is true. displayExitInterstitialAd later shows that ad,
 * or finishes the activity at once. pause, resume and destroy forward lifecycle calls to the
 * current banner, and hideBannerAd destroys and detaches it.
 */
package net.galnoren.android.admob;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.galnoren.android.util.AndroidUtils;
import net.galnoren.util.NumberUtils;
import net.galnoren.util.StringUtils;

public class AdMobController {
    protected final Activity _activity;
    /**
     * Stays null until initDefaultBanner runs; the banner's onAdLoaded reads it at load time and
     * hides it.
     */
    protected ImageView _defaultBannerImageView = null;
    /**
     * Null before showBannerAd and after hideBannerAd, which the null checks in pause, resume and
     * destroy rely on.
     */
    protected AdView _adView = null;
    /**
     * Stays null unless initInterstitialAd's checks pass, in which case displayExitInterstitialAd
     * just finishes the activity.
     */
    protected InterstitialAd _interstitialAd = null;

    public AdMobController(final Activity activity) {
        _activity = activity;
    }

    public void showBannerAd(final String unitId, final int rootAdViewResId) {
        // rootAdViewResId must name a ViewGroup in the activity's current layout, or the cast or
        // addView fails.
        final ViewGroup rootAdView = (ViewGroup) _activity.findViewById(rootAdViewResId);
        _adView = new AdView(_activity);
        _adView.setAdUnitId(unitId);
        _adView.setAdSize(AdSize.SMART_BANNER);
        _adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The null check lets banners work without a fallback image, and a fallback set
                // after showBannerAd but before the load completes is still hidden.
                if (_defaultBannerImageView != null) {
                    _defaultBannerImageView.setVisibility(View.GONE);
                }
            }
        });
        rootAdView.addView(_adView);

        final AdRequest adRequest = new AdRequest.Builder().build();

        _adView.loadAd(adRequest);
        // The container and banner are made visible right after the request, before any ad has
        // arrived.
        rootAdView.setVisibility(View.VISIBLE);
        _adView.setVisibility(View.VISIBLE);
    }

    public void hideBannerAd(final int rootAdViewResId) {
        // Only the banner is removed; the container's own visibility is left as it is.
        final ViewGroup rootAdView = (ViewGroup) _activity.findViewById(rootAdViewResId);
        // The field is cleared here, so pause, resume and destroy no longer act on this view
        // later.
        if (_adView != null) {
            _adView.destroy();
            rootAdView.removeView(_adView);
            _adView = null;
        }
    }

    public void initInterstitialAd(final String unitIdForInterstitial, final int randomSpan, final int randomTotal) {
        // With a null or empty id, or when the random check fails, _interstitialAd keeps its prior
        // value, null on a fresh controller.
        if (!StringUtils.isNullOrEmpty(unitIdForInterstitial) && NumberUtils.isRandomEnabled(randomSpan, randomTotal)) {
            _interstitialAd = new InterstitialAd(_activity);
            _interstitialAd.setAdUnitId(unitIdForInterstitial);
            final AdRequest adRequest = new AdRequest.Builder().build();
            // Loading starts now; displayExitInterstitialAd shows the ad only if isLoaded is true
            // by then.
            _interstitialAd.loadAd(adRequest);
        }
    }

    /**
     * デフォルトの広告画像の初期化
     * 広告の取得に失敗した際に必要
     */
    public void initDefaultBanner(final int defaultBannerImageViewResId, final int drawableResId, final String url) {
        // The id must name an ImageView, or the cast fails; a click opens url through
        // AndroidUtils.openUrl.
        _defaultBannerImageView = (ImageView) _activity.findViewById(defaultBannerImageViewResId);
        _defaultBannerImageView.setImageResource(drawableResId);
        _defaultBannerImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AndroidUtils.openUrl(_activity, url);
            }
        });
    }

    public void init(final String unitIdForBanner, final int rootAdViewResId, final String unitIdForInterstitial, final int randomSpan, final int randomTotal) {
        showBannerAd(unitIdForBanner, rootAdViewResId);
        initInterstitialAd(unitIdForInterstitial, randomSpan, randomTotal);
    }

    public void init(final String unitIdForBanner, final int rootAdViewResId) {
        // A null interstitial id makes initInterstitialAd skip creation, so only the banner is set
        // up.
        init(unitIdForBanner, rootAdViewResId, null, 0, 0);
    }

    /**
     * 終了時にインタースティシャル広告出す
     */
    public void displayExitInterstitialAd() {
        // Every path ends in finish: at once when there is no loaded ad, or from onAdClosed after
        // the ad is shown.
        if (_interstitialAd == null) {
            _activity.finish();
        } else {
            if (!_interstitialAd.isLoaded()) {
                _activity.finish();
            } else {
                // The listener is attached just before show, so closing the ad, not showing it,
                // ends the activity.
                _interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        _activity.finish();
                    }
                });
                _interstitialAd.show();
            }
        }
    }

    public void pause() {
        if (_adView != null) {
            _adView.pause();
        }
    }

    public void resume() {
        if (_adView != null) {
            _adView.resume();
        }
    }

    /**
     * Unlike hideBannerAd, this leaves _adView set and attached to its container.
     */
    public void destroy() {
        if (_adView != null) {
            _adView.destroy();
        }
    }
}
