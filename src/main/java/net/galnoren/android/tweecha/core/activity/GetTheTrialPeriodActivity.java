/*
 * Screen offering a trial period. onCreate applies the theme, sets the layout and gift toolbar
 * logo, locks the orientation and creates a TrialPeriodPresenter. On the prime-package edition it
 * also creates a billing helper. Activity results go to that helper first and fall back to the
 * default handling.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import net.galnoren.android.billing.helper.IabHelper;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.BillingManager;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.util.AppUtils;

public class GetTheTrialPeriodActivity extends AppCompatActivity
{

    TrialPeriodPresenter trialHelper;
    IabHelper billingHelper;

    public GetTheTrialPeriodActivity()
    {
        trialHelper = null;
        billingHelper = null;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        TweetHelper.initActivity(this);
        super.onCreate(savedInstanceState);
        TweetHelper.setupActivityLayout(this, LayoutResourceIds.activity_get_the_trial_period, ResourceIds.title_activity_get_the_trial_period);
        AppUtils.setToolbarLogo(this, ViewIds.toolbar, DrawableResourceIds.gift_icon_2);
        // The screen keeps the orientation it opened in.
        AppUtils.lockCurrentOrientation(this);
        trialHelper = new TrialPeriodPresenter(this);
        // On other editions billingHelper stays null, which onActivityResult checks before using
        // it.
        if(EditionUtil.isPrimePackage(this))
            billingHelper = BillingManager.createDefaultBillingHelper(this, null);
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // The settings item is consumed with no action; every other item goes to the default
        // handling.
        if(id == ViewIds.action_settings)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    protected void onPause()
    {
        super.onPause();
    }

    protected void onResume()
    {
        TweetHelper.applyCurrentTheme(this);
        super.onResume();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result reaches super only when there is no billing helper, the helper reports it did
        // not handle it, or the helper throws.
        if(billingHelper != null)
        {
            try
            {
                boolean ok = billingHelper.handleActivityResult(requestCode, resultCode, data);
                if(!ok)
                    super.onActivityResult(requestCode, resultCode, data);
            }
            catch(Exception exception)
            {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
