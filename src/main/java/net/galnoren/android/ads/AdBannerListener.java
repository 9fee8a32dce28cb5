/*
 * Listens for banner ad events for an AdManager, and once an ad finishes loading it hides the
 * manager's placeholder image so the ad takes its place; AdManager.showBanner creates one for each
 * banner.
 */
package net.galnoren.android.ads;

import android.view.View;

import com.google.android.gms.ads.AdListener;

/**
 * AdMod バナー広告リスナーです。<br>
 */
class AdBannerListener extends AdListener {

    /** オーナー クラス */
    final AdManager owner;


    //------------------------------------------------------------------------------------------------------------------------
    /**
     * コンストラクタです。<br>
     */
    AdBannerListener(AdManager owner) {

        // Kept so the callback can reach the owner's placeholder field, which is read at load time
        // rather than copied here.
        this.owner = owner;
    }

    /**
     * プレースホルダーを非表示にします。<br>
     */
    @Override
    public void onAdLoaded() {

        // Keeps the base AdListener behaviour before the placeholder change.
        super.onAdLoaded();

        // The placeholder is optional; when none is set the callback leaves the layout alone.
        if (owner.placeholder != null) {
            // プレースホルダーを非表示にする
            owner.placeholder.setVisibility(View.GONE);
        }
    }
}
