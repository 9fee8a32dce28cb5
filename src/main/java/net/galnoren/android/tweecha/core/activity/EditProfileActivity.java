/*
 * Shows the signed-in account's profile in editable fields and lets the user swap the icon or
 * header for a gallery image. initViews fills the fields from getAccount, primes the bio counter
 * and wires the listeners. setIconImage and setHeaderImage take a file path: null reloads the
 * account's remote image, and a path shows the local file. The iconPath and headerPath fields
 * record which case is active, so a tap on either image alternates between launching a picker
 * (request codes 1 and 2, answered in onActivityResult) and reverting. saveProfile reads the four
 * fields and passes them with iconPath to an UpdateProfileTask.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.media.PhotoLoadTask;
import net.galnoren.android.media.ThumbnailLoadTask;
import net.galnoren.android.tweecha.core.ColorRes;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

public class EditProfileActivity extends AppCompatActivity implements View.OnClickListener {
    //=================================================================================
    // Screen Related Parts
    @Override
    public void onResume() {
        // The theme is applied before super.onResume runs.
        TweetHelper.applyCurrentTheme(this);
        super.onResume();
    }
    
    /**
     * Path of the locally picked icon file, or null while the account's remote icon is shown;
     * onClick and saveProfile both read it.
     */
    private String iconPath = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initActivity runs before super.onCreate, and the layout is set before initViews because
        // initViews looks up views in it.
        TweetHelper.initActivity(this);
        super.onCreate(savedInstanceState);
        TweetHelper.setupActivityLayout(this, LayoutResourceIds.activity_edit_profile, ResourceIds.title_activity_edit_profile);
        initViews();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the activity contributes no options-menu
        // items.
        return true;
    }
    
    //=================================================================================
    // Initializing Methods
    
    public void initViews() {
        // Every view is looked up here even though some are only used when an account is
        // available.
        ImageView iconImageView = (ImageView) this.findViewById(ViewIds.iconImageView);
        TextView usernameTextView = (TextView) this.findViewById(ViewIds.usernameTextView);
        EditText nameEditText = (EditText) this.findViewById(ViewIds.nameEditText);
        EditText bioEditText = (EditText) this.findViewById(ViewIds.bioEditText);
        EditText locationEditText = (EditText) this.findViewById(ViewIds.locationEditText);
        EditText websiteEditText = (EditText) this.findViewById(ViewIds.websiteEditText);
        View headerImageLayout = this.findViewById(ViewIds.headerImageLayout);
        Button saveChangesButton = (Button) this.findViewById(ViewIds.saveChangesButton);

        UserProfile account = getAccount();
        // getAccount has already shown an error dialog in this case; the fields stay blank, no
        // listeners are attached and no images load.
        if (account == null) return;
        
        nameEditText.setText(account.getName());
        usernameTextView.setText(TwitterUtils.prependAt(account.getDisplayScreenName()));
        bioEditText.setText(account.getDescription());
        locationEditText.setText(account.getLocation());
        websiteEditText.setText(StringUtils.asString(account.getUrl()));
        // Primes the counter with the stored bio so it is correct before the first keystroke; the
        // ok/error result is not used here.
        updateCountText(account.getDescription());

        iconImageView.setOnClickListener(this);
        headerImageLayout.setOnClickListener(this);
        bioEditText.addTextChangedListener(new ProfileTextWatcher(this));
        saveChangesButton.setOnClickListener(new BioSaveClickListener(this));

        // Null paths load the account's remote icon and header and leave both local-path fields
        // unset.
        setIconImage(null);
        setHeaderImage(null);
    }

    /**
     * Returns null instead of throwing: any failure from TimelineUtils.getAccount is shown in an
     * error dialog and printed, so every caller must null-check.
     */
    public UserProfile getAccount() {
        UserProfile account = null;
        try {
            account = TimelineUtils.getAccount(this);
        } catch (Exception e) {
            TweetHelper.createErrorDialog(this, e, null);
            e.printStackTrace();
        }
        return account;
    }

    /**
     * With null, loads the account's bigger profile image into the view; with a path, decodes the
     * file sized to 320 by 320 and shows it. If the account cannot be loaded, the early return
     * leaves iconPath unchanged.
     */
    public void setIconImage(String filePath) {
        ImageView iconImageView = (ImageView) this.findViewById(ViewIds.iconImageView);

        if (filePath == null) {
            UserProfile account = getAccount();
            if (account == null) return;
            ThumbnailLoadTask.load(this, account.biggerProfileImageUrl, iconImageView, false, iconImageView);
        } else {
            Bitmap bmp = ImageUtils.decodeResized(filePath, 320, 320, false);
            iconImageView.setImageBitmap(bmp);
        }

        // Stored last so a following tap knows whether a local icon is showing.
        this.iconPath = filePath;
    }

    public void setHeaderImage(String filePath) {
        final ImageView headerImageView = (ImageView) this.findViewById(ViewIds.headerImageView);
        // Unlike setIconImage, the path is stored before any early return, so headerPath changes
        // even when the account lookup fails.
        this.headerPath = filePath;
        
        if (filePath == null) {
            UserProfile account = getAccount();
            if (account == null) return;
            String headerUrl = StringUtils.asString(account.getBannerUrl());
            // An account without a banner URL gets an empty header view rather than a load.
            if (StringUtils.isEmpty(headerUrl)) {
                headerImageView.setImageDrawable(null);
            } else {
                try {
                    URL url = new URL(headerUrl);
                    PhotoLoadTask.start(this, null, null, url, headerImageView, headerImageView, null, true, null, AppSettings.getLoadingAnimationType(this), true, false);
                } catch (MalformedURLException e) {
                    // Thrown by the URL constructor when the banner text is not a valid URL; the
                    // user sees an error dialog and the header is left as it was.
                    DialogHelper.showErrorDialogFor(this, e, null);
                    e.printStackTrace();
                }
            }
        } else {
            // The local file is not decoded here; headerUpdater is posted on this thread's Handler
            // to run 10 ms later and reads the headerPath stored above.
            new Handler().postDelayed(headerUpdater, 10);
        }
    }
    
    /**
     * Path of the locally picked header file, or null while the account's banner is shown; it is
     * package-visible and is not passed to saveProfile.
     */
    String headerPath = null;

    /**
     * One runnable built with this activity and reused for every header update.
     */
    private final Runnable headerUpdater = new ProfileUpdateRunnable(this);

    /**
     * Decodes headerPath to fit a square of the view's current width, then sets the height from
     * the 1252 by 626 ratio, which is 2:1. For example, a width of 1080 gives 1080 / 1252 * 626 =
     * 540. If the view has not been laid out, its width is 0 and so is the height.
     */
    public void resizeHeaderImage() {
        ImageView headerImageView = (ImageView) this.findViewById(ViewIds.headerImageView);
        headerImageView.setImageBitmap(ImageUtils.decodeResized(headerPath, headerImageView.getWidth(), headerImageView.getWidth(), false));
        
        ViewGroup.LayoutParams params = headerImageView.getLayoutParams();
        final double headerWidth = 1252;
        final double headerHeight = 626;
        params.height = (int) (headerImageView.getWidth() / headerWidth * headerHeight);
        headerImageView.setLayoutParams(params);
        // CENTER_CROP fills the 2:1 box with the decoded bitmap and trims the overflow.
        headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match onClick: 1 is the icon and 2 the header. A cancelled pick, or a path
        // that cannot be resolved, keeps the current image.
        switch (requestCode) {
        case 1:
            if (RESULT_OK == resultCode) {
                String filePath = ImageUtils.getPathFromIntent(this, data);
                if (filePath != null) setIconImage(filePath);
            }
            break;
        case 2:
            if (RESULT_OK == resultCode) {
                String filePath = ImageUtils.getPathFromIntent(this, data);
                if (filePath != null) setHeaderImage(filePath);
            }
            break;
        default:
            break;
        }
    }

    //=================================================================================
    // Event Handling Methods

    public boolean updateCountText(CharSequence s) {
        // Remaining characters are 160 minus the bio length. For example, 155 characters leave 5,
        // which shows "[5]" in red and returns true; 170 characters leave -10, which shows red and
        // returns false. More than 10 left uses the theme's primary text colour.
        TextView countTextView = (TextView) this.findViewById(ViewIds.countTextView);
        
        boolean ok = true;
        int count = 160 - StringUtils.asString(s).length();
        
        int textColor = 0;
        if (160 < count || 0 > count) {
            textColor = ColorRes.red;
            ok = false;
        } else if (10 >= count) {
            textColor = ColorRes.red;
        } else {
            final boolean lightTheme = AppUtils.isLightTheme(this);
            textColor = lightTheme ? android.R.color.primary_text_light : android.R.color.primary_text_dark;
        }
        countTextView.setText(String.format("[%s]", String.valueOf(count)));
        countTextView.setTextColor(getResources().getColor(textColor));
        
        return ok;
    }

    //=================================================================================
    // Business Logic Methods
    
    public void saveProfile() {
        // Every field is read as it stands, even when unchanged; iconPath is null unless a new
        // icon was picked.
        EditText nameEditText = (EditText) this.findViewById(ViewIds.nameEditText);
        EditText bioEditText = (EditText) this.findViewById(ViewIds.bioEditText);
        EditText locationEditText = (EditText) this.findViewById(ViewIds.locationEditText);
        EditText websiteEditText = (EditText) this.findViewById(ViewIds.websiteEditText);
        
        String name = nameEditText.getText().toString();
        String bio = bioEditText.getText().toString();
        String location = locationEditText.getText().toString();
        String website = websiteEditText.getText().toString();
        
        UpdateProfileTask task = new UpdateProfileTask(this, this, TimelineUtils.getConfig(this).getTwitter(), name, bio, location, website, iconPath);
        task.executeParallel();
    }

    //=================================================================================
    // Public Methods

    @Override
    public void onClick(View v) {
        // Each image acts as a toggle: with no local file it opens an image picker, and with one
        // it reverts to the remote image.
        final int id = v.getId();
        if (id == ViewIds.iconImageView) {
            if (this.iconPath == null) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            } else {
                setIconImage(null);
            }
        } else if (id == ViewIds.headerImageLayout) {
            if (this.headerPath == null) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 2);
            } else {
                setHeaderImage(null);
            }
        } else {
            // Any other view id that reaches this listener gets a not-implemented notice.
            DialogHelper.showNotImplemented(this);
        }
    }

}
