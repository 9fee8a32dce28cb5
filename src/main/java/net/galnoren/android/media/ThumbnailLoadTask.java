/*
 * Loads a thumbnail bitmap into an ImageView with an optional spinner. load builds the task, whose
 * constructor tags the view with the URL and starts the spinner. It then either applies a bitmap
 * from BiggerImageLoader's cache at once or runs loadBitmap in the background through
 * ContextAsyncTask. showResult stops the spinner and sets the bitmap only while the view's tag
 * still equals the URL, and with showError it also resizes the view through
 * PhotoLoadTask.fitToWidth.
 */
package net.galnoren.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import net.galnoren.android.image.load.BiggerImageLoader;
import net.galnoren.android.task.ContextAsyncTask;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.DrawableResourceIds;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.StringUtils;

/**
 * サムネイル ロード タスクです。<br>
 */
public final class ThumbnailLoadTask extends ContextAsyncTask {

    /** URL */
    private String url;

    /** 画像 */
    private Bitmap bitmap;

    /** フィードバック */
    private Exception error3;

    /** コンテキスト */
    private Context context3;

    /** 母艦 */
    private ImageView imageView;

    /** エラーを表示します。 */
    private Boolean showError;

    /** スピナー */
    private ImageView spinner;

    /** アニメーション */
    private RotateAnimation spinnerAnimation;

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * コンストラクタです。<br>
     */
    private ThumbnailLoadTask(Context context, String url, ImageView imageView, Boolean showError, ImageView spinner) {

        this.context3 = context;
        this.imageView = imageView;
        this.url = url;
        this.showError = showError;
        this.spinner = spinner;

        // The tag marks the URL this view is now waiting for; showResult compares against it, so
        // the latest load for a view wins.
        this.imageView.setTag(this.url);

        // Without a spinner no animation is created, and showResult skips the stop steps.
        if (this.spinner != null) {
            this.spinner.setImageResource(DrawableResourceIds.spinner_48_inner_holo);
            this.spinner.setVisibility(View.VISIBLE);

            // Pivots come from the spinner's layout params in pixels, for example (24, 24) for 48
            // by 48; a non-positive width or height, such as a wrap_content value, moves the pivot
            // off centre.
            this.spinnerAnimation = new RotateAnimation(0, 360, this.spinner.getLayoutParams().width / 2, this.spinner.getLayoutParams().height / 2);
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

    /**
     * 画像を取得し設定します。<br>
     */
    public static void load(Context context, String url, ImageView imageView, Boolean showError, ImageView spinner) {

        // Defaults useCache to true.
        load(context, url, imageView, showError, spinner, true);
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 画像を取得し設定します。<br>
     */
    public static void load(Context context, String url, ImageView imageView, Boolean showError, ImageView spinner, boolean useCache) {

        // A null URL starts nothing at all: no tag, no spinner and no callback.
        if (url != null) {
            ThumbnailLoadTask loader = new ThumbnailLoadTask(context, url, imageView, showError, spinner);

            // A cache hit is shown synchronously, and no background task runs.
            if (useCache) {
                // キャッシュした Bitmap を取得します。
                Bitmap bitmap = BiggerImageLoader.getCachedBitmap(url);

                if (bitmap != null) {
                    loader.setBitmap(bitmap);
                    loader.showResult(true);
                    return;
                }
            }
            try {
                // If the executor refuses the task, it is dropped and the spinner is stopped.
                loader.executeParallel(new String[]{url});
            } catch (RejectedExecutionException e) {
                // The false result skips every image step, leaving the spinner visible but still.
                loader.showResult(false);
            }
        }
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * バックグラウンドで画像を取得します。<br>
     * @param urls
     */
    protected Boolean loadBitmap(String... urls) {

        // Only the first URL is read; load passes exactly one.
        String url = urls[0];
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        try {
            // BiggerImageLoader does the actual fetch or cache lookup on the background thread.
            this.bitmap = BiggerImageLoader.loadBitmap(this.context3, url);
        } catch (IOException e) {
            // Failures are kept in error3 and turned into false, so the view is left unchanged.
            this.error3 = e;
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            this.error3 = e;
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //------------------------------------------------------------------------------------------------------------------------
    /**
     * 取得結果を表示します。<br>
     * @param result
     */
    protected void showResult(Boolean result) {

        // ----------------------------------------------------------------------------------------------------
        // FEEDBACK
        if (this.error3 != null) {

        }

        // ----------------------------------------------------------------------------------------------------
        // PHOTO ANIMATION
        if (this.spinnerAnimation != null) {
            // The animation stops for every outcome; on false the spinner stays visible without
            // turning.
            this.spinner.clearAnimation();
            this.spinnerAnimation.cancel();
            this.spinnerAnimation = null;
        }
        // Only a true result for the URL still tagged on the view is applied; all other results
        // are dropped.
        if (result && this.url.equals(this.imageView.getTag())) {
            // 母艦スピナーを非表示にします。
            if (this.spinner != null && this.imageView != this.spinner) {
                // When the spinner is the image view itself it is not hidden, and the bitmap set
                // below replaces the spinner drawable.
                this.spinner.setVisibility(View.GONE);
                this.imageView.setVisibility(View.VISIBLE);
            }
            if (this.bitmap == null) {
                // showError is unboxed here, so it must not be null once a result is applied;
                // false keeps a missing bitmap silent.
                if (this.showError) {
                    DialogHelper.showWarning(this.context3, this.context3.getString(ResourceIds.error_file_not_found, url.toString()));
                }
            } else {
                if (this.showError) {
                    // showError also turns on resizing. The view is passed as its own parent,
                    // padding is off and there is no secondary view, so only its height and
                    // visibility change.
                    PhotoLoadTask.fitToWidth(this.context3, this.imageView, this.imageView, null, false, this.bitmap);
                }
                this.imageView.setImageBitmap(this.bitmap);
            }
        }
    }

    /**
     * @see net.galnoren.android.task.ContextAsyncTask#doInBackground(java.lang.Object[])
     */
    @Override
    protected Object doInBackground(Object[] params) {

        // The cast works because load passes a String array.
        return loadBitmap((String[]) params);
    }

    /**
     * @see net.galnoren.android.task.ContextAsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected void onPostExecute(Object result) {

        showResult((Boolean) result);
    }
}
