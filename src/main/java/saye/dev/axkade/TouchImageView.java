/*
 * Shows a drawable through an image matrix that fit rebuilds from scratch whenever the drawable,
 * the view size or the zoom changes. Touches go to the ScaleGestureDetector, and each scale factor
 * it reports multiplies zoom and triggers a refit.
 */
package saye.dev.axkade;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its photo to the view and zooms it with a pinch. A zoom of 1 is the fitted
 * photo.
 */
public class TouchImageView extends ImageView {
	/**
	 * Pinch factors compound: zoom 1 with a factor of 1.5 becomes 1.5, and a further factor of 2
	 * makes it 3.
	 */
	float zoom = 1;
	ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// MATRIX makes the view draw with the matrix that fit sets.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setZoom(zoom * detector.getScaleFactor());
				return true;
			}
		});
	}

	public void setZoom(float scale) {
		zoom = scale;
		fit();
	}

	// Fits the photo into the view, then scales it by zoom about the view's centre.
	void fit() {
		Drawable d = getDrawable();
		// Before layout the width is 0, and a drawable with no intrinsic size reports -1. In
		// either case fit returns, and onSizeChanged retries once the view has a size.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || getWidth() == 0) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		// For example, an 8x8 photo in a 400x400 view fits at scale 50; zoom 1.5 then makes it 75,
		// scaled about (200,200).
		matrix.postScale(zoom, zoom, getWidth() / 2f, getHeight() / 2f);
		setImageMatrix(matrix);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Every touch is consumed, so the detector receives the whole gesture, including later
		// pointers.
		return true;
	}
}
