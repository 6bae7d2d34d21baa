/*
 * Rebuilds an ImageView's image matrix so that a bitmap of a new size fills the on-screen
 * rectangle the current drawable occupies, centred and with its aspect ratio kept. The Bitmap and
 * BitmapDrawable overloads only supply dimensions to the float version. It throws when the view
 * has no drawable.
 */
package software.solrivo.beta2.Cars.Zoom.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

@SuppressWarnings("WeakerAccess")
public class ImageViewUtils {
    
    public static final void updateImageViewMatrix(ImageView imageView, Bitmap bitmap) {
        updateImageViewMatrix(imageView, bitmap.getWidth(), bitmap.getHeight());
    }
    
    public static final void updateImageViewMatrix(ImageView imageView, BitmapDrawable bitmapDrawable) {
        updateImageViewMatrix(imageView, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
    }
    
    public static final void updateImageViewMatrix(ImageView imageView, float bitmapWidth, float bitmapHeight) {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            throw new NullPointerException("ImageView drawable is null");
        }
        
        Matrix matrix = imageView.getImageMatrix();
        // An identity matrix applies no transform, so nothing is recomputed.
        if (!matrix.isIdentity()) {
            final float values[] = new float[9];
            matrix.getValues(values);
            
            RectF from = new RectF();
            from.left = 0;
            from.top = 0;
            from.right = bitmapWidth;
            from.bottom = bitmapHeight;
            
            RectF to = new RectF();
            to.left = values[Matrix.MTRANS_X];
            to.top = values[Matrix.MTRANS_Y];
            // The target rectangle is where the drawable currently appears: a 100x50 drawable at
            // scale 2 with translation (10, 20) gives (10, 20, 210, 120), so a 200x100 bitmap then
            // maps at scale 1 into that same box.
            to.right = to.left + drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
            to.bottom = to.top + drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
            
            matrix.setRectToRect(from, to, Matrix.ScaleToFit.CENTER);
        }
    }
}
