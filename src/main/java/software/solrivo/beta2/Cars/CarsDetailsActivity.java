/*
 * Shows one car listing, passed in the launching intent as a serializable CarsItem under "car".
 * Brand, model, city and color ids are turned into names through the local databases, and price,
 * kilometers and piston count are formatted for display. A ViewPager with a line indicator and two
 * arrow views pages through the car's photos; buttons() hides whichever arrow points past an end,
 * and tapping a photo opens the zoom screen at that position. The favorite icon toggles the car in
 * FavoriteDB. The call and WhatsApp views start external apps and log analytics events, and the
 * screen finishes when no car arrives.
 */
package software.solrivo.beta2.Cars;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.LinePageIndicator;

import es.dmoral.toasty.Toasty;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.Locale;

import software.solrivo.beta2.Brands.BrandDB;
import software.solrivo.beta2.Cars.Gimages.SlidingImageAdapter;
import software.solrivo.beta2.Cars.Zoom.Activity.ZoomActiviy;
import software.solrivo.beta2.Citys.CitysDB;
import software.solrivo.beta2.Colors.ColorDB;
import software.solrivo.beta2.Favorite.FavoriteDB;
import software.solrivo.beta2.Model.ModelDB;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Utils.Utils;

public class CarsDetailsActivity extends AppCompatActivity implements SlidingImageAdapter.OnGimagesViewClickListener {

    /**
     * Set once in onCreate from the "car" extra; it stays null when the intent carries no extras,
     * and then onCreate finishes the activity.
     */
    private CarsItem carsItem;
    ViewPager mPager;
    /**
     * Read from the "offline" extra, defaulting to false; true hides the favorite toggle.
     */
    private boolean isOffline = false;

    /**
     * The toolbar's up arrow just finishes this screen; any other menu item falls through to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cars_details);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            getSupportActionBar().show();
        }

        mPager = findViewById(R.id.pager);
        CitysDB citysDB = new CitysDB(this);
        BrandDB brandDB = new BrandDB(this);
        ModelDB modelDB = new ModelDB(this);
        ColorDB colorDB = new ColorDB(this);
        FavoriteDB favoriteDB = new FavoriteDB(this);
        TextView carName = findViewById(R.id.car_name);
        TextView carPrice = findViewById(R.id.car_price);
        TextView carLocation = findViewById(R.id.car_location);
        TextView carDate = findViewById(R.id.car_date);
        TextView carStatus = findViewById(R.id.car_status);
        TextView carBrand = findViewById(R.id.car_brand);
        TextView carModel = findViewById(R.id.car_model);
        TextView carTransimation = findViewById(R.id.car_transimation);
        TextView carKilometers = findViewById(R.id.car_kilometer);
        TextView carYears = findViewById(R.id.car_year);
        TextView carOil = findViewById(R.id.car_oil);
        TextView carColor = findViewById(R.id.car_color);
        TextView carStruct = findViewById(R.id.car_struct);
        TextView carPhone = findViewById(R.id.ads_phone);
        TextView carPiston = findViewById(R.id.car_piston);
        TextView carWhatsApp = findViewById(R.id.ads_whats_app);
        ImageView carFavorite = findViewById(R.id.all_favorite);
        TextView currencyExch = findViewById(R.id.currency_exch);

        // Both extras are read only when a bundle exists; a bundle without "car" also leaves
        // carsItem null.
        if (getIntent().getExtras() != null) {
            carsItem = (CarsItem) getIntent().getExtras().getSerializable("car");
            isOffline = getIntent().getExtras().getBoolean("offline", false);
        }

        if (carsItem != null) {

            // With no image list the pager gets no adapter, so buttons() does nothing and the
            // arrows keep their layout visibility.
            if (carsItem.getImages() != null) {
                mPager.setAdapter(new SlidingImageAdapter(this, carsItem.getImages()).setOnGimagesViewClickListener(this));
                LinePageIndicator indicator = findViewById(R.id.indicator);
                indicator.setViewPager(mPager);
                indicator.setStrokeWidth(10);
                indicator.setSelectedColor(getResources().getColor(R.color.yellow));
                // The listener is set on the indicator because it is bound to the pager and
                // forwards its page events; buttons() runs on every scroll callback so the arrows
                // follow swipes as well as clicks.
                indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                        buttons();
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                    }
                });
            }

            // Sets the arrows for the starting page before any scroll or click has happened.
            buttons();
            // The extra "~ " line is filled only when the currency held in the app's localDB
            // differs from the listing's own currency code; otherwise it keeps its layout text.
            if (MyApp.getInstance().localDB.getCurrency() != carsItem.getCurrency()) {
                currencyExch.setText("~ " + Utils.getPrice(carsItem));
            }

            // The view with id next moves the pager one page back and previous moves it one page
            // forward; each click re-runs buttons() so the arrow at the new end is hidden.
            findViewById(R.id.next).setOnClickListener(v -> {
                mPager.setCurrentItem(mPager.getCurrentItem() - 1, true);
                buttons();
            });

            findViewById(R.id.previous).setOnClickListener(v -> {
                mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                buttons();
            });


            // The toggle is only hidden; its click listener below is still attached.
            if (isOffline) {
                carFavorite.setVisibility(View.GONE);

            }

            // Icon, database and in-memory flag are updated together. On adding, setFavorite(true)
            // runs before saveCar, so the item handed to FavoriteDB already carries the flag.
            carFavorite.setOnClickListener(v -> {
                if (carsItem.isFavorite()) {
                    carFavorite.setImageResource(R.drawable.ic_favorite);
                    favoriteDB.removeCar(carsItem.getId());
                    carsItem.setFavorite(false);
                } else {
                    carFavorite.setImageResource(R.drawable.ic_favorite_all);
                    carsItem.setFavorite(true);
                    favoriteDB.saveCar(carsItem);
                }
            });

            // The starting icon mirrors the favorite flag the item arrived with.
            if (carsItem.isFavorite())
                carFavorite.setImageResource(R.drawable.ic_favorite_all);
            else
                carFavorite.setImageResource(R.drawable.ic_favorite);

            // Logs an "OpenCar" analytics event with the brand name as category and the car name
            // as item.
            Bundle bundle = new Bundle();
            bundle.putString("item_category", brandDB.getBrand(carsItem.getBrandId()).getName());
            bundle.putString("item_name", carsItem.getName());
            MyApp.getInstance().addAnalytics("OpenCar", bundle);

            carName.setText(carsItem.getName());
            carLocation.setText(citysDB.getCity(carsItem.getCityId()).getName());
            // Groups digits with the US locale, so 15000 becomes "15,000", followed by the suffix
            // Utils.getCurrency returns for the listing's currency code.
            carPrice.setText(NumberFormat.getNumberInstance(Locale.US).format(carsItem.getPrice()) + Utils.getCurrency(carsItem.getCurrency()));
            carDate.setText(Utils.formatToYesterdayOrToday(carsItem.getCreatedAt()));
            carStatus.setText(Utils.getCarStatus(carsItem.getCarStatus()));
            carBrand.setText(brandDB.getBrand(carsItem.getBrandId()).getName());
            carModel.setText(modelDB.getModel(carsItem.getModelId()).getName());
            carTransimation.setText(Utils.getCarTransimation(carsItem.getTransimation()));
            carYears.setText(carsItem.getYear());
            carOil.setText(Utils.getCarOil(carsItem.getOilType()));
            carColor.setText(colorDB.getColor(carsItem.getColorId()).getName());
            // A contact view is hidden when its number is empty according to Utils.notEmpty.
            if (!Utils.notEmpty(carsItem.getPhone()))
                carPhone.setVisibility(View.GONE);

            if (!Utils.notEmpty(carsItem.getWhatsApp()))
                carWhatsApp.setVisibility(View.GONE);

            // When both numbers are empty, the whole contact section disappears instead of showing
            // an empty block.
            if (!Utils.notEmpty(carsItem.getPhone()) && !Utils.notEmpty(carsItem.getWhatsApp()))
                findViewById(R.id.contact_layout).setVisibility(View.GONE);

            // The description section is hidden completely when the body text is empty.
            if (Utils.notEmpty(carsItem.getBody()))
                carStruct.setText(carsItem.getBody());
            else
                findViewById(R.id.body_layout).setVisibility(View.GONE);


            carPhone.setOnClickListener(v -> {
                openCall(carsItem.getPhone());

            });

            // Zero or negative kilometers show a fixed Arabic placeholder; otherwise the value is
            // grouped with the US locale, e.g. 12500.5 gives "12,500.5" plus the Arabic unit
            // suffix.
            if (carsItem.getKilometers() < 1) {
                carKilometers.setText("غير محدد");
            } else {
                carKilometers.setText(NumberFormat.getNumberInstance(Locale.US).format(carsItem.getKilometers()) + " كم");
            }

            // Same rule for pistons: below 1 shows the placeholder, otherwise the count followed
            // by an Arabic word.
            if (carsItem.getPiston() < 1) {
                carPiston.setText("غير محدد");
            } else {
                carPiston.setText(carsItem.getPiston() + " بستون");
            }

            carWhatsApp.setOnClickListener(v -> {
                openWhatsApp(carsItem.getWhatsApp());
            });


        } else {
            finish();
        }


    }


    /**
     * Each end is worked out from count minus current index. With 3 photos and index 2, 3-2=1
     * hides previous (which moves forward) and leaves next visible. With index 0, 3-0=3 is at
     * least 3, so next (which moves back) is hidden. With a single photo both arrows are hidden.
     */
    private void buttons() {
        if (mPager.getAdapter() != null) {
            if ((mPager.getAdapter().getCount() - mPager.getCurrentItem()) <= 1) {
                findViewById(R.id.previous).setVisibility(View.GONE);
            } else {
                findViewById(R.id.previous).setVisibility(View.VISIBLE);
            }

            if ((mPager.getAdapter().getCount() - mPager.getCurrentItem()) >= mPager.getAdapter().getCount()) {
                findViewById(R.id.next).setVisibility(View.GONE);
            } else {
                findViewById(R.id.next).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
     * needed. The number goes into a "tel" Uri.
     */
    private void openCall(String number) {
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
            startActivity(callIntent);
            // The "CallPhone" event is logged only after startActivity returns, so a failed launch
            // records nothing.
            Bundle bundle = new Bundle();
            bundle.putString("item_category", carsItem.getId() + "");
            bundle.putString("item_name", carsItem.getName());
            MyApp.getInstance().addAnalytics("CallPhone", bundle);

        } catch (Exception e) {
            // On failure the user sees two toasts: the raw exception message, then a fixed Arabic
            // error.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            Toasty.error(getApplicationContext(), "هذا الجهاز لايستطيع الاتصال", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tries the com.whatsapp package first and then com.gbwhatsapp, each checked with
     * resolveActivity before starting. Each path logs its own analytics event, and the same error
     * toast is shown when neither app resolves or any step throws.
     */
    private void openWhatsApp(String phone) {
        PackageManager packageManager = getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);

        try {
            // new BigDecimal(phone).toString() keeps only the numeric value, so "0771234567"
            // becomes "771234567" before "+967" is prefixed; a non-numeric phone throws
            // NumberFormatException. A null user makes getUser().getName() throw. Both failures
            // land in the catch below. The Arabic greeting, which includes the seller's name, the
            // car name and the app name, is URL-encoded as UTF-8.
            String url = "https://api.whatsapp.com/send?phone=+967" + new BigDecimal(phone).toString() + "&text=" + URLEncoder.encode("مرحباً " + carsItem.getUser().getName() + " وجدت اعلانك " + carsItem.getName() + " في تطبيق " + getApplicationContext().getResources().getString(R.string.app_name) + " و اريد الاستفسار منك عن باقي التفاصيل ", "UTF-8");
            i.setPackage("com.whatsapp");
            i.setData(Uri.parse(url));
            if (i.resolveActivity(packageManager) != null) {
                startActivity(i);
                Bundle bundle = new Bundle();
                bundle.putString("item_category", carsItem.getId() + "");
                bundle.putString("item_name", carsItem.getName());
                MyApp.getInstance().addAnalytics("WhatsApp", bundle);


            } else {
                // Fallback when no com.whatsapp activity can handle the URL; the same intent is
                // retargeted to the other package.
                i.setPackage("com.gbwhatsapp");
                i.setData(Uri.parse(url));
                if (i.resolveActivity(packageManager) != null) {
                    startActivity(i);
                    Bundle bundle = new Bundle();
                    bundle.putString("item_category", carsItem.getId() + "");
                    bundle.putString("item_name", carsItem.getName());
                    MyApp.getInstance().addAnalytics("gbWhatsApp", bundle);


                } else
                    Toasty.error(getApplicationContext(), "قم بتحميل تطبيق الواتس اب اولاً", Toast.LENGTH_SHORT).show();


            }

        } catch (Exception e) {
            e.printStackTrace();
            Toasty.error(getApplicationContext(), "قم بتحميل تطبيق الواتس اب اولاً", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The zoom screen receives the whole listing and the tapped photo's index, so it can open at
     * the same image.
     */
    @Override
    public void onGimagesViewClickListener(int position) {
        startActivity(new Intent(this, ZoomActiviy.class).putExtra("carsItem", carsItem).putExtra("position", position));
    }
}
