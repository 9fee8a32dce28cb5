/*
 * Composes a tweet or, when opened with a sender screen name, a direct message, with a live
 * remaining-character counter, an optional attached photo and an optional preview of the tweet
 * being replied to. Input comes from another app's share intent (text, subject, image) or from
 * extras set by the app's own screens; after a rotation it comes from the saved instance bundle
 * instead. The fields mirror the editor and are copied into a DraftData that is written to the
 * database on rotation, on back and before posting, while direct messages skip draft saving.
 * Photo, draft and hashtag screens are started for a result, and onActivityResult feeds their
 * picks back through setAddImage, showData and setText, which refresh the counter.
 */
package net.galnoren.android.tweecha;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import net.galnoren.StringUtils;
import net.galnoren.android.AndroidUtils;
import net.galnoren.android.DialogUtils;
import net.galnoren.android.ErrorReporter;
import net.galnoren.android.PreferenceUtils;
import net.galnoren.android.graphics.GetProfileImageTask;
import net.galnoren.android.graphics.ImageUtils;
import net.galnoren.android.twitter.AccountData;
import net.galnoren.android.twitter.DraftData;
import net.galnoren.android.twitter.KeywordData;
import net.galnoren.android.twitter.SendMessageTask;
import net.galnoren.android.twitter.TweetData;
import net.galnoren.android.twitter.TweetDataCache;
import net.galnoren.android.twitter.TweetTask;
import net.galnoren.android.twitter.TwitterUtils;
import net.galnoren.android.twitter.TwitterViewInfo;

public class TweetActivity extends Activity implements View.OnClickListener {

    /**
     * When true, both postTweet and the direct-message branches of onClick skip starting their
     * send task, while drafts and hashtags are still saved.
     */
    public static final boolean SWITCH_DEBUG_NO_TWEET = false;

    public static final int CONTEXT_ITEM_LOAD_DRAFT = Menu.FIRST;
    public static final int CONTEXT_ITEM_LOAD_TEMPLATE = Menu.FIRST + 1;
    public static final int CONTEXT_ITEM_SAVE_AS_TEMPLATE = Menu.FIRST + 2;

    /**
     * These three ids are the ones onCreateContextMenu adds for the photo button and
     * onContextItemSelected switches on; their values differ from the three ids above.
     */
    public static final int CONTEXT_ITEM_SELECT_PHOTO = Menu.FIRST + 1000;
    public static final int CONTEXT_ITEM_TAKE_PHOTO = Menu.FIRST + 1001;
    public static final int CONTEXT_ITEM_REMOVE_PHOTO = Menu.FIRST + 1002;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * which screen has returned.
     */
    private static final int REQUEST_PICTURE = 1;
    private static final int REQUEST_CAMERA = 2;
    private static final int REQUEST_DRAFT = 3;
    private static final int REQUEST_HASHTAGS = 4;

    /**
     * Zero means not a reply; showData shows the reply preview only when this is above zero.
     */
    private long _inReplyToStatusId = 0;
    private String _inReplyToScreenName = "";
    /**
     * Snapshot of the editor text, refreshed by setText, saveAsTemplate and onSaveInstanceState;
     * getText() reads the live value.
     */
    private String _text = "";
    private String _senderScreenName = "";
    /**
     * Null or empty means no photo is attached, and every length check keys off exactly that.
     */
    private String _photoPath = "";
    /**
     * Set in onCreate when a sender screen name arrives; it hides the photo, draft, hashtag and
     * location buttons, drops the options menu and turns off draft saving.
     */
    private Boolean _isDirectMessage = false;
    /**
     * Holds the key of the database row that draft saves write to; created with the "draft"
     * category on a fresh start, or restored from the bundle after rotation.
     */
    private DraftData _draftData = null;

    // ////////////////////////////////////////////////////////////////////////
    // Activityのイベントの処理
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written below are the same ones onCreate reads back when the bundle is not
        // null.
        super.onSaveInstanceState(outState);

        // 画面回転などでActivityが破棄されるとき、下記の値を保存しておく。
        // （onCreate()に渡されるBundleに同じ値が保存されるので、復帰時に使うことができる。）
        _text = getText();
        // Besides filling the bundle, this writes the current text to the draft table, so the text
        // survives even if the activity is not recreated; for a direct message it does nothing.
        saveAsDraft();
        outState.putLong("_inReplyToStatusId", _inReplyToStatusId);
        outState.putString("_inReplyToScreenName", _inReplyToScreenName);
        outState.putString("_text", _text);
        outState.putString("_senderScreenName", _senderScreenName);
        outState.putString("_photoPath", _photoPath);
        outState.putBoolean("_isDirectMessage", _isDirectMessage);
        outState.putSerializable("_draftData", _draftData);
    }

    /**
     * Reads the editor directly, so it reflects typing that has not yet been copied into _text.
     */
    public String getText() {
        EditText editText = (EditText) this.findViewById(R.id.tweetEditText);
        return editText.getText().toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate, since Android only honours a theme set
        // before the views are created.
        AndroidUtils.setTheme(this);
        super.onCreate(savedInstanceState);

        ErrorReporter.setup(this);

        AndroidUtils.setContentView(this, R.layout.activity_tweet, R.drawable.icon_tweecha, true);

        EditText editText = (EditText) findViewById(R.id.tweetEditText);
        Uri imageUri = null;
        // The text size is stored as a string preference, 18 when unset, and parsed to a number
        // before use.
        long textSize = Long.valueOf(PreferenceUtils.getString(this, "tweet_size_text", "18"));
        editText.setTextSize(textSize);

        // Activityの状態を回復する。
        if (null != savedInstanceState) {
            // A rotation restores everything from the bundle and ignores the intent, so a shared
            // image is not attached a second time.
            _inReplyToStatusId = savedInstanceState.getLong("_inReplyToStatusId");
            _inReplyToScreenName = savedInstanceState.getString("_inReplyToScreenName");
            _text = savedInstanceState.getString("_text");
            _senderScreenName = savedInstanceState.getString("_senderScreenName");
            _photoPath = savedInstanceState.getString("_photoPath");
            _isDirectMessage = savedInstanceState.getBoolean("_isDirectMessage");
            _draftData = (DraftData) savedInstanceState.getSerializable("_draftData");
        }
        // Intentからのデータセットをする
        else {
            // A fresh draft with the "draft" category; its key may be replaced below by a key
            // passed from the app's own screens.
            _draftData = new DraftData("draft");

            Intent intent = getIntent();
            Bundle extras = getIntent().getExtras();

            // 他アプリから直接TweetActivityが呼び出された場合
            if (Intent.ACTION_SEND.equals(intent.getAction())) {
                {
                    // Shared text comes first; a subject, if present, is then put in front with
                    // one space, so subject "Title" and text "news" give "Title news".
                    CharSequence text = extras.getCharSequence("android.intent.extra.TEXT");
                    if (null != text) {
                        _text = text.toString();
                    }
                }
                {
                    CharSequence subject = extras.getCharSequence("android.intent.extra.SUBJECT");
                    if (null != subject) {
                        _text = subject.toString() + " " + _text;
                    }
                }
                {
                    // The shared image is only parsed to a URI here; it is attached after the
                    // views are wired, because setAddImage updates the photo button and the
                    // counter.
                    Object stream = extras.get("android.intent.extra.STREAM");
                    if (null != stream) {
                        imageUri = Uri.parse(stream.toString());
                    }
                }
            }
            // Tweecha内のActivityから呼び出された場合
            else {
                if (null != extras) {
                    _inReplyToStatusId = extras.getLong("in_reply_to_status_id");
                    _inReplyToScreenName = extras.getString("in_reply_to_screen_name");
                    _text = extras.getString("tweet_texts");
                    _senderScreenName = extras.getString("sender_screen_name");
                    // A non-empty sender screen name is the only thing that switches the screen
                    // into direct-message mode.
                    if (!StringUtils.isNullOrEmpty(_senderScreenName)) {
                        _isDirectMessage = true;
                    }

                    {
                        // A passed draft key makes later saves target that existing draft row
                        // instead of the default key.
                        String key = extras.getString("draft_key");
                        if (!StringUtils.isNullOrEmpty(key)) {
                            _draftData.setKey(key);
                        }
                    }
                }
            }

            // The new draft starts out with the reply target and text taken from the intent.
            _draftData.setInReplyToStatusId(_inReplyToStatusId);
            _draftData.setInReplyToScreenName(_inReplyToScreenName);
            _draftData.setText(_text);
        }

        // Every edit recalculates the remaining count, which is why the other two callbacks can
        // stay empty.
        editText.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                countTweetText(s);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // In direct-message mode the title names the recipient, and the send button gets a new
        // label and loses its icons.
        if (_isDirectMessage) {
            setTitle(getString(R.string.app_name) + ": " + getString(R.string.twitter_direct_messages_short) + " to @" +
                    _senderScreenName);
            findViewById(R.id.photoImageButton).setVisibility(View.GONE);
            findViewById(R.id.draftImageButton).setVisibility(View.GONE);
            findViewById(R.id.hashtagsImageButton).setVisibility(View.GONE);
            findViewById(R.id.rocateImageButton).setVisibility(View.GONE);
            Button button = (Button) findViewById(R.id.tweetButton);
            button.setText(R.string.twitter_send_direct_message);
            button.setCompoundDrawables(null, null, null, null);
        } else {
            // Only in tweet mode do these buttons get click handlers; their clicks are routed
            // through onClick by view id.
            ImageButton photoImageButton = (ImageButton) findViewById(R.id.photoImageButton);
            ImageButton draftImageButton = (ImageButton) findViewById(R.id.draftImageButton);
            ImageButton hashtagsImageButton = (ImageButton) findViewById(R.id.hashtagsImageButton);

            photoImageButton.setOnClickListener(this);
            draftImageButton.setOnClickListener(this);
            hashtagsImageButton.setOnClickListener(this);

            // Registering the photo button lets long-press, or a short click set to "open_menu",
            // show the photo context menu.
            registerForContextMenu(photoImageButton);

            findViewById(R.id.rocateImageButton).setOnClickListener(this);
        }

        // The send button is wired in both modes; onClick picks direct message or tweet from
        // _isDirectMessage.
        Button button = (Button) findViewById(R.id.tweetButton);
        button.setOnClickListener(this);

        // 他アプリから渡された画像を添付する
        if (null != imageUri) {
            // The content URI from the share intent is turned into a file path, because
            // setAddImage and TweetTask work with paths.
            String realpath = ImageUtils.getRealpathFromUri(this, imageUri);
            setAddImage(realpath);
        }

        // Fills the editor and thumbnail from the fields whichever branch set them, and also
        // builds the reply preview.
        showData(_text, _photoPath);

        if (!StringUtils.isNullOrEmpty(_text)) {
            // 先頭が空白の場合はカーソルを文頭につける
            if (0 == _text.indexOf(" ")) {
                // For text that starts with a space the whole text is selected first, then the
                // selection collapses to a cursor at position 0.
                editText.setSelection(0, _text.length());
                editText.setSelection(0);
            }
            // それ以外はカーソルを文末につける
            else {
                editText.setSelection(_text.length());
            }
        }

        // プロファイルイメージの表示
        {
            String imageURL;
            AccountData account;
            // If the account cannot be loaded an error is shown and onCreate ends here; the views
            // are already set up, so only the avatar is not loaded.
            try {
                account = Program.getAccount(this);
            } catch (Exception e) {
                DialogUtils.showError(this, e, null);
                e.printStackTrace();
                return;
            }

            imageURL = account.getIconUrl();

            ImageView imageView = (ImageView) this.findViewById(R.id.senderImageView);
            // The avatar is fetched for the active account's icon URL and placed into the sender
            // image view.
            GetProfileImageTask.get(this, imageURL.toString(), imageView, false, null);
        }
    }

    /**
     * Replaces the editor content, puts the cursor at the end, keeps _text in step and refreshes
     * the counter.
     */
    public void setText(String text) {
        EditText editText = (EditText) findViewById(R.id.tweetEditText);
        editText.setText(text);
        editText.setSelection(text.length());
        _text = text;
        countTweetText(text);
    }

    /**
     * Used on creation and after a draft or template is loaded, so it also clears or rebuilds the
     * reply preview from the current reply fields.
     */
    public void showData(String text, String photoPath) {

        setText(text);
        setAddImage(photoPath);

        LinearLayout inReplyToLayout = (LinearLayout) findViewById(R.id.inReplyToLayout);
        ImageButton showInReplyToImageButton = (ImageButton) findViewById(R.id.showInReplyToImageButton);

        // The preview appears only for a tweet that replies to a status id above zero; in every
        // other case both the preview and its toggle button are hidden.
        if ((!_isDirectMessage) && (0 < _inReplyToStatusId)) {
            TweetViewHolder holder = new TweetViewHolder(inReplyToLayout);
            AccountData account = null;
            try {
                account = Program.getAccount(this);
            } catch (Exception e) {
                e.printStackTrace();
                DialogUtils.showError(this, e, null);
                return;
            }

            // The cache key combines the account's screen name, the "status" kind and the
            // replied-to id, so the lookup is per account.
            String key = TweetData.getKey(account.getScreenName(), "status", _inReplyToStatusId);

            TweetData tweetData = TweetDataCache.getAndShowError(this, key);

            // If the tweet is not in the cache, no preview is built and the visibility of both
            // views is left as it was.
            if (null != tweetData) {
                TwitterViewInfo viewSpec = new TwitterViewInfo(this, account, null, inReplyToLayout, holder,
                        tweetData, TwitterViewInfo.ViewType.Timeline,
                        TwitterViewInfo.TimelineCategory.Others, false, null, R.drawable.ic_action_search);
                viewSpec.updateViews();

                inReplyToLayout.setOnClickListener(this);
                showInReplyToImageButton.setOnClickListener(this);

                // A preference decides whether the preview starts open; the toggle button is
                // always shown so the user can flip it in onClick.
                boolean isVisible = TweechaPreference.displaysOriginalInReply(this);
                inReplyToLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                showInReplyToImageButton.setVisibility(View.VISIBLE);
            }
        } else {
            inReplyToLayout.setVisibility(View.GONE);
            showInReplyToImageButton.setVisibility(View.GONE);
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // オプションメニュー、コンテキストメニューの処理
    // ////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Direct messages get no menu items, but returning true still lets the menu show.
        if (!_isDirectMessage) {
            MenuInflater mi = getMenuInflater();
            mi.inflate(R.menu.activity_tweet, menu);
        }

        return true;
    }

    /**
     * The category string tells DraftActivity which list to open; its answer comes back under
     * REQUEST_DRAFT.
     */
    private void startDraftActivity(String category) {

        Intent intent = new Intent(this, DraftActivity.class);
        intent.putExtra("draftType", category);
        startActivityForResult(intent, REQUEST_DRAFT);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the draft, template and save-as-template items report the event as handled; any
        // other item shows a toast and returns false.
        boolean result = false;

        switch (item.getItemId()) {

        case R.id.menu_load_draft:
        case R.id.menu_load_template:

            // Both load items share this code; the template item just switches the list category
            // from "draft" to "template".
            String category = "draft";
            if (R.id.menu_load_template == item.getItemId()) {
                category = "template";
            }
            startDraftActivity(category);
            result = true;
            break;

        case R.id.menu_save_as_template:

            // The confirmation toast appears only when saveAsTemplate returns true; a failed or
            // empty save shows nothing here.
            if (saveAsTemplate()) {
                DialogUtils.showInfoToast(this, getString(R.string.info_saved_template));
            }
            result = true;
            break;

        default:

            DialogUtils.showNotImplementedToast(this);
        }

        return result;
    }

    /**
     * Returns false without writing when there is no draft object or the screen is a direct
     * message; otherwise it returns whatever the helper reports.
     */
    public boolean saveAsDraft() {

        boolean result = false;
        // The reply fields and the live editor text are copied into the draft before each write,
        // so the stored row matches the screen.
        if ((null != _draftData) && !_isDirectMessage) {
            _draftData.setInReplyToStatusId(_inReplyToStatusId);
            _draftData.setInReplyToScreenName(_inReplyToScreenName);
            _draftData.setText(getText());

            TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(this);
            result = helper.insertOrReplaceDraft(this, _draftData);
        }
        return result;
    }

    /**
     * Saves a new template from the current screen and returns whether the helper wrote it; it
     * leaves the current draft key untouched.
     */
    public boolean saveAsTemplate() {

        boolean result = false;
        _text = getText();

        // 何も入力されていないときは保存しない
        boolean isEmpty = 0 >= _inReplyToStatusId &&
                StringUtils.isNullOrEmpty(_text) &&
                StringUtils.isNullOrEmpty(_photoPath);

        // Having only a reply id or only a photo already counts as something to save, even though
        // the photo path itself is not stored in the template.
        if (!isEmpty) {
            String category = "template";
            String text = _text;
            long inReplyToStatusId = _inReplyToStatusId;
            String inReplyToScreenName = _inReplyToScreenName;
            String key = null;
            // A null key is passed instead of the draft's key, so the template is not stored under
            // the draft's key.
            DraftData draftData = new DraftData(category, text, inReplyToStatusId, inReplyToScreenName, key);
            TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(this);
            result = helper.insertOrReplaceDraft(this, draftData);
        } else {
            DialogUtils.showWarningToast(this, getString(R.string.label_nothing_to_save));
        }
        return result;
    }

    // ////////////////////////////////////////////////////////////////////////
    // カメラで写真を撮ることやギャラリーから画像を選択する処理
    // ////////////////////////////////////////////////////////////////////////
    public void setAddImage(String filepath) {

        // Null and empty both mean no photo, which puts back the camera icon and removes the
        // photo's share from the count.
        _photoPath = filepath;

        if (!StringUtils.isNullOrEmpty(_photoPath)) {
            // The thumbnail is resized and rotated to fit 320 by 320 pixels before being put on
            // the button.
            Bitmap bitmap = ImageUtils.getResizedAndRotatedImage(_photoPath, 320, 320);
            ((ImageButton) findViewById(R.id.photoImageButton)).setImageBitmap(bitmap);
        } else {
            ((ImageButton) findViewById(R.id.photoImageButton)).setImageResource(
                    android.R.drawable.ic_menu_camera);
        }
        // The attached photo uses 21 characters of the budget, so the counter is recomputed every
        // time the photo changes.
        countTweetText(getText());
    }

    /**
     * Any image picker can answer; the chosen file path is read back under REQUEST_PICTURE.
     */
    public void selectPhoto() {

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    public void takePhoto() {

        // This name is passed to ImageUtils.startCamera, and the photo's URI comes back in
        // onActivityResult under REQUEST_CAMERA.
        final String TEMP_FILE = "tweecha";
        ImageUtils.startCamera(this, REQUEST_CAMERA, TEMP_FILE);
    }

    /**
     * Clearing the path restores the camera icon and gives the 21 photo characters back to the
     * counter.
     */
    public void removePhoto() {

        setAddImage(null);
    }

    // ////////////////////////////////////////////////////////////////////////
    // 各画面をタップした時の処理
    // ////////////////////////////////////////////////////////////////////////
    public void onClick(View v) {

        // Every clickable view of this screen comes here, and views without a case fall through to
        // the not-implemented toast.
        switch (v.getId()) {

        case R.id.inReplyToLayout:
        case R.id.showInReplyToImageButton:

            LinearLayout inReplyToLayout = (LinearLayout) findViewById(R.id.inReplyToLayout);
            // Clicking either the preview itself or its button toggles the preview between shown
            // and hidden.
            int visibility = (View.GONE == inReplyToLayout.getVisibility()) ? View.VISIBLE : View.GONE;
            inReplyToLayout.setVisibility(visibility);
            break;

        case R.id.photoImageButton:

            // The short-click action comes from a preference; any value other than these three
            // does nothing.
            String touched = TweechaPreference.getCameraShortClick(this);
            // メニューが開くように設定されていた場合
            if ("open_menu".equals(touched)) {
                AndroidUtils.openContextMenuWithoutLongClick(this, v);
            }
            // 画像を選択するように設定されていた場合
            else if ("select_photo".equals(touched)) {
                selectPhoto();
            }
            // カメラを開くように設定されていた場合
            else if ("take_photo".equals(touched)) {
                takePhoto();
            }
            break;

        case R.id.draftImageButton:

            // The draft button always opens the draft list; templates are only reachable through
            // the options menu.
            startDraftActivity("draft");
            break;

        case R.id.hashtagsImageButton:

            // The hashtag list opens with the "hashtags" category, and the picked keyword comes
            // back under REQUEST_HASHTAGS.
            Intent intent = new Intent(this, KeywordsActivity.class);
            intent.putExtra("category", "hashtags");
            startActivityForResult(intent, REQUEST_HASHTAGS);
            break;

        case R.id.tweetButton:
            // These are final so the confirmation callbacks below send the text as it was at the
            // click, even if it is edited while the dialog is open.
            final EditText editText = (EditText) findViewById(R.id.tweetEditText);
            final String text = editText.getText().toString();

            // URLは20文字、添付画像はURL分と空白1文字として数える
            int byURLTextLength = StringUtils.getTextLengthWithShortenedUrl(text, 20);
            // The 140 budget drops to 119 with a photo, so 100 counted characters plus a photo
            // leave 19 and may be sent, while 125 leave -6 and are blocked.
            int maxLength = 140;
            if (!StringUtils.isNullOrEmpty(_photoPath)) {
                maxLength -= 20 + 1;
            }
            int numberOfCharactersRemained = maxLength - byURLTextLength;

            // Besides a negative count, a remainder equal to the whole budget also blocks sending
            // when no photo is attached, so an empty message is never posted. With a photo, an
            // empty box leaves 119 of 119 and the photo is sent on its own.
            boolean textIsTooLong = (numberOfCharactersRemained < 0)
                    || ((maxLength <= numberOfCharactersRemained) && StringUtils.isNullOrEmpty(_photoPath));

            // When the text is too long or empty, the click does nothing; the red counter is the
            // only feedback.
            if (!textIsTooLong) {
                if (_isDirectMessage) {
                    // The confirmation preference defaults to true, so a dialog is shown unless
                    // the user turned it off.
                    if (!PreferenceUtils.getBoolean(this, "confirmation_send_direct_message", true)) {
                        // The task gets the recipient's screen name first and the message text
                        // second.
                        String[] params = { _senderScreenName, text };
                        if (SWITCH_DEBUG_NO_TWEET == false) {
                            SendMessageTask task = new SendMessageTask(v.getContext(), Program.getTwitterInfo(
                                    v.getContext())
                                    .getTwitter());
                            task.execute(params);
                        }
                    } else {
                        DialogUtils.showConfirm(this,
                                getString(R.string.dialog_confirm_send_message),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // Only the positive button sends; any other button just
                                        // closes the dialog.
                                        if (DialogInterface.BUTTON_POSITIVE == which) {
                                            String[] params = { _senderScreenName, text };
                                            if (SWITCH_DEBUG_NO_TWEET == false) {
                                                SendMessageTask task = new SendMessageTask(v.getContext(),
                                                        Program.getTwitterInfo(v.getContext()).getTwitter());
                                                task.execute(params);
                                            }
                                        }
                                    }
                                });
                    }
                } else {
                    // The tweet path reads its own confirmation preference, which also defaults to
                    // true, and sends through postTweet.
                    if (!PreferenceUtils.getBoolean(this, "confirmation_tweet", true)) {
                        postTweet();
                    } else {
                        DialogUtils.showConfirm(this,
                                getString(R.string.dialog_confirm_tweet),
                                new DialogInterface.OnClickListener() {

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
            break;

        default:

            DialogUtils.showNotImplementedToast(this);
            break;
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // 各種Activityから戻ってきたときの処理
    // ////////////////////////////////////////////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Each request code matches one of the screens started from this activity; other codes are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

        case REQUEST_PICTURE:

            if (RESULT_OK == resultCode) {
                String filepath = ImageUtils.getPath(this, data);
                if (null != filepath) {
                    setAddImage(filepath);
                }
            }
            break;

        case REQUEST_CAMERA:

            // The camera result URI is fetched before the result code is checked, so it can be
            // used both to attach the photo and to clean up after a cancel.
            Uri uri = ImageUtils.getStartCameraResult(this, data);
            if (RESULT_OK == resultCode) {
                if (null != uri) {
                    String filepath = ImageUtils.getRealpathFromUri(this, uri);
                    setAddImage(filepath);
                }
            } else {
                // On cancel or failure the image file and its content-provider entry are both
                // deleted.
                File file = new File(uri.getPath());
                file.delete();
                getContentResolver().delete(uri, null, null);
            }
            break;

        case REQUEST_DRAFT:

            // Only a RESULT_OK answer from DraftActivity changes the screen.
            if (RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                // Only a loaded draft takes over its key, so later saves update that draft; a
                // loaded template keeps the current draft key and leaves the template row alone.
                if ("draft".equals(bundle.getString("category"))) {
                    _draftData.setKey(bundle.getString("draftKey"));
                }
                // The reply fields are set before showData runs, because showData builds the reply
                // preview from them.
                _inReplyToStatusId = bundle.getLong("inReplyToStatusId");
                _inReplyToScreenName = bundle.getString("inReplyToScreenName");
                String text = bundle.getString("text");
                // Passing null removes any attached photo, since drafts and templates do not carry
                // one.
                showData(text, null);
            }
            break;

        case REQUEST_HASHTAGS:

            if (RESULT_OK == resultCode) {
                String keyword = data.getExtras().getString("keyword");
                // The current text is trimmed and the keyword is added after one space, so "hello
                // " plus "#tag" gives "hello #tag", while an empty editor gives just "#tag".
                String text = getText().trim();
                if (!StringUtils.isNullOrEmpty(text)) {
                    keyword = text + " " + keyword;
                }
                setText(keyword);
            }
            break;
        }
    }

    // ////////////////////////////////////////////////////////////////////////
    // 文字数の表示や投稿、戻るキーの処理
    // ////////////////////////////////////////////////////////////////////////
    public void countTweetText(CharSequence s) {

        // Shows what is left of the 140 budget after URLs are counted at 20 characters and a
        // photo, if any, at 21.
        TextView textView = (TextView) findViewById(R.id.countTextView);
        String text = s.toString();

        int byURLTextLength = StringUtils.getTextLengthWithShortenedUrl(text, 20);
        int numberOfCharactersRemained = 140;
        numberOfCharactersRemained -= byURLTextLength;
        // With a photo the lower bound moves: an empty editor shows 119, and 125 counted
        // characters show -6.
        if (!StringUtils.isNullOrEmpty(_photoPath)) {
            numberOfCharactersRemained -= 20 + 1;
        }

        int color;
        // Unlike the send check, 140 or more remaining is always flagged, which only happens with
        // an empty editor and no photo.
        boolean textIsTooLong = (numberOfCharactersRemained < 0)
                || (140 <= numberOfCharactersRemained);

        // The count turns red when it is flagged above or when 10 or fewer characters remain; for
        // example, 135 characters without a photo leave 5.
        if (textIsTooLong) {
            color = R.color.red;
        } else if (10 >= numberOfCharactersRemained) {
            color = R.color.red;
        } else {
            // テーマに合わせた文字色にする
            if (AndroidUtils.isLightTheme(this)) {
                color = android.R.color.primary_text_light;
            } else {
                color = android.R.color.primary_text_dark;
            }
        }
        // The number is shown even when negative, so the user can see how far over the limit the
        // text is.
        textView.setText(String.valueOf(numberOfCharactersRemained));
        textView.setTextColor(getResources().getColor(color));
    }

    /**
     * Saves the draft, records the hashtags and then starts the upload; it is reached only from
     * the tweet path of onClick.
     */
    public void postTweet() {

        // The media provider preference, "TWITTER" when unset, is passed on so TweetTask knows
        // where to upload the photo.
        String provider = PreferenceUtils.getString(this, "media_provider", "TWITTER");

        String text = getText();
        // The draft is written before the task starts, so the text is stored even if sending
        // fails.
        _draftData.setText(text);
        saveAsDraft();
        // Each hashtag found in the text is saved as a "hashtags" keyword, which is the list
        // KeywordsActivity opens for the hashtag button.
        List<String> hashtags = TwitterUtils.findHashtags(text);
        for (String hashtag : hashtags) {
            KeywordData keywordData = new KeywordData("hashtags", hashtag);
            TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(this);
            helper.insertOrReplaceKeyword(keywordData);
        }
        if (SWITCH_DEBUG_NO_TWEET == false) {
            // The task gets the draft key along with the text, reply id and photo path.
            TweetTask task = new TweetTask(
                    this,
                    Program.getTwitterInfo(this).getTwitter(),
                    provider,
                    text,
                    _inReplyToStatusId,
                    _photoPath,
                    _draftData.getKey());
            task.execute();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is always consumed here; any other key returns false so normal handling goes on.
        boolean result = true;

        // A direct message just closes with no draft prompt, matching saveAsDraft, which never
        // saves one.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (_isDirectMessage) {
                finish();
            } else {
                // 何も入力されていないときは下書きとして保存しない
                if (StringUtils.isNullOrEmpty(getText())) {
                    // An empty editor deletes the stored draft row for this key before closing, so
                    // no empty draft is kept.
                    TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper.getInstance(this);
                    helper.deleteDraft(_draftData.getKey());
                    finish();
                } else {
                    // With text present, the user chooses: yes saves the draft, no deletes its
                    // row, and the screen closes either way.
                    DialogUtils.showConfirmYesNo(this,
                            getString(R.string.dialog_confirm_save_as_draft),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    if (DialogInterface.BUTTON_POSITIVE == which) {
                                        saveAsDraft();
                                        DialogUtils.showInfoToast(TweetActivity.this,
                                                getString(R.string.info_saved_draft));
                                    } else {
                                        TweechaSQLiteOpenHelper helper = TweechaSQLiteOpenHelper
                                                .getInstance(TweetActivity.this);
                                        helper.deleteDraft(_draftData.getKey());
                                    }
                                    // finish() runs only from this callback, so the screen stays
                                    // open until one of the dialog's buttons is pressed.
                                    finish();
                                }
                            });
                }
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Only the photo button is registered for a context menu in onCreate, so it is the only
        // view with items.
        int id = v.getId();

        switch (id) {

        case R.id.photoImageButton:

            menu.add(0, CONTEXT_ITEM_SELECT_PHOTO, 0, getString(R.string.label_select_photo));
            menu.add(0, CONTEXT_ITEM_TAKE_PHOTO, 0, getString(R.string.label_take_photo));
            menu.add(0, CONTEXT_ITEM_REMOVE_PHOTO, 0, getString(R.string.label_remove_photo));
            break;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Items handled here return true; unknown ids fall to the default and return false so
        // other handlers can take them.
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

        default:
            result = false;
        }
        return result;
    }
}
