/*
 * Shows one image loaded according to the launch Intent, with buttons to fit, rotate, save and
 * switch free-rotate mode. onCreate picks the left-handed or normal layout from the layout extra,
 * wires the buttons, and posts startupTask to run 10 ms later; that task finds the image view and
 * starts loading. A VIEW intent's data Uri, or an array of URLs, is loaded by BitmapLoadTask
 * behind a progress dialog, and results come back through onBitmapLoaded and onLoadFinished. A
 * SEND intent's stream is set directly. imageView stays null until startupTask runs.
 */
package net.ralvidor.android.tweechaimageviewer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;

import net.galnoren.android.image.load.BitmapCallback;
import net.galnoren.android.image.load.BitmapLoadTask;
import net.galnoren.android.tweecha.core.LayoutResourceIds;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.tweecha.core.ViewIds;
import net.galnoren.android.util.AppUtils;
import net.galnoren.android.util.DialogHelper;
import net.galnoren.text.ArrayUtils;

/**
 * 画像を読み込み表示する Activity.
 */
public class TweechaImageViewerActivity extends Activity
		implements View.OnClickListener, BitmapCallback {

	MatrixImageViewPlus imageView = null;
	/**
	 * Set only when a BitmapLoadTask load starts, and dismissed by onLoadFinished; the SEND path
	 * leaves it untouched.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * スタートアップタスク.
	 * 
	 * 画像を読み込む
	 */
	private final Runnable startupTask = new Runnable() {
		@Override
		public void run() {
			loadImageFromIntent();			
		}
	};

	/**
	 * Branches on the Intent action. Any other action, or none, reads a string array stored under
	 * the name of ExtraKey.url.
	 */
	final void loadImageFromIntent() {
		imageView = (MatrixImageViewPlus) findViewById(ViewIds.matrixImageView);
		
		Intent intent = getIntent();
		if (intent == null) {
			// 何もしない
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			if (uri != null) {
				progressDialog = DialogHelper.showProgress(this, getString(ResourceIds.info_loading));
				// The activity is passed twice because it is both an Activity and the
				// BitmapCallback for this load.
				BitmapLoadTask.load(this, ResourceIds.error_file_not_found, this, uri.toString());
			}
		} else if (Intent.ACTION_SEND.equals(intent.getAction())) {
			Object extra = intent.getExtras().get(Intent.EXTRA_STREAM);
			if (extra != null) {
				Uri imageUri = Uri.parse(extra.toString());
				// Set straight from the stream Uri on the calling thread, with no progress dialog.
				imageView.setImageURI(imageUri);		
			}
		} else {
			String[] urls = intent.getStringArrayExtra(ExtraKey.url.name());
			if (! ArrayUtils.isEmpty(urls)) {
				progressDialog = DialogHelper.showProgress(this, getString(ResourceIds.info_loading));
				BitmapLoadTask.load(this, ResourceIds.error_file_not_found, this, urls);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 左利き用レイアウトの指定
		String layout = getIntent().getStringExtra(ExtraKey.layout.name());
		// Any value other than "left", including none, gives the default layout. setContentView
		// must come before the findViewById calls below.
		if ("left".equals(layout)) {
			setContentView(LayoutResourceIds.activity_tweecha_image_viewer_left);
		} else {
			setContentView(LayoutResourceIds.activity_tweecha_image_viewer);
		}

		// The Handler is bound to the main looper, so loading runs from its queue after onCreate
		// returns, not inside it.
		new Handler().postDelayed(startupTask, 10);

		((ImageButton)findViewById(ViewIds.fullscreenImageButton)).setOnClickListener(this);
		((ImageButton)findViewById(ViewIds.rotateLeftImageButton)).setOnClickListener(this);
		((ImageButton)findViewById(ViewIds.rotateRightImageButton)).setOnClickListener(this);
		((ImageButton)findViewById(ViewIds.saveImageButton)).setOnClickListener(this);
		((ImageButton)findViewById(ViewIds.freeRotateImageButton)).setOnClickListener(this);
	}
	
	public void setFreeRotateButton(boolean freeRotate) {
		int backgroundResourceId =
				(freeRotate) ?
					Drawables.button :
					Drawables.button_follow;
		ImageButton freeRotateButton = ((ImageButton)findViewById(ViewIds.freeRotateImageButton));
		// setBackgroundResource can replace the padding with the new drawable's own, so the 2 dp
		// padding is applied again afterward.
		int dpValue = AppUtils.dpToPx(this, 2);
		freeRotateButton.setBackgroundResource(backgroundResourceId);
		freeRotateButton.setPadding(dpValue, dpValue, dpValue, dpValue);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ViewIds.fullscreenImageButton) {
			imageView.fitToView();
		} else if (v.getId() == ViewIds.rotateLeftImageButton) {
			imageView.rotateLeft();
		} else if (v.getId() == ViewIds.rotateRightImageButton) {
			imageView.rotateRight();
		} else if (v.getId() == ViewIds.saveImageButton) {
			imageView.saveImage();
		} else if (v.getId() == ViewIds.freeRotateImageButton) {
			// The toggled state comes back from the view so the button's background stays in step
			// with it.
			setFreeRotateButton(imageView.toggleFreeRotate());
		}
	}

	@Override
	public void onBitmapLoaded(String url, Bitmap bitmap) {
		// url becomes imagePath, which saveImage later passes on.
		imageView.setBitmapWithPath(url, bitmap);
	}

	@Override
	public void onLoadFinished(boolean isSuccess) {
		DialogHelper.dismissDialog(progressDialog);
	}
}
