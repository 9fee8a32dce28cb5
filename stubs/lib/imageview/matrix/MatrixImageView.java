// Stand-in for lib.imageview.matrix.MatrixImageView, an outside image-view library that can't be
// had here: a plain ImageView that draws its drawable through a Matrix and lets the user drag,
// pinch-zoom and (with freeRotate) turn it with two fingers. Only the members that
// net.ralvidor.android.tweechaimageviewer.MatrixImageViewPlus uses are here.
package lib.imageview.matrix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class MatrixImageView extends ImageView {
	/** The image's transform; subclasses change it and call invalidate(). */
	protected final Matrix matrix = new Matrix();
	/** Zoom factor gathered since the image was last fitted. */
	protected float currentScale = 1;
	/** When true, a two-finger gesture turns the image as well as zooming it. */
	protected boolean freeRotate = false;

	private float lastX;
	private float lastY;
	private float lastDistance;
	private float lastAngle;

	public MatrixImageView(final Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public MatrixImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	public MatrixImageView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		int saveCount = canvas.save();
		canvas.concat(matrix);
		drawable.draw(canvas);
		canvas.restoreToCount(saveCount);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() >= 2) {
				lastDistance = distance(event);
				lastAngle = angle(event);
				lastX = (event.getX(0) + event.getX(1)) / 2;
				lastY = (event.getY(0) + event.getY(1)) / 2;
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float midX = (event.getX(0) + event.getX(1)) / 2;
				float midY = (event.getY(0) + event.getY(1)) / 2;
				matrix.postTranslate(midX - lastX, midY - lastY);
				float distance = distance(event);
				if (lastDistance > 0 && distance > 0) {
					float scale = distance / lastDistance;
					matrix.postScale(scale, scale, midX, midY);
					currentScale *= scale;
				}
				if (freeRotate) {
					float angle = angle(event);
					matrix.postRotate(angle - lastAngle, midX, midY);
					lastAngle = angle;
				}
				lastDistance = distance;
				lastX = midX;
				lastY = midY;
			} else {
				matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			return true;
		case MotionEvent.ACTION_POINTER_UP: {
			// The finger left standing carries on the drag from where it is.
			int remaining = (event.getActionIndex() == 0) ? 1 : 0;
			lastX = event.getX(remaining);
			lastY = event.getY(remaining);
			return true;
		}
		default:
			return super.onTouchEvent(event);
		}
	}

	private static float distance(MotionEvent event) {
		float dx = event.getX(0) - event.getX(1);
		float dy = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static float angle(MotionEvent event) {
		return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
	}
}
