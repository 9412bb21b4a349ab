/*
 * An Animation that moves a view by a translation matrix from a start offset to an end offset on
 * each axis. Each offset is a value paired with a type, and initialize turns it into pixels with
 * resolveSize against the view or parent size. After that, applyTransformation interpolates
 * between the resolved points for each frame, so initialize has to run first; until then the start
 * and end fields are still 0.
 */
package com.inmobi.androidsdk.impl.animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class TranslateAnimation2 extends Animation {
	private float endXValue;
	private float endYValue;
	private int endXType;
	private int endYType;
	private float startXValue;
	private float startYValue;
	private int startXType;
	private int startYType;
	private float startX;
	private float startY;
	private float endX;
	private float endY;

	/**
	 * Every type is 0, which is Animation.ABSOLUTE, so resolveSize returns the given values
	 * unchanged as pixel offsets.
	 */
	private TranslateAnimation2(float startXValue, float endXValue,
			float startYValue, float endYValue) {
		super();
		this.startXValue = startXValue;
		this.endXValue = endXValue;
		this.startYValue = startYValue;
		this.endYValue = endYValue;
		this.startXType = 0;
		this.endXType = 0;
		this.startYType = 0;
		this.endYType = 0;
	}

	public TranslateAnimation2(int startXType, float startXValue,
			int endXType, float endXValue, int startYType,
			float startYValue, int endYType, float endYValue) {
		super();
		this.startXValue = startXValue;
		this.endXValue = endXValue;
		this.startYValue = startYValue;
		this.endYValue = endYValue;
		this.startXType = startXType;
		this.endXType = endXType;
		this.startYType = startYType;
		this.endYType = endYType;
	}

	/**
	 * Each axis moves by linear interpolation. For example, startX 0, endX 100 and
	 * interpolatedTime 0.25 give dx = 25, while an axis with equal ends stays at its start.
	 */
	protected final void applyTransformation(float interpolatedTime,
			Transformation transformation) {
		float dx = startX;
		float dy = startY;
		if (startX != endX) {
			dx = startX + (endX - startX) * interpolatedTime;
		}
		if (startY != endY) {
			dy = startY + (endY - startY) * interpolatedTime;
		}
		// setTranslate replaces the whole matrix rather than adding to it, so each frame sets the
		// absolute offset.
		transformation.getMatrix().setTranslate(dx, dy);
	}

	public final void initialize(int width, int height, int parentWidth,
			int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.startX = resolveSize(this.startXType, this.startXValue, width,
				parentWidth);
		this.endX = resolveSize(this.endXType, this.endXValue, width,
				parentWidth);
		this.startY = resolveSize(this.startYType, this.startYValue, height,
				parentHeight);
		this.endY = resolveSize(this.endYType, this.endYValue, height,
				parentHeight);
	}
}
