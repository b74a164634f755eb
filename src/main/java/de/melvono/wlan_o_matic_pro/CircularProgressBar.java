/*
 * Draws a square ring view: a full background circle, a progress arc that starts at the top and
 * sweeps clockwise by progress over max, and two lines of text centred in the middle. The
 * constructor reads the colours, texts, stroke width and shadow flag from styled attributes,
 * falling back to colour resources, and then fixes max at 100. onMeasure makes the view square and
 * stores the arc bounds and text sizes that onDraw then uses. The setters change state and redraw.
 * animateProgressTo steps setProgress through a ValueAnimator over 1.5 seconds.
 */
package de.melvono.wlan_o_matic_pro;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Ring that shows the progress (of 100) with a title and a subtitle in its middle.
 */
public class CircularProgressBar extends ProgressBar {

	/** Told of each step of animateProgressTo. */
	public interface ProgressAnimationListener {
		void onAnimationStart();

		void onAnimationProgress(int progress);

		void onAnimationFinish();
	}

	/**
	 * Pixel drop of the progress arc's shadow. It is also added to the arc inset so that the
	 * shadow below the ring is not cut off at the view's edge.
	 */
	private static final int SHADOW_OFFSET = 2;

	/**
	 * Filled in by onMeasure only, so onDraw depends on a measure pass having run first.
	 */
	private final RectF mCircleBounds = new RectF();
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSubtitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mTitle = "";
	private String mSubTitle = "";
	private boolean mHasShadow = true;
	private int mStrokeWidth = 20;

	public CircularProgressBar(Context context, AttributeSet attrs) {
		// Passing the style as default means any attribute not set in the layout is taken from it.
		super(context, attrs, 0, R.style.Widget_ProgressBar_CircularProgressBar);
		Resources res = context.getResources();
		// Uses the same default style, so the colour resources below apply only when neither the
		// layout nor the style sets that attribute.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressBar, 0,
				R.style.Widget_ProgressBar_CircularProgressBar);
		mHasShadow = a.getBoolean(R.styleable.CircularProgressBar_hasShadow, true);
		mProgressPaint.setColor(a.getColor(R.styleable.CircularProgressBar_progressColor,
				res.getColor(R.color.circular_progress_default_progress)));
		mBackgroundPaint.setColor(a.getColor(R.styleable.CircularProgressBar_backgroundColor,
				res.getColor(R.color.circular_progress_default_background)));
		mTitlePaint.setColor(a.getColor(R.styleable.CircularProgressBar_titleColor,
				res.getColor(R.color.circular_progress_default_title)));
		mSubtitlePaint.setColor(a.getColor(R.styleable.CircularProgressBar_subtitleColor,
				res.getColor(R.color.circular_progress_default_subtitle)));
		String title = a.getString(R.styleable.CircularProgressBar_title);
		// An attribute that is absent leaves the empty string, so onDraw does not get a null from
		// the layout.
		if (title != null) mTitle = title;
		String subtitle = a.getString(R.styleable.CircularProgressBar_subtitle);
		if (subtitle != null) mSubTitle = subtitle;
		mStrokeWidth = a.getInt(R.styleable.CircularProgressBar_strokeWidth, mStrokeWidth);
		// The TypedArray must not be read after recycle, so every attribute is read above this
		// line.
		a.recycle();

		// Replaces any max given in the layout, so the sweep in onDraw is always computed out of
		// 100.
		setMax(100);
		mBackgroundPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mBackgroundPaint.setStrokeWidth(mStrokeWidth);
		mProgressPaint.setStrokeWidth(mStrokeWidth);
		mTitlePaint.setTextAlign(Paint.Align.CENTER);
		mSubtitlePaint.setTextAlign(Paint.Align.CENTER);
		// Only the progress arc gets the shadow: blur radius 3, shifted SHADOW_OFFSET pixels down.
		if (mHasShadow) mProgressPaint.setShadowLayer(3, 0, SHADOW_OFFSET, Color.DKGRAY);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Takes the smaller side, so a 400 x 300 slot gives a 300 x 300 view.
		int size = Math.min(getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec),
				getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec));
		setMeasuredDimension(size, size);
		// The stroke is centred on the bounds, so it needs half its width as inset. With stroke 20
		// the inset is 12, and a 300 view gets bounds 12..288.
		float inset = mStrokeWidth / 2f + SHADOW_OFFSET;
		mCircleBounds.set(inset, inset, size - inset, size - inset);
		// The text scales with the view: a 300 view gives a 60 px title and a 30 px subtitle.
		mTitlePaint.setTextSize(size / 5f);
		mSubtitlePaint.setTextSize(size / 10f);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		canvas.drawArc(mCircleBounds, 0, 360, false, mBackgroundPaint);
		// Float arithmetic keeps fractions: progress 25 of 100 gives a 90 degree sweep.
		float sweep = 360f * getProgress() / getMax();
		// 270 degrees is the top of the circle on the Android canvas, and a positive sweep runs
		// clockwise.
		canvas.drawArc(mCircleBounds, 270, sweep, false, mProgressPaint);
		float x = getMeasuredWidth() / 2f;
		float y = getMeasuredHeight() / 2f;
		// y is the text baseline, so the title sits just above the centre. The subtitle baseline
		// is 1.5 subtitle heights lower, at 150 + 45 = 195 in a 300 view.
		canvas.drawText(mTitle, x, y, mTitlePaint);
		canvas.drawText(mSubTitle, x, y + mSubtitlePaint.getTextSize() * 1.5f, mSubtitlePaint);
	}

	public synchronized void setTitle(String title) {
		mTitle = title;
		invalidate();
	}

	public synchronized void setSubTitle(String subtitle) {
		mSubTitle = subtitle;
		invalidate();
	}

	public synchronized void setStrokeWidth(int width) {
		mStrokeWidth = width;
		mBackgroundPaint.setStrokeWidth(width);
		mProgressPaint.setStrokeWidth(width);
		// A new layout is needed because onMeasure derives the arc inset from the stroke width.
		requestLayout();
		invalidate();
	}

	/** Animates the progress from start to end and tells the listener of each step. */
	public void animateProgressTo(final int start, final int end, final ProgressAnimationListener listener) {
		// Sets the start value at once, so the ring shows it even before the first animation
		// frame.
		setProgress(start);
		ValueAnimator animator = ValueAnimator.ofInt(start, end);
		animator.setDuration(1500);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// ofInt makes the animated value an Integer, so this cast holds.
				int progress = (Integer) animation.getAnimatedValue();
				setProgress(progress);
				// The listener may be null; each callback is skipped in that case.
				if (listener != null) listener.onAnimationProgress(progress);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				if (listener != null) listener.onAnimationStart();
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Animator also calls onAnimationEnd after a cancel, so the listener hears finish
				// in that case too.
				if (listener != null) listener.onAnimationFinish();
			}
		});
		animator.start();
	}
}
