package software.solrivo.beta2.Cars.Zoom.animation;

import android.animation.ValueAnimator;

import software.solrivo.beta2.Cars.Zoom.ImageMatrixCorrector;

/**
 * Base of the animators that move an image matrix frame by frame through a corrector. The
 * values array is reused for Matrix.getValues on every frame.
 */
public abstract class AbsCorrectorAnimatorHandler implements ValueAnimator.AnimatorUpdateListener {

    private final ImageMatrixCorrector corrector;
    private final float[] values = new float[9];

    public AbsCorrectorAnimatorHandler(ImageMatrixCorrector corrector) {
        this.corrector = corrector;
    }

    public ImageMatrixCorrector getCorrector() {
        return corrector;
    }

    protected float[] getValues() {
        return values;
    }
}
