package software.solrivo.beta2.Cars.Zoom;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Keeps an ImageView's matrix within the image's bounds: the scale at most MAX_ZOOM times the
 * scale that fits the image in the view, and the translation so that an image smaller than the
 * view is centred and a larger one leaves no gap at its edges. A scale below the fitting one is
 * allowed, so a pinch can shrink the image before it is animated back.
 */
public class ImageMatrixCorrector {

    private static final float MAX_ZOOM = 4;
    private final ImageView imageView;
    private final float[] values = new float[9];

    public ImageMatrixCorrector(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return imageView;
    }

    /**
     * The scale at which the whole image just fits the view.
     */
    public float getFitScale() {
        Drawable drawable = imageView.getDrawable();
        return Math.min((float) imageView.getWidth() / drawable.getIntrinsicWidth(),
                (float) imageView.getHeight() / drawable.getIntrinsicHeight());
    }

    /**
     * Corrects the absolute value of one matrix entry, given by its index (Matrix.MSCALE_X,
     * Matrix.MTRANS_X, ...), against the matrix's current scale.
     */
    public float correctAbsolute(int vector, float value) {
        imageView.getImageMatrix().getValues(values);
        return correct(vector, value, values[Matrix.MSCALE_X]);
    }

    private float correct(int vector, float value, float scale) {
        Drawable drawable = imageView.getDrawable();
        switch (vector) {
            case Matrix.MSCALE_X:
            case Matrix.MSCALE_Y:
                return Math.min(value, getFitScale() * MAX_ZOOM);
            case Matrix.MTRANS_X:
                return correctTranslation(value, imageView.getWidth(), drawable.getIntrinsicWidth() * scale);
            case Matrix.MTRANS_Y:
                return correctTranslation(value, imageView.getHeight(), drawable.getIntrinsicHeight() * scale);
            default:
                return value;
        }
    }

    private static float correctTranslation(float translation, float viewSize, float imageSize) {
        if (imageSize <= viewSize) return (viewSize - imageSize) / 2;
        return Math.max(viewSize - imageSize, Math.min(translation, 0));
    }

    /**
     * Corrects the scale and then the translation of the view's current matrix.
     */
    public void performAbsoluteCorrections() {
        Matrix matrix = imageView.getImageMatrix();
        matrix.getValues(values);
        float scale = correct(Matrix.MSCALE_X, values[Matrix.MSCALE_X], 0);
        values[Matrix.MSCALE_X] = values[Matrix.MSCALE_Y] = scale;
        values[Matrix.MTRANS_X] = correct(Matrix.MTRANS_X, values[Matrix.MTRANS_X], scale);
        values[Matrix.MTRANS_Y] = correct(Matrix.MTRANS_Y, values[Matrix.MTRANS_Y], scale);
        matrix.setValues(values);
        // The view may hand out a copy of its matrix, so the result is set back.
        imageView.setImageMatrix(matrix);
    }
}
