/*
 * Shows AdMob banner and interstitial ads inside one activity. showBanner builds an AdView, places
 * it in the container view found by id and starts loading it, with an AdBannerListener hiding the
 * placeholder once the ad arrives. pauseBanner, resumeBanner, destroyBanner and hideBanner then
 * act on that AdView through the bannerAd field. loadInterstitial creates an interstitial and
 * starts loading it, and showInterstitial displays it only after loading has finished, so the two
 * must be called in that order.
 */
package net.galnoren.android.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import net.galnoren.text.StringUtils;

/**
 * Ad クラスです。<br>
 */
public class AdManager {

    /** 管理対象アクティビティ */
    protected final Activity activity;

    /** イメージ */
    protected ImageView placeholder = null;

    /** バナー広告 */
    protected AdView bannerAd = null;

    /** インタースティシャル広告 */
    protected InterstitialAd interstitialAd = null;

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * コンストラクタです。<br>
     */
    public AdManager(Activity a) {
        this.activity = a;
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * AdMod場情報で広告の表示を開始します。<br>
     * @param adId
     * @param adPositionId
     */
    public void showBanner(String adId, int adPositionId) {

        // The id must name a ViewGroup in the activity's current layout; the cast fails for any
        // other view type.
        ViewGroup vg = (ViewGroup) this.activity.findViewById(adPositionId);

        // 広告を作成する
        this.bannerAd = new AdView(this.activity);
        // Each call creates a new AdView and overwrites bannerAd, so the other banner methods only
        // reach the latest one.
        this.bannerAd.setAdUnitId(adId);
        this.bannerAd.setAdSize(AdSize.SMART_BANNER);
        this.bannerAd.setAdListener(new AdBannerListener(this));

        // 広告を表示する
        vg.addView(this.bannerAd);
        // The request is built with default settings, and loading starts only after the view has
        // been attached to the container.
        AdRequest adrequest = new AdRequest.Builder().build();
        this.bannerAd.loadAd(adrequest);
        // Both the container and the banner are made visible, in case either was hidden before.
        vg.setVisibility(View.VISIBLE);
        this.bannerAd.setVisibility(View.VISIBLE);
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * バナー広告を破棄して取り除きます。<br>
     * @param adPositionId
     */
    public void hideBanner(int adPositionId) {

        // Looks up the container by id, so the caller must pass the same id it gave to showBanner.
        ViewGroup vg = (ViewGroup) this.activity.findViewById(adPositionId);
        if (this.bannerAd != null) {
            // Destroys the ad before detaching it; bannerAd still holds the reference afterwards.
            this.bannerAd.destroy();
            vg.removeView(this.bannerAd);
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * インタースティシャル広告を読み込みます。<br>
     * @param adUnitId
     * @param adListener
     */
    public void loadInterstitial(String adUnitId, AdListener adListener) {

        // An empty unit id leaves interstitialAd untouched, so whatever was there before,
        // including null, remains.
        if (!StringUtils.isEmpty(adUnitId)) {
            // インタースティシャル広告を作成する
            this.interstitialAd = new InterstitialAd(this.activity);
            this.interstitialAd.setAdUnitId(adUnitId);
            // ※ 初回の広告読み込みを開始する
            AdRequest adrequest = new AdRequest.Builder().build();
            // Loading begins as soon as the ad is created; the listener is attached afterwards and
            // is optional.
            this.interstitialAd.loadAd(adrequest);
            if (adListener != null) {
                this.interstitialAd.setAdListener(adListener);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * インタースティシャル広告が読み込み済みであれば表示します。<br>
     * @return 表示した場合は true
     */
    public boolean showInterstitial() {

        // Requires loadInterstitial to have created interstitialAd first. Returns false and shows
        // nothing when interstitialAd.isLoaded() returns false.
        boolean result = true;
        if (!interstitialAd.isLoaded()) {
            result = false;
        } else {
            interstitialAd.show();
        }
        return result;
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * バナー広告を一時停止します。<br>
     */
    public void pauseBanner() {

        // Does nothing when no banner has been created yet.
        if (bannerAd != null) {
            bannerAd.pause();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * バナー広告を再開します。<br>
     */
    public void resumeBanner() {

        // Unlike pauseBanner there is no null check, so showBanner must have run first.
        bannerAd.resume();
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * バナー広告を終了します。<br>
     */
    public void destroyBanner() {

        // Same precondition as resumeBanner; unlike hideBanner, the view stays in its container.
        bannerAd.destroy();
    }
}
