/*
 * Animator listener that moves an ImageView's zoom to each animated absolute scale, optionally
 * around a fixed pivot. After each step it lets the ImageMatrixCorrector adjust the matrix and
 * then redraws the view.
 */
package software.solrivo.beta2.Cars.Zoom.animation;

import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.widget.ImageView;

import software.solrivo.beta2.Cars.Zoom.ImageMatrixCorrector;

public class ScaleAnimatorHandler extends AbsCorrectorAnimatorHandler {
    
    private static final String TAG = "ScaleAnimatorHandler";
    
    private boolean translate;
    private float px;
    private float py;
    
    public ScaleAnimatorHandler(ImageMatrixCorrector corrector) {
        super(corrector);
        translate = false;
    }
    
    /**
     * Supplying a pivot keeps the point (px, py) fixed on every scale step; the other constructor
     * scales about the matrix origin.
     */
    public ScaleAnimatorHandler(ImageMatrixCorrector corrector, float px, float py) {
        super(corrector);
        this.px = px;
        this.py = py;
        translate = true;
    }
    
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ImageMatrixCorrector corrector = getCorrector();
        ImageView imageView = corrector.getImageView();
        if (imageView.getDrawable() != null) {
            Matrix imageMatrix = imageView.getImageMatrix();
            
            float[] values = getValues();
            imageMatrix.getValues(values);
            
            float newAbsoluteScale = (float) animation.getAnimatedValue();
            float correctedScale = corrector.correctAbsolute(0, newAbsoluteScale);
            // The animated value is a target scale, so it is turned into a factor relative to the
            // current one; a current scale of 2 and a corrected target of 3 give ds = 1.5. The 0
            // passed to correctAbsolute equals Matrix.MSCALE_X.
            float ds = correctedScale / values[Matrix.MSCALE_X];
            
            if (translate) {
                imageMatrix.postScale(ds, ds, px, py);
            } else {
                imageMatrix.postScale(ds, ds);
            }
            corrector.performAbsoluteCorrections();
            imageView.invalidate();
        }
    }
}
