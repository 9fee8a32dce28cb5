/*
 * Static pass-through to the AdColony SDK: init configures it, showV4VCAd plays a rewarded video
 * when one is ready, and pause and resume forward activity lifecycle events.
 */
package net.galnoren.android.tweecha.core.util;

import android.app.Activity;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;

public class AdColonyManager {
    public static void init(Activity mainActivity, String appId, String zoneId) {
        AdColony.configure(mainActivity, "version:1.0,store:google", appId, zoneId);
    }

    public static boolean showV4VCAd(AdColonyV4VCListener lisener) {
        // The listener is registered before the readiness check, so it stays added even when false
        // is returned.
        AdColony.addV4VCListener(lisener);
        AdColonyV4VCAd vc = new AdColonyV4VCAd();
        if (!vc.isReady()) {
            return false;
        }
        vc.show();
        return true;
    }

    public static void pause() {
        AdColony.pause();
    }

    public static void resume(Activity activity) {
        AdColony.resume(activity);
    }
}
