/*
 * Supplies ViewPager pages that each show one car image. The image comes from a local file when
 * the record is marked offline, and otherwise its name is loaded as a URL. Each page is inflated
 * fresh in instantiateItem, added to the container and returned as its own key object, which
 * isViewFromObject compares and destroyItem removes. Once the sharp image loads, its spinner is
 * hidden and the same source is loaded again with a blur into the background view. A failed load
 * leaves the spinner showing. Page taps report the page position to an optional listener.
 */
package software.solrivo.beta2.Cars.Gimages;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import software.solrivo.beta2.R;

public class SlidingImageAdapter extends PagerAdapter {

    private ArrayList<Gimages> imageModelArrayList;
    private LayoutInflater inflater;
    private Context context;
    private OnGimagesViewClickListener onGimagesViewClickListener;

    public SlidingImageAdapter(Context context, ArrayList<Gimages> imageModelArrayList) {
        this.context = context;
        this.imageModelArrayList = imageModelArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public SlidingImageAdapter setOnGimagesViewClickListener(OnGimagesViewClickListener onGimagesViewClickListener) {
        this.onGimagesViewClickListener = onGimagesViewClickListener;
        return this;
    }

    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, container, false);

        ImageView image = imageLayout.findViewById(R.id.image);
        ImageView imageBlur = imageLayout.findViewById(R.id.image_blur);
        final ProgressBar progressBar = imageLayout.findViewById(R.id.progressBar);

        // The same record decides the source for both the sharp and the blurred load, so both
        // views show the same picture.
        final Gimages gimages = imageModelArrayList.get(position);

        final Callback callback = new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);

                // The blurred copy is requested only after the sharp load succeeds, and it uses
                // the same file-or-URL choice as the first load.
                if (gimages.isOffline()) {
                    Picasso.get().load(new File(gimages.getName())).transform(new BlurTransformation(context)).into(imageBlur);
                }else {
                    Picasso.get().load(gimages.getName()).transform(new BlurTransformation(context)).into(imageBlur);
                }
            }

            // Nothing is done on failure, so the progress bar stays visible and no blurred copy is
            // requested.
            @Override
            public void onError(Exception e) {
            }
        };

        if (gimages.isOffline())
            Picasso.get().load(new File(gimages.getName())).into(image, callback);
        else
            Picasso.get().load(gimages.getName()).into(image, callback);

        container.addView(imageLayout, 0);

        imageLayout.setOnClickListener(v -> {
            if (onGimagesViewClickListener != null) {
                // The position is captured when the page is created, so a tap reports the index
                // the image had in the list at that time.
                onGimagesViewClickListener.onGimagesViewClickListener(position);
            }
        });

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The object returned by instantiateItem is the page view itself, so a page matches only
        // its own view.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public interface OnGimagesViewClickListener {
        void onGimagesViewClickListener(int position);
    }
}
