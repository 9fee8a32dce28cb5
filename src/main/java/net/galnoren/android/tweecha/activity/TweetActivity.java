/*
 * Composes and sends a tweet or direct message from one editing screen. onCreate fills the fields
 * from saved state, from a share intent, or from launch extras (reply target, preset text, DM
 * recipient, draft key), and showData then fills the editor and the reply preview. Each edit runs
 * countTweetText for the remaining-character counter and setAutoCompleteMode for screen-name
 * suggestions. The tweet button in onClick checks the remaining length and calls postTweet,
 * SendMessageTask or postTwitLonger, often after a confirmation dialog. Results from the photo,
 * draft, hashtag and plugin screens come back through onActivityResult. _draftData stores the
 * composition through saveAsDraft when state is saved, when posting, and on the back key.
 */
package net.galnoren.android.tweecha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import java.util.List;
import java.util.Set;

import net.galnoren.android.ErrorReporter;
import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.receiver.MediaPlayerPreference;
import net.galnoren.android.tweecha.TweetViewHolder;
import net.galnoren.android.tweecha.TwitterViewInfo;
import net.galnoren.android.tweecha.cache.TweetDataCache;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.data.DraftData;
import net.galnoren.android.tweecha.data.KeywordData;
import net.galnoren.android.tweecha.entity.ScreenNameEntity;
import net.galnoren.android.tweecha.helper.TweechaSQLiteOpenHelper;
import net.galnoren.android.tweecha.task.PostTwitLongerTask;
import net.galnoren.android.tweecha.task.SendMessageTask;
import net.galnoren.android.tweecha.task.TweetTask;
import net.galnoren.android.tweecha.util.TweechaCore;
import net.galnoren.android.tweecha.util.TweechaPreference;
import net.galnoren.android.tweecha.util.TweechaPrimeUtils;
import net.galnoren.android.tweecha.util.TweechaUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TwiccaUtils;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.PreferenceUtils;
import net.galnoren.util.StringUtils;

public class TweetActivity extends Activity implements android.view.View.OnClickListener
{
    public static final boolean SWITCH_DEBUG_NO_TWEET = false;

    public static final int CONTEXT_ITEM_LOAD_DRAFT    = 1;
    public static final int CONTEXT_ITEM_LOAD_TEMPLATE = 2;
    public static final int CONTEXT_ITEM_SAVE_AS_TEMPLATE = 3;
    /**
     * Context-menu ids for the photo button, added in onCreateContextMenu and handled in
     * onContextItemSelected; CONTEXT_ITEM_TWICCA_UPLOAD is added only when plugins are enabled in
     * preferences.
     */
    public static final int CONTEXT_ITEM_SELECT_PHOTO = 1001;
    public static final int CONTEXT_ITEM_TAKE_PHOTO   = 1002;
    public static final int CONTEXT_ITEM_REMOVE_PHOTO = 1003;
    public static final int CONTEXT_ITEM_TWICCA_UPLOAD = 1004;

    /**
     * Request codes for startActivityForResult, whether called here or through helpers.
     * onActivityResult switches on them, so each must stay distinct or a result lands in the wrong
     * branch.
     */
    private static final int REQUEST_PICTURE  = 1;
    private static final int REQUEST_CAMERA   = 2;
    private static final int REQUEST_DRAFT    = 3;
    private static final int REQUEST_HASHTAGS = 4;
    private static final int REQUEST_EDIT_TWEET = 5;
    private static final int REQUEST_UPLOAD = 6;
    private static final int REQUEST_LAUNCH_MUSHROOM = 7;

    /**
     * Cached in onCreate; other methods look up R.id.tweetEditText again, which returns this same
     * view.
     */
    private EditText _tweetEditText;
    private HorizontalScrollView _autoCOmpleteHolizontalScrollView;
    private LinearLayout _autoCompleteLinearLayout;

    /**
     * Zero means "not a reply". showData hides the reply preview and saveAsTemplate counts "no
     * reply" for any value <= 0.
     */
    private long     _inReplyToStatusId = 0;
    private String   _inReplyToScreenName = "";
    /**
     * Last known editor text, not a live copy. It is refreshed by setText, onSaveInstanceState,
     * saveAsTemplate and the upload context item, and the REQUEST_UPLOAD result builds on whatever
     * it held when the upload was launched.
     */
    private String   _text = "";
    private String   _senderScreenName = "";
    /**
     * Null or empty means no image. Any other value reduces the remaining count by 23 in
     * countTweetText and onClick.
     */
    private String   _photoPath = "";
    /**
     * True only when a non-empty sender_screen_name extra was supplied. It turns off drafts,
     * photos, the options menu and TwitLonger.
     */
    private Boolean  _isDirectMessage = false;
    /**
     * Created with key "draft" unless restored from saved state. The key can be replaced by a
     * draft_key extra or by picking a draft, and saving and deleting on the back key use whatever
     * key it holds.
     */
    private DraftData _draftData = null;
    /**
     * Read once when the screen is first created and then restored from state, so a preference
     * change during composition is not seen.
     */
    private boolean  _isTwitlongerEnabled = false;
    /**
     * Preset text from the tweet_texts extra. onKeyDown compares the editor to it to skip the save
     * prompt when nothing was changed.
     */
    private String   _defaultText = "";
    /**
     * Set at the end of onCreate. It stays null if loading the account failed, and
     * tweetTweechaAnalysis then returns without doing anything.
     */
    private AccountData _account = null;

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Refreshes _text and writes the draft before bundling, so a draft row exists even if the
        // process is killed (DMs are skipped by saveAsDraft). The bundle keys must match those
        // read back in onCreate.
        super.onSaveInstanceState(outState);

        _text = getText();

        // 自動保存
        saveAsDraft();

        outState.putLong("_inReplyToStatusId", _inReplyToStatusId);
        outState.putString("_inReplyToScreenName", _inReplyToScreenName);
        outState.putString("_text", _text);
        outState.putString("_senderScreenName", _senderScreenName);
        outState.putString("_photoPath", _photoPath);
        outState.putBoolean("_isDirectMessage", _isDirectMessage);
        outState.putBoolean("_isTwitlongerEnabled", _isTwitlongerEnabled);
        outState.putSerializable("_draftData", _draftData);
    }

    /**
     * Reads the live editor content rather than the cached _text.
     */
    public String getText()
    {
        EditText tweetEditText = (EditText) findViewById(R.id.tweetEditText);
        return tweetEditText.getText().toString();
    }

    /**
     * Returns an empty string when nothing is selected. It also returns empty when end <= start,
     * which covers a collapsed cursor. Example: "hello world" with selection 6..11 gives "world";
     * a cursor at 5 gives "".
     */
    public String getSelectedText()
    {
        EditText tweetEditText = (EditText) findViewById(R.id.tweetEditText);

        String text = tweetEditText.getText().toString();
        int start = tweetEditText.getSelectionStart();
        int end   = tweetEditText.getSelectionEnd();

        if (end <= start) {
            return "";
        } else {
            return text.substring(start, end);
        }
    }

    /**
     * Replaces the selection using min/max, so a reversed selection behaves like a forward one,
     * and a collapsed cursor becomes an insertion point. Example: "abc def", selection 4..7,
     * replacement "xyz" gives "abc xyz"; cursor 3 with "!" gives "abc! def".
     */
    public String getReplacedSelectedText(String replacement)
    {
        EditText tweetEditText = (EditText) findViewById(R.id.tweetEditText);

        String text = tweetEditText.getText().toString();
        int start = tweetEditText.getSelectionStart();
        int end   = tweetEditText.getSelectionEnd();

        return text.substring(0, Math.min(start, end)) + replacement + text.substring(Math.max(start, end));
    }

    /**
     * Any exception while loading the account gives false, so a failed lookup is treated as a
     * public account.
     */
    public static boolean isProtected(Context context)
    {
        boolean result = false;

        try {
            AccountData account = TweechaCore.getAccount(context);
            result = account.isProtected();
        } catch (Exception e) {}

        return result;
    }

    /**
     * Direct messages never use TwitLonger, whatever the preference says.
     */
    public boolean getTwitLongerEnabled()
    {
        if (_isDirectMessage) {
            return false;
        } else {
            return TweechaPreference.isTwitlongerEnabled(this);
        }
    }

    /**
     * Besides returning a button, this shows one of the two button layouts and hides the other
     * according to the position preference. It is called once from onCreate, and isTweetButton
     * accepts either button id.
     */
    public Button getTweetButton()
    {
        // ボタンの位置を設定
        if ("left".equals(TweechaPreference.getTweetButtonPosition(this))) {
            findViewById(R.id.tweetButtonLayout).setVisibility(View.GONE);
            findViewById(R.id.tweetButtonLayout2).setVisibility(View.VISIBLE);

            return (Button) findViewById(R.id.tweetButton2);
        } else {
            findViewById(R.id.tweetButtonLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.tweetButtonLayout2).setVisibility(View.GONE);

            return (Button) findViewById(R.id.tweetButton);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The theme is applied before super.onCreate and before the content view is inflated, so
        // the views use it.
        TweechaCore.setTheme(this);
        super.onCreate(savedInstanceState);

        ErrorReporter.setup(this);
        AndroidUtils.setContentView(this, R.layout.activity_tweet, TweechaPrimeUtils.getIcon(this), true, TweechaPreference.isGpuRenderingForced(this));

        TweechaPrimeUtils.setAppTitle(this);

        // 背景画像
        TweechaUtils.setBackgroundImage(this);

        EditText tweetEditText = (EditText) findViewById(R.id.tweetEditText);
        _tweetEditText = tweetEditText;
        _autoCOmpleteHolizontalScrollView = (HorizontalScrollView) findViewById(R.id.autoCompleteHorizontalScrollView);
        _autoCompleteLinearLayout  = (LinearLayout) findViewById(R.id.autoCompleteLinearLayout);

        Uri imageUri = null;

        // テキストのサイズを指定する
        tweetEditText.setTextSize(Long.valueOf(PreferenceUtils.getString(this, "tweet_size_text", "18")));

        // On re-creation, the intent is not parsed again, so the share or extras values do not
        // overwrite text the user has already edited. _draftData also keeps the key it had.
        if (null != savedInstanceState) {
            _inReplyToStatusId      = savedInstanceState.getLong("_inReplyToStatusId");
            _inReplyToScreenName    = savedInstanceState.getString("_inReplyToScreenName");
            _text          = savedInstanceState.getString("_text");
            _senderScreenName   = savedInstanceState.getString("_senderScreenName");
            _photoPath             = savedInstanceState.getString("_photoPath");
            _isDirectMessage        = savedInstanceState.getBoolean("_isDirectMessage");
            _isTwitlongerEnabled    = savedInstanceState.getBoolean("_isTwitlongerEnabled");
            _draftData              = (DraftData) savedInstanceState.getSerializable("_draftData");
        } else {
            _draftData = new DraftData("draft");

            // 外部アプリからの取得
            Intent intent = getIntent();
            Bundle bundle = getIntent().getExtras();

            // For a share, the subject is placed before the text with one space between them.
            // Example: subject "Title" with text "body" gives "Title body"; a subject with no text
            // gives "Title " because _text starts empty.
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                CharSequence sharedText = bundle.getCharSequence(Intent.EXTRA_TEXT);

                if (null != sharedText) {
                    _text = sharedText.toString();
                }

                CharSequence sharedSubject = bundle.getCharSequence(Intent.EXTRA_SUBJECT);

                if (null != sharedSubject) {
                    _text = sharedSubject.toString() + " " + _text;
                }

                // 共有された画像
                Object stream = bundle.get(Intent.EXTRA_STREAM);

                if (null != stream) {
                    // The stream is only parsed here. It is turned into a file path and shown
                    // further down, after the listeners and buttons are set up.
                    imageUri = Uri.parse(stream.toString());
                }
            } else {
                // Keys missing from the extras give 0 from getLong, which the class reads as "not
                // a reply", and null from getString.
                if (null != bundle) {
                    // 返信
                    _inReplyToStatusId       = bundle.getLong("in_reply_to_status_id");
                    _inReplyToScreenName     = bundle.getString("in_reply_to_screen_name");

                    _defaultText = bundle.getString("tweet_texts");
                    _text    = _defaultText;

                    // DM
                    _senderScreenName  = bundle.getString("sender_screen_name");
                    // DM mode depends only on whether a recipient name was given.
                    _isDirectMessage = !StringUtils.isNullOrEmpty(_senderScreenName);

                    // 下書きからの入力
                    String draftKey = bundle.getString("draft_key");

                    // A supplied draft key replaces the default, so later saveAsDraft calls and
                    // the back-key delete work on that draft.
                    if (!StringUtils.isNullOrEmpty(draftKey)) {
                        _draftData.setKey(draftKey);
                    }
                }
            }

            // Computed after _isDirectMessage is known, because getTwitLongerEnabled returns false
            // for DMs.
            _isTwitlongerEnabled = getTwitLongerEnabled();

            // Puts the starting reply target and text into the draft so it matches the editor from
            // the start.
            _draftData.setInReplyToStatusId(_inReplyToStatusId);
            _draftData.setInReplyToScreenName(_inReplyToScreenName);
            _draftData.setText(_text);
        }

        // The watcher also fires for setText calls made in code. onTextChanged refreshes the
        // counter, and afterTextChanged re-checks autocomplete once the edit is complete.
        tweetEditText.addTextChangedListener(
            new TextWatcher()
            {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    countTweetText(s);
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    setAutoCompleteMode();
                }
            }
        );

        // 投稿した時の処理
        Button tweetButton = getTweetButton();

        ImageButton photoImageButton    = (ImageButton) findViewById(R.id.photoImageButton);
        ImageButton draftImageButton    = (ImageButton) findViewById(R.id.draftImageButton);
        ImageButton hashtagsImageButton = (ImageButton) findViewById(R.id.hashtagsImageButton);
        ImageButton screenNameImageButton = (ImageButton) findViewById(R.id.screenNameImageButton);

        // In DM mode, the photo, draft and location buttons are hidden, the tweet button gets the
        // send-message label, and its icons are cleared.
        if (_isDirectMessage) {
            setTitle("" + getString(R.string.app_name) + ": " + getString(R.string.twitter_direct_messages_short) + " to @" + _senderScreenName);

            // DM のときは下書きも画像もいらない
            photoImageButton.setVisibility(View.GONE);
            draftImageButton.setVisibility(View.GONE);

            // hashtags とその他のオプションのみ使用する
            hashtagsImageButton.setOnClickListener(this);
            findViewById(R.id.rocateImageButton).setVisibility(View.GONE);
            screenNameImageButton.setOnClickListener(this);
            
            // ボタンの名前も変える
            tweetButton.setText(R.string.twitter_send_direct_message);
            tweetButton.setCompoundDrawables(null, null, null, null);
        } else {
            photoImageButton.setOnClickListener(this);
            draftImageButton.setOnClickListener(this);
            hashtagsImageButton.setOnClickListener(this);
            screenNameImageButton.setOnClickListener(this);
            // The context menu is registered only outside DM mode. onClick can also open it on a
            // short tap, depending on the camera short-click preference.
            registerForContextMenu(photoImageButton);
            findViewById(R.id.rocateImageButton).setOnClickListener(this);
        }
        
        tweetButton.setOnClickListener(this);

        // 画像が指定されている場合
        if (null != imageUri) {
            String path = ImageUtils.getRealpathFromUri(this, imageUri);
            setImage(path);
        }

        // 表示
        showData(_text, _photoPath);

        // 先頭が空白ならカーソルを先頭に、それ以外は末尾に置く
        if (false == StringUtils.isNullOrEmpty(_text)) {
            // Example: a preset " #tag" puts the cursor at 0 so the user types before the tag,
            // while "hello" puts it at 5.
            if (0 == _text.indexOf(" ")) {
                tweetEditText.setSelection(0, _text.length());
                tweetEditText.setSelection(0);
            } else {
                tweetEditText.setSelection(_text.length());
            }
        }

        // If the account cannot be loaded, an error is shown and the method returns before the
        // profile icon is requested, leaving _account null.
        try {
            _account = TweechaCore.getAccount(this);
        } catch (Exception e) {
            DialogUtils.showError(this, e, null);
            e.printStackTrace();
            return;
        }

        // メインカラムにアイコンを表示
        String imageURL = _account._profileUrlBigger;
        ImageView senderImageVIew = (ImageView) findViewById(R.id.senderImageView);
        GetProfileImageTask.get(this, imageURL.toString(), senderImageVIew, false, null);
    }

    /**
     * Moves the cursor to the end, keeps _text in step with the editor, and updates the counter.
     * The TextWatcher also runs for this setText.
     */
    public void setText(String text)
    {
        EditText tweetEditText = (EditText) findViewById(R.id.tweetEditText);
        tweetEditText.setText(text);
        tweetEditText.setSelection(text.length());
        _text = text;
        countTweetText(text);
    }

    /**
     * Fills the editor and image, then sets up the reply preview. The preview is built only when
     * this is not a DM, the reply id is above 0, and the tweet is found in TweetDataCache under a
     * key made from the account's screen name, type status and the id. If the tweet is not found,
     * both preview views are left unchanged.
     */
    public void showData(String text, String path)
    {
        setText(text);
        setImage(path);

        LinearLayout inReplyToLayout      = (LinearLayout) findViewById(R.id.inReplyToLayout);
        ImageButton  showInReplyToImageButton = (ImageButton) findViewById(R.id.showInReplyToImageButton);

        // DM の時は返信先を表示しない
        if (_isDirectMessage || 0L >= _inReplyToStatusId) {
            inReplyToLayout.setVisibility(View.GONE);
            showInReplyToImageButton.setVisibility(View.GONE);
        } else {
            TweetViewHolder inReplyToViewHolder = new TweetViewHolder(this, inReplyToLayout);
            AccountData account;
            try {
                account = TweechaCore.getAccount(this);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showError(this, e, null);
                return;
            }

            String inReplyToTweetKey = TweetData.getKey(account.getScreenName(), TweetData.TweetDataType.status.name(), _inReplyToStatusId);
            TweetData inReplyToTweet = TweetDataCache.getAndShowError(this, inReplyToTweetKey);
            if (inReplyToTweet != null) {
                TwitterViewInfo viewInfo = new TwitterViewInfo(this,
                                                               account,
                                                               null,
                                                               inReplyToLayout,
                                                               inReplyToViewHolder,
                                                               inReplyToTweet,
                                                               TwitterViewInfo.ItemType.Timeline,
                                                               TwitterViewInfo.MuteCategory.OtherFunction,
                                                               R.drawable.ic_action_search);
                viewInfo.updateViews();

                inReplyToLayout.setOnClickListener(this);
                showInReplyToImageButton.setOnClickListener(this);

                // Preferences によって表示を変える
                inReplyToLayout.setVisibility(TweechaPreference.displaysOriginalInReply(this) ? View.VISIBLE : View.GONE);
                showInReplyToImageButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Nothing is inflated for DMs. onPrepareOptionsMenu also returns false in that case, so no
        // menu is shown.
        if (_isDirectMessage) {
            // DM の時はオプションメニューなし
        } else {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.activity_tweet, menu);
        }

        return true;
    }

    /**
     * draftType is "draft" or "template". The chosen entry comes back through REQUEST_DRAFT in
     * onActivityResult.
     */
    private void startDraftActivity(String draftType)
    {
        Intent intent = new Intent(this, DraftActivity.class);
        intent.putExtra("draftType", draftType);
        startActivityForResult(intent, REQUEST_DRAFT); 
    }

    /**
     * Adds analysis text for the category to the current text. Trailing whitespace is trimmed and
     * one space is inserted, so "hi  " becomes "hi " + analysis. It returns silently without an
     * account and shows an info dialog when the helper returns null.
     */
    public void tweetTweechaAnalysis(String category)
    {
        String text = getText();
        if (null == _account) {
            return;
        }
        String userScreenName = _account.getScreenName();

        // データ取得
        String analysis = TweechaSQLiteOpenHelper.getInstance(this).getTweechaAnalysisData(_account.getName(), userScreenName, category);

        if (null == analysis) {
            DialogUtils.showInfo(this, getString(R.string.info_tweecha_analysis_nobody));
        } else {
            if (!StringUtils.isNullOrEmpty(text)) {
                text = StringUtils.trimTail(text) + " ";
            }

            text += analysis;
            setText(text);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = true;

        int i= item.getItemId();
        if (R.id.menu_load_draft == i || R.id.menu_load_template == i) {
            startDraftActivity(R.id.menu_load_template == item.getItemId() ? "template" : "draft");
        } else if (R.id.menu_save_as_template == i) {
            if (saveAsTemplate()) {
                DialogUtils.showInfoToast(this, getString(R.string.info_saved_template));
            }
        } else if (R.id.menu_get_system_info == i) {
            // The system info goes on a new line after existing text, or stands alone if the
            // editor is empty.
            String      text        = getText();
            StringBuilder sb          = new StringBuilder();

            sb.append(text);
            if (!StringUtils.isNullOrEmpty(text)) {
                sb.append("\n");
            }

            sb.append(DialogUtils.getSystemInfo(this, TweechaPrimeUtils.getAppName(this)));
            setText(sb.toString());
        } else if (R.id.menu_tweet_now_playing == i) {
            // The media-player query can throw IllegalStateException; that case shows a warning
            // and reports the item as not handled.
            String info = null;
            
            // エラーを投げるケースがあるので
            try {
                info = MediaPlayerPreference.getString(this);
            } catch (IllegalStateException ize) {
                DialogUtils.showWarning(this, getString(R.string.error_cannot_get_playing_info));
                return false;
            }

            String text = getText();

            if (!StringUtils.isNullOrEmpty(text)) {
                text = StringUtils.trimTail(text) + " ";
            }

            text += info;
            setText(text);

            // Album art is only used when no photo has been chosen yet, so a photo the user picked
            // is never replaced.
            if (StringUtils.isNullOrEmpty(_photoPath)) {
                // すでに写真指定されていなければアルバムアートを設定
                String albumArtPath = MediaPlayerPreference.getAlbumArtPath(this); 
                if (!StringUtils.isNullOrEmpty(albumArtPath)) {
                    setImage(albumArtPath);
                }
            }
        } else if (R.id.menu_tweet_timeline_analysis == i) {
            tweetTweechaAnalysis("sys:timeline");
        } else if (R.id.menu_tweet_mentions_analysis == i) {
            tweetTweechaAnalysis("sys:mentions");
        } else if (R.id.menu_launch_twicca_plugin == i) {
        	// Sends the full text, the reply id as a string and the cursor position to the edit
        	// plugin. The edited text comes back through REQUEST_EDIT_TWEET.
        	TwitterUtils.TweetTextData tweetTextData = new TwitterUtils.TweetTextData(getText());
        	TwiccaUtils.EditTweetData editTweetData = new TwiccaUtils.EditTweetData(tweetTextData, StringUtils.toString(_inReplyToStatusId), _tweetEditText.getSelectionStart());
        	TwiccaUtils.shareToEditTweet(this, REQUEST_EDIT_TWEET, getString(R.string.info_application_not_found_for_this_action), editTweetData);
        } else if (R.id.menu_launch_mushroom == i) {
        	// Only the selected text is sent. The result is put back in place of the current
        	// selection through getReplacedSelectedText.
        	TwitterUtils.TweetTextData tweetTextData = new TwitterUtils.TweetTextData(getSelectedText());
        	TwiccaUtils.EditTweetData editTweetData = new TwiccaUtils.EditTweetData(tweetTextData, StringUtils.toString(_inReplyToStatusId), _tweetEditText.getSelectionStart());
        	TwiccaUtils.launchMushroom(this, REQUEST_LAUNCH_MUSHROOM, getString(R.string.info_application_not_found_for_this_action), editTweetData);
        } else {
            DialogUtils.showNotImplementedToast(this);
            result = false;
        }

       return result;
    }

    /**
     * Does nothing and returns false for DMs or when there is no draft object. Otherwise it copies
     * the reply fields and live text into _draftData and returns the database result.
     */
    public boolean saveAsDraft()
    {
        boolean result = false;

        if (null != _draftData && !_isDirectMessage) {
            _draftData.setInReplyToStatusId(_inReplyToStatusId);
            _draftData.setInReplyToScreenName(_inReplyToScreenName);
            _draftData.setText(getText());

            result = TweechaSQLiteOpenHelper.getInstance(this).insertOrReplaceDraft(this, _draftData);
        }

        return result;
    }

    /**
     * Saves a new "template" entry with no image. It refuses only when there is no reply id, no
     * text and no photo, so a reply with empty text is still saved.
     */
    public boolean saveAsTemplate()
    {
        boolean result = false;

        _text = getText();

        boolean isSaved = true;

        if (0L >= _inReplyToStatusId && StringUtils.isNullOrEmpty(_text) && StringUtils.isNullOrEmpty(_photoPath)) {
            isSaved = false;
        }

        if (!isSaved) {
            // 何もデータがなければ保存しない
            DialogUtils.showWarningToast(this, getString(R.string.label_nothing_to_save));
        } else {
            // 画像は保存しない
            DraftData draftData = new DraftData("template", _text, _inReplyToStatusId, _inReplyToScreenName, null);

            result = TweechaSQLiteOpenHelper.getInstance(this).insertOrReplaceDraft(this, draftData);
        }

        return result;
    }

    /**
     * Decodes the image within 320x320. If decoding gives null, a toast is shown and _photoPath is
     * left unchanged. An empty path puts back the camera icon. The counter is recounted because an
     * image takes 23 characters.
     */
    public void setImage(String path)
    {
        if (!StringUtils.isNullOrEmpty(path)) {
            Bitmap bmp = ImageUtils.getResizedAndRotatedImage(path, 320, 320);
            if (bmp == null) {
                DialogUtils.showWarningToast(this, "Image not found. path:\n" + path);
                return;
            }

            ImageButton photoimageButton = (ImageButton) findViewById(R.id.photoImageButton);
            bmp = ImageUtils.getResizedAndRotatedImage(path, 320, 320);
            photoimageButton.setImageBitmap(bmp);
        } else {
            ImageButton photoimageButton = (ImageButton) findViewById(R.id.photoImageButton);
            photoimageButton.setImageResource(android.R.drawable.ic_menu_camera);
        }

        _photoPath = path;
        countTweetText(getText());
    }

    /**
     * Asks any image picker for a photo; the result arrives as REQUEST_PICTURE.
     */
    public void selectPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    public void takePhoto()
    {
        // The camera result arrives as REQUEST_CAMERA and is read with
        // TweechaUtils.getStartCameraResult.
        TweechaUtils.startCamera(this, REQUEST_CAMERA, "tweecha");
    }

    public void removePhoto()
    {
        // Passing null resets the icon and sets _photoPath to null, which isNullOrEmpty treats as
        // no image.
        setImage(null);
    }
    
    public static boolean isTweetButton(int id)
    {
        return id == R.id.tweetButton || id == R.id.tweetButton2;
    }

    @Override
    public void onClick(final View view)
    {
        // Routes by view id. Autocomplete entries are inflated without an id and are recognised by
        // their "auto_complete" tag instead.
        int viewId = view.getId();

        if (viewId == R.id.photoImageButton) {
            // Only the three listed preference values do anything; any other value ignores the
            // tap.
            String cameraShortClick = TweechaPreference.getCameraShortClick(this);
            
            if ("open_menu".equals(cameraShortClick)) {
                AndroidUtils.openContextMenuWithoutLongClick(this, view);
            } else if ("select_photo".equals(cameraShortClick)) {
                selectPhoto();
            } else if ("take_photo".equals(cameraShortClick)) {
                takePhoto();
            }
        } else if (viewId == R.id.draftImageButton) {
            startDraftActivity("draft");
        } else if (viewId == R.id.hashtagsImageButton) {
            Intent intent = new Intent(this, KeywordsActivity.class);
            intent.putExtra("category", "hashtags");
            startActivityForResult(intent, REQUEST_HASHTAGS);
        } else if (isTweetButton(viewId)) {
            EditText tweetEditText = (EditText) findViewById(R.id.tweetEditText);

            // Final so the dialog callbacks can use it. The DM path sends this captured text,
            // while postTweet reads the editor again when it runs.
            final String text = tweetEditText.getText().toString();
            // URL は 22 文字、画像は 23 文字として数える
            final int remain = 140 - (StringUtils.isNullOrEmpty(_photoPath) ? 0 : 23) - StringUtils.getTextLengthWithShortenedUrl(text, 22);

            // Over the limit, only TwitLonger is offered, and only if it is enabled. remain of 140
            // means empty text and no photo, so nothing is sent. A photo with empty text gives 117
            // and is posted.
            if (0 > remain) {
                // TwitLonger API を使う場合
                if (_isTwitlongerEnabled) {
                    // Protected accounts get an info dialog instead of the TwitLonger
                    // confirmation.
                    if (isProtected(this)) {
                        DialogUtils.showInfo(this, getString(R.string.info_please_use_public_account_for_twitlonger));
                    } else {
                        DialogUtils.showConfirm(this, getString(R.string.dialog_confirm_twitlonger), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    postTwitLonger();
                                }
                            }
                        });
                    }
                }
            } else if (0 > remain || 140 <= remain) {
                // そのほかはなにもしない
            } else {
                if (_isDirectMessage) {
                    // The confirmation preference defaults to true, so the dialog is shown unless
                    // the user turned it off.
                    if (!PreferenceUtils.getBoolean(this, "confirmation_send_direct_message", true)) {
                        // 確認なしで送信
                        String[] params = { _senderScreenName, text };
                        // The task parameters are the recipient screen name followed by the
                        // message text.
                        SendMessageTask task = new SendMessageTask(view.getContext(), TweechaCore.getTwitterInfo(view.getContext()).getTwitter());
                        task.execute(params);
                    } else {
                        // 確認してから送信
                        DialogUtils.showConfirm(this, getString(R.string.dialog_confirm_send_message), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    String[] params = { _senderScreenName, text };
                                    SendMessageTask task = new SendMessageTask(view.getContext(), TweechaCore.getTwitterInfo(view.getContext()).getTwitter());
                                    task.execute(params);
                                }
                            }
                        });
                    }
                } else {
                    // 通常のポスト
                    if (!PreferenceUtils.getBoolean(this, "confirmation_tweet", true)) {
                        postTweet();
                    } else {
                        DialogUtils.showConfirm(this, getString(R.string.dialog_confirm_tweet), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                    postTweet();
                                }
                            }
                        });
                    }
                }
            }
        } else if (viewId == R.id.inReplyToLayout || viewId == R.id.showInReplyToImageButton) {
            // 返信先のツイートの表示
            LinearLayout inReplyToLayout = (LinearLayout) findViewById(R.id.inReplyToLayout);

            // タップで OFF/ON
            inReplyToLayout.setVisibility(View.GONE == inReplyToLayout.getVisibility() ? View.VISIBLE : View.GONE);
        } else if (viewId == R.id.screenNameImageButton) {
            onClickAutoCompleteButton(view);
        } else if ("auto_complete".equals(view.getTag())) {
            onClickAutoCompleteText(view);
        } else {
            // このルートは未実装のため。
            DialogUtils.showNotImplementedToast(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each branch handles the request code it started. Results other than RESULT_OK are
        // ignored, except for the camera.
        switch (requestCode)
        {
            case REQUEST_PICTURE:    // 画像
                /* 写真の選択に成功 */
                if (resultCode == RESULT_OK) {
                    String path = ImageUtils.getPath(this, data);
                    if (path != null) {
                        setImage(path);
                    }
                }
                break;
            case REQUEST_CAMERA:     // カメラ起動
            {
                // The camera URI is read before checking resultCode because the cancel branch
                // needs it to delete the file and its content-resolver entry.
                Uri uri = TweechaUtils.getStartCameraResult(this, data);

                switch (resultCode) {
                case Activity.RESULT_OK:
                    if (uri != null) {
                        setImage(ImageUtils.getRealpathFromUri(this, uri));
                    }

                    break;
                default:
                    // 撮ったけどキャンセルの時は空ファイルを消す
                    File file = new File(uri.getPath());
                    file.delete();
                    this.getContentResolver().delete(uri, null, null);
                    break;
                }
                
                break;
            }
            case REQUEST_DRAFT:
                if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();

                    // Only a picked draft passes on its key. A template leaves the current key
                    // alone, so later draft saves do not overwrite the template.
                    if ("draft".equals(bundle.getString("category"))) {
                        // 下書きなら Key を引き継ぐ
                        _draftData.setKey(bundle.getString("draftKey"));
                    }

                    // Replaces the reply target and text. showData(text, null) also clears the
                    // image and rebuilds the reply preview.
                    _inReplyToStatusId      = bundle.getLong("inReplyToStatusId");
                    _inReplyToScreenName    = bundle.getString("inReplyToScreenName");
                    String        text      = bundle.getString("text");

                    showData(text, null);
                }
                break;
            case REQUEST_HASHTAGS:
                if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    String hashtag = bundle.getString("keyword");
                    // Example: "hello " with "#tag" becomes "hello #tag"; an empty editor becomes
                    // just "#tag".
                    String text = getText().trim();

                    if (!StringUtils.isNullOrEmpty(text)) {
                        text = text + " " + hashtag;
                    } else {
                        text = hashtag;
                    }

                    setText(text);
                }
                break;
            case REQUEST_EDIT_TWEET:
                if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    String text = bundle.getString(TwiccaUtils.TwiccaExtraType.text._key);

                    // An empty result is ignored, so the editor is never cleared by the plugin.
                    if (!StringUtils.isNullOrEmpty(text)) {
                        setText(text);
                    }
                }
                break;
            
            case REQUEST_LAUNCH_MUSHROOM:
            	if (Activity.RESULT_OK == resultCode) {
                    Bundle bundle = data.getExtras();
                    String text = bundle.getString(TwiccaUtils.MushroomExtraType.replace_key.name());

                    if (!StringUtils.isNullOrEmpty(text)) {
                    	// The returned text replaces the selection that is current now, using
                    	// getReplacedSelectedText.
                    	String replaceText = getReplacedSelectedText(text);
                        setText(replaceText);
                    }
                }
            	break;
            	
            case REQUEST_UPLOAD:
            	if (Activity.RESULT_OK == resultCode) {
                    String text = data.getData().toString();
                    // Results whose data string contains the API host checked here are refused
                    // with an info dialog.
                    if (text.contains("api.twitter.com")) {
                    	DialogUtils.showInfo(this, this.getString(R.string.info_sorry_this_twicca_plugin_not_be_used));
                    	return;
                    }
            		
            		// Builds on _text, which was captured when the upload was launched. A space is
            		// added unless that text ends in a newline or space, so "Look" becomes "Look "
            		// plus the link. The image is then cleared.
            		TwitterUtils.TweetTextData tweetTextData = new TwitterUtils.TweetTextData(_text);
            		
            		if (!StringUtils.isNullOrEmpty(tweetTextData._userInput) && !tweetTextData._userInput.endsWith("\n") && !tweetTextData._userInput.endsWith(" ")) {
            			text = " " + text;
            		}
            		
            		tweetTextData._userInput += text;
            		
            		setText(tweetTextData.getText());
            		setImage(null);
            		
            		DialogUtils.showInfoToast(this, getString(R.string.info_upload));
                }
                break;
            
            default:
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed. Other keys return false without calling super.
        boolean consumed = true;

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Checked in order: DMs and text unchanged from the preset close without saving; empty
            // text deletes the draft row by its key; anything else asks whether to save.
            if (_isDirectMessage) {
                // DM の時は確認なし
                finish();
            } else if (_defaultText.equals(getText())) {
                // 初期状態から変更がなければ保存しない
                finish();
            } else if (StringUtils.isNullOrEmpty(getText())) {
                // 中身が空のときは保存しない
                TweechaSQLiteOpenHelper.getInstance(this).deleteDraft(_draftData.getKey());
                finish();
            } else {
                // それ以外の場合は保存確認
                DialogUtils.showConfirmYesNo(
                    this, getString(R.string.dialog_confirm_save_as_draft), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The outer activity is used as the Context because this is inside the
                        // dialog listener.
                        Context context = TweetActivity.this;

                        if (DialogInterface.BUTTON_POSITIVE == which) {
                            saveAsDraft();
                            DialogUtils.showInfoToast(context, getString(R.string.info_saved_draft));
                        } else {
                            // 保存しない場合は作成済のものを削除
                            TweechaSQLiteOpenHelper.getInstance(context).deleteDraft(_draftData.getKey());
                        }

                        finish();
                    }
                }
                );
            }
        } else {
            consumed = false;
        }

        return consumed;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        int viewId = view.getId();

        // Only the photo button gets a context menu.
        if (viewId == R.id.photoImageButton) {
            menu.add(0, CONTEXT_ITEM_SELECT_PHOTO, 0, getString(R.string.label_select_photo));
            menu.add(0, CONTEXT_ITEM_TAKE_PHOTO, 0, getString(R.string.label_take_photo));
            menu.add(0, CONTEXT_ITEM_REMOVE_PHOTO, 0, getString(R.string.label_remove_photo));
            
            if (TweechaPreference.isUseTwitterPluginsEnabled(this)) {
            	menu.add(0, CONTEXT_ITEM_TWICCA_UPLOAD, 0, getString(R.string.label_upload_by_a_twicca_plugin));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case CONTEXT_ITEM_SELECT_PHOTO:
                selectPhoto();
                break;
            case CONTEXT_ITEM_TAKE_PHOTO:
                takePhoto();
                break;
            case CONTEXT_ITEM_REMOVE_PHOTO:
                removePhoto();
                break;
            case CONTEXT_ITEM_TWICCA_UPLOAD:
            	// An upload needs a chosen photo. The current text is stored in _text so the
            	// REQUEST_UPLOAD result can add the link to it.
            	if (StringUtils.isNullOrEmpty(_photoPath)) {
            		DialogUtils.showInfo(this, getString(R.string.info_first_select_from_gallery));
            		return true;
            	}
            	
            	Uri uri = ImageUtils.getUri(this, _photoPath);
            	_text = getText();
            	TwiccaUtils.shareToUpload(this, REQUEST_UPLOAD, getString(R.string.info_application_not_found_for_this_action), uri, _text, TweechaPreference.getScreenName(this), StringUtils.toString(_inReplyToStatusId));
            	break;
            default:
                result = false;
                break;
        }

        return result;
    }
    
    public void setAutocompleteVisibility(boolean visible) 
    {
		// Changes the suggestion layout only when its visibility actually differs. The surrounding
		// scroll view is not touched.
		int visibility = _autoCompleteLinearLayout.getVisibility();
		int newVisiblity = visible ? View.VISIBLE : View.GONE;
		
		if (visibility != newVisiblity) {
			_autoCompleteLinearLayout.setVisibility(newVisiblity);
		}
    }
    
    public void onClickAutoCompleteText(View view) 
    {
    	TextView autoCompleteTextView = (TextView) view;
    	
    	String tweetText = _tweetEditText.getText().toString();
    	int    selectionStart = _tweetEditText.getSelectionStart(); 
    	
    	// カーソル位置の単語を選択された候補で置き換える
    	String[] splited = tweetText.split(" ");
    	int total = 0;
    	
    	for (int loop=0; loop<splited.length; loop++) {
    		String str = splited[loop];
    		
    		// split leaves empty elements between repeated spaces. "a  b" gives ["a","","b"], and
    		// the empty element adds one for the extra space. String.split also drops trailing
    		// empty strings, so trailing spaces are lost when the words are joined again.
    		if (str.length() == 0) {
    			total += (loop > 0 ? 1 : 0);
    			continue; /* 連続した空白で空要素ができるため */ 
    		}
    		
    		total += (loop > 0 ? 1 : 0) + str.length();
    		
    		if (total >= selectionStart) {
    			// The chosen entry's text already contains the mark added in setAutoCompleteText.
    			splited[loop] = autoCompleteTextView.getText().toString() + (splited.length -1 == loop ? " " : "");
    			total += splited[loop].length()  - str.length();
    			break;
    		}
    	}

    	// If no word ends at or after the cursor, nothing is replaced and the cursor goes to the
    	// end of the rejoined text.
    	String text = StringUtils.join(splited, " ");
    	_tweetEditText.setText(text);
    	_tweetEditText.setSelection(total);
    	
    	setAutocompleteVisibility(false);
    }
    
    /**
     * Inserts "@" at the cursor with surrounding spaces. Example: "hello|world" with cursor 5
     * gives head "hello @" and result "hello @ world", cursor 7. An empty editor gives "@", cursor
     * 1.
     */
    public void onClickAutoCompleteButton(View view)
    {
    	String tweetText = _tweetEditText.getText().toString();
    	int    selectionStart = _tweetEditText.getSelectionStart(); 

    	// カーソル位置で分けて、間に @ を挟む
    	String head = tweetText.substring(0, selectionStart).trim();
    	String tail = tweetText.substring(selectionStart).trim();
    	head += head.length() == 0 ? "@" : " @";
    	String text = head;
    	
    	if (tail.length() > 0) {
    		text += " " + tweetText.substring(selectionStart).trim();
    	}
    	
    	_tweetEditText.setText(text);
    	_tweetEditText.setSelection(head.length());
    	
    	// setText already ran the TextWatcher before the cursor moved, so the panel is shown and
    	// filled explicitly afterwards, with a null filter.
    	setAutocompleteVisibility(true);
    	setAutoCompleteText(null);
    }
    
    /**
     * Rebuilds the suggestion list from ScreenNameEntity using the filter: null from the @ button,
     * "" for a bare "@", or the text after "@". With no matches the panel is hidden.
     */
    public void setAutoCompleteText(String text)
    {
    	_autoCompleteLinearLayout.removeAllViews();
    	
    	SQLiteDatabase db = TweechaSQLiteOpenHelper.getInstance(this).getDatabase();
    	List<String> results = ScreenNameEntity.select(db, text);
    	
    	if (results.size() == 0) {
    		setAutocompleteVisibility(false);
    		return;
    	}
    	
        LayoutInflater inflator = LayoutInflater.from(this);
        TextView       autoCompleteTextView;
        
        // スクロール位置を左端に戻す
        _autoCOmpleteHolizontalScrollView.scrollTo(0, 0);
        
        for (String screenName : results) {
        	autoCompleteTextView = (TextView) inflator.inflate(R.layout.auto_complete_text, null);
        	autoCompleteTextView.setOnClickListener(this);
        	// This tag is how onClick sends these views to onClickAutoCompleteText.
        	autoCompleteTextView.setTag("auto_complete");
        	autoCompleteTextView.setText(TwitterUtils.getScreenNameWithMark(screenName));
        	_autoCompleteLinearLayout.addView(autoCompleteTextView);
        }
    }
    
    public void setAutoCompleteMode()
    {
    	String tweetText = _tweetEditText.getText().toString();
    	int    selectionStart = _tweetEditText.getSelectionStart();
    	// Uses the same word walk as onClickAutoCompleteText, so the filter is always the whole
    	// word that reaches the cursor. Example: "hi @ab" with cursor 6 gives "@ab" and filter
    	// "ab"; "@abc" with cursor 2 still gives "abc"; a cursor in "hi" hides the panel.
    	String[] splited = tweetText.split(" ");
    	String target = "";
    	boolean isAutoComplete = false;
    	int total = 0;
    	
    	for (int loop=0; loop<splited.length; loop++) {
    		String str = splited[loop];
    		
    		if (str.length() == 0) {
    			total += (loop > 0 ? 1 : 0);
    			continue; /* 連続した空白で空要素ができるため */
    		}
    		
    		total += (loop > 0 ? 1 : 0) + str.length();
    		
    		if (total >= selectionStart) {
    			target = splited[loop];
    			break;
    		}        	
    	}

    	if (target.length() == 0) {
    		setAutocompleteVisibility(false);
    		return;
    	}
    	
    	// 先頭が @ か
    	isAutoComplete   = '@' == target.charAt(0);
    	
    	setAutocompleteVisibility(isAutoComplete);
		
		if (isAutoComplete) {
			setAutoCompleteText(1 == target.length() ? "" : target.substring(1));
		}
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        boolean     result        = false;
        
        // Returning false for DMs keeps the menu hidden. Otherwise the plugin item's visibility is
        // set again each time, so a preference change takes effect without recreating the screen.
        if (_isDirectMessage) {
            result = false;
        } else {
            result = true;

            // twicca プラグインの表示/非表示
            MenuItem item = menu.findItem(R.id.menu_launch_twicca_plugin);
            item.setVisible(TweechaPreference.isUseTwitterPluginsEnabled(this));
        }

        return result;
    }

    public void countTweetText(CharSequence text)
    {
        TextView countTextView = (TextView) findViewById(R.id.countTextView);

        // URL は 22 文字、画像は 23 文字として数える
        int textLength = StringUtils.getTextLengthWithShortenedUrl(text.toString(), 22);
        // Uses the same formula as the send check in onClick. Example: a photo with text counted
        // as 100 gives 140 - 23 - 100 = 17.
        int remain = 140 - (StringUtils.isNullOrEmpty(_photoPath) ? 0 : 23) - textLength;

        // Red is the starting colour, so a negative count stays red. 140 (nothing entered) and 10
        // or less are also red; anything else uses the theme's primary text colour, for example 17
        // above.
        int color = R.color.red;

        // 残り10文字以下は赤
        if (0 <= remain) {
            if (140 <= remain) {
                color = R.color.red;
            } else if (10 >= remain) {
                color = R.color.red;
            } else if (AndroidUtils.isLightTheme(this)) {
                color = android.R.color.primary_text_light;
            } else {
                color = android.R.color.primary_text_dark;
            }
        }

        countTextView.setText(String.valueOf(remain));
        countTextView.setTextColor(getResources().getColor(color));
    }

    public void postTwitLonger()
    {
        String screenName;

        // The account is loaded again here rather than using _account; if that fails, an error is
        // shown and nothing is posted.
        try {
            AccountData account = TweechaCore.getAccount(this);
            screenName = account.getScreenName();
        } catch (Exception e) {
            DialogUtils.showError(this, e, null);
            return;
        }

        // Passes the live text, the reply target and the photo path to the task, which is then
        // started.
        PostTwitLongerTask task = new PostTwitLongerTask(this, screenName, getText(), _inReplyToStatusId, _inReplyToScreenName, _photoPath);
        task.execute();
    }

    public void postTweet()
    {
        // The media provider preference defaults to "TWITTER" and is passed to TweetTask.
        String serviceName = 
                PreferenceUtils.getString(this, "media_provider", "TWITTER");

        String text = getText();

        // 下書きとして保存
        _draftData.setText(text);
        // The draft is written before sending, and its key is passed to TweetTask.
        saveAsDraft();

        // 本文中のスクリーンネームを保存
        {
            Set<String> twitterIds = TwitterUtils.findScreenNames(text);
            // The user's own screen name is removed so it is not offered in autocomplete.
            twitterIds.remove(TweechaPreference.getScreenName(this));
        	SQLiteDatabase db = TweechaSQLiteOpenHelper.getInstance(this).getDatabase();
        	ScreenNameEntity.insertOrReplace(db, true, true, twitterIds);
        }

        // ハッシュタグの取得
        {
            List<String> hashtags = TwitterUtils.findHashtags(text);

            // Hashtags are stored under the "hashtags" category, the same category onClick passes
            // to KeywordsActivity, so they can be picked later.
            for (String hashtag : hashtags) {
                KeywordData keywordData = new KeywordData("hashtags", hashtag);
                TweechaSQLiteOpenHelper.getInstance(this).insertOrReplaceKeyword(keywordData);
            }
        }

        TweetTask task = new TweetTask(this, TweechaCore.getTwitterInfo(this).getTwitter(), serviceName, text, _inReplyToStatusId, _photoPath, _draftData.getKey());
        task.execute();
    }
}
