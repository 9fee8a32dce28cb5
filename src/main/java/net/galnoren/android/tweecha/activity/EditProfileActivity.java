/*
 * Lets the signed-in account edit its name, bio, location and website, and replace its avatar and
 * header banner. showData fills the form from the account and wires the listeners. A tap on the
 * avatar or header opens the system image picker, and onActivityResult passes the chosen path to
 * setPhoto or setHeader, which store it in _iconFilePath or _headerFilePath. The save button
 * checks the bio length with countTweetText, asks for confirmation, then starts UpdateProfileTask.
 * That task uploads the text fields, then the optional avatar and banner, off the UI thread, and
 * finishes the activity on success.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.graphics.GetImageTask;
import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class EditProfileActivity extends Activity implements View.OnClickListener {

    /**
     * Remaining-character count at or below which the counter turns red; a 150-character bio
     * leaves 10 and is shown red.
     */
    public static final int ALERT_LENGTH = 10;

    /**
     * Bio character limit; the counter shows this minus the current bio length.
     */
    public static final int MAX_BIO_LENGTH = 160;

    /**
     * Request codes let onActivityResult tell the avatar picker result from the header picker
     * result.
     */
    private static final int REQUEST_PICK        = 1;

    private static final int REQUEST_PICK_HEADER = 2;

    /**
     * Local path of the picked avatar; null means the remote avatar is shown and none is uploaded.
     * onClick reads it to choose between picking and reverting.
     */
    private String _iconFilePath                 = null;

    /**
     * Same role as _iconFilePath for the banner, but UpdateProfileTask reads this field itself
     * when it runs.
     */
    private String _headerFilePath               = null;


    /**
     * The theme is applied before super.onCreate and setContentView because Android themes only
     * affect views inflated after setTheme.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        TweechaCore.setTheme(this);
        super.onCreate(savedInstanceState);
        ErrorReporter.setup(this);

        AndroidUtils.setContentView(this, R.layout.activity_edit_profile, TweechaPrimeUtils.getIcon(this), true,
                TweechaPreference.isGpuRenderingForced(this));

        TweechaPrimeUtils.setAppTitle(this);

        showData();
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without adding items, so the options menu is empty.
        return true;
    }


    public void showData() {
        final ImageView iconImageView = (ImageView) this.findViewById(R.id.iconImageView);
        final TextView usernameTextView = (TextView) this.findViewById(R.id.usernameTextView);
        final EditText nameEditText = (EditText) this.findViewById(R.id.nameEditText);
        final EditText bioEditText = (EditText) this.findViewById(R.id.bioEditText);
        final EditText locationEditText = (EditText) this.findViewById(R.id.locationEditText);
        final EditText websiteEditText = (EditText) this.findViewById(R.id.websiteEditText);
        final View headerImageLayout = this.findViewById(R.id.headerImageLayout);
        final Button saveChangesButton = (Button) this.findViewById(R.id.saveChangesButton);

        final AccountData account = this.getAccount();
        // When no account can be loaded the fields stay blank and no listeners are attached, so
        // the save button does nothing.
        if (account != null) {
            nameEditText.setText(account.getName());
            usernameTextView.setText(TwitterUtils.getScreenNameWithMark(account.getScreenName()));
            bioEditText.setText(account.getDescription());
            locationEditText.setText(account.getLocation());
            websiteEditText.setText(StringUtils.toString(account.getWebsite()));

            // Sets the counter for the loaded bio before the watcher exists, so it is correct
            // before the first edit.
            this.countTweetText(account.getDescription());

            iconImageView.setOnClickListener(this);
            headerImageLayout.setOnClickListener(this);

            bioEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // The counter is recomputed on every keystroke.
                    countTweetText(s);
                }


                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                }


                @Override
                public void afterTextChanged(final Editable s) {
                }
            });

            saveChangesButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final EditText bioEditText = (EditText) findViewById(R.id.bioEditText);

                    // The confirmation only appears when the bio is 0 to 160 characters long;
                    // otherwise the tap is ignored and only the red counter signals why.
                    if (countTweetText(bioEditText.getText())) {
                        DialogUtils.showConfirm(EditProfileActivity.this, getString(R.string.dialog_confirm_update),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        dialog.dismiss();
                                        // Only the positive button starts the upload; any other
                                        // button just closes the dialog.
                                        if (DialogInterface.BUTTON_POSITIVE == which)
                                            updateProfile();
                                    }
                                });
                    }
                }
            });

            // Passing null loads both images from the account's remote URLs and clears any stored
            // local paths.
            this.setPhoto(null);
            this.setHeader(null);
        }
    }


    /**
     * Returns null after showing an error when loading the account throws, so every caller must
     * check for null.
     */
    public AccountData getAccount() {
        AccountData account = null;
        try {
            account = TweechaCore.getAccount(this);
        } catch (final Exception e) {
            TweechaUtils.showError(this, e, null);
            e.printStackTrace();
        }

        return account;
    }


    /**
     * A null path shows the account's larger remote avatar; a local path is decoded, resized and
     * rotated to fit 320 by 320. With a null path and no account it returns before touching
     * _iconFilePath.
     */
    public void setPhoto(final String filePath) {
        final ImageView iconImageView = (ImageView) this.findViewById(R.id.iconImageView);
        if (filePath == null) {
            final AccountData account = this.getAccount();
            if (account == null) return;
            final String urlString = account._profileUrlBigger;
            GetProfileImageTask.get(this, urlString, iconImageView, false, iconImageView);
        } else
            iconImageView.setImageBitmap(ImageUtils.getResizedAndRotatedImage(filePath, 320, 320));

        // Stored after display; the next tap on the avatar reverts if this is non-null, otherwise
        // it opens the picker.
        _iconFilePath = filePath;
    }


    /**
     * A null path shows the account's remote banner, or clears the view when the account has none;
     * a local path is decoded at the view's width.
     */
    public void setHeader(final String filePath) {
        final ImageView headerImageView = (ImageView) this.findViewById(R.id.headerImageView);
        if (filePath == null) {
            final AccountData account = this.getAccount();
            if (account == null) return;
            String headerSrcUrl = StringUtils.toString(account.getHeaderImageUrl());
            if (StringUtils.isNullOrEmpty(headerSrcUrl))
                headerImageView.setImageDrawable(null);
            else
                try {
                    GetImageTask.get(this, null, new URL(headerSrcUrl), headerImageView, true, null,
                            TweechaPreference.getLoadingAnimationType(this), true, false);
                } catch (MalformedURLException e) {
                    // A malformed banner URL shows an error dialog and leaves the view's current
                    // image.
                    DialogUtils.showError(this, e, null);
                    e.printStackTrace();
                }
        } else {
            headerImageView.setImageBitmap(ImageUtils.getResizedAndRotatedImage(filePath, headerImageView.getWidth(),
                    headerImageView.getWidth()));

            // Keep the 1252x626 banner aspect ratio
            ViewGroup.LayoutParams layoutParams = headerImageView.getLayoutParams();
            // 626 is half of 1252, so the height is half the width; a 1080-pixel-wide view gets
            // 1080 / 1252 * 626 = 540.
            layoutParams.height = (int) ((double) headerImageView.getWidth() / 1252.0 * 626.0);
            headerImageView.setLayoutParams(layoutParams);
            // CENTER_CROP fills the 2:1 box and crops whatever overflows it.
            headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        _headerFilePath = filePath;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a path ImageUtils cannot resolve leaves the current image and stored
        // path unchanged.
        switch (requestCode) {
            case REQUEST_PICK:
                if (Activity.RESULT_OK == resultCode) {
                    final String iconPath = ImageUtils.getPath(this, data);
                    if (iconPath != null) setPhoto(iconPath);
                }
                break;
            case REQUEST_PICK_HEADER:
                if (Activity.RESULT_OK == resultCode) {
                    final String headerPath = ImageUtils.getPath(this, data);
                    if (headerPath != null) setHeader(headerPath);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Returns true only when the remaining count is 0 to 160: 165 characters gives -5, red, false;
     * 155 gives 5, red, true; 100 gives 60, theme text colour, true.
     */
    public boolean countTweetText(final CharSequence s) {
        boolean countOK = false;

        final TextView countTextView = (TextView) this.findViewById(R.id.countTextView);
        final int count = MAX_BIO_LENGTH - StringUtils.toString(s).length();

        // Red is the default, so a negative count keeps it.
        int color = R.color.red;
        if (count < 0 || MAX_BIO_LENGTH < count)
            ;
        else {
            color = ALERT_LENGTH >= count ? R.color.red :
                    AndroidUtils.isLightTheme(this) ? android.R.color.primary_text_light
                            : android.R.color.primary_text_dark;
            countOK = true;
        }

        // Shown in brackets, for example [60], or [-5] when over the limit.
        countTextView.setText(String.format("[%s]", String.valueOf(count)));
        countTextView.setTextColor(this.getResources().getColor(color));

        return countOK;
    }


    public void updateProfile() {
        // Reads the fields at save time; the task gets the avatar path now but reads the header
        // path later.
        final String name = ((EditText) this.findViewById(R.id.nameEditText)).getText().toString();
        final String bio = ((EditText) this.findViewById(R.id.bioEditText)).getText().toString();
        final String location = ((EditText) this.findViewById(R.id.locationEditText)).getText().toString();
        final String website = ((EditText) this.findViewById(R.id.websiteEditText)).getText().toString();

        new UpdateProfileTask(this, TweechaCore.getTwitterInfo(this).getTwitter(), name, bio, location, website,
                _iconFilePath).execute();
    }


    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        // With nothing picked a tap opens the picker; once a file is picked a tap discards it and
        // restores the account's current image.
        if (id == R.id.iconImageView) {
            if (_iconFilePath == null) {
                final Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                this.startActivityForResult(intent, REQUEST_PICK);
            } else
                setPhoto(null);
        } else if (id == R.id.headerImageLayout) {
            if (_headerFilePath == null) {
                final Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                this.startActivityForResult(intent, REQUEST_PICK_HEADER);
            } else
                setHeader(null);
        } else {
            // Clicks from any other view only show a not-implemented toast.
            DialogUtils.showNotImplementedToast(this);
        }
    }


    /**
     * Inner, non-static class so it can read _headerFilePath and call setResult on the enclosing
     * activity.
     */
    public class UpdateProfileTask extends AsyncTask<Void, Integer, Boolean> {

        private Context        _context;

        private Twitter        _twitter;

        private ProgressDialog _progressDialog;

        /**
         * Filled by postExecute2 with the toast text.
         */
        private String         _message;

        /**
         * Holds the exception from doInBackground so onPostExecute can show it on the UI thread.
         */
        private Exception      _e;

        private String         _name;

        private String         _bio;

        private String         _location;

        private String         _website;

        private String         _filePath;


        public UpdateProfileTask(final Context context, final Twitter twitter, final String name, final String bio,
                final String location, final String website, final String filePath) {
            super();

            _context    = context;
            _twitter    = twitter;
            _name       = name;
            _bio        = bio;
            _location   = location;
            _website    = website;
            _filePath   = filePath;
        }


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work; onPostExecute dismisses the
            // dialog.
            _progressDialog = DialogUtils.showProgress(_context, _context.getString(R.string.info_connecting));
        }


        @Override
        protected Boolean doInBackground(final Void... params) {
            try {
                // Text fields go first; if this call throws, neither image is uploaded.
                _twitter.updateProfile(_name, _website, _location, _bio);

                if (!StringUtils.isNullOrEmpty(_filePath)) {
                    // Scaled to fit 1000 by 1000 before upload, and the stream is closed in
                    // finally even when the upload throws.
                    InputStream is = ImageUtils.getResizedAndRotatedImageInputStream(_filePath, 1000, 1000, 95);
                    try {
                        _twitter.updateProfileImage(is);
                    } finally {
                        is.close();
                    }
                }

                // Read from the enclosing activity while the task runs, not captured by the
                // constructor.
                if (!StringUtils.isNullOrEmpty(_headerFilePath)) {
                    InputStream is = ImageUtils
                            .getResizedAndRotatedImageInputStream(_headerFilePath, 1000, 1000, 95);
                    try {
                        _twitter.updateProfileBanner(is);
                    } finally {
                        is.close();
                    }
                }
            } catch (final TwitterException e) {
                // Twitter and I/O failures keep the exception and return false, so onPostExecute
                // reports it.
                e.printStackTrace();
                _e = e;
                return false;
            } catch (final IOException e) {
                e.printStackTrace();
                _e = e;
                return false;
            }

            return true;
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Shows the toast through postExecute2 with false; because the task is cancelled, the
            // cancelled message is chosen.
            postExecute2(false);
        }


        @Override
        protected void onPostExecute(final Boolean result) {
            // Dismissed whatever the outcome.
            DialogUtils.dismiss(_progressDialog);

            if (_e != null) TweechaUtils.showError(_context, _e, null);

            // On success the activity returns RESULT_OK with an empty intent and closes before the
            // toast; on failure it stays open with the edited values.
            if (result) {
                final Intent data = new Intent();
                EditProfileActivity.this.setResult(RESULT_OK, data);
                ((Activity) _context).finish();
                postExecute2(result);
            }
        }


        protected void postExecute2(final Boolean result) {
            // The updated message is chosen when result is true or the task was not cancelled;
            // only the onCancelled path yields the cancelled message.
            if (result || !this.isCancelled()) {
                _message = _context.getString(R.string.info_profile_updated);
            } else {
                _message = _context.getString(R.string.info_cancelled);
            }

            DialogUtils.showInfoToast(_context, _message);
        }
    }
}
