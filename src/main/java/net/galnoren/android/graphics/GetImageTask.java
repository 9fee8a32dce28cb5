/*
 * Loads a thumbnail bitmap by URL into an ImageView. The bitmap comes either straight from
 * ImageLruCache on the calling thread or from ImageLruCache.getWithRequest on a background task.
 * The constructor tags the image view with the URL and starts a spinner on the loading view, or on
 * the image view itself. onPostExecute stops the spinner and applies the bitmap only while the
 * view's tag still equals this task's URL, so a reused view shows only its latest request. When
 * expansion is requested, expandImageView sets the view's height from the root view width and the
 * bitmap's aspect ratio, and sizes the play overlay.
 */
package net.galnoren.android.graphics;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.net.URL;

import net.galnoren.android.data.ListViewPosition;
import net.galnoren.android.support.v4.graphics.ImageLruCache;
import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.tweecha.core.TwitterViewInfo;
import net.galnoren.android.util.AndroidUtils;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.android.util.ViewUtils;
import net.galnoren.util.StringUtils;

public final class GetImageTask extends AsyncTaskOnExecutor<URL, Void, Boolean> {
    /**
     * Holds whatever exception doInBackground caught; a false result follows whenever it is set
     * there.
     */
    private Exception _e;
    private String _urlString;
    private Bitmap _bitmap;
    private Context _context;
    private View _parentView;
    private ImageView _imageView;
    private ImageView _playImageView;
    private Boolean _isExpand;
    private String _url;
    private ImageView _loadingImageView;
    private ImageView _animationImageView;
    private RotateAnimation _animation;
    private boolean _isMargined;
    private int _preLayoutHeight = 0;
    private TwitterViewInfo _twitterViewInfo;
    private ListViewPosition _listViewPosition = null;
    private final Runnable _delayResizeImageLayout = new Runnable() {
        @Override
        public void run() {
            setScrollPosition();
        }
    };

    /**
     * Used by get on a cache hit, so onPostExecute finds the bitmap without doInBackground
     * running.
     */
    public void setBitmap(final Bitmap bitmap) {
        _bitmap = bitmap;
    }

    public enum AnimationType {
        dynamic,
        normal,
        invisible
    }

    /**
     * Defaults getsCacheSync and isMargined to true.
     */
    public static void get(final Context context, final TwitterViewInfo twitterViewInfo, final Thumbnail.ThumbnailUrl thumbnailUrl, final URL url, final View parentView, final ImageView imageView, final ImageView playImageView, final Boolean isExpand, final ImageView loadingImageView, final AnimationType animationType) {
        get(context, twitterViewInfo, thumbnailUrl, url, parentView, imageView, playImageView, isExpand, loadingImageView, animationType, true, true);
    }

    /**
     * Defaults isMargined to true.
     */
    public static void get(final Context context, final TwitterViewInfo twitterViewInfo, final Thumbnail.ThumbnailUrl thumbnailUrl, final URL url, final View parentView, final ImageView imageView, final ImageView playImageView, final Boolean isExpand, final ImageView loadingImageView, final AnimationType animationType, final boolean getsCacheSync) {
        get(context, twitterViewInfo, thumbnailUrl, url, parentView, imageView, playImageView, isExpand, loadingImageView, animationType, getsCacheSync, true);
    }

    public static void get(final Context context, final TwitterViewInfo twitterViewInfo, final Thumbnail.ThumbnailUrl thumbnailUrl, final URL url, final View parentView, final ImageView imageView, final ImageView playImageView, final Boolean isExpand, final ImageView loadingImageView, final AnimationType animationType, final boolean getsCacheSync, final boolean isMargined) {
        // The task is built before the cache check because its constructor tags the view and
        // starts the spinner, which the synchronous onPostExecute then stops.
        final GetImageTask task = new GetImageTask(context, twitterViewInfo, thumbnailUrl, url, parentView, imageView, playImageView, isExpand, loadingImageView, animationType, isMargined);

        // キャッシュから取得出来ればやるだけやる
        if (getsCacheSync) {
            // The cache key comes from StringUtils.toString(url), while the tag compared in
            // onPostExecute is the constructor's own string form of the URL.
            Bitmap b = ImageLruCache.get(StringUtils.toString(url));
            if (b != null) {
                task.setBitmap(b);
                // Runs on the caller's thread, so the view is updated before get returns and
                // execute2 is never reached.
                task.onPostExecute(true);
                return;
            }
        }

        // Reached on a cache miss or when getsCacheSync is false; a null url still executes and
        // doInBackground returns false for it.
        task.execute2(new URL[]{url});
    }

    private GetImageTask(final Context context, final TwitterViewInfo twitterViewInfo, final Thumbnail.ThumbnailUrl thumbnailUrl, final URL url, final View parentView, final ImageView imageView, final ImageView playImageView, final Boolean isExpand, final ImageView loadingImageView, final AnimationType animationType, final boolean isMargined) {
        _context = context;
        _twitterViewInfo = twitterViewInfo;
        _parentView = parentView;
        _imageView = imageView;
        _playImageView = playImageView;
        // A null URL becomes "", so the equals check in onPostExecute never dereferences null.
        _url = url == null ? "" : url.toString();
        _isExpand = isExpand;
        _loadingImageView = loadingImageView;
        _isMargined = isMargined;

        // The tag marks which request owns the view; a later get on the same view overwrites it,
        // so this task's result is then dropped.
        _imageView.setTag(_url);
        // Stores thumbnailUrl under a keyed tag, separate from the plain URL tag compared in
        // onPostExecute.
        _imageView.setTag(R.string.tag_thumbnail_url, thumbnailUrl);

        if (AnimationType.invisible != animationType) {
            // The spinner replaces the loading view's image, or the target image itself when no
            // loading view is given.
            _animationImageView = _loadingImageView != null ? _loadingImageView : imageView;
            _animationImageView.setImageResource(R.drawable.spinner_48_inner_holo);
            _animationImageView.setVisibility(View.VISIBLE);

            // Pivot is half a fixed layout size, else half the parent's current size unless
            // dynamic; e.g. a 48x48 layout gives (24, 24), while an untouched -1 gives -1 / 2 = 0
            // in integer division, i.e. the top-left corner.
            int presetWidth = -1;
            int presetHeight = -1;
            if (_animationImageView.getLayoutParams().width > 0) {
                presetWidth = _animationImageView.getLayoutParams().width;
                presetHeight = _animationImageView.getLayoutParams().height;
            } else if (AnimationType.dynamic != animationType) {
                View p = (View) _animationImageView.getParent();
                presetWidth = p.getWidth();
                presetHeight = p.getHeight();
            }
            _animation = new RotateAnimation(0.0f, 360.0f, presetWidth / 2, presetHeight / 2);
            // One turn every 800 ms, repeating until onPostExecute cancels it.
            _animation.setDuration(800L);
            _animation.setRepeatCount(Animation.INFINITE);
            _animationImageView.startAnimation(_animation);
        }
    }

    @Override
    protected Boolean doInBackground(final URL... params) {
        // Only the first URL is read; get always passes exactly one.
        final URL url = params[0];
        if (url == null) {
            return false;
        }

        _urlString = url.toString();
        try {
            // Any exception is stored in _e and turns into false; a null bitmap with no exception
            // still returns true, which onPostExecute reports as not found.
            _bitmap = ImageLruCache.getWithRequest(_context, _urlString);
        } catch (IOException e) {
            _e = e;
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            _e = e;
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * GetProfileImageTask also calls this; with a null bitmap the image already in imageView is
     * measured instead.
     */
    public static void expandImageView(final Context context, final View parentView, final ImageView imageView, final ImageView playImageView, final boolean isMargined, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = ViewUtils.getBitmap(imageView);
        }

        if (bitmap != null) {
            final Activity activity = (Activity) context;
            final View rootView = ViewUtils.getRootView(activity);
            final int parentWidth = rootView.getWidth();
            // A root width of 0, as before layout, leaves every view unchanged.
            if (parentWidth > 0) {
                int rescaledWidth = isMargined ? parentWidth - AndroidUtils.dipToPixel(context, 16) : parentWidth;
                // Example: a 1080 px root with 16 dip at 32 px gives width 1048, and a 400x300
                // bitmap then gets height 300 * 1048 / 400 = 786.
                final int rescaledHeight = (int) (bitmap.getHeight() * ((double) rescaledWidth / (double) bitmap.getWidth()));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Only the height is written; FIT_CENTER keeps the aspect ratio within whatever
                // width the layout gives.
                imageView.getLayoutParams().height = rescaledHeight;
                if (playImageView != null) {
                    // The play icon is a third of the shorter rescaled side: with 1048 x 786 it
                    // becomes 786 / 3 = 262 px square.
                    rescaledWidth = rescaledWidth >= rescaledHeight ? rescaledHeight : rescaledWidth;
                    final int playSize = rescaledWidth / 3;
                    playImageView.getLayoutParams().width = playSize;
                    playImageView.getLayoutParams().height = playSize;
                    playImageView.setVisibility(View.VISIBLE);
                }
                parentView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setScrollPosition() {
        // Growth of the thumbnail layout over _preLayoutHeight is subtracted from the saved top
        // offset; e.g. going from 0 to 300 px lowers _topPositionY by 300 before the list position
        // is restored.
        final int postLayoutHeight = _twitterViewInfo._tweetViewHolder.getThumbnailLayout(_twitterViewInfo._itemType).getHeight();
        if (_preLayoutHeight != postLayoutHeight) {
            _listViewPosition._topPositionY -= postLayoutHeight - _preLayoutHeight;
            _listViewPosition.update();
        }
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        if (_e != null) {
        }

        // The spinner is stopped first, on every outcome, including failed or stale results.
        if (_animation != null) {
            _animationImageView.clearAnimation();
            _animation.cancel();
            _animation = null;
        }

        // ビットマップが取得出来ても逆順で呼ばれる可能性もあるので比較する
        if (result && _url.equals(_imageView.getTag())) {
            // With no loading view this hides the image view itself, which is shown again below
            // only when a bitmap exists.
            if (_animationImageView != null) {
                _animationImageView.setVisibility(View.GONE);
            }
            // A true result with a null bitmap means the request ended with neither an exception
            // nor an image; the toast names the URL.
            if (_bitmap == null) {
                DialogUtils.showWarningToast(_context, _context.getString(R.string.error_file_not_found, _url.toString()));
            } else {
                _imageView.setVisibility(View.VISIBLE);
                // _isExpand is unboxed here, so it must be non-null whenever a bitmap arrives.
                if (_isExpand) {
                    expandImageView(_context, _parentView, _imageView, _playImageView, _isMargined, _bitmap);
                } else {
                    if (_playImageView != null) {
                        _playImageView.setVisibility(View.VISIBLE);
                    }
                }
                // The bitmap is set last, after any layout height change.
                _imageView.setImageBitmap(_bitmap);
            }
        }
    }
}
