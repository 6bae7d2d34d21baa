/*
 * Shows a car's images as a full-screen, swipeable pager with an "n/total" counter and two arrow
 * views. onCreate reads the CarsItem and start index from the launching Intent, builds an
 * ImageViewPagerAdapter over its images, and sends every page change through setCurIndicator.
 * setCurIndicator updates the counter and hides whichever arrow cannot move further. Each page
 * loads its image with Picasso and gets an ImageMatrixTouchHandler only after that load succeeds.
 */
package software.solrivo.beta2.Cars.Zoom.Activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.Cars.Zoom.ImageMatrixTouchHandler;
import software.solrivo.beta2.R;

public class ZoomActiviy extends AppCompatActivity {
    
    private ArrayList<Gimages> list;
    private CarsItem carsItem;
    private ViewPager viewPager;
    private TextView imageIndicator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title and fullscreen
        // settings come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                             WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom);
        imageIndicator = findViewById(R.id.full_image_indicator);
        int position = 0;
        // Without extras there is no CarsItem to show, so the activity finishes and returns before
        // list or viewPager are touched.
        if (getIntent().getExtras() != null) {
            carsItem = (CarsItem) getIntent().getExtras().getSerializable("carsItem");
            position = getIntent().getExtras().getInt("position");
        } else {
            finish();
            return;
        }
        
        list = carsItem.getImages();
        ImageViewPagerAdapter adapter = new ImageViewPagerAdapter(list);
        viewPager = findViewById(R.id.pager);
        // A limit equal to the image count keeps every created page attached, so swiping back does
        // not rebuild pages or reload them through Picasso.
        viewPager.setOffscreenPageLimit(list.size());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        setCurIndicator(position);
        // The view with id next moves one page back and the view with id previous moves one page
        // forward; setCurIndicator hides each one to match that direction.
        findViewById(R.id.next).setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));
        findViewById(R.id.previous).setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() + 1)
        );
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }
            
            @Override
            public void onPageSelected(int i) {
                setCurIndicator(i);
            }
            
            @Override
            public void onPageScrollStateChanged(int i) {
            
            }
        });
        
        
    }
    
    /**
     * Hides previous on the last page and next on the first, then writes a 1-based counter; with 5
     * images, position 4 gives 5 - 4 = 1 so previous is hidden and the text reads "5/5", while
     * position 0 gives 5 - 0 >= 5 so next is hidden and it reads "1/5".
     */
    private void setCurIndicator(int position) {
        
        if (list.size() - position <= 1) {
            findViewById(R.id.previous).setVisibility(View.GONE);
        } else {
            findViewById(R.id.previous).setVisibility(View.VISIBLE);
        }
        if (list.size() - position >= list.size()) {
            findViewById(R.id.next).setVisibility(View.GONE);
        } else {
            findViewById(R.id.next).setVisibility(View.VISIBLE);
        }
        String msg = String.format("%s/%s", position + 1, list.size());
        imageIndicator.setText(msg);
        
    }
    
    /**
     * Pager adapter that inflates one page_image layout per image and fills it through Picasso.
     */
    private static class ImageViewPagerAdapter extends PagerAdapter {
        private List<Gimages> gimages;
        
        ImageViewPagerAdapter(List<Gimages> gimages) {
            
            this.gimages = gimages;
        }
        
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Context context = container.getContext();
            // The page is added to the container by hand, as PagerAdapter requires, and the same
            // view is returned as the key that isViewFromObject compares against.
            View view = LayoutInflater.from(context).inflate(R.layout.page_image, null);
            container.addView(view);
            final ProgressBar custom_progressBar = view.findViewById(R.id.progressBar2);
            final ImageView imageView = view.findViewById(R.id.image);
            // Zooming is enabled only after a successful load; on error the progress bar stays
            // visible and the image gets no touch handler.
            Picasso.get().load(gimages.get(position).getName())
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            custom_progressBar.setVisibility(View.GONE);
                            ImageMatrixTouchHandler handler = new ImageMatrixTouchHandler(context);
                            imageView.setOnTouchListener(handler);
                        }
                        
                        @Override
                        public void onError(Exception e) {
                        
                        }
                    });
            return view;
        }
        
        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View view = (View) object;
            ImageView imageView = view.findViewById(R.id.image);
            // Clearing the image drops the loaded bitmap reference before the page view is
            // removed.
            imageView.setImageResource(0);
            container.removeView(view);
            
        }
        
        @Override
        public int getCount() {
            return gimages.size();
        }
        
        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
        
        @Override
        public int getItemPosition(@NonNull Object object) {
            // Returning POSITION_NONE makes the pager rebuild every page whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }
    }
}
