package software.solrivo.beta2.Utils;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/**
 * Crops a Picasso image to a centred circle, for the user's avatar.
 */
public class CircleTransform extends CropCircleTransformation {
}
