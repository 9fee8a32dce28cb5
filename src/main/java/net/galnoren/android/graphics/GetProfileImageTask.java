/*
 * Loads a profile image by string key into an ImageView, following the same flow as GetImageTask.
 * A ProfileImageLruCache hit is applied at once on the calling thread; otherwise
 * ProfileImageLruCache.getWithRequest runs on a background task. The image view is tagged with the
 * key, and onPostExecute applies the result only while that tag still matches, so an older request
 * finishing late never overwrites a newer one. A spinner runs only when a loading view is given.
 * Expanded images reuse GetImageTask.expandImageView, with the image view as its own parent and no
 * margin or play icon.
 */
package net.galnoren.android.graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import net.galnoren.android.support.v4.graphics.ProfileImageLruCache;
import net.galnoren.android.task.AsyncTaskOnExecutor;
import net.galnoren.android.tweecha.core.R;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

public final class GetProfileImageTask extends AsyncTaskOnExecutor<String, Void, Boolean> {
    private Exception _e;
    private Bitmap _bitmap;
    private Context _context;
    private ImageView _imageView;
    private ImageView _loadingImageView;
    private Boolean _isExpand;
    private RotateAnimation _animation;
    private String _key;

    public void setBitmap(final Bitmap bitmap) {
        _bitmap = bitmap;
    }

    /**
     * Defaults getsCacheSync to true.
     */
    public static void get(final Context context, final String key, final ImageView imageView, final Boolean isExpand, final ImageView loadingImageView) {
        get(context, key, imageView, isExpand, loadingImageView, true);
    }

    public static void get(final Context context, final String key, final ImageView imageView, final Boolean isExpand, final ImageView loadingImageView, final boolean getsCacheSync) {
        // A null key returns before the constructor runs, so the view keeps its old tag and image
        // and no spinner starts.
        if (key == null) {
            return;
        }
        // Built before the cache check because the constructor tags the view and starts the
        // spinner that onPostExecute stops.
        final GetProfileImageTask task = new GetProfileImageTask(context, key, imageView, isExpand, loadingImageView);

        // キャッシュから取得出来ればやるだけやる
        if (getsCacheSync) {
            Bitmap b = ProfileImageLruCache.get(key);
            if (b != null) {
                task.setBitmap(b);
                // Runs on the calling thread and returns without scheduling background work.
                task.onPostExecute(true);
                return;
            }
        }

        // A rejected task ends as a failure. The spinner stops and the view is not
        // updated.
        try {
            task.execute2(new String[]{key});
        } catch (RejectedExecutionException e) {
            task._e = e;
            e.printStackTrace();
            task.onPostExecute(false);
        }
    }

    private GetProfileImageTask(final Context context, final String key, final ImageView imageView, final Boolean isExpand, final ImageView loadingImageView) {
        _context = context;
        _imageView = imageView;
        _key = key;
        _isExpand = isExpand;
        _loadingImageView = loadingImageView;
        // The tag is the key itself; an empty key passes get but fails in doInBackground.
        _imageView.setTag(_key);
        if (_loadingImageView != null) {
            _loadingImageView.setImageResource(R.drawable.spinner_48_inner_holo);
            _loadingImageView.setVisibility(View.VISIBLE);
            // Pivot is half the loading view's layout size, e.g. 48x48 gives (24, 24); a negative
            // MATCH_PARENT or WRAP_CONTENT size gives 0 or -1 by integer division.
            _animation = new RotateAnimation(0.0f, 360.0f, _loadingImageView.getLayoutParams().width / 2, _loadingImageView.getLayoutParams().height / 2);
            _animation.setDuration(800L);
            _animation.setRepeatCount(Animation.INFINITE);
            _loadingImageView.startAnimation(_animation);
        }
    }

    @Override
    protected Boolean doInBackground(final String... params) {
        final String key = params[0];

        if (StringUtils.isNullOrEmpty(key)) {
            return false;
        }

        try {
            // Any exception is kept in _e and gives false; a null bitmap without an exception
            // still returns true.
            _bitmap = ProfileImageLruCache.getWithRequest(_context, key);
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

    @Override
    protected void onPostExecute(final Boolean result) {
        if (_e != null) {
        }

        // Stops the spinner on every outcome, including a rejected or stale task.
        if (_animation != null) {
            _loadingImageView.clearAnimation();
            _animation.cancel();
            _animation = null;
        }

        // ビットマップが取得出来ても逆順で呼ばれる可能性もあるので比較する
        if (result && _key.equals(_imageView.getTag())) {
            // When the loading view is the image view itself its visibility is left alone;
            // otherwise the two views swap.
            if (_loadingImageView != null && _imageView != _loadingImageView) {
                _loadingImageView.setVisibility(View.GONE);
                _imageView.setVisibility(View.VISIBLE);
            }
            if (_bitmap == null) {
                // Only expanded loads report a missing image; other loads fail silently.
                if (_isExpand) {
                    DialogUtils.showWarningToast(_context, _context.getString(R.string.error_file_not_found, _key.toString()));
                }
            } else {
                if (_isExpand) {
                    // The image view is passed as its own parent, so expandImageView also makes it
                    // visible, with no margin and no play icon.
                    GetImageTask.expandImageView(_context, _imageView, _imageView, null, false, _bitmap);
                }
                _imageView.setImageBitmap(_bitmap);
            }
        }
    }
}
