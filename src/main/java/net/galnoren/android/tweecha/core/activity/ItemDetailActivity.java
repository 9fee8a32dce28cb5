/*
 * Shows one tweet or direct message together with related items. The item's key comes from the
 * "tweet_data" extra or saved state, is normalised to a cache key, and the item is read from
 * ItemCache or fetched by TweetLoadTask. initViews wires the action buttons according to the
 * item's kind and starts a background task that appends to the items list shared with
 * ItemDetailAdapter. Favorite and retweet callbacks go through finishOrSkip, which may close the
 * screen with a result unless a context-menu action has just set skipResume.
 */
package net.galnoren.android.tweecha.core.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.galnoren.android.media.MediaInfo;
import net.galnoren.android.log.Logger;
import net.galnoren.android.image.load.BitmapDownloader;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.MiscResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.tweecha.core.cache.ItemCache;
import net.galnoren.android.tweecha.core.task.FavoriteListener;
import net.galnoren.android.tweecha.core.task.RetweetFavoriteListener;
import net.galnoren.android.tweecha.core.task.RetweetListener;
import net.galnoren.android.tweecha.core.action.AppSettings;
import net.galnoren.android.tweecha.core.action.EditionUtil;
import net.galnoren.android.tweecha.core.action.QuoteMode;
import net.galnoren.android.tweecha.core.action.ShareTarget;
import net.galnoren.android.tweecha.core.action.TimelineUtils;
import net.galnoren.android.tweecha.core.action.TweetHelper;
import net.galnoren.android.model.TweetData;
import net.galnoren.android.model.TweetKind;
import net.galnoren.android.model.UserProfile;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;
import net.ralvidor.android.tweechaimageviewer.ImageViewerLauncher;

public class ItemDetailActivity
    extends AppCompatActivity
    implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener, FavoriteListener, RetweetFavoriteListener, RetweetListener
{
    private Menu optionsMenu;
    /**
     * Cache key of the shown item; it starts empty and is saved under "_tweetDataId" so it
     * survives recreation.
     */
    String tweetData;
    TweetData tweet;
    UserProfile account;
    private View contextView;
    private ItemDetailAdapter adapter;
    /**
     * Rows shared by the adapter and the load tasks; initViews seeds it with the key followed by a
     * null entry.
     */
    private List items;
    private TweetData contextTweet;
    /**
     * Set when a context-menu action is handled; finishOrSkip consumes it once, so the next action
     * callback does not close the screen.
     */
    private boolean skipResume;

    public ItemDetailActivity()
    {
        optionsMenu = null;
        tweetData = "";
        tweet = null;
        account = null;
        contextView = null;
        adapter = null;
        items = new ArrayList();
        contextTweet = null;
        skipResume = false;
    }

    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("_tweetDataId", tweetData);
    }

    public void onResume()
    {
        TweetHelper.applyCurrentTheme(this);
        super.onResume();
    }

    public void onCreate(Bundle savedInstanceState)
    {
        Logger.instance.begin(true);
        TweetHelper.initActivity(this);
        super.onCreate(savedInstanceState);
        TweetHelper.setupActivityLayout(this, LayoutResourceIds.activity_item_detail, ResourceIds.title_activity_item_detail, true, false);
        TweetHelper.updateButtonsBackground(this, true);
        Bundle extras = getIntent().getExtras();
        // The intent extra wins, and saved state is used only when the extra is missing or empty.
        if(extras != null && !StringUtils.isEmpty(extras.getString("tweet_data")))
            tweetData = extras.getString("tweet_data");
        if(StringUtils.isEmpty(tweetData) && savedInstanceState != null)
            tweetData = savedInstanceState.getString("_tweetDataId");

        try
        {
            account = TimelineUtils.getAccount(this);
            // A value without ':' is treated as a bare status id: anything from '?' onward is
            // dropped and a key is built from the account name, the status kind and the id. For
            // example, "12345?s=20" becomes id 12345. A non-numeric id throws
            // NumberFormatException.
            if(!tweetData.contains(":"))
            {
                if(tweetData.contains("?"))
                    tweetData = tweetData.substring(0, tweetData.indexOf("?"));
                tweetData = TweetData.buildKey(account.getDisplayScreenName(), TweetKind.status.name(), Long.parseLong(tweetData));
            }
            tweet = ItemCache.getItem(this, tweetData);
            // Items not yet cached, or of kind tweet, are fetched in the background; other cached
            // items are shown at once.
            if(tweet == null || TweetKind.tweet == tweet.getKind())
            {
                TweetLoadTask loadTask = new TweetLoadTask(this, this);
                loadTask.executeParallel(new String[] {
                    tweetData
                });
            } else
            {
                initViews();
            }
        }
        catch(Exception e)
        {
            // Any failure here, including a bad id or a missing account, shows an alert, and
            // initViews is not called.
            DialogHelper.showAlertFor(this, e, null);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        boolean result = true;
        int itemId = item.getItemId();
        ShareTarget postTweetOn = AppSettings.getPostTweetOn(this);
        // Each quote-style entry starts a quote with request code 0, which onActivityResult
        // handles by calling finishWithResult on success.
        if(itemId == ViewIds.link_to_tweet)
            TweetHelper.startQuote(this, 0, tweet, QuoteMode.link_to_tweet, postTweetOn);
        else
        if(itemId == ViewIds.qt_with_in_reply_to)
            TweetHelper.startQuote(this, 0, tweet, QuoteMode.qt_with_in_reply_to, postTweetOn);
        else
        if(itemId == ViewIds.rt_with_in_reply_to)
            TweetHelper.startQuote(this, 0, tweet, QuoteMode.rt_with_in_reply_to, postTweetOn);
        else
        if(itemId == ViewIds.rt_without_in_reply_to)
            TweetHelper.startQuote(this, 0, tweet, QuoteMode.rt_without_in_reply_to, postTweetOn);
        else
            result = false;
        return result;
    }

    public boolean onLongClick(View v)
    {
        boolean result = true;
        int id = v.getId();
        // A long press on the quote button opens the quote-style popup, whose choices come back to
        // onMenuItemClick.
        if(id == ViewIds.qtImageButton)
            AppUtils.showPopupMenu(this, findViewById(ViewIds.qtImageButton), MiscResourceIds.menu_quote_style, this);
        else
            result = false;
        return result;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Messages get no menu, so optionsMenu stays null for them; initViews hides the more
        // button for that kind.
        if(tweet == null || TweetKind.message != tweet.getKind())
        {
            getMenuInflater().inflate(MiscResourceIds.activity_item_detail, menu);
            menu.findItem(ViewIds.menu_see_who_favorited).setIcon(AppSettings.getLikeIconType(this).iconResId);
            optionsMenu = menu;
            if(tweet != null && TweetKind.message == tweet.getKind())
                menu.findItem(ViewIds.menu_share_url).setVisible(false);
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        int id = item.getItemId();
        // The action-menu item, or any item selected before the tweet has loaded, returns false.
        if(id != ViewIds.action_menu && tweet != null)
        {
            if(id == ViewIds.menu_share || id == ViewIds.menu_share_text || id == ViewIds.menu_share_url)
                TweetHelper.shareTweet(item.getItemId(), this, tweet);
            else
            if(id == ViewIds.menu_open_retweeted_by)
                TweetHelper.showRetweetedBy(this, 1, tweet);
            else
            if(id == ViewIds.menu_see_who_favorited)
                TweetHelper.openTweetLink(this, tweet);
            else
            if(id == ViewIds.menu_get_replies)
                loadReplies(true);
            else
            if(id == ViewIds.menu_retweet_and_favorite)
                TweetHelper.retweetAndFavorite(this, tweet, this);
            else
            {
                // Unknown items show a not-implemented notice and return false.
                DialogHelper.showNotImplemented(this);
                return result;
            }
            result = true;
        }
        return result;
    }

    public void onClick(View v)
    {
        // The item is reloaded from the cache on every click, and the click is ignored when it or
        // its retweet source cannot be resolved.
        TweetData item = ItemCache.loadItem(this, tweetData);
        TweetData retweetedSource = TweetHelper.resolveRetweetSource(this, item);
        if(item == null || retweetedSource == null)
            return;
        int id = v.getId();
        if(id == ViewIds.replyImageButton)
            TweetHelper.startReply(this, 0, item, account, AppSettings.getPostTweetOn(this));
        else
        if(id == ViewIds.qtImageButton)
            TweetHelper.showQuoteStyleMenu(this, 0, ViewIds.qtImageButton, item, AppSettings.getPostTweetOn(this), this);
        else
        if(id == ViewIds.retweetImageButton)
            TweetHelper.performRetweet(this, item, this);
        else
        if(id == ViewIds.favoriteImageButton)
            TweetHelper.toggleFavorite(this, item, this);
        else
        if(id == ViewIds.menuMoreImageButton)
            optionsMenu.performIdentifierAction(ViewIds.action_menu, 0);
        else
        if(id == ViewIds.detailUserLayout)
        {
            // Tapping the author opens their profile screen only when the author is not the
            // current account.
            if(!account.getDisplayScreenName().equals(retweetedSource.getScreenName()))
            {
                Intent intent = new Intent(this, net.galnoren.android.tweecha.core.activity.SubActivity.class);
                intent.putExtra("screen_name", retweetedSource.getScreenName());
                startActivity(intent);
            }
        } else
        {
            DialogHelper.showNotImplemented(this);
        }
    }

    public void finishWithResult(Context context, Intent result)
    {
        // Does nothing unless the close-after-action setting is on. With a result, only
        // "key_status" is copied and the screen closes with RESULT_OK (-1); with null it closes
        // without setting a result.
        if(AppSettings.isDetailViewCloseAfterAction(context))
        {
            if(result != null)
            {
                Intent data = new Intent();
                data.putExtra("key_status", result.getStringExtra("key_status"));
                setResult(-1, data);
            }
            finish();
        }
    }

    public void finishOrSkip(Context context)
    {
        // Skips exactly one close after a context-menu action, then resets the flag.
        if(skipResume)
            skipResume = false;
        else
            finishWithResult(context, null);
    }

    private void setFavorited(boolean favorited)
    {
        TweetHelper.updateLikeIcon(this, ViewIds.favoriteImageButton, favorited);
    }

    protected void initViews()
    {
        // Statuses get the full button bar. Any other kind is titled as a direct message and keeps
        // only reply: visibility 4 (INVISIBLE) keeps the layout spacing, and 8 (GONE) removes the
        // more button.
        if(TweetKind.status == tweet.getKind())
        {
            findViewById(ViewIds.replyImageButton).setOnClickListener(this);
            findViewById(ViewIds.qtImageButton).setOnClickListener(this);
            findViewById(ViewIds.qtImageButton).setOnLongClickListener(this);
            findViewById(ViewIds.retweetImageButton).setOnClickListener(this);
            findViewById(ViewIds.favoriteImageButton).setOnClickListener(this);
            findViewById(ViewIds.menuMoreImageButton).setOnClickListener(this);
            setFavorited(tweet.getFavorited().booleanValue());
            // 0 is VISIBLE and 8 is GONE, chosen by the setting.
            findViewById(ViewIds.menuMoreImageButton).setVisibility(AppSettings.isShowsMenuButtonOnDetailScreen(this) ? 0 : 8);
        } else
        {
            EditionUtil.setActionBarTitle(this, getString(ResourceIds.twitter_direct_messages));
            findViewById(ViewIds.replyImageButton).setOnClickListener(this);
            findViewById(ViewIds.qtImageButton).setVisibility(4);
            findViewById(ViewIds.retweetImageButton).setVisibility(4);
            findViewById(ViewIds.favoriteImageButton).setVisibility(4);
            findViewById(ViewIds.menuMoreImageButton).setVisibility(8);
        }
        ListView listView = (ListView)findViewById(ViewIds.detailListView);
        listView.setOnItemClickListener(new ItemDetailClickListener(this));
        // The adapter renders these two seeded rows at once; the task started below receives the
        // same list.
        items.add(tweetData);
        items.add(null);
        adapter = new ItemDetailAdapter(this, this, LayoutResourceIds.rowset_detail, LayoutResourceIds.rowset_detail, items);
        listView.setAdapter(adapter);
        // Messages load further rows with LoadMoreTask. Statuses use ItemDetailLoadTask only if
        // the cache still holds the item; any other kind starts no task.
        if(TweetKind.message == tweet.getKind())
        {
            LoadMoreTask work = new LoadMoreTask(this, this, listView, LayoutResourceIds.rowset_detail, TimelineUtils.getConfig(this).getTwitter(), items);
            work.executeParallel(new TweetData[] {
                tweet
            });
        } else
        if(TweetKind.status == tweet.getKind())
        {
            TweetData item = ItemCache.loadItem(this, tweetData);
            if(item != null)
            {
                ItemDetailLoadTask work = new ItemDetailLoadTask(this, this, listView, LayoutResourceIds.rowset_detail, TimelineUtils.getConfig(this).getTwitter(), items);
                work.executeParallel(new TweetData[] {
                    item
                });
            }
        }
    }

    /**
     * The menu's get-replies action passes true to force a reload; rows go into the same shared
     * items list.
     */
    public void loadReplies(boolean forceReload)
    {
        ListView listView = (ListView)findViewById(ViewIds.detailListView);
        ReplyLoadTask work = new ReplyLoadTask(this, this, listView, LayoutResourceIds.rowset_detail, TimelineUtils.getConfig(this).getTwitter(), items, forceReload);
        work.executeParallel(new TweetData[] {
            tweet
        });
    }

    public void openImageViewer(View v)
    {
        // The view must carry a MediaInfo under the thumbnail tag; its url is what the viewer
        // opens.
        MediaInfo info = (MediaInfo)v.getTag(ResourceIds.tag_thumbnail_url);
        ImageViewerLauncher.open(this, AppSettings.getLayoutImageViewerButtons(this), info.url);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
    {
        contextView = v;
        int id = v.getId();
        // The more button builds the tweet menu and records its tweet for onContextItemSelected.
        // The quote stub gets quote styles. Any other view gets image items 2 (open) and 1 (save).
        if(id == ViewIds.menuMoreButtonBaseImage)
            contextTweet = TweetHelper.createTweetContextMenu(this, menu, v);
        else
        if(id == ViewIds.quoteTweetViewStub)
            TweetHelper.addQuoteStyleMenu(this, menu);
        else
        {
            menu.add(0, 2, 0, getString(ResourceIds.label_open_image_viewer));
            menu.add(0, 1, 0, getString(ResourceIds.label_save_image));
        }
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        // Needs the long-pressed view and a non-null tag. Tweet and quote handlers are tried first
        // and set skipResume when they handle the item; only then are the image ids checked, and
        // the tag text is used as the image source. It always returns true.
        if(contextView != null)
        {
            Object tag = contextView.getTag();
            if(tag != null)
                if(TweetHelper.onTweetMenuItemSelected(item, this, contextTweet, account))
                    skipResume = true;
                else
                if(TweetHelper.onQuoteStyleMenuItemSelected(item, this, contextTweet))
                    skipResume = true;
                else
                    switch(item.getItemId())
                    {
                    case 2:
                        openImageViewer(contextView);
                        break;

                    case 1:
                        BitmapDownloader.downloadAndSave(this, "tweecha", StringUtils.asString(tag), getString(ResourceIds.info_connecting), ResourceIds.info_image_saved);
                        break;
                    }
        }
        return true;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode)
        {
        // Code 0 comes from quote and reply actions; RESULT_OK (-1) may close this screen. Code 1,
        // used by showRetweetedBy, refreshes the list.
        case 0:
            if(-1 == resultCode)
                finishWithResult(this, data);
            break;

        case 1:
            adapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Updates the like icon, then refreshes the list through the adapter currently set on the list
     * view.
     */
    public void refreshFavorite(boolean favorited)
    {
        setFavorited(favorited);
        ListView listView = (ListView)findViewById(ViewIds.detailListView);
        ItemDetailAdapter adapter = (ItemDetailAdapter)listView.getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFavoriteChanged(boolean favorited)
    {
        refreshFavorite(favorited);
        finishOrSkip(this);
    }

    @Override
    public void onRetweeted()
    {
        finishOrSkip(this);
    }

    @Override
    public void onRetweetFavoriteChanged(boolean favorited)
    {
        // A false value is ignored, so an unfavorite neither refreshes nor closes the screen.
        if(favorited)
            onFavoriteChanged(favorited);
    }

    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // The menu key is offered to the options menu first (it may be null for messages);
        // anything unhandled goes to the default dispatch.
        boolean result = AppUtils.handleMenuKey(optionsMenu, event, ViewIds.action_menu);
        if(!result)
            result = super.dispatchKeyEvent(event);
        return result;
    }
}
