/*
 * Animates the text from 0 up to a target number with a ValueAnimator, showing floats with two
 * decimals and integers as they are. An optional end listener is called when the run finishes.
 * Callers pick the target with a withNumber overload, optionally set a duration, then call start.
 * Each start discards the previous run.
 */
package com.example.xiwangbao.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * 数字从 0 滚动到目标值的 TextView
 */
public class RiseNumberTextView extends TextView implements RiseNumberBase {
	/**
	 * 滚动结束回调
	 */
	public interface EndListener {
		public void onEndFinish();
	}

	/** 目标值：Float 显示两位小数，Integer 显示整数 */
	private Number number = 0;
	/**
	 * In milliseconds, handed unchanged to the ValueAnimator.
	 */
	private long duration = 1000;
	private EndListener endListener;
	private ValueAnimator animator;

	public RiseNumberTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 目标为小数，显示两位小数；tag 记在控件上
	 */
	@Override
	public RiseNumberTextView withNumber(float number, int tag) {
		this.number = number;
		setTag(tag);
		return this;
	}

	/**
	 * 目标为整数；tag 记在控件上
	 */
	@Override
	public RiseNumberTextView withNumber(int number, int tag) {
		this.number = number;
		setTag(tag);
		return this;
	}

	@Override
	public RiseNumberTextView setDuration(long duration) {
		this.duration = duration;
		return this;
	}

	@Override
	public void start() {
		if (animator != null) {
			// 上一次滚动作废，不再回调
			animator.removeAllListeners();
			animator.cancel();
		}
		// The boxed type left by the last withNumber decides the animator. A float target such as
		// 12.5 uses ofFloat and shows 0.00 up to 12.50. An int target such as 300 uses ofInt and
		// shows 0 up to 300. The initial 0 is an Integer.
		animator = number instanceof Float ? ValueAnimator.ofFloat(0, number.floatValue())
				: ValueAnimator.ofInt(0, number.intValue());
		animator.setDuration(duration);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Object value = animation.getAnimatedValue();
				// The animated value's own type is checked, which matches the animator chosen
				// above.
				setText(value instanceof Float ? new DecimalFormat("0.00").format(value) : value.toString());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				if (endListener != null) {
					endListener.onEndFinish();
				}
			}
		});
		animator.start();
	}

	@Override
	public void setOnEnd(EndListener callback) {
		endListener = callback;
	}
}
