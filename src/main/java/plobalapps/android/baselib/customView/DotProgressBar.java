package plobalapps.android.baselib.customView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Three dots in a row that pulse one after another while the view is shown: an indeterminate
 * progress indicator. The dots take the theme's accent color unless setDotColor says otherwise.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long CYCLE_MILLIS = 900;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, DOT_COUNT);
    /** Runs from 0 to DOT_COUNT once a cycle; the dot it is over is the large one. */
    private float phase;

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        android.util.TypedValue accent = new android.util.TypedValue();
        boolean found = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        paint.setColor(found && accent.type >= android.util.TypedValue.TYPE_FIRST_COLOR_INT
                && accent.type <= android.util.TypedValue.TYPE_LAST_COLOR_INT
                ? accent.data : 0xFF757575);
        animator.setDuration(CYCLE_MILLIS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
    }

    public void setDotColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        int wantedHeight = (int) (12 * density) + getPaddingTop() + getPaddingBottom();
        int wantedWidth = (int) (48 * density) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec),
                resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        float cell = width / (float) DOT_COUNT;
        float maxRadius = Math.min(cell, height) / 2f;
        float centerY = getPaddingTop() + height / 2f;
        for (int i = 0; i < DOT_COUNT; i++) {
            // 1 while the phase is over dot i, falling to 0 one step away.
            float nearness = Math.max(0f, 1f - Math.abs(phase - i - 0.5f));
            float radius = maxRadius * (0.5f + 0.5f * nearness);
            canvas.drawCircle(getPaddingLeft() + cell * (i + 0.5f), centerY, radius, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    /** Animates only while attached and shown, so a hidden bar costs nothing. */
    private void updateAnimation() {
        boolean shown = isAttachedToWindow() && isShown();
        if (shown && !animator.isStarted()) {
            animator.start();
        } else if (!shown && animator.isStarted()) {
            animator.cancel();
        }
    }

    /** Whether the dots are animating; for tests and callers that want to know. */
    public boolean isAnimating() {
        return animator.isRunning();
    }
}
