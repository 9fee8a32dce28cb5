/*
 * Static pass-through to the AMoAd video ad SDK. initVideoAd starts the SDK, prepareAdDelegate
 * registers the listener for ad delivery results, loadTrigger checks whether a trigger key has a
 * playable ad, and onTriggerClick plays the ad for a trigger, tagged with a user id from the SDK
 * and the caller's secret key.
 */
package net.galnoren.android.tweecha.core.util;

import android.app.Activity;
import android.content.Context;

import com.amoad.amoadsdk.AMoAdSdk;
import com.amoad.amoadsdk.video.APVideoCocosListener;
import com.amoad.amoadsdk.video.APVideoLoadTriggerListener;
import com.amoad.amoadsdk.video.APVideoOnTriggerClickListener;
import com.amoad.amoadsdk.video.APVideoPrepareAdListener;
import com.amoad.amoadsdk.video.APVideoTrigger;

public class AppliPromotionManager {
    public static final String APP_ID = "YOUR_AMOAD_APP_ID";

    public static void isTargetOS() {
    }

    public static void initVideoAd(Context applicationContext, String appId) {
        // Both callbacks are empty, so whether initialization succeeded is not reported to the
        // caller.
        AMoAdSdk.initVideoAd(applicationContext, appId, new APVideoCocosListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(String errorMessge) {
            }
        });
    }

    /**
     * 動画の広告配信結果を受けるリスナー。
     *
     * @param listener リスナー
     */
    public static void prepareAdDelegate(APVideoPrepareAdListener listener) {
        AMoAdSdk.prepareAdDelegate(listener);
    }

    /**
     * 動画広告が表示可能な状態か調べる。
     *
     * @param triggerKey トリガーキー
     * @param listener リスナー
     */
    public static void loadTrigger(String triggerKey, APVideoLoadTriggerListener listener) {
        AMoAdSdk.loadTrigger(triggerKey, listener);
    }

    /**
     * トリガーのアクションを行う。
     *
     * @param activity アクティビティ
     * @param apVideoTrigger トリガー
     * @param secretKey シークレットキー
     */
    public static void onTriggerClick(Activity activity, APVideoTrigger apVideoTrigger, String secretKey, APVideoOnTriggerClickListener listener) {
        // The id is requested from the SDK on every call and passed straight on; this class does
        // not keep it.
        String userIdentifer = AMoAdSdk.createRegisteredUserId(15);
        AMoAdSdk.onTriggerClick(activity, apVideoTrigger,
                userIdentifer,
                secretKey,
                listener);
    }
}
