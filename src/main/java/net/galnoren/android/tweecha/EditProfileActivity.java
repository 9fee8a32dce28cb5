/*
 * Edits the current account's name, bio, location, website and profile photo and sends them to
 * Twitter. showData fills the fields from the account and sets up the photo, bio-counter and save
 * listeners. Tapping the photo either picks a gallery image or restores the account icon, and the
 * chosen path is kept in _filePath. Saving proceeds only when countTweetText accepts the bio and
 * the user confirms. UpdateProfileTask then posts the profile in the background, plus the image if
 * one was picked. On success the activity finishes with RESULT_OK and a toast reports the update.
 */
package net.galnoren.android.tweecha;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TwitterUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class EditProfileActivity extends Activity {

	public static final int MAX_BIO_LENGTH = 160;
	/**
	 * Integer division gives 10, so the counter turns red once 10 or fewer characters remain.
	 */
	public static final int ALERT_LENGTH = MAX_BIO_LENGTH / 16;

	/**
	 * Request code of {@link Intent} for PickPhoto.
	 */
	private static final int REQUEST_PICK = 1;

	/**
	 * full path of photo to be updated.
	 */
	private String _filePath = null;

	/*
	 * Called: Application
	 */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		AndroidUtils.setTheme(this);
		super.onCreate(savedInstanceState);

		ErrorReporter.setup(this);
		AndroidUtils.setContentView(this, R.layout.activity_edit_profile,
				R.drawable.icon_tweecha, true);

		showData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Shows the profile data of the account.
	 */
	public void showData() {
		ImageView iconImageView = (ImageView) findViewById(R.id.photoImageView);
		TextView usernameTextView = (TextView) findViewById(R.id.usernameTextView);
		EditText nameEditText = (EditText) findViewById(R.id.nameEditText);
		EditText bioEditText = (EditText) findViewById(R.id.bioEditText);
		EditText locationEditText = (EditText) findViewById(R.id.locationEditText);
		EditText websiteEditText = (EditText) findViewById(R.id.websiteEditText);
		Button saveChangesButton = (Button) findViewById(R.id.saveChangesButton);

		// getAccount has already shown an error when it returns null, and the fields and listeners
		// are then left unset.
		AccountData account = getAccount();
		if (null == account) {
			return;
		}

		nameEditText.setText(account.getName());
		usernameTextView.setText(TwitterUtils.getScreenNameWithMark(account
				.getScreenName()));
		bioEditText.setText(account.getDescription());
		locationEditText.setText(account.getLocation());
		websiteEditText.setText(StringUtils.toString(account.getWebsite()));
		// Runs the counter once on the loaded bio so its number and colour are right before any
		// typing.
		countTweetText(account.getDescription());

		iconImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no picked photo, the tap opens an image picker whose result arrives in
				// onActivityResult. With a photo picked, the tap discards it and reloads the
				// account icon.
				if (_filePath == null) {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, REQUEST_PICK);
				} else {
					setPhoto(null);
				}
			}
		});

		bioEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				countTweetText(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		saveChangesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText bioEditText = (EditText) findViewById(R.id.bioEditText);
				// The confirm dialog only appears when countTweetText accepts the bio, that is,
				// when its length is between 1 and 160.
				if (countTweetText(bioEditText.getText())) {
					DialogUtils.showConfirm(EditProfileActivity.this,
							getString(R.string.dialog_confirm_update),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (DialogInterface.BUTTON_POSITIVE == which) {
										updateProfile();
									}
								}
							});
				}
			}
		});

		// Starts from the account's own icon with a null _filePath, so saving without picking a
		// photo uploads no image.
		setPhoto(null);
	}

	/**
	 * Returns the current account from Program. If loading throws, it shows the error and returns
	 * null, and every caller here stops on null.
	 */
	public AccountData getAccount() {
		AccountData account = null;
		try {
			account = Program.getAccount(this);
		} catch (Exception e) {
			TwitterUtils.showError(this, e, null);
			e.printStackTrace();
			return account;
		}
		return account;
	}

	/**
	 * Sets and shows specified photo in {@link ImageView}.
	 * 
	 * @param filepath
	 *            is the String representation of photo. (null for recovery
	 *            photo.)
	 */
	public void setPhoto(String filepath) {
		ImageView iconImageView = (ImageView) findViewById(R.id.photoImageView);
		// Null restores the account icon through GetProfileImageTask. A path shows that file run
		// through getResizedAndRotatedImage with 320 by 320. In both cases _filePath becomes the
		// argument, and that is what the next save uploads.
		if (null == filepath) {
			AccountData account = getAccount();
			if (null == account) {
				return;
			}
			GetProfileImageTask.get(this, account.getIconUrl().toString(),
					iconImageView, Boolean.FALSE, iconImageView);
		} else {
			iconImageView.setImageBitmap(ImageUtils.getResizedAndRotatedImage(
					filepath, 320, 320));
		}
		_filePath = filepath;
	}

	/*
	 * Called: Activity result
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST_PICK == requestCode && Activity.RESULT_OK == resultCode) {
			// ImageUtils.getPath turns the picker result into a file path. A null path leaves the
			// current photo unchanged.
			String path = ImageUtils.getPath(this, data);
			if (null != path) {
				setPhoto(path);
			}
		}
	}

	/*
	 * Called: Events
	 */

	/**
	 * Counts the characters of the description.
	 * 
	 * @param s
	 *            the character sequence of the description.
	 * @return true if the length of the description is acceptable.
	 */
	public boolean countTweetText(CharSequence s) {
		TextView countTextView = (TextView) findViewById(R.id.countTextView);
		int remainedLength = MAX_BIO_LENGTH - StringUtils.toString(s).length();

		boolean result = false;
		int colorId = R.color.red;
		// Accepts lengths 1 to 160. At 155 characters, 5 remain: the result is true and the
		// counter is red because 5 is at most 10. At 100 characters, 60 remain and the theme's
		// primary text colour is used. An empty bio leaves 160 and a 161-character bio leaves -1;
		// both are rejected and shown in red.
		if ((0 <= remainedLength) && (MAX_BIO_LENGTH > remainedLength)) {
			result = true;
			colorId = ALERT_LENGTH >= remainedLength ? R.color.red
					: (AndroidUtils.isLightTheme(this) ? android.R.color.primary_text_light
							: android.R.color.primary_text_dark);
		}

		countTextView.setText(String.format("[%s]",
				String.valueOf(remainedLength)));
		countTextView.setTextColor(getResources().getColor(colorId));

		return result;
	}

	public void updateProfile() {
		String name = ((EditText)findViewById(R.id.nameEditText)).getText().toString();
		String bio = ((EditText)findViewById(R.id.bioEditText)).getText().toString();
		String location = ((EditText)findViewById(R.id.locationEditText)).getText().toString();
		String website = ((EditText)findViewById(R.id.websiteEditText)).getText().toString();
		// Field values are read once here and passed with the current _filePath, so later edits
		// don't affect a task already started.
		new UpdateProfileTask(this, Program.getTwitterInfo(this).getTwitter(), name, bio, location, website, _filePath).execute();
	}
	
	/**
	 * The request class of twitter for (updating) profile and profile image.
	 */
	public class UpdateProfileTask extends AsyncTask<Void, Integer, Boolean> {
		private Context _context;
		private Twitter _twitter;
		private String _name;
		private String _bio;
		private String _location;
		private String _website;
		private String _filePath;
		
		private ProgressDialog _progressDialog;
		private String _message;
		private Exception _e;

		/**
		 * Constructor.
		 * 
		 * @param context	is the instance of activity.
		 * @param twitter	is the instance of {@link Twitter}.
		 * @param name	is the user's full name.
		 * @param bio	is the description of user.
		 * @param location	is the location of user.
		 * @param website	is the URL of user's website.
		 * @param filePath	is the path of full file name of user's profile image.
		 */
		public UpdateProfileTask(Context context, Twitter twitter, String name, String bio, String location, String website, String filePath) {
			_context = context;
			_twitter = twitter;
			_name = name;
			_bio = bio;
			_location = location;
			_website = website;
			_filePath = filePath;
		}
		
		@Override
		protected void onPreExecute() {
			_progressDialog = DialogUtils.showProgress(_context,
					_context.getString(R.string.info_connecting));
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {			
			try {
				// The text fields are sent first. The photo is uploaded only when a path was
				// picked, and its stream is closed whether or not the upload throws.
				_twitter.updateProfile(_name, _website, _location, _bio);
				if (!StringUtils.isNullOrEmpty(_filePath)) {
					InputStream is = ImageUtils.getResizedAndRotatedImageInputStream(_filePath, 1000, 1000, 100);
					try {
						_twitter.updateProfileImage(is);
					} finally {
						is.close();
					}
				}
			} catch (TwitterException e) {
				e.printStackTrace();
				// The exception is kept for onPostExecute, which shows it on the UI thread.
				// Returning false skips the success path.
				_e = e;
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				_e = e;
				return false;
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			postExecute2(false);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			DialogUtils.dismiss(_progressDialog);
			if (null != _e) {
				TwitterUtils.showError(_context, _e, null);
			}
			if (result) {
				Intent data = new Intent();
				// setResult and finish act on the enclosing activity, which this inner class
				// holds. The success toast follows.
				setResult(Activity.RESULT_OK, data);
				((Activity) _context).finish();
				postExecute2(result);
			}
		}
		
		protected void postExecute2(Boolean result) {
			// After cancellation this is called with false, so isCancelled() selects the cancelled
			// message. On the success path the updated message is shown instead.
			if (!result
					&& isCancelled()) {
				_message = _context
						.getString(R.string.info_cancelled);
			} else {
				_message = _context.getString(R.string.info_profile_updated);
			}
			DialogUtils.showInfoToast(_context, _message);
		}
	}
}
