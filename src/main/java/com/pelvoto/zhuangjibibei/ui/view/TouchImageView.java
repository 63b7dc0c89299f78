/*
 * ImageView that zooms by pinch around the gesture's focus point. On the first pinch it copies the
 * current image matrix and switches to MATRIX scale type so the picture does not jump, then each
 * scale step multiplies that matrix. The running scale stays between 1 and mMaxZoom, and touches
 * in a multi-finger gesture are consumed so they do not act as clicks.
 */
package com.pelvoto.zhuangjibibei.ui.view;

import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的ImageView，最大放大到setMaxZoom的倍数
 */
public class TouchImageView extends ImageView {

    /**
     * At the default of 1 the clamp in onScale pins the scale to 1, so nothing zooms until
     * setMaxZoom gets a larger value.
     */
    private float mMaxZoom = 1f;
    private float mScale = 1f;
    /** 本次触摸是否有双指缩放，有则抬起时不算点击 */
    private boolean mIsZooming;
    private Matrix mMatrix = new Matrix();
    private ScaleGestureDetector mScaleDetector;

    public TouchImageView(Context context) {
        super(context);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // With mScale 2, a gesture factor of 1.5 and maximum 2.5, the scale becomes 2.5
                // and the matrix is scaled by 1.25, the step from the old scale to the new.
                float scale = Math.max(1f, Math.min(mMaxZoom, mScale * detector.getScaleFactor()));
                float factor = scale / mScale;
                mScale = scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, including those of a gesture later consumed here.
        mScaleDetector.onTouchEvent(event);
        // A new touch clears the flag; any event with two or more pointers sets it until the next
        // ACTION_DOWN.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mIsZooming = false;
        }
        if (event.getPointerCount() > 1) {
            mIsZooming = true;
        }
        if (mIsZooming) {
            setPressed(false);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
