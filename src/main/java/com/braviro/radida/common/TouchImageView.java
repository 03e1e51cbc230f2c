/*
 * Moves between two display modes. FIT_CENTER is used at rest; MATRIX takes over once a pinch
 * starts, with mMatrix holding the current transform and mScale the zoom relative to the fitted
 * size. The scale detector sees every event first, then onTouchEvent handles single-finger
 * panning. setImageDrawable resets everything to fit, and lifting the fingers at 1x returns to
 * FIT_CENTER, dropping any pan.
 */
package com.braviro.radida.common;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Photo view: fit-centre at rest, pinch to zoom (1x-4x), drag while zoomed.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private ScaleGestureDetector mScaleDetector;
	private Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private float mLastX, mLastY;
	private boolean mSkipMove;

	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				// Clamps the cumulative scale to 1 to 4 and derives the step from it. At mScale
				// 3.5, a gesture factor of 1.5 gives target 4, so the step applied is 4/3.5, about
				// 1.14, and the picture never passes 4x.
				float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
				factor = target / mScale;
				mScale = target;
				// Must run before postScale, so the first pinch starts from the fitted transform
				// instead of the identity matrix.
				toMatrixMode();
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				setImageMatrix(mMatrix);
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		mScale = 1f;
		// A new picture always starts fitted; the next pinch rebuilds mMatrix from the fit matrix.
		setScaleType(ScaleType.FIT_CENTER);
	}

	// Starts matrix mode from the fit-centre matrix currently shown.
	private void toMatrixMode() {
		if (getScaleType() != ScaleType.MATRIX) {
			// getImageMatrix still holds the FIT_CENTER transform here, so copying it keeps the
			// picture from jumping when the mode switches.
			mMatrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			mSkipMove = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// When the finger count changes, the next MOVE would jump from the old anchor, so that
			// MOVE only re-anchors.
			mSkipMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Re-anchoring during a pinch lets panning resume from the remaining finger without a
			// jump.
			if (mSkipMove || mScaleDetector.isInProgress() || event.getPointerCount() > 1) {
				mLastX = event.getX();
				mLastY = event.getY();
				mSkipMove = false;
			} else if (mScale > 1f) {
				// Only pans when zoomed; at 1x single-finger moves leave the picture where it is.
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				setImageMatrix(mMatrix);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a full zoom-out restores FIT_CENTER; a zoomed view keeps its matrix from one
			// gesture to the next.
			if (mScale <= 1f) {
				setScaleType(ScaleType.FIT_CENTER);
			}
			break;
		}
		// While zoomed the drag moves the picture, not the pager around it.
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
		}
		// Claiming every event keeps the rest of each gesture coming to this view, including the
		// pointer events the scale detector needs.
		return true;
	}
}
