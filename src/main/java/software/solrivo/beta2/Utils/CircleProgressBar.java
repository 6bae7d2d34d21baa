/*
 * Custom view that keeps a progress value in percent and draws it on each frame as a full grey
 * ring under a yellow arc whose sweep grows with that value. setProgressWithAnimation moves the
 * value over 300 ms and invalidates on each step, so onDraw picks up every step.
 */
package software.solrivo.beta2.Utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import software.solrivo.beta2.R;

/**
 * Draws an upload's progress as an arc over a grey ring, filling clockwise from the top.
 */
public class CircleProgressBar extends View {

    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private ValueAnimator animator;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke of 4 dp in pixels; at a density of 2 it is 8 px.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(Color.LTGRAY);
        // Copies the ring's anti-alias flag, stroke style and width first, so only the colour and
        // round cap differ.
        arc.set(ring);
        arc.setColor(getResources().getColor(R.color.yellow));
        arc.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Moves the arc from its current value to the given percent; a new call replaces a running
     * animation.
     */
    public void setProgressWithAnimation(int percent) {
        if (animator != null) animator.cancel();
        // Starts from the current value, so a call made mid-animation continues from where the arc
        // stands.
        animator = ValueAnimator.ofFloat(progress, percent);
        animator.setDuration(300);
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke lies outside its path, so insetting by half keeps the whole ring inside
        // the view.
        float inset = ring.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(oval, ring);
        // Starts at the top (-90 degrees); 50 percent sweeps 180 degrees.
        canvas.drawArc(oval, -90, 360 * progress / 100, false, arc);
    }
}
