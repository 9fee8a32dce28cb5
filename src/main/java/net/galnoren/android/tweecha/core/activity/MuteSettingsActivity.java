/*
 * Shows mute settings on four pager tabs, one per mute type, and opens on the user tab. The tab
 * table pairs each mute type's name with its label for the pager adapter. Fragments fetch the
 * current mutes from the database through getMuteMap.
 */
package net.galnoren.android.tweecha.core.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;

import java.util.TreeMap;

import net.galnoren.android.log.Logger;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.model.MuteType;

public class MuteSettingsActivity extends android.support.v7.app.AppCompatActivity {

    private MuteSettingsPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * Rows of {mute type name, label}, in the order retweets, user, app, text.
     */
    String[][] tabs = null;

    /**
     * Asks the database for the mutes on every call instead of keeping a copy in the activity.
     */
    public TreeMap getMuteMap() {
        return TweechaDatabase.getInstance(this).getMutes();
    }

    @Override
    public void onResume() {
        TweetHelper.applyCurrentTheme(this);
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.instance.begin(true);
        TweetHelper.initActivity(this);

        super.onCreate(savedInstanceState);

        TweetHelper.setupActivityLayout(
                this,
                LayoutResourceIds.activity_mute_settings,
                ResourceIds.title_activity_mute_settings);

        this.tabs = new String[][] {
            {MuteType.retwees.name(), this.getString(ResourceIds.twitter_who_retweeted)},
            {MuteType.user.name(), this.getString(ResourceIds.label_user)},
            {MuteType.app.name(), this.getString(ResourceIds.label_app)},
            {MuteType.text.name(), this.getString(ResourceIds.label_text)},
        };

        this.pagerAdapter = new MuteSettingsPagerAdapter(this, this.getSupportFragmentManager());

        this.viewPager = (ViewPager) this.findViewById(ViewIds.pager);

        this.viewPager.setAdapter(this.pagerAdapter);

        // Index 1 is the user row of the tab table above.
        this.viewPager.setCurrentItem(1);

        Logger.instance.end();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

}
