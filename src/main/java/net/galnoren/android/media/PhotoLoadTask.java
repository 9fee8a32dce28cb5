/*
 * Loads one photo into an ImageView for a tweet list item. start builds the task, whose
 * constructor tags the view with the URL and starts a spinning indicator. The bitmap then comes
 * either straight from BitmapMemoryCache or from a background load through ContextAsyncTask, where
 * doInBackground calls loadBitmap and onPostExecute calls showResult. showResult stops the spinner
 * and applies the bitmap only while the view's tag still matches, optionally resizing the view
 * with fitToWidth. updateScrollPosition, reached through ScrollRunnable, shifts a saved list
 * offset by the change in thumbnail height.
 */
package net.galnoren.android.media;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URL;

import net.galnoren.android.image.load.BitmapMemoryCache;
import net.galnoren.android.listview.ListScrollState;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.tweecha.core.TweetItemBinder;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.android.util.ViewUtils;
import net.galnoren.text.StringUtils;

/**
 * Photo ロード タスクです。<br>
 */
public final class PhotoLoadTask extends ContextAsyncTask {

    /** 高さ */
    private int previousHeight = 0;

    /** URL */
    private String urlText;

    /** 画像 */
    private Bitmap bitmap;

    /** サイズを合わせる */
    private boolean sizeToFit;

    /** フィードバック */
    private Exception error2;

    /** URL */
    private String sourceUrl;

    /** コンテキスト */
    private Context context2;

    /** 親 */
    private View parentView;

    /** 画像ビュー */
    private ImageView imageView;

    /** 二次ビュー */
    private ImageView secondaryView;

    /** アイテムバインダー */
    private TweetItemBinder holder;

    /** リストビュー */
    private ListScrollState listScroll = null;

    /** スクロールタスク */
    private final Runnable scrollTask = new ScrollRunnable(this);

    /** 幅に合わせて表示するか */
    private Boolean fadeIn;

    /** アニメーション */
    private RotateAnimation spinnerAnimation;

    /** 母艦 */
    private ImageView spinnerTarget;

    /** スピナー */
    private ImageView spinner;

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * コンストラクタです。<br>
     */
    private PhotoLoadTask(
            Context context,
            TweetItemBinder holder,
            MediaInfo media,
            URL url,
            View parentView,
            ImageView imageView,
            ImageView view2nd,
            Boolean fadeIn,
            ImageView imageView2nd,
            LoadMode mode,
            boolean sizeToFit) {

        // The constructor touches views on the caller's thread, so start must be called from the
        // UI thread.
        this.context2 = context;
        this.holder = holder;
        this.parentView = parentView;
        this.imageView = imageView;
        this.secondaryView = view2nd;
        // A null URL becomes "", which still works as a tag; loadBitmap then returns false for it.
        this.urlText = url == null ? "" : url.toString();
        this.fadeIn = fadeIn;
        this.spinnerTarget = imageView2nd;
        this.sizeToFit = sizeToFit;

        // The plain tag records which URL this view is waiting for. A later task for the same view
        // overwrites it, and showResult compares against it to drop stale results.
        this.imageView.setTag(this.urlText);
        // The keyed tag stores the MediaInfo under tag_thumbnail_url, separately from the plain
        // URL tag.
        this.imageView.setTag(ResourceIds.tag_thumbnail_url, media);

        // In invisible mode no spinner is set up, spinner stays null, and showResult skips the
        // animation steps.
        if (LoadMode.invisible != mode) {
            // The spinner is drawn in spinnerTarget when one is given, otherwise in the photo view
            // itself until the bitmap replaces it.
            this.spinner = this.spinnerTarget != null ? this.spinnerTarget : imageView;
            this.spinner.setImageResource(DrawableResourceIds.spinner_48_inner_holo);
            this.spinner.setVisibility(View.VISIBLE);

            // In dynamic mode with no fixed width the pivots stay -1, and -1 / 2 is 0 in integer
            // division, so the spinner then turns around its top-left corner.
            int width = -1;
            int height = -1;

            // A fixed positive layout width wins; otherwise, in normal mode, the parent's current
            // size is used, which is 0 before layout.
            if (0 < this.spinner.getLayoutParams().width) {
                width = this.spinner.getLayoutParams().width;
                height = this.spinner.getLayoutParams().height;
            } else if (LoadMode.dynamic != mode) {
                View owner = (View) this.spinner.getParent();
                width = owner.getWidth();
                height = owner.getHeight();
            }

            // Pivots are absolute pixels at the centre of the chosen size, for example (48, 48)
            // for 96 by 96; one turn takes 800 ms and repeats until showResult cancels it.
            this.spinnerAnimation = new RotateAnimation(0, 360, width / 2, height / 2);
            this.spinnerAnimation.setDuration(800);
            this.spinnerAnimation.setRepeatCount(Animation.INFINITE);
            this.spinner.startAnimation(this.spinnerAnimation);
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * Bitmap を事前に設定します。<br>
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {

        this.bitmap = bitmap;
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 画像を取得し設定します。<br>
     */
    public static void start(Context context, TweetItemBinder holder, MediaInfo media, URL url, View parentView, ImageView imageView, ImageView view2nd, Boolean fadeIn, ImageView imageView2nd, LoadMode mode, boolean useCache, boolean sizeToFit) {

        // Building the task already starts the spinner, even when a cached bitmap is shown right
        // away.
        PhotoLoadTask task = new PhotoLoadTask(context, holder, media, url, parentView, imageView, view2nd, fadeIn, imageView2nd, mode, sizeToFit);

        // With useCache, a bitmap cached under the URL's string form is applied synchronously and
        // no background work runs.
        if (useCache) {
            // キャッシュした Bitmap を取得します。
            Bitmap bitmap = BitmapMemoryCache.getCachedBitmap(StringUtils.asString(url));

            if (bitmap != null) {
                task.setBitmap(bitmap);
                // Takes the same path as a finished load, so the tag check and fitToWidth apply to
                // cached bitmaps too.
                task.showResult(true);
                return;
            }
        }

        // ロードタスクを実行します。
        task.executeParallel(new URL[]{url});
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 画像を取得し設定します。<br>
     */
    public static void start(Context context, TweetItemBinder holder, MediaInfo media, URL url, View parentView, ImageView imageView, ImageView view2nd, Boolean fadeIn, ImageView imageView2nd, LoadMode mode) {

        // Defaults useCache and sizeToFit to true, so fitToWidth then subtracts padding.
        start(context, holder, media, url, parentView, imageView, view2nd, fadeIn, imageView2nd, mode, true, true);
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * バックグラウンドで画像を取得します。<br>
     * @param urls
     */
    protected Boolean loadBitmap(URL... urls) {

        // Only the first URL is used; start always passes exactly one.
        URL url = urls[0];
        if (url == null) {
            return false;
        }

        this.sourceUrl = url.toString();
        try {
            // BitmapMemoryCache.getBitmap does the fetch or cache work here, on the background
            // thread.
            this.bitmap = BitmapMemoryCache.getBitmap(this.context2, this.sourceUrl);
        } catch (IOException e) {
            // Any failure is stored in error2 and reported as false, so showResult leaves the view
            // unchanged.
            this.error2 = e;
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            this.error2 = e;
            e.printStackTrace();
            return false;
        }

        return true;
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 指定されたキャッシュを使用して幅をコンテンツビューに合わせます。<br>
     */
    public static void fitToWidth(Context c, View parent, ImageView imageView, ImageView view2nd, boolean padding, Bitmap cache) {

        // A null cache falls back to the bitmap already in the view; with neither, nothing
        // changes.
        final Bitmap image = cache == null ? ViewUtils.getImageBitmap(imageView) : cache;
        if (image != null) {
            // The width comes from the activity's content view, so c must be an Activity; before
            // layout the width is 0 and the method does nothing.
            final int width = ViewUtils.getContentView((Activity) c).getWidth();

            if (0 < width) {
                // Example: with a content width of 1080 px and padding on, if dpToPx returns 48
                // the width is 1032, and an 800 by 600 image gets a height of 1032 × 600 / 800 =
                // 774.
                int actualWidth = padding ? width - AppUtils.dpToPx(c, 16) : width;
                int actualHeight = (int) (image.getHeight() * ((double) actualWidth / image.getWidth()));

                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Only the height is set; the width is left to the layout, and FIT_CENTER scales
                // the image inside it.
                imageView.getLayoutParams().height = actualHeight;

                // 二次ビューを表示します。
                if (view2nd != null) {
                    // The secondary view becomes a square one third of the shorter side, 774 / 3 =
                    // 258 px in the example above.
                    int side = Math.min(actualWidth, actualHeight) / 3;
                    view2nd.getLayoutParams().width = side;
                    view2nd.getLayoutParams().height = side;
                    view2nd.setVisibility(View.VISIBLE);
                }

                // 親ビューを表示します。
                parent.setVisibility(View.VISIBLE);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * スクロールポジションを修正します。<br>
     */
    void updateScrollPosition() {

        // Reads the current height of the item's thumbnail layout; listScroll must already be set,
        // and previousHeight holds the height it is compared against.
        int viewHeight = this.holder.holder.getThumbnailLayout(this.holder.itemType).getHeight();

        if (this.previousHeight != viewHeight) {
            // Example: if the height grew from 200 to 500, offset drops by 300 and restore places
            // the row 300 px higher.
            this.listScroll.offset -= (viewHeight - this.previousHeight);
            this.listScroll.restore();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 取得結果を表示します。<br>
     * @param result
     */
    protected void showResult(Boolean result) {

        // ----------------------------------------------------------------------------------------------------
        // FEEDBACK
        if (this.error2 != null) {

        }

        // ----------------------------------------------------------------------------------------------------
        // PHOTO ANIMATION
        if (this.spinnerAnimation != null) {
            // The spinner stops turning whether or not the load succeeded; on failure it stays
            // visible but still.
            this.spinner.clearAnimation();
            this.spinnerAnimation.cancel();
            this.spinnerAnimation = null;
        }
        // A false result, or a tag that no longer equals urlText, leaves the view as it is, so a
        // recycled view never shows another item's photo.
        if (result && this.urlText.equals(this.imageView.getTag())) {
            // 母艦スピナーを非表示にします。
            if (this.spinner != null) {
                this.spinner.setVisibility(View.GONE);
            }
            if (this.bitmap == null) {
                // A successful call with no bitmap is reported as file-not-found, with the URL
                // inserted into the message.
                DialogHelper.showWarning(this.context2, this.context2.getString(ResourceIds.error_file_not_found, this.urlText.toString()));
            } else {
                this.imageView.setVisibility(View.VISIBLE);
                // fadeIn is unboxed here, so it must not be null when a bitmap arrives. true
                // resizes through fitToWidth with sizeToFit as the padding flag; false only
                // reveals the secondary view.
                if (this.fadeIn) {
                    fitToWidth(this.context2, this.parentView, this.imageView, this.secondaryView, sizeToFit, this.bitmap);
                } else if (this.secondaryView != null) {
                    this.secondaryView.setVisibility(View.VISIBLE);
                }
                // Set last, which replaces the spinner drawable when the spinner was the photo
                // view itself.
                this.imageView.setImageBitmap(this.bitmap);
            }
        }
    }

    /**
     * @see net.galnoren.android.task.ContextAsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Object doInBackground(Object[] params) {

        // The cast works because start passes a URL array.
        return loadBitmap((URL[]) params);
    }

    /**
     * @see net.galnoren.android.task.ContextAsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {

        showResult((Boolean) result);
    }
}
