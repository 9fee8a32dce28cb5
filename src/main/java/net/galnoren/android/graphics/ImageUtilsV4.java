/*
 * Provides bitmap helpers: decoding a whole input stream into a Bitmap, and saving a remote image
 * as a JPEG off the UI thread. saveImageToSdAsync starts SaveImageTask. Its onPreExecute shows a
 * progress dialog, and doInBackground loads the bitmap from ImageLruCache's cache or the network.
 * onPostExecute then dismisses the dialog and either reports an error or hands the bitmap to
 * ImageUtils.saveJpegToSd. The task passes its results between threads through its _bitmap and _e
 * fields.
 */
package net.galnoren.android.graphics;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.galnoren.android.log.LogUtilsAndroid;
import net.galnoren.android.util.DialogUtils;
import net.galnoren.util.StringUtils;

/**
 * 画像を処理する汎用メソッド群
 */
public final class ImageUtilsV4 {

    /**
     * コンストラクタ
     */
    private ImageUtilsV4() {
    }

    /**
     * 画像保存メソッド。UIスレッドブロック回避のため非同期タスクで保存する。
     *
     * @param context ダイアログ表示のための親ウィンドウ。
     * @param directory 保存先フォルダ
     * @param strUrl 画像ソースURL
     * @param connectingMessage メッセージダイアログに表示するメッセージ
     * @param completeMessageResourceId 保存完了時に表示するメッセージリソースID
     */
    public static void saveImageToSdAsync(
            Context context,
            String directory,
            String strUrl,
            String connectingMessage,
            int completeMessageResourceId) {
        // An AsyncTask instance can run only once, so a new task is built for every save.
        new SaveImageTask(context, directory, connectingMessage, completeMessageResourceId)
        .execute(strUrl);
    }

    /**
     * 画像保存時に使用する内部クラス
     */
    public static class SaveImageTask extends AsyncTask<String, Void, Boolean> {
        private Context _context = null;
        private String _directory = "";
        private String _connectingMessage = "";
        private int _completeMessageResourceId = 0;
        /**
         * Written in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work finishes.
         */
        private Bitmap _bitmap = null;
        /**
         * Set only when loading throws; onPostExecute then shows it as an error toast.
         */
        private Exception _e = null;
        private ProgressDialog _progressDialog = null;

        /**
         * コンストラクタ
         *
         * @param context 親ウィンドウ
         * @param directory 保存先フォルダ
         * @param connectingMessage 接続メッセージ
         * @param completeMessageResourceId 完了メッセージのリソースID
         */
        public SaveImageTask(
                Context context,
                String directory,
                String connectingMessage,
                int completeMessageResourceId) {
            _context				= context;
            _directory 				= directory;
            _connectingMessage 		= connectingMessage;
            _completeMessageResourceId = completeMessageResourceId;
        }

        /**
         * 保存前処理
         */
        @Override
        protected void onPreExecute() {
            _progressDialog = DialogUtils.showProgress(_context, _connectingMessage);
        }

        /**
         * バックグラウンド処理
         *
         * 画像取得処理等重い処理を行う。
         */
        @Override
        protected Boolean doInBackground(String... params) {
            // Only the first parameter is used, matching the single URL that saveImageToSdAsync
            // passes.
            String strUrl = params[0];
            if (StringUtils.isNullOrEmpty(strUrl)) {
                // An empty URL fails without setting _e, so no toast is shown and nothing is
                // saved.
                return false;
            }
            try {
                _bitmap = ImageLruCache.getWithRequest(_context, strUrl);
            } catch (Exception e) {
                _e = e;
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * 保存後処理
         *
         * 終了メッセージ表示、またはエラー時のメッセージ表示
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // The dialog is dismissed before anything else, so it closes whatever the outcome.
            DialogUtils.dismiss(_progressDialog);

            if (_e != null) {
                DialogUtils.showErrorToast(_context, _e, null);
            }
            if (result) {
                ImageUtils.saveJpegToSd(_context, _directory, _bitmap, _completeMessageResourceId);
            }
        }
    }

    /**
     * ストリームからビットマップを取得する
     *
     * @param imageIs
     * @return
     * @throws IOException
     */
    public static Bitmap getBitmapFromStream(InputStream imageIs) throws IOException {
        Bitmap bitmap = null;
        byte[] data = null;
        try {
            // decodeByteArray returns null for data it cannot decode; other exceptions are logged and
            // also leave null.
            data = readAllBytes(imageIs);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            LogUtilsAndroid.w("net.galnoren.android", "no bigger image");
        } catch (OutOfMemoryError e) {
            // On out-of-memory, garbage collection is requested and, if the bytes were already
            // read in full, decoding is retried once; running out of memory while reading or
            // during the retry surfaces as IOException.
            System.gc();
            if (data == null) {
                throw new IOException(e.toString());
            }
            try {
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            } catch (Exception e1) {
                LogUtilsAndroid.w("net.galnoren.android", "no bigger image");
            } catch (OutOfMemoryError e2) {
                throw new IOException(e2.toString());
            }
        }
        return bitmap;
    }

    /**
     * Reads until end of stream in 4096-byte chunks, so the whole encoded image is held in memory
     * before decoding; an empty stream gives a zero-length array.
     */
    private static byte[] readAllBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

}
