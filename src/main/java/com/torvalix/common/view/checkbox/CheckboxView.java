/*
 * Keeps the checked flag apart from a draw progress that runs from 0 to 1. The flag flips at once,
 * while progress either jumps or animates over 200 ms, and onDraw fades the fill and tick in by
 * it. Taps go through onClick to the animated path; toggle and the one-argument setChecked take
 * the instant path. The listener is called only when the flag actually changes.
 */
package com.torvalix.common.view.checkbox;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import com.torvalix.common.util.AndroidVersions;

/**
 * A round checkbox drawn on its own: an outlined circle when unchecked, a filled circle with a
 * tick when checked. A tap toggles it; the listener hears every change of state.
 */
public class CheckboxView extends View implements Checkable, View.OnClickListener {

	public interface CheckedChangeListener {
		void onCheckedChanged(CheckboxView checkBox, boolean isChecked);
	}

	private boolean checked;
	/**
	 * 0 draws the unchecked outline, 1 the full checked look; values in between occur only while
	 * an animation runs.
	 */
	private float progress;
	private CheckedChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path tick = new Path();
	private final RectF bounds = new RectF();

	public CheckboxView(Context context) {
		this(context, null);
	}

	public CheckboxView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CheckboxView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	/**
	 * The four-argument View constructor needs API 21, and the shorter constructors all funnel
	 * into it.
	 */
	public CheckboxView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setOnClickListener(this);
	}

	public void setOnCheckedChangeListener(CheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		setChecked(!checked, true);
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}

	@Override
	public void setChecked(boolean checked) {
		setChecked(checked, false);
	}

	public void setChecked(boolean checked, boolean animate) {
		// Setting the current state again does nothing and sends no callback, so a listener that
		// calls setChecked with the same value can't recurse.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		if (animate) {
			// Animates from the current progress rather than from 0 or 1, so a tap in
			// mid-animation reverses from where the drawing is.
			ValueAnimator animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
			animator.setDuration(200);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					progress = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			progress = checked ? 1f : 0f;
			invalidate();
		}
		// The listener gets the new flag at once, before any animation has finished.
		if (listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Side of the largest square inside the padding. For example, a 48x40 view with 4 px
		// padding all round gives min(40, 32) = 32.
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		// The stroke is a twelfth of the side, 32 / 12 ≈ 2.67, and the oval is inset by that much
		// so the stroke stays inside the square.
		float stroke = size / 12f;
		bounds.set(getPaddingLeft() + stroke, getPaddingTop() + stroke, getPaddingLeft() + size - stroke, getPaddingTop() + size - stroke);
		int color = AndroidVersions.getThemeColor(getContext(), android.support.v7.appcompat.R.attr.colorAccent);
		paint.setStrokeWidth(stroke);
		paint.setStyle(Paint.Style.STROKE);
		// A disabled view draws in grey instead of the theme's accent color.
		paint.setColor(isEnabled() ? color : Color.GRAY);
		canvas.drawOval(bounds, paint);
		if (progress > 0f) {
			paint.setStyle(Paint.Style.FILL);
			// Fill opacity follows progress: at 0.5 the alpha is (int) 127.5 = 127.
			paint.setAlpha((int) (255 * progress));
			canvas.drawOval(bounds, paint);
			tick.reset();
			// The tick points are fractions of the bounds, so the mark scales with the view: for
			// bounds 0..100 it runs (27,52), then (43,68), then (73,36).
			tick.moveTo(bounds.left + bounds.width() * 0.27f, bounds.top + bounds.height() * 0.52f);
			tick.lineTo(bounds.left + bounds.width() * 0.43f, bounds.top + bounds.height() * 0.68f);
			tick.lineTo(bounds.left + bounds.width() * 0.73f, bounds.top + bounds.height() * 0.36f);
			paint.setStyle(Paint.Style.STROKE);
			// setColor also resets alpha to opaque, which is why alpha is set again on the next
			// line.
			paint.setColor(Color.WHITE);
			paint.setAlpha((int) (255 * progress));
			canvas.drawPath(tick, paint);
		}
	}
}
