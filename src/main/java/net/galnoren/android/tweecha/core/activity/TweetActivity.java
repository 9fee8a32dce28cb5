/*
 * Runs the compose screen for a new tweet, reply or direct message: onCreate fills the editor from
 * a saved Bundle, a share intent or caller extras, then wires the buttons and shows the replied-to
 * item from the item cache. Edits go through setTweetText and setPhoto, which both call
 * updateCount so the remaining-characters counter always reflects the text plus any attached
 * photo. Other screens and plugins are reached with startActivityForResult, and onActivityResult
 * folds their answers back into the editor, draft or reply fields. Sending either hands the text
 * to the official app or posts it through TweetWithMediaTask, after the draft is saved and
 * mentions and hashtags are recorded for later auto-completion. The draft Bookmark is kept across
 * the whole lifecycle: it is saved on every state save, adopted from the draft picker, and deleted
 * when the back key leaves an empty editor or the official app returns.
 */
package net.galnoren.android.tweecha.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.media.ThumbnailLoadTask;
import net.galnoren.android.model.SimejiExtra;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetEditData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.TweetText;
import net.galnoren.android.model.TwiccaExtra;
import net.galnoren.android.model.TwiccaIntents;
import net.galnoren.android.model.TwitterUtils;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.receiver.MusicPrefs;
import net.galnoren.android.tweecha.core.ColorRes;
import net.galnoren.android.tweecha.core.ColumnType;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.MiscResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.tweecha.core.TweetViewHolder;
import net.galnoren.android.tweecha.core.TweetViewType;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.ImageService;
import net.galnoren.android.tweecha.core.action.ShareTarget;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.model.Bookmark;
import net.galnoren.android.tweecha.core.model.Draft;
import net.galnoren.android.tweecha.core.storage.TweechaDatabase;
import net.galnoren.android.tweecha.core.table.ScreenNameTable;
import net.galnoren.android.tweecha.core.task.DirectMessageTask;
import net.galnoren.android.tweecha.core.task.TweetPostTask;
import net.galnoren.android.tweecha.core.task.TweetWithMediaTask;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.PreferenceStore;
import net.galnoren.android.util.SpeechHelper;
import net.galnoren.android.util.ViewUtils;
import net.galnoren.text.StringUtils;

public class TweetActivity extends android.support.v7.app.AppCompatActivity
	implements View.OnClickListener, View.OnLongClickListener{

	/** setTag attribute */
	static final String TAG_AUTO_COMPLETE = "auto_complete";

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them, so each code
	 * must stay unique within this activity.
	 */
	private static final int REQUEST_CODE_PICK_PICTURE = 1;
	private static final int REQUEST_CODE_TWEET_PHOTO_NEW = 2;
	private static final int REQUEST_CODE_DRAFT = 3;
	private static final int REQUEST_CODE_KEYWORD = 4;
	private static final int REQUEST_CODE_TWICCA_EDIT_TWEET = 5;
	private static final int REQUEST_CODE_TWICCA_INTERCEPT_UPLOAD_MEDIA = 6;
	private static final int REQUEST_CODE_MUSHROOM = 7;
	private static final int REQUEST_CODE_TWEET = 8;
	private static final int REQUEST_CODE_SPEECH = 9;

	/**
	 * Item ids for the photo button's context menu, built in onCreateContextMenu and dispatched in
	 * onContextItemSelected.
	 */
	private static final int PHOTO_MENU_SELECT_ID = 1001;
	private static final int PHOTO_MENU_TAKE_ID = 1002;
	private static final int PHOTO_MENU_DELETE_ID = 1003;
	private static final int PHOTO_MENU_TWICCA_UPLOAD_ID = 1004;
	private static final int PHOTO_MENU_USING_TWITTER_OFFICIAL_APP_PICS = 1005;
	private static final int PHOTO_MENU_USING_TWITTER_OFFICIAL_APP_VIDEO = 1006;

	private Menu optionsMenu = null;
	/**
	 * Zero means the tweet is not a reply; updateInReplyTo and saveTemplate test for a value above
	 * zero.
	 */
	private long inReplyToStatusId = 0;
	private String inReplyToScreenName = "";
	private String tweetText = "";
	/**
	 * Non-empty only for direct messages; onCreate derives isDirectMessage from it when launched
	 * with extras.
	 */
	String senderScreenName = "";
	/**
	 * Empty or null means no photo; a non-empty path makes the counters reserve 23 characters.
	 */
	private String photoPath = "";
	private Boolean isDirectMessage = false;
	/**
	 * Draft written by saveDraft; its key decides which stored draft is overwritten or deleted.
	 */
	Bookmark draft = null;
	private boolean isTwitlongerEnabled = false;

	/**
	 * Text the activity was opened with; the back key compares the editor against it to decide
	 * whether to ask about saving.
	 */
	private String originalText = "";

	/**
	 * Stays null when the account lookup in onCreate fails, and appendAnalysis does nothing in
	 * that case.
	 */
	private UserProfile userProfile = null;

	private EditText editText;
	private HorizontalScrollView autoCompleteScrollView;
	private LinearLayout autoCompleteLayout;

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		// The editor is read first so both the stored draft and the Bundle hold what is on screen,
		// not the text from launch.
		tweetText = getTweetText();
		// Writing the draft to the database here keeps the text even if the process is killed
		// rather than recreated.
		saveDraft();

		outState.putLong("_inReplyToStatusId", inReplyToStatusId);
		outState.putString("_inReplyToScreenName", inReplyToScreenName);
		outState.putString("_text", tweetText);
		outState.putString("_senderScreenName", senderScreenName);
		outState.putString("_photoPath", photoPath);
		outState.putBoolean("_isDirectMessage", isDirectMessage);
		outState.putBoolean("_isTwitlongerEnabled", isTwitlongerEnabled);
		// Every key written here is read back in the savedInstanceState branch of onCreate, so the
		// two key lists must match.
		outState.putSerializable("_draftData", draft);
	}

	public String getTweetText(){
		return (((EditText)findViewById(ViewIds.tweetEditText)).getText().toString());
	}

	public String getSelectedText(){
		EditText editText = (EditText)findViewById(ViewIds.tweetEditText);
		String origin = editText.getText().toString();
		int start = editText.getSelectionStart(),
			end = editText.getSelectionEnd();
		// With no selection, or when the selection start lies after its end, the result is empty;
		// otherwise the selected characters.
		return end <= start ? "" : origin.substring(start, end);
	}

	public String replaceSelectedText(String replaceKey) {
		final EditText editText = (EditText)findViewById(ViewIds.tweetEditText);
		return ViewUtils.replaceSelection(editText, replaceKey);
	}

	/**
	 * Any failure while loading the account is treated as a public account.
	 */
	public static boolean isProtectedAccount(final Context context){
		try {
			return TimelineUtils.getAccount(context).isProtected();
		} catch (Exception e) {}
		return false;
	}

	/**
	 * @return can use twitlonger (never for direct messages)
	 */
	public boolean canUseTwitlonger(){

		// Direct messages never use it; otherwise the user setting decides.
		return isDirectMessage  ? false :
			AppSettings.isUseTwitlonger(this);
	}

	public Button getTweetButton(){
		Button result = null;
		// Besides finding the button, this shows one of the two button layouts and hides the
		// other, so calling it applies the "left" placement setting.
		if ("left".equals(AppSettings.getViewTweetButton(this))) {
			findViewById(ViewIds.tweetButtonLayout).setVisibility(View.GONE);
			findViewById(ViewIds.tweetButtonLayout2).setVisibility(View.VISIBLE);
			result = (Button) findViewById(ViewIds.tweetButton2);
		}else{
			findViewById(ViewIds.tweetButtonLayout).setVisibility(View.VISIBLE);
			findViewById(ViewIds.tweetButtonLayout2).setVisibility(View.GONE);
			result = (Button) findViewById(ViewIds.tweetButton);
		}

		return result;
	}

	@Override
	public void onResume() {
		// The theme is applied before super.onResume so views drawn on resume use the current
		// theme.
		TweetHelper.applyCurrentTheme(this);
		super.onResume();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		TweetHelper.initActivity(this);

		super.onCreate(savedInstanceState);
		TweetHelper.setupActivityLayout(this,
				LayoutResourceIds.activity_tweet,
				ResourceIds.title_activity_tweet);

		final EditText editText = (EditText) findViewById(ViewIds.tweetEditText);
		this.editText = editText;

		autoCompleteScrollView = (HorizontalScrollView)findViewById(ViewIds.autoCompleteHorizontalScrollView);
		autoCompleteLayout = (LinearLayout) findViewById(ViewIds.autoCompleteLinearLayout);

		// The preference is stored as a string and parsed with Long.valueOf, so it must hold a
		// whole number; the default is 18.
		editText.setTextSize(Long.valueOf(
			PreferenceStore.getString(this, "tweet_size_text", "18")));

		Uri fromIntentStream = null;
		// A recreated activity takes all state from the Bundle written in onSaveInstanceState and
		// skips intent parsing and the media provider check below.
		if(savedInstanceState != null){
			inReplyToStatusId = savedInstanceState.getLong("_inReplyToStatusId");
			inReplyToScreenName = savedInstanceState.getString("_inReplyToScreenName");
			tweetText = savedInstanceState.getString("_text");
			senderScreenName = savedInstanceState.getString("_senderScreenName");
			photoPath = savedInstanceState.getString("_photoPath");
			isDirectMessage = savedInstanceState.getBoolean("_isDirectMessage");
			isTwitlongerEnabled = savedInstanceState.getBoolean("_isTwitlongerEnabled");
			draft = (Bookmark) savedInstanceState.getSerializable("_draftData");
		} else {
			// A fresh launch starts a new draft; the draft_key extra below can redirect it to an
			// existing stored draft.
			draft = new Bookmark("draft");
			final Intent intent = getIntent();
			final Bundle extras = getIntent().getExtras();
			final String action = intent.getAction();
			// A share intent supplies plain text, an optional subject and an optional stream; a
			// subject "Title" with text "body" becomes "Title body".
			if(Intent.ACTION_SEND.equals(action)) {
				//intent for 3rd apps
				CharSequence text = extras.getCharSequence(Intent.EXTRA_TEXT);
				if(text != null)
					tweetText = text.toString();

				CharSequence subjectText = extras.getCharSequence(Intent.EXTRA_SUBJECT);
				if(subjectText != null)
					tweetText = subjectText.toString() + " " + tweetText;

				Object streamObject = extras.get(Intent.EXTRA_STREAM);
				if(streamObject != null)
					fromIntentStream = Uri.parse(streamObject.toString());
			} else {
				// Extras from inside the app carry reply target, starting text and optional DM
				// recipient; a non-empty sender_screen_name turns the screen into a direct
				// message.
				if (extras != null) {
					inReplyToStatusId = extras.getLong("in_reply_to_status_id");
					inReplyToScreenName = extras.getString("in_reply_to_screen_name");
					originalText = extras.getString("tweet_texts");
					tweetText = originalText;
					senderScreenName = extras.getString("sender_screen_name");
					isDirectMessage = !StringUtils.isEmpty(senderScreenName);

					final String key = extras.getString("draft_key");
					if(!StringUtils.isEmpty(key))
						draft.setKey(key);
				}
			}

			// Must run after isDirectMessage is settled, because canUseTwitlonger returns false
			// for direct messages.
			isTwitlongerEnabled = canUseTwitlonger();

			// The draft mirrors the reply id, reply screen name and starting text, the same fields
			// saveDraft refreshes later.
			draft.setId(inReplyToStatusId);
			draft.setLabel(inReplyToScreenName);
			draft.setQuery(tweetText);

			final ImageService imgService = AppSettings.getMediaProvider(this);
			// When the stored provider is one of these two, it is switched to ImageService.TWITTER
			// and the user is told once with an alert.
			if (ImageService.TWITPIC == imgService
					|| ImageService.YFROG == imgService) {
				AppSettings.setMediaProvider(this, ImageService.TWITTER);
				DialogHelper.showAlert(TweetActivity.this,
						getString(ResourceIds.info_service_is_unavailable_anymore,
								imgService.name()));
			}
		}

		editText.addTextChangedListener(new TweetTextWatcher(this));

		final Button tweetButton = getTweetButton();

		// Tweets get photo, draft, hashtag, screen-name and rocate buttons; direct messages hide
		// photo, draft and rocate and keep hashtag and screen-name buttons.
		if(!isDirectMessage) {
			final ImageButton photoButton = (ImageButton) findViewById(ViewIds.photoImageButton);
			final ImageButton draftButton = (ImageButton) findViewById(ViewIds.draftImageButton);
			final ImageButton hashtagsButton = (ImageButton) findViewById(ViewIds.hashtagsImageButton);
			final ImageButton screenNameButton = (ImageButton) findViewById(ViewIds.screenNameImageButton);

			photoButton.setOnClickListener(this);
			draftButton.setOnClickListener(this);
			hashtagsButton.setOnClickListener(this);
			screenNameButton.setOnClickListener(this);
			// Registering the photo button lets the "open_menu" short-click setting and long
			// presses show the menu built in onCreateContextMenu.
			registerForContextMenu(photoButton);

			final View rocateButton = findViewById(ViewIds.rocateImageButton);
			rocateButton.setOnClickListener(this);
		} else {
			//direct message
			EditionUtil.setActionBarTitle(this,
					getString(ResourceIds.twitter_direct_messages_short) + " to @" + senderScreenName);

			ImageButton photoButton = (ImageButton) findViewById(ViewIds.photoImageButton);
			photoButton.setVisibility(View.GONE);

			photoButton = (ImageButton) findViewById(ViewIds.draftImageButton);
			photoButton.setVisibility(View.GONE);

			photoButton = (ImageButton) findViewById(ViewIds.hashtagsImageButton);
			photoButton.setOnClickListener(this);

			photoButton = (ImageButton) findViewById(ViewIds.screenNameImageButton);
			photoButton.setOnClickListener(this);

			final View rocateButton = findViewById(ViewIds.rocateImageButton);
			rocateButton.setVisibility(View.GONE);

			// Clearing the compound drawables removes any icon from the tweet button so only the
			// send label shows.
			tweetButton.setText(ResourceIds.twitter_send_direct_message);
			tweetButton.setCompoundDrawables(null, null, null, null);
		}

		tweetButton.setOnClickListener(this);

		// Set only by a share intent on a fresh launch; an empty resolved path or one outside the
		// app data directory goes to setPhoto, while a path inside it, or one that cannot be
		// resolved canonically, is not attached.
		if ( fromIntentStream != null) {
			final String streamPath = ImageUtils.getPathFromUri(this, fromIntentStream);
			if (StringUtils.isEmpty(streamPath) || !isInsideAppDataDir(streamPath))
				setPhoto(streamPath);
		}

		// Pushes text and photo into the views and counter for both fresh and restored starts, and
		// shows the reply preview when a reply id is set.
		updateInReplyTo(tweetText, this.photoPath);

		if(!StringUtils.isEmpty(tweetText)){

			// Text starting with a space puts the caret at position 0; otherwise the caret goes to
			// the end, as for "hello" giving position 5.
			if(tweetText.indexOf(" ") == 0) {
				editText.setSelection(0, tweetText.length());
				editText.setSelection(0);
			} else {
				// set cursor at end
				editText.setSelection(tweetText.length());
			}
		}

		//update account icon
		try {
			// On failure an error dialog is shown and the rest of onCreate is skipped, so the
			// account icon and its long-press voice input are not set up.
			userProfile = TimelineUtils.getAccount(this);
		} catch (Exception e1) {
			DialogHelper.showErrorDialogFor(this, e1, null);
			e1.printStackTrace();
			return;
		}

		final String accountIconUrl = userProfile.biggerProfileImageUrl;
		final ImageView senderImage = (ImageView) findViewById(ViewIds.senderImageView);
		// A long press on the account icon starts voice input; see onLongClick.
		senderImage.setOnLongClickListener(this);
		ThumbnailLoadTask.load(this, accountIconUrl.toString(), senderImage, false, null);
	}

	private boolean isInsideAppDataDir(final String path) {
		try {
			// Both paths are made canonical so ".." segments and links cannot hide a path inside
			// the data directory.
			final String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			final String target = new File(path).getCanonicalPath();
			// The separator check keeps a sibling such as dataDir + "2" from matching; an
			// IOException counts as inside.
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			return true;
		}
	}

	public void setTweetText(final String text){
		EditText editText = (EditText)findViewById(ViewIds.tweetEditText);

		editText.setText(text);
		// The caret moves to the end, and the field and counter are refreshed so all three stay in
		// step.
		editText.setSelection(text.length());
        this.tweetText = text;
        updateCount(text);
	}

	/**
	 * Sets text and photo, and shows the replied-to item if it is cached.
	 * @param tweetText
	 */
	public void updateInReplyTo(String tweetText, String photoPath) {
		setTweetText(tweetText);
		setPhoto(photoPath);

		//show in reply to
		LinearLayout inReplyTo = (LinearLayout) findViewById(ViewIds.inReplyToLayout);
		ImageButton showInReplyToImageButton = (ImageButton) findViewById(ViewIds.showInReplyToImageButton);

		// Only a positive reply id shows the preview; when the item is not cached, the preview and
		// its toggle button keep their current visibility.
		if(0 < inReplyToStatusId){
			final TweetViewHolder viewHolder = new TweetViewHolder(this, inReplyTo);

			UserProfile account;
			try {
				account = TimelineUtils.getAccount(this);
			} catch (Exception e) {
				e.printStackTrace();
				DialogHelper.showErrorDialogFor(this, e, null);
				return;
			}

			// The cache key combines account screen name, item kind and id, so a direct message
			// reply only finds cached messages.
			final String type = isDirectMessage ? TweetKind.message.name() : TweetKind.status.name();
			String key = TweetData.buildKey(account.getDisplayScreenName(), type, inReplyToStatusId);

			TweetData t = ItemCache.loadItem(this, key);
			if(t != null) {
				new TweetItemBinder(this, account, null, inReplyTo, viewHolder,
					t, TweetViewType.Timeline, ColumnType.OtherFunction,
					DrawableResourceIds.ic_action_search)
				.bind();

				inReplyTo.setOnClickListener(this);
				showInReplyToImageButton.setOnClickListener(this);

				// The setting decides whether the preview starts open; the toggle button is shown
				// either way so onClick can flip it.
				if(AppSettings.isDisplayOriginalInReply(this))
					inReplyTo.setVisibility(View.VISIBLE);
				else
					inReplyTo.setVisibility(View.GONE);

				showInReplyToImageButton.setVisibility(View.VISIBLE);
			}
		} else {
			// Without a reply id both the preview and its toggle button are hidden.
			inReplyTo.setVisibility(View.GONE);
			showInReplyToImageButton.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Direct messages get no options menu at all; onPrepareOptionsMenu also returns false for
		// them.
		if(!isDirectMessage) {
			getMenuInflater().inflate(MiscResourceIds.activity_tweet, menu);
		}
		return true;
	}

	private void openDrafts(final String category) {
		final Intent intent = new Intent(this, DraftActivity.class);
	    // The category is "draft" or "template"; the picked entry returns through
	    // REQUEST_CODE_DRAFT.
	    intent.putExtra("draftType", category);
	    startActivityForResult(
	    		intent,
	        REQUEST_CODE_DRAFT);
	}

	/**
     * Appends the analysis summary for the given key to the tweet text.
     * @param analysisKey
     */
    public void appendAnalysis(final String analysisKey){
    	final String appendText = getTweetText();
    	// userProfile is null when the account could not be loaded in onCreate, and then nothing
    	// is appended.
    	if (null == userProfile) {
    		return;
    	}

    	final TweechaDatabase db = TweechaDatabase.getInstance(this);
    	final String key = db.buildAnalysisSummary(
    			userProfile.getName(), userProfile.getDisplayScreenName(), analysisKey);

		if(key == null)
			DialogHelper.showInfo(this, getString(ResourceIds.info_tweecha_analysis_nobody));
		else {
			// Existing text loses its trailing whitespace and gets one separating space. A null
			// summary means no result, and an info notice is shown instead.
			setTweetText((StringUtils.isEmpty(appendText) ? appendText : StringUtils.trimTrailingWhitespace(appendText) + " ") + key);
		}
    }

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		// Returning false leaves the overflow action to the framework.
		if(itemId == ViewIds.action_menu) {
			return false;
	    } else if(ViewIds.menu_load_draft == itemId
	    		|| ViewIds.menu_load_template == itemId) {
	    	// Both items open the same picker and differ only by the category string sent to it.
	    	openDrafts(ViewIds.menu_load_template == item.getItemId()
	    			? "template" : "draft");
	    } else if (itemId == ViewIds.menu_save_as_template) {
	    	if(saveTemplate())
	    		DialogHelper.showToast(this, getString(ResourceIds.info_saved_template));
	    } else if (itemId == ViewIds.menu_get_system_info) {
	    	final String text = getTweetText();
	    	// App info goes on a new line after existing text, or alone when the editor is empty.
	    	setTweetText((StringUtils.isEmpty(text) ? text : text + "\n") +
	    			AppUtils.buildAppInfo(this, EditionUtil.getEditionName(this)));
	    } else if (itemId == ViewIds.menu_tweet_now_playing) {
	    	String nowPlaying = null;

	    	// An IllegalStateException from the player info becomes an alert and the item reports
	    	// not handled.
	    	try {
	    		nowPlaying = MusicPrefs.getNowPlayingText(this);
	    	} catch (IllegalStateException e) {
	    		DialogHelper.showAlert(this, getString(ResourceIds.error_cannot_get_playing_info));
	    		return false;
	    	}

	    	final String text = getTweetText();
	    	// Trailing whitespace is trimmed and one space added, so "hi  " plus "song" gives "hi
	    	// song".
	    	setTweetText((StringUtils.isEmpty(text) ? text : StringUtils.trimTrailingWhitespace(text) + " ") + nowPlaying);
	    	// Album art is attached only when no photo is already set and the player reports a
	    	// non-empty art path.
	    	if(!StringUtils.isEmpty(photoPath))
	    		return true;

	    	final String path = MusicPrefs.getAlbumArtPath(this);
	    	if(StringUtils.isEmpty(path))
	    		return true;

	    	setPhoto(path);
	    } else if (itemId ==
	    		ViewIds.menu_tweet_timeline_analysis) {
	    	appendAnalysis("sys:timeline");
	    } else if (itemId ==
	    		ViewIds.menu_tweet_mentions_analysis) {
	    	appendAnalysis("sys:mentions");
	    } else if ( itemId ==
	    		ViewIds.menu_launch_twicca_plugin) {
	    	// When the plugin host is not available the item still counts as handled.
	    	if (!TweetHelper.ensureTwiccaEnabled(this))
	            return true;

	        TweetText tw = new TweetText(getTweetText());
	        // The whole text, the reply id as a string and the caret position go to the plugin;
	        // its reply arrives as REQUEST_CODE_TWICCA_EDIT_TWEET.
	        TweetEditData data = new TweetEditData(
	        		tw,
	                StringUtils.valueOf(inReplyToStatusId),
	                editText.getSelectionStart());

            TwiccaIntents.editTweet(this,
                    REQUEST_CODE_TWICCA_EDIT_TWEET,
                    getString(ResourceIds.info_application_not_found_for_this_action),
                    data);
	    } else if (item.getItemId() == ViewIds.menu_launch_mushroom) {
	    	// Only the selected text is sent here, and the result in onActivityResult replaces
	    	// that selection.
	    	TweetText tw = new TweetText(getSelectedText());

	    	TweetEditData data = new TweetEditData(
	        		tw,
	                StringUtils.valueOf(inReplyToStatusId),
	                editText.getSelectionStart());

            TwiccaIntents.interceptEditTweet(this,
                    REQUEST_CODE_MUSHROOM,
                    getString(ResourceIds.info_application_not_found_for_this_action),
                    data);
        } else if (itemId == ViewIds.menu_rotate_text) {
        	String text = getTweetText();
        	setTweetText(StringUtils.rotate(text, true));
	    } else {
	    	DialogHelper.showNotImplemented(this);
	    	return false;
	    }
		return true;
	}

	/**
	 * Save the draft unless this is a direct message.
	 * @return result
	 */
	public boolean saveDraft() {
		// Direct messages are never stored; the draft is refreshed from the current fields before
		// the database write, whose result is returned.
		if (draft != null && !isDirectMessage){
			draft.setId(inReplyToStatusId);
			draft.setLabel(inReplyToScreenName);
			draft.setQuery(getTweetText());

			return TweechaDatabase.getInstance(this).saveDraft(this, draft);
		}

		return false;
	}

	/**
	 * Save template
	 * @return result
	 */
	public boolean saveTemplate() {
		tweetText = getTweetText();
		// There is nothing to save only when there is no reply id, no text and no photo; any one
		// of them is enough to store a template.
		final boolean noSomething =
				(0 >= inReplyToStatusId && StringUtils.isEmpty(tweetText)
				&& StringUtils.isEmpty(photoPath));

		if (noSomething)
			DialogHelper.showWarning(this, getString(ResourceIds.label_nothing_to_save));
		else {
			// A template is a new Bookmark each time, so it never overwrites the working draft.
			final Bookmark template = new Bookmark("template",
					tweetText, inReplyToStatusId, inReplyToScreenName, null);

			return(TweechaDatabase.getInstance(this).saveDraft(this, template));
		}

		return false;
	}

	/**
	 * set photo bitmap
	 * @param photoPath Path name of photo
	 */
	public void setPhoto(final String photoPath) {
	    if (!StringUtils.isEmpty(photoPath)) {
	        // The file is decoded at 320 by 320 once to test it; if that fails, a warning is shown
	        // and the previous photo and path stay as they were.
	        if(ImageUtils.decodeResized(photoPath, 320, 320, false) == null) {
	        	DialogHelper.showWarning(this, "Image not found. path:\n" + photoPath);
	        	return;
	        }
	        ((ImageButton) findViewById(ViewIds.photoImageButton))
	        	.setImageBitmap(ImageUtils.decodeResized(photoPath, 320, 320, false));
	    } else {
	        ((ImageButton) findViewById(ViewIds.photoImageButton))
	        	.setImageResource(android.R.drawable.ic_menu_camera);
	    }

	    this.photoPath = photoPath;
	    // The counter is refreshed because attaching or removing a photo changes the reserved 23
	    // characters.
	    updateCount(getTweetText());
	}

	public void pickPhoto(){
		final Intent photoPickIntent = new Intent(Intent.ACTION_PICK);
		// Any image type is accepted; the picked item comes back through
		// REQUEST_CODE_PICK_PICTURE.
		photoPickIntent.setType("image/*");
		startActivityForResult(photoPickIntent, REQUEST_CODE_PICK_PICTURE);
	}

	/**
	 * 写真を新規に撮影する
	 */
	public void takePhoto(){
	    TweetHelper.startImageCapture(this, REQUEST_CODE_TWEET_PHOTO_NEW, "tweecha");
	}

	/**
	 * Remove photo, but not delete file(cache)
	 */
	public void removePhoto(){
		// Only the reference is cleared through setPhoto's empty-path branch; no file is touched.
		setPhoto(null);
	}

	public static boolean isTweetButton(final int viewId){
		return ViewIds.tweetButton == viewId
				|| ViewIds.tweetButton2 == viewId;
	}

	@Override
	public void onClick(final View view) {
		final int viewId = view.getId();

		if (viewId == ViewIds.photoImageButton) {
			// The setting picks menu, gallery or camera; any other value makes a short click do
			// nothing.
			final String cameraAction = AppSettings.getCameraShortClick(this);
            if ("open_menu".equals(cameraAction)) {
                AppUtils.showContextMenuFor(this, view);
            } else if ("select_photo".equals(cameraAction)) {
                pickPhoto();
            } else if ("take_photo".equals(cameraAction)) {
                takePhoto();
            }
		} else if (viewId == ViewIds.draftImageButton) {
			openDrafts("draft");
		} else if (viewId == ViewIds.hashtagsImageButton) {
			final Intent intent = new Intent(this, KeywordsActivity.class);
			intent.putExtra("category", "hashtags");
			startActivityForResult(intent, REQUEST_CODE_KEYWORD);
		} else if (TweetActivity.isTweetButton(viewId)) {
			final String tweetText =  ((EditText) findViewById(ViewIds.tweetEditText))
					.getText().toString();

			// Remaining count example: 140 minus 23 for a photo minus a 120-character text is -3,
			// which takes the long-text branch.
			final int MAX_TWEET_MESSAGES = isDirectMessage ? 10000 : 140;
        	int countExceeded = MAX_TWEET_MESSAGES
        			- (StringUtils.isEmpty(photoPath) ? 0 : 23)
        			- StringUtils.countTweetLength(tweetText, 22);

			// Over the limit, nothing is sent unless the long-text option was enabled at start;
			// protected accounts only get an info notice.
			if (countExceeded < 0) {
				if(isTwitlongerEnabled) {
					if (isProtectedAccount(this)) {
						DialogHelper.showInfo(this,
								getString(ResourceIds.info_please_use_public_account_for_twitlonger));
					} else {
						DialogHelper.showConfirm(this,
								getString(ResourceIds.dialog_confirm_twitlonger),
								new TwitlongerConfirmListener(this));
					}
				}
			} else if (0 <= countExceeded && MAX_TWEET_MESSAGES > countExceeded) {
				if(isDirectMessage) {
					// The confirmation preference defaults to true, so a message is sent without a
					// dialog only when the user turned confirmation off.
					if(!PreferenceStore.getBoolean(this, "confirmation_send_direct_message", true)) {
						final String[] params = {this.senderScreenName, tweetText};

						new DirectMessageTask(view.getContext(),
								TimelineUtils.getConfig(view.getContext()).getTwitter())
							.sendMessage(params);
					} else {
						DialogHelper.showConfirm(this,
								getString(ResourceIds.dialog_confirm_send_message),
								new DirectMessageConfirmListener(this, tweetText, view));
					}
				} else if (!PreferenceStore.getBoolean(this, "confirmation_tweet", true)) {
				    sendTweet();
				} else {
					DialogHelper.showConfirm(this,
						getString(ResourceIds.dialog_confirm_tweet),
						new TweetConfirmListener(this));
				}
			}
		} else if (viewId == ViewIds.inReplyToLayout
				|| viewId == ViewIds.showInReplyToImageButton) {
            LinearLayout inReplyToLayout = (LinearLayout) findViewById(ViewIds.inReplyToLayout);
			// Both the preview and its button toggle the preview between shown and hidden.
			inReplyToLayout.setVisibility(
			        inReplyToLayout.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		} else if (viewId == ViewIds.screenNameImageButton) {
			onClickAutoCompleteButton(view);
		} else if (TAG_AUTO_COMPLETE.equals(view.getTag())) {
			onClickAutoCompleteText(view);
		} else {
			DialogHelper.showNotImplemented(this);
		}
	}

	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
        case REQUEST_CODE_PICK_PICTURE:
            if (Activity.RESULT_OK == resultCode) {
                // A null path from the picker result is ignored, keeping any earlier photo.
                String filePath = ImageUtils.getPathFromIntent(this, data);
                if(filePath != null){
                    setPhoto(filePath);
                }
            }
            break;

        case REQUEST_CODE_TWEET_PHOTO_NEW:
            // The uri is read from the result or a default is used, and is needed in both branches
            // below.
            final Uri uri = TweetHelper.getIntentUriOrDefault(this, data);
            if (Activity.RESULT_OK == resultCode) {
                if(uri != null){
                    setPhoto(ImageUtils.getPathFromUri(this, uri));
                }
            } else {
                // canceled: remove the prepared file
                new File(uri.getPath()).delete();
                // The file and the content provider entry for the same uri are both deleted.
                getContentResolver().delete(uri, null, null);
            }
            break;
        case REQUEST_CODE_DRAFT:
            if (Activity.RESULT_OK == resultCode) {
                final Bundle extras = data.getExtras();
                // Only a picked draft takes over the draft key; a picked template leaves the
                // current key so saving later does not overwrite the template.
                if("draft".equals(extras.getString("category")))
                    draft.setKey(extras.getString("draftKey"));
                inReplyToStatusId = extras.getLong("inReplyToStatusId");
                inReplyToScreenName = extras.getString("inReplyToScreenName");
                // The loaded text replaces the editor and any attached photo is cleared.
                updateInReplyTo(extras.getString("text"), null);
            }
            break;
        case REQUEST_CODE_KEYWORD:
        	if (Activity.RESULT_OK == resultCode) {
        		String hashTag = data.getExtras().getString("keyword");
        		String text = getTweetText().trim();

        		// Existing text is trimmed and the hashtag joined with one space, so "hello " and
        		// "#tag" give "hello #tag".
        		if(!StringUtils.isEmpty(text)) hashTag = text + " " + hashTag;
        		setTweetText(hashTag);
        	}
        	break;
        case REQUEST_CODE_TWICCA_EDIT_TWEET:
            if (Activity.RESULT_OK == resultCode) {
                final String text2 = data.getExtras().getString(
                        TwiccaExtra.text.extraName);
                if(!StringUtils.isEmpty(text2))
                	setTweetText(text2);
            }
            break;
        case REQUEST_CODE_TWICCA_INTERCEPT_UPLOAD_MEDIA:
            if (Activity.RESULT_OK == resultCode) {
                Uri uri2 = data.getData();
                String mediaUrl = uri2.toString();
                // A result pointing at api.twitter.com is refused with a notice and leaves the
                // text unchanged.
                if(mediaUrl.contains("api.twitter.com")) {
                    DialogHelper.showInfo(this, getString(ResourceIds.info_sorry_this_twicca_plugin_not_be_used));
                    break;
                }
                // Starts from the tweetText field captured when the upload was launched, not from
                // the editor as it is now.
                TweetText t = new TweetText(tweetText);
                String append;
                // A space is inserted only when the body is non-empty and does not already end in
                // a space or newline, so "look" becomes "look <url>".
                if (!StringUtils.isEmpty(t.body) &&
                  !t.body.endsWith("\n") && !t.body.endsWith(" "))
                    append = " " + mediaUrl;
                else
                    append = mediaUrl;
                t.body += append;
                setTweetText(t.getText());
                // The photo is removed because the media is now referenced by the appended
                // address.
                setPhoto(null);
                DialogHelper.showToast(this, getString(ResourceIds.info_upload));
            }
            break;
        case REQUEST_CODE_MUSHROOM:
        	if (Activity.RESULT_OK == resultCode) {
        		String replaceKey = data.getExtras().getString(
					SimejiExtra.replace_key.name());
	        	if(!StringUtils.isEmpty(replaceKey))
	        		setTweetText(replaceSelectedText(replaceKey));
        	}
        	break;
        case REQUEST_CODE_TWEET:
        	// Runs whatever the result code, so returning from the official app always closes the
        	// screen and deletes the draft by its key.
        	finish();
        	TweechaDatabase.getInstance(this).deleteDraft(draft.getKey());
        	break;
        case REQUEST_CODE_SPEECH:
			if (Activity.RESULT_OK == resultCode) {
				// The recognised speech replaces the current selection, or is inserted at the
				// caret when nothing is selected.
				String speechResult = SpeechHelper.getSpeechResult(data,
					EditionUtil.isPrimeUser(this));
				setTweetText(replaceSelectedText(speechResult));
			}
			break;
        }
    }

	public void updateCount(CharSequence s) {
	    final TextView textCountTextView = (TextView) findViewById(ViewIds.countTextView);

        int length = StringUtils.countTweetLength(s.toString(), 22);
        int maxLength = isDirectMessage ? 10000 : 140;
        // Remaining count is the maximum minus the counted text minus 23 for a photo; 140 with a
        // 100-character text and a photo leaves 17.
        final int countExceeded = maxLength - length
            - (StringUtils.isEmpty(photoPath) ? 0 : 23);

        // Ten or fewer remaining turns the counter red; otherwise it uses the primary text color
        // of the light or dark theme.
        int textColor = 10 >= countExceeded ? ColorRes.red :
            AppUtils.isLightTheme(this) ?
                android.R.color.primary_text_light :
                android.R.color.primary_text_dark;

        // A negative count, or one equal to the maximum as when nothing counts yet, is also red,
        // matching the range onClick accepts for sending.
        if(countExceeded < 0 || countExceeded >= maxLength)
            textColor = ColorRes.red;

        textCountTextView.setText(String.valueOf(countExceeded));
        textCountTextView.setTextColor(getResources().getColor(textColor));
	}

    public void postTweet() {
        String accountName;
        try {
            accountName = TimelineUtils.getAccount(this).getDisplayScreenName();
        } catch (Exception e) {
            DialogHelper.showErrorDialogFor(this, e, null);
            return;
        }

        TweetPostTask task = new TweetPostTask(this,
                accountName,
                getTweetText(),
                inReplyToStatusId, inReplyToScreenName,
                photoPath);
        // Runs synchronously on the calling thread with an empty argument array.
        task.postTweet(new Void[0]);
    }

    public void sendTweet() {
        final ImageService imageService = AppSettings.getMediaProvider(this);
        String str = getTweetText();
        // The draft is saved before posting so the text survives if posting fails.
        draft.setQuery(str);
        saveDraft();

        Set<String> mentions = TwitterUtils.extractMentions(str);
        // The user's own screen name is dropped so it is not offered back as an auto-complete
        // suggestion.
        mentions.remove(AppSettings.getScreenName(this));
        // Mentioned names go into the same table showAutoCompleteItems searches, so they become
        // suggestions later.
        ScreenNameTable.insertScreenNames(
                TweechaDatabase.getInstance(this).getDatabase(),
                true, true, mentions);
        for(String hashtag : (List<String>) TwitterUtils.extractHashtags(str)) {
            // Each hashtag is stored under the "hashtags" category, the same string onClick passes
            // when opening KeywordsActivity.
            Draft k = new Draft("hashtags", hashtag);
            TweechaDatabase.getInstance(this).insertKeyword(k);
        }

        if (ShareTarget.tweecha_app_twitter_app ==
                AppSettings.getPostTweetOn(this)) {
            // Handing off to the official app skips the photo and returns through
            // REQUEST_CODE_TWEET, which finishes this screen and deletes the draft.
            TwitterUtils.startTweetForResult(this,
                    REQUEST_CODE_TWEET, str, inReplyToStatusId);
        } else {
            // The draft key goes to the task along with text, reply id, photo path and media
            // provider.
            TweetWithMediaTask task = new TweetWithMediaTask(
                this, TimelineUtils.getConfig(this).getTwitter(),
                imageService, str,
                inReplyToStatusId, photoPath, draft.getKey());
            task.postTweet(new Void[0]);
        }
    }

	/**
	 * On back, asks whether to save a changed tweet as a draft.
	 * @return Consumed or not
	 */
	@Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
    		// Direct messages close without prompting, and unchanged or empty text also closes
    		// without a dialog.
    		if(isDirectMessage){
    			finish();
    		} else if(originalText.equals(getTweetText())) {
    			finish();
    		} else if(StringUtils.isEmpty(getTweetText())) {
				// An emptied editor deletes the stored draft under the current key before closing.
				TweechaDatabase.getInstance(this).deleteDraft(draft.getKey());
				finish();
    		} else {
    			// Only changed, non-empty tweet text asks whether to keep it as a draft.
    			DialogHelper.showConfirmYesNo(this,
    				getString(ResourceIds.dialog_confirm_save_as_draft),
    				new SaveDraftConfirmListener(this));
    		}
		} else {
			// Keys other than back are left for the framework.
			return false;
		}

		return true;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Only the photo button gets entries; the last two hand the text to the official app for
		// multiple images or video.
		if (v.getId() == ViewIds.photoImageButton) {
			menu.add(0, PHOTO_MENU_SELECT_ID, 0, getString(ResourceIds.label_select_photo));
			menu.add(0, PHOTO_MENU_TAKE_ID, 0, getString(ResourceIds.label_take_photo));
			menu.add(0, PHOTO_MENU_DELETE_ID, 0, getString(ResourceIds.label_remove_photo));
			menu.add(0, PHOTO_MENU_TWICCA_UPLOAD_ID, 0, getString(ResourceIds.label_upload_by_a_twicca_plugin));
            menu.add(0, PHOTO_MENU_USING_TWITTER_OFFICIAL_APP_PICS, 0, getString(ResourceIds.post_multiple_images_on_official_app));
            menu.add(0, PHOTO_MENU_USING_TWITTER_OFFICIAL_APP_VIDEO, 0, getString(ResourceIds.post_a_video_on_official_app));
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
            case PHOTO_MENU_SELECT_ID:
    			pickPhoto();
    			break;
    		case PHOTO_MENU_TAKE_ID:
    			takePhoto();
    			break;
    		case PHOTO_MENU_DELETE_ID:
    			removePhoto();
    			break;
    		case PHOTO_MENU_TWICCA_UPLOAD_ID:
    		    // When the plugin host is unavailable the item still counts as consumed.
    		    if (!TweetHelper.ensureTwiccaEnabled(this))
		            return true;

    	        // An upload needs a photo first; without one an info notice points to the gallery.
    	        if (StringUtils.isEmpty(photoPath)) {
    	            DialogHelper.showInfo(this, getString(ResourceIds.info_first_select_from_gallery));
    	        } else {
                    Uri uri = ImageUtils.findMediaUri(this, photoPath);
                    // The text is captured into the field here because the upload result appends
                    // to this copy.
                    tweetText = getTweetText();

                    TwiccaIntents.uploadMedia(this,
                            REQUEST_CODE_TWICCA_INTERCEPT_UPLOAD_MEDIA,
                            getString(ResourceIds.info_application_not_found_for_this_action),
                            uri,
                            tweetText,
                            AppSettings.getScreenName(this),
                            StringUtils.valueOf(inReplyToStatusId));
    	        }
    	        break;
            case PHOTO_MENU_USING_TWITTER_OFFICIAL_APP_PICS:
            case PHOTO_MENU_USING_TWITTER_OFFICIAL_APP_VIDEO:
                // Both official-app items share one path: text and reply id go to the official
                // app, and the result finishes this screen like a normal hand-off.
                TweetHelper.openTwitterLinkForResult(this,
                        REQUEST_CODE_TWEET,
                        getTweetText(),
                        inReplyToStatusId);
                break;
            default:
    			result = false;
            	break;
		}

		return result;
	}

	/**
	 * Update AutoComplete's items' visibility
	 * @param visible
	 */
	public void setAutoCompleteVisible(boolean visible) {
		final int a = autoCompleteLayout.getVisibility();
		final int b = visible ? View.VISIBLE : View.GONE;
		// Visibility is only set when it actually changes.
		if(a != b) {
			autoCompleteLayout.setVisibility(b);
		}
	}

	public void onClickAutoCompleteText(View v) {
		String bodyTweetText = editText.getText().toString();
		int checkLength = 0,
			selectionStartPos = editText.getSelectionStart();

		// Finds the first non-empty word whose end is at or after the caret by adding word lengths
		// plus one per separating space.
		String[] ss = bodyTweetText.split(" ");
		for(int i = 0; ss.length > i; i++) {
			String s = ss[i];
		    if(i > 0) checkLength++; // " "
			if(0 == s.length()) continue;

		    checkLength += s.length();
			// Trace: "hi @ab there" with caret 6 stops on "@ab" at 6; replacing it with "@abc"
			// moves the end to 7, the new caret position.
			if(checkLength >= selectionStartPos) {
				ss[i] = ((TextView)v).getText().toString()
					+ (ss.length - 1 == i ? " " : "");
				checkLength += ss[i].length() - s.length();
				break;
			}
		}

		// If no word reaches the caret, nothing is replaced; String.split drops trailing empty
		// strings, so trailing spaces disappear on rejoin.
		bodyTweetText = StringUtils.join(ss, " ");
		editText.setText(bodyTweetText);
		editText.setSelection(checkLength);

		setAutoCompleteVisible(false);
	}

	public void onClickAutoCompleteButton(final View view) {
		String bodyTweetText = editText.getText().toString();
		int selectionStartPos = editText.getSelectionStart();

		// Text on each side of the caret is trimmed, so surrounding spaces collapse to one.
		String a = bodyTweetText.substring(0, selectionStartPos).trim();
		String b = bodyTweetText.substring(selectionStartPos).trim();

		a += (a.length() == 0 ? "@" : " @");
		// Example: "hello world" with caret 5 becomes "hello @ world" with the caret at 7; an
		// empty editor becomes "@" with the caret at 1.
		bodyTweetText = b.length() > 0 ?  a + " " + bodyTweetText.substring(selectionStartPos).trim() : a;
		editText.setText(bodyTweetText);
		editText.setSelection(a.length());
        // popup AutoCompleteList
		setAutoCompleteVisible(true);
		// A null key asks the screen name table for its list without a filter word.
		showAutoCompleteItems(null);
	}

	public void showAutoCompleteItems(String key) {
		// Old suggestions are cleared first so each search shows only its own results.
		autoCompleteLayout.removeAllViews();

		final TweechaDatabase db = TweechaDatabase.getInstance(this);

		List<String> screenNames = ScreenNameTable.search(db.getDatabase(), key);
		// No matches hides the strip even if the caller just made it visible.
		if (screenNames.size() == 0) {
		    setAutoCompleteVisible(false);
		} else {
		    LayoutInflater factory = LayoutInflater.from(this);
	        // Scrolling back to the start keeps the first suggestion in view after the list
	        // changes.
	        autoCompleteScrollView.scrollTo(0, 0); //reset scroll
	        for (String screenName : screenNames) {
	            TextView text = (TextView) factory.inflate(LayoutResourceIds.auto_complete_text, null);
	            text.setOnClickListener(this);
	            text.setTag(TAG_AUTO_COMPLETE);
	            text.setText(TwitterUtils.prependAt(screenName));
	            autoCompleteLayout.addView(text);
	        }
		}
	}

	/**
	 * Update search items of screen name (like @xxxxxxxxxx)
	 */
	public void updateAutoComplete() {
		String bodyTweetText = editText.getText().toString();
		int checkLength = 0,
		    selectionStartPos = editText.getSelectionStart();

		// find the word at the cursor
		String currentItem = "";
		// Uses the same word walk as onClickAutoCompleteText, so the word found here is the one a
		// suggestion click replaces.
		String[] ss = bodyTweetText.split(" ");
		for(int i = 0; ss.length > i; i++) {
			String s = ss[i];
			if(i > 0) checkLength++; // " "
			if(0 == s.length()) continue;

			checkLength += s.length();
			if(checkLength >= selectionStartPos) {
				currentItem =  ss[i];
				break;
			}
		}

		if (currentItem.length() == 0) {
		    setAutoCompleteVisible(false);
		} else {
		    // The strip is shown only while the current word starts with "@".
		    boolean trueFalse = '@' == currentItem.charAt(0);
	        // update AutoCompleteList
		    setAutoCompleteVisible(trueFalse);
		    if(trueFalse) {
		    	// A lone "@" searches with an empty key; "@ab" searches with "ab".
		    	String key = 1 == currentItem.length() ?
		    		"" : currentItem.substring(1);
		        showAutoCompleteItems(key);
		    }
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if(isDirectMessage) {
			return false;
		}

		// The menu is remembered so dispatchKeyEvent can open it from the hardware menu key; it
		// stays null for direct messages.
		optionsMenu = menu;
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Key events the helper handles stop here; all others go to normal dispatch, which
		// includes onKeyDown.
		return AppUtils.handleMenuKey(optionsMenu, event,
				ViewIds.action_menu) ? true
			: super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onLongClick(View v) {
		final int viewId = v.getId();
		boolean result = false;

		if (ViewIds.senderImageView == viewId) {
			// Voice input only starts from the account icon, whose long-click listener is set at
			// the end of onCreate.
			SpeechHelper.startVoiceRecognition(this,
				REQUEST_CODE_SPEECH,
				getString(ResourceIds.please_speech));
			result = true;
		}

		return result;
	}
}
