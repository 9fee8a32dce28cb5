/*
 * Extends MatrixImageView so that every new image is refitted through the inherited matrix;
 * setBitmapWithPath and setImageURI also record a path in imagePath for saving. fitToView resets
 * the matrix to a centered fit that keeps the aspect ratio. rotate adds quarter turns about the
 * view center on top of that. saveImage writes the current drawable once, keeps the returned Uri
 * in savedUri, and after that only reports that location.
 */
package net.ralvidor.android.tweechaimageviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import lib.imageview.matrix.MatrixImageView;
import net.galnoren.android.media.ImageUtils;
import net.galnoren.android.tweecha.core.ResourceIds;
import net.galnoren.android.util.DialogHelper;

public class MatrixImageViewPlus extends MatrixImageView {
	/**
	 * Passed to ImageUtils.saveBitmapAs when saving; set only by setBitmapWithPath and
	 * setImageURI.
	 */
	public String imagePath = null;
	/**
	 * Non-null once a save has returned a Uri; later saves only show where the image went.
	 */
	public Uri savedUri = null;

	public MatrixImageViewPlus(final Context context) {
		super(context);
	}
	
	public MatrixImageViewPlus(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public MatrixImageViewPlus(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	// 画像をビューの中央に収まる大きさで配置する
	public void fitToView() {
		setVisibility(View.INVISIBLE);
		invalidate();
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return ;
		}
		
		int bWidth		= getWidth();
		int bHeight		= getHeight();
		int dWidth		= drawable.getIntrinsicWidth();
		int dHeight		= drawable.getIntrinsicHeight();
		
		// The translation centers the image, then scaling about the view center by the smaller
		// ratio fits it whole. For a 1000x800 view and a 500x200 image: shift (250, 300), ratios 2
		// and 4, scale 2, giving 1000x400 centered.
		float fitHorizontally = (bWidth - dWidth) / 2.0f;
		float fitVertically = (bHeight - dHeight) / 2.0f;
		float scaleX = (float) bWidth / (float) dWidth;
		float scaleY = (float) bHeight / (float) dHeight;
		float scale = (scaleX < scaleY) ? scaleX : scaleY;
		currentScale = 1;
		matrix.reset();
		matrix.postTranslate(fitHorizontally, fitVertically);
		matrix.postScale(scale, scale, bWidth / 2.0f, bHeight / 2.0f);
		invalidate();
		setVisibility(View.VISIBLE);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToView();
	}
	
	@Override
	public void setImageResource(int resource) {
		super.setImageResource(resource);
		fitToView();
	}
	
	public void setBitmapWithPath(String path, Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		imagePath = path;
		fitToView();
	}
	
	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		imagePath = uri.toString();
		fitToView();
	}
	
	public void rotate(int degrees) {
		// postRotate composes with the existing matrix, so turns add up; the pivot uses integer
		// halves of the view size.
		matrix.postRotate(degrees, getWidth() / 2, getHeight() / 2);
		invalidate();
	}
	
	public void rotateRight() {
		rotate(90);
	}
	
	public void rotateLeft() {
		rotate(-90);
	}
	
	public void saveImage() {
		// Returns without doing anything when the drawable yields no bitmap.
		Bitmap bitmap = ImageUtils.toBitmap(getDrawable());
		if (bitmap == null) {
			return ;
		}
		// 保存済みの場合は保存先を通知するだけ
		if (savedUri != null) {
			DialogHelper.showToast(getContext(), getContext().getString(ResourceIds.info_image_saved, savedUri.getPath()));
		} else {
			savedUri = ImageUtils.saveBitmapAs(getContext(), "tweecha", imagePath.toString(), bitmap,  ResourceIds.info_image_saved);
		}
	}
	
	/**
	 * Flips the inherited freeRotate flag and returns the new value for the activity to display.
	 */
	public boolean toggleFreeRotate() {
		freeRotate = !freeRotate;
		return freeRotate;
	}
}
