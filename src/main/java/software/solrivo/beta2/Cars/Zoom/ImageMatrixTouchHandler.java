package software.solrivo.beta2.Cars.Zoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import software.solrivo.beta2.Cars.Zoom.animation.ScaleAnimatorHandler;

/**
 * Pinch to zoom and drag for an ImageView. On the first touch the view switches to a matrix that
 * keeps the fitted placement; every change then goes through an ImageMatrixCorrector, and an
 * image pinched smaller than the view is animated back to the fitting scale on release.
 */
public class ImageMatrixTouchHandler implements View.OnTouchListener {

    private final ScaleGestureDetector scaleDetector;
    private final Matrix matrix = new Matrix();
    private final float[] values = new float[9];
    private ImageMatrixCorrector corrector;
    private float lastX, lastY;

    public ImageMatrixTouchHandler(Context context) {
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.getValues(values);
                float scale = values[Matrix.MSCALE_X];
                float ds = corrector.correctAbsolute(Matrix.MSCALE_X, scale * detector.getScaleFactor()) / scale;
                matrix.postScale(ds, ds, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        if (imageView.getDrawable() == null) return false;
        if (corrector == null || corrector.getImageView() != imageView) {
            Matrix fitted = new Matrix(imageView.getImageMatrix());
            imageView.setScaleType(ImageView.ScaleType.MATRIX);
            imageView.setImageMatrix(fitted);
            corrector = new ImageMatrixCorrector(imageView);
        }
        matrix.set(imageView.getImageMatrix());
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_UP:
                // Drag on with the finger that stays down.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                // falls through: the move becomes the new start of the drag
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        imageView.setImageMatrix(matrix);
        corrector.performAbsoluteCorrections();
        imageView.invalidate();

        imageView.getImageMatrix().getValues(values);
        float fitScale = corrector.getFitScale();
        if (event.getActionMasked() == MotionEvent.ACTION_UP && values[Matrix.MSCALE_X] < fitScale) {
            ValueAnimator animator = ValueAnimator.ofFloat(values[Matrix.MSCALE_X], fitScale);
            animator.addUpdateListener(new ScaleAnimatorHandler(corrector, view.getWidth() / 2f, view.getHeight() / 2f));
            animator.start();
        }
        // While the image is zoomed in or pinched, the pager must not take the drag as a swipe.
        view.getParent().requestDisallowInterceptTouchEvent(values[Matrix.MSCALE_X] > fitScale * 1.01f || event.getPointerCount() > 1);
        return true;
    }
}
