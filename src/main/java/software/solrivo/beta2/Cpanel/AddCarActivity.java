/*
 * Screen for composing a car listing. The user picks brand, model, year, status, transmission,
 * fuel, piston, colour, city and currency from separate list activities started for result, and
 * types price, mileage, title, description and contact numbers. The user also manages up to 16
 * images in a horizontal list. onActivityResult routes each returned value by request code into
 * one shared CarsItem and the matching label. A single BottomSheetBehavior field is rebound
 * between the image-options sheet and the add-image sheet. saveCar validates fields in a fixed
 * order, stops at the first gap, and otherwise fills the CarsItem, stores it in OfflineDB, returns
 * RESULT_OK and closes.
 */
package software.solrivo.beta2.Cpanel;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import software.solrivo.beta2.Brands.BrandListActivity;
import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.Citys.CitysItem;
import software.solrivo.beta2.Citys.CitysListActivity;
import software.solrivo.beta2.Colors.ColorListActivity;
import software.solrivo.beta2.Colors.Colors;
import software.solrivo.beta2.Cpanel.Adapter.AddImagesAdapter;
import software.solrivo.beta2.Cpanel.Offline.OfflineDB;
import software.solrivo.beta2.Cpanel.fxn.pix.Pix;
import software.solrivo.beta2.Currency.CurrencyListActivity;
import software.solrivo.beta2.Model.Model;
import software.solrivo.beta2.Model.ModelListActivity;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.Oil.OilListActivity;
import software.solrivo.beta2.Piston.PistonListActivity;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Status.StatusListActivity;
import software.solrivo.beta2.Transimation.TransimationListActivity;
import software.solrivo.beta2.Utils.LoadView;
import software.solrivo.beta2.Utils.Utils;
import software.solrivo.beta2.Year.YearListActivity;

public class AddCarActivity extends AppCompatActivity implements AddImagesAdapter.OnItemsViewClickListener, AddImagesAdapter.OnAddImageClickListener {
    private EditText kilomiterName;
    private EditText priceName;
    private EditText adsName;
    private EditText adsDesic;
    private EditText phone;
    private EditText whatsApp;
    private TextView brandName;
    private TextView modelName;
    private TextView yearName;
    private TextView statusName;
    private TextView transimationName;
    private TextView oilName;
    private TextView cityName;
    private TextView colorName;
    private TextView pistonName;
    private TextView currencyName;

    /**
     * Not tied to one sheet: onCreate and onItemsViewClickListener bind it to llBottomSheet, and
     * onAddImageClickListener binds it to addImageBottomSheet, so every later state check or
     * collapse acts on whichever sheet was bound last.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    private RelativeLayout llBottomSheet;
    private RelativeLayout addImageBottomSheet;

    /**
     * Request codes 1001 to 1013 are all distinct so onActivityResult can tell which picker
     * answered; the multi-image album request uses the literal 2000 instead of a named field.
     */
    private final int selectBrand = 1001;
    private final int selectModel = 1002;
    private final int selectYear = 1003;
    private final int selectStatus = 1004;
    private final int selectTransimation = 1005;
    private final int selectOil = 1006;
    private final int selectColor = 1007;
    private final int selectCity = 1008;
    /**
     * camImages appends camera shots to the list, while camImage and pickImage replace the single
     * entry at imagePosition.
     */
    private static final int camImages = 1009;
    private static final int camImage = 1010;
    private static final int pickImage = 1011;
    private static final int selectCurrency = 1012;
    private static final int selectPiston = 1013;

    /**
     * Single item filled in place by the pickers and by saveCar; its starting values are what the
     * save checks treat as unselected.
     */
    private CarsItem carsItem;
    private AddImagesAdapter addImagesAdapter;
    private LoadView loadView;

    /**
     * Cap on the adapter's item count; each launcher computes the remaining room as imagesAllowed
     * minus getItemCount(), e.g. 16 - 10 = 6.
     */
    private static final int imagesAllowed = 16;
    /**
     * Set by onItemsViewClickListener and read later by the camImage and pickImage results to know
     * which entry to replace.
     */
    private int imagePosition;

    private OfflineDB offlineDB;

    /**
     * The toolbar's up arrow finishes right away, without the confirmation dialog that
     * onBackPressed shows.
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
        // An open sheet is collapsed first, so back never leaves the screen while a sheet is
        // expanded; any other sheet state falls through to the exit confirmation.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("هل انت متأكد من الخروج قبل الحفظ");
            builder.setPositiveButton("موافق", (dialog, id) -> {
                // Only the positive button reaches the default back handling, which finishes the
                // activity; cancel just closes the dialog.
                super.onBackPressed();
            });
            builder.setNegativeButton("الغاء", (dialog, id) -> dialog.cancel());
            AlertDialog alertDialog = builder.show();
            // Applying the app font and right alignment to the dialog message is best effort; any
            // failure is swallowed and the dialog keeps its default styling.
            try {
                Typeface typeface = ResourcesCompat.getFont(this, R.font.font);
                TextView textView = alertDialog.findViewById(android.R.id.message);
                if (textView != null)
                {
                    textView.setGravity(Gravity.RIGHT);
                    textView.setTypeface(typeface);
                }
            }catch (Exception exception){

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_car);
        Toolbar toolbar = findViewById(R.id.mainToolbar);
        RecyclerView addImageRecycler = findViewById(R.id.add_image_recycler);
        brandName = findViewById(R.id.brand_name);
        modelName = findViewById(R.id.model_name);
        yearName = findViewById(R.id.year_name);
        statusName = findViewById(R.id.status_name);
        loadView = findViewById(R.id.load_view);
        currencyName = findViewById(R.id.currency_name);
        offlineDB = new OfflineDB(this);
        transimationName = findViewById(R.id.transimation_name);
        oilName = findViewById(R.id.oil_name);
        colorName = findViewById(R.id.color_name);
        priceName = findViewById(R.id.price_name);
        cityName = findViewById(R.id.city_name);
        TextView saveAds = findViewById(R.id.save_ads);
        kilomiterName = findViewById(R.id.kilomiter_name);
        adsName = findViewById(R.id.ads_name);
        adsDesic = findViewById(R.id.ads_desic);
        phone = findViewById(R.id.ads_phone);
        whatsApp = findViewById(R.id.ads_whats_app);
        pistonName = findViewById(R.id.piston_name);
        // A fresh CarsItem per screen; nothing is restored from savedInstanceState, so picked
        // values are not carried over by this method.
        carsItem = new CarsItem();
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            getSupportActionBar().show();
        }
        // The adapter starts empty and reports taps back here through both listener interfaces:
        // item taps go to onItemsViewClickListener and the add tile to onAddImageClickListener.
        addImagesAdapter = new AddImagesAdapter(this, new ArrayList<>())
                .setItemsViewClickListener(this)
                .setOnAddImageClickListener(this);
        addImageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        llBottomSheet = findViewById(R.id.bottom_sheet);
        // Both sheet click handlers collapse whichever sheet bottomSheetBehavior points at when
        // tapped; the lambdas only run after the assignment below, so the field is set by then.
        llBottomSheet.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        addImageBottomSheet = findViewById(R.id.add_image_bottom_sheet);
        addImageBottomSheet.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        addImageRecycler.setAdapter(addImagesAdapter);
        // Phone and WhatsApp are prefilled from the stored user only when those values are
        // non-empty, leaving the fields editable.
        if (Utils.notEmpty(MyApp.getInstance().localDB.getUser().getPhone())) {
            phone.setText(MyApp.getInstance().localDB.getUser().getPhone());
        }
        if (Utils.notEmpty(MyApp.getInstance().localDB.getUser().getWhatsApp())) {
            whatsApp.setText(MyApp.getInstance().localDB.getUser().getWhatsApp());
        }
        // The label reflects the CarsItem's starting currency until the currency picker returns a
        // new byte.
        currencyName.setText(Utils.getCurrency(carsItem.getCurrency()));
        currencyName.setOnClickListener(v -> {
            startActivityForResult(new Intent(AddCarActivity.this, CurrencyListActivity.class), selectCurrency);
        });
        // Reformats the price with thousands separators while typing
        priceName.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself before setText, because setText would otherwise fire
                // afterTextChanged again and recurse without end.
                priceName.removeTextChangedListener(this);
                try {
                    String v = s.toString();
                    // Existing separators are stripped before parsing; for example typing a digit
                    // after "12,345" gives "123456", which is shown again as "123,456".
                    if (v.contains(","))
                        v = v.replaceAll(",", "");
                    long longval = Long.parseLong(v);
                    // Locale.US fixes the separator to a comma whatever the device locale is,
                    // which matches the comma stripping here and in saveCar.
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    priceName.setText(formattedString);
                    // Moves the cursor to the end, since replacing the text would otherwise leave
                    // it at a shifted position.
                    priceName.setSelection(priceName.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                // Re-attached in every case, including after a parse failure, so later edits are
                // formatted again.
                priceName.addTextChangedListener(this);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });
        findViewById(R.id.photos_info).setOnClickListener(v -> {
            AlertDialog alertDialog = new AlertDialog.Builder(AddCarActivity.this)
                    .setMessage("ستظهر هذه الصور في الاعلان ويفضل أن تكون معبرة وأفضل صور للسيارة")
                    .setNegativeButton("موافق", null)
                    .show();
            try {
                Typeface typeface = ResourcesCompat.getFont(AddCarActivity.this, R.font.font);
                TextView textView = alertDialog.findViewById(android.R.id.message);
                if (textView != null)
                {
                    textView.setGravity(Gravity.RIGHT);
                    textView.setTypeface(typeface);
                }
            }catch (Exception exception){

            }
        });
        // Each picker row opens its list activity with its own request code; the results are
        // handled in onActivityResult.
        findViewById(R.id.select_brand).setOnClickListener(v -> startActivityForResult(new Intent(AddCarActivity.this, BrandListActivity.class), selectBrand));
        findViewById(R.id.select_model).setOnClickListener(v -> {
            // The model list is scoped to the chosen brand, so it only opens once a brand id above
            // zero is set; otherwise a warning toast is shown.
            if (carsItem.getBrandId() > 0)
                startActivityForResult(new Intent(AddCarActivity.this, ModelListActivity.class).putExtra("brand", carsItem.getBrandId()), selectModel);
            else
                Toasty.warning(AddCarActivity.this, "قم بإختيار نوع السيارة اولاً", Toast.LENGTH_SHORT).show();
        });
        findViewById(R.id.select_year).setOnClickListener(v -> startActivityForResult(new Intent(AddCarActivity.this, YearListActivity.class), selectYear));
        findViewById(R.id.select_status).setOnClickListener(v -> startActivityForResult(new Intent(AddCarActivity.this, StatusListActivity.class), selectStatus));
        findViewById(R.id.select_transimation).setOnClickListener(v -> startActivityForResult(new Intent(AddCarActivity.this, TransimationListActivity.class), selectTransimation));
        findViewById(R.id.select_oil).setOnClickListener(v -> startActivityForResult(new Intent(AddCarActivity.this, OilListActivity.class), selectOil));
        findViewById(R.id.select_color).setOnClickListener(v -> startActivityForResult(new Intent(AddCarActivity.this, ColorListActivity.class), selectColor));
        // The city list is opened with the "all" extra set to true.
        findViewById(R.id.select_city).setOnClickListener(v -> startActivityForResult(new Intent(AddCarActivity.this, CitysListActivity.class).putExtra("all", true), selectCity));
        findViewById(R.id.select_piston).setOnClickListener(v -> startActivityForResult(new Intent(AddCarActivity.this, PistonListActivity.class), selectPiston));
        // Both the add_car view and the save_ads button run the same validation and save path.
        findViewById(R.id.add_car).setOnClickListener(v -> saveCar());
        saveAds.setOnClickListener(v -> saveCar());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry extras are processed; cancelled pickers leave the
        // CarsItem and labels unchanged.
        if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
            if (requestCode == selectBrand) {
                Brands brands = (Brands) data.getExtras().getSerializable("brands");
                if (brands != null) {
                    carsItem.setBrandId(brands.getId());
                    brandName.setText(brands.getName());
                    // A new brand clears the model id and resets the model label to the
                    // placeholder text, because a model from the old brand no longer applies;
                    // saveCar checks for that same placeholder.
                    modelName.setText("اختر");
                    carsItem.setModelId(0);
                    brandName.setError(null);
                }
            } else if (requestCode == selectModel) {
                Model model = (Model) data.getExtras().getSerializable("model");
                if (model != null) {
                    carsItem.setModelId(model.getId());
                    modelName.setText(model.getName());
                    modelName.setError(null);
                }
            } else if (requestCode == selectYear) {
                // The year arrives as an int but is stored on the item as a string, which saveCar
                // checks with Utils.notEmpty.
                carsItem.setYear("" + data.getExtras().getInt("year"));
                yearName.setText(String.valueOf(data.getExtras().getInt("year")));
                yearName.setError(null);
            } else if (requestCode == selectStatus) {
                // Status, transmission, fuel and currency come back as bytes and are turned into
                // display text through the matching Utils lookup.
                byte status = data.getExtras().getByte("status");
                carsItem.setCarStatus(status);
                statusName.setText(Utils.getCarStatus(status));
                statusName.setError(null);
            } else if (requestCode == selectTransimation) {
                byte transimation = data.getExtras().getByte("transimation");
                carsItem.setTransimation(transimation);
                transimationName.setText(Utils.getCarTransimation(transimation));
                transimationName.setError(null);
            } else if (requestCode == selectOil) {
                byte oil = data.getExtras().getByte("oil");
                carsItem.setOilType(oil);
                oilName.setText(Utils.getCarOil(oil));
                oilName.setError(null);
            } else if (requestCode == selectColor) {
                Colors colors = (Colors) data.getExtras().getSerializable("colors");
                if (colors != null) {
                    carsItem.setColorId(colors.getId());
                    colorName.setText(colors.getName());
                    colorName.setError(null);
                }
            } else if (requestCode == selectCity) {
                CitysItem city = (CitysItem) data.getExtras().getSerializable("citysItem");
                if (city != null) {
                    carsItem.setCityId(city.getId());
                    cityName.setText(city.getName());
                    cityName.setError(null);
                }
            } else if (requestCode == 2000) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                ArrayList<Gimages> gimages = new ArrayList<>();
                for (Image image : images) {
                    gimages.add(new Gimages((int) image.id, 0, image.path,false,true));
                }
                addImagesAdapter.addImage(gimages);
            } else if (requestCode == camImages) {
                // Camera batch result: Pix returns only file paths, so the new entries get id 0
                // before being appended.
                ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                ArrayList<Gimages> gimages = new ArrayList<>();
                for (String returnVal : returnValue) {
                    gimages.add(new Gimages(0, 0, returnVal,false,true));
                }
                addImagesAdapter.addImage(gimages);

            } else if (requestCode == camImage) {
                ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                // Replacement results use only the first returned path and overwrite the name of
                // the entry chosen earlier; an empty result changes nothing.
                if (returnValue.size() > 0) {
                    addImagesAdapter.getList().get(imagePosition).setName(returnValue.get(0));
                    addImagesAdapter.notifyDataSetChanged();
                }
            } else if (requestCode == pickImage) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                if (images.size() > 0) {
                    addImagesAdapter.getList().get(imagePosition).setName(images.get(0).path);
                    addImagesAdapter.notifyDataSetChanged();
                }
            }else if (requestCode == selectCurrency) {
                byte type = data.getExtras().getByte("currency");
                currencyName.setText(Utils.getCurrency(type));
                carsItem.setCurrency(type);
            }else if (requestCode == selectPiston) {
                int piston = data.getExtras().getInt("piston");
                // The label shows the piston count with a fixed suffix, while the item keeps the
                // plain int that saveCar checks against 0.
                pistonName.setText(piston + " بستون");
                carsItem.setPiston(piston);
                pistonName.setError(null);
            }
        }
    }

    @Override
    public void onAddImageClickListener() {
        // Rebinds the shared behavior to the add-image sheet and toggles it; states other than
        // expanded or collapsed, such as dragging or settling, are left as they are.
        bottomSheetBehavior = BottomSheetBehavior.from(addImageBottomSheet);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // These handlers are set again on every call, which replaces the earlier ones rather than
        // stacking them.
        findViewById(R.id.add_cam_image).setOnClickListener(v -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The camera path asks Pix for at most the remaining room, e.g. 16 - 12 = 4 shots,
            // with no permission or zero-room check at this point.
            Pix.start(AddCarActivity.this, camImages, imagesAllowed - addImagesAdapter.getItemCount());
        });
        findViewById(R.id.add_pick_image).setOnClickListener(v -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // On API 23 and above, storage permission is checked before the album opens; if it is
            // missing, a request with code 0 is sent, and onRequestPermissionsResult opens the
            // album once the permission is granted.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(AddCarActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The album is only opened while there is room left; with 16 items the
                    // remaining count is 0 and a snackbar is shown instead.
                    if (imagesAllowed - addImagesAdapter.getItemCount() <= 0) {
                        Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content), "لايمكنك إضافة اكثر من ١٥ صورة", Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).show();
                    } else
                        startActivityForResult(new Intent(AddCarActivity.this, AlbumSelectActivity.class)
                                .putExtra("limit", imagesAllowed - addImagesAdapter.getItemCount()), 2000);
                } else {
                    ActivityCompat.requestPermissions(AddCarActivity.this, new String[]{
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                }
            } else {
                if (imagesAllowed - addImagesAdapter.getItemCount() <= 0) {
                    Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content), "لايمكنك إضافة اكثر من ١٥ صورة", Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).show();
                } else
                    startActivityForResult(new Intent(AddCarActivity.this, AlbumSelectActivity.class)
                            .putExtra("limit", imagesAllowed - addImagesAdapter.getItemCount()), 2000);
            }
        });
    }

    private void saveCar(){
        // Checks run in this order and only the first failure is reported; at least two adapter
        // items are required, so an item count of 1 fails here.
        if (addImagesAdapter.getItemCount() <= 1) {
            Toasty.error(getApplicationContext(), "يجب إضافة صورة واحدة على الاقل للنشر", Toast.LENGTH_LONG).show();
        } else if (carsItem.getBrandId() == 0) {
            brandName.setError("");
            brandName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار النوع قبل النشر!", Toast.LENGTH_LONG).show();
        } else if (carsItem.getModelId() == 0 && modelName.getText().toString().equals("اختر")) {
            modelName.setError("");
            modelName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار الموديل قبل النشر!", Toast.LENGTH_LONG).show();
        } else if (!Utils.notEmpty(carsItem.getYear())) {
            yearName.setError("");
            yearName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار سنة الصنع قبل النشر!", Toast.LENGTH_LONG).show();
        } else if (carsItem.getCarStatus() == CarInfo.Status.All) {
            statusName.setError("");
            statusName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار الحالة قبل النشر!", Toast.LENGTH_LONG).show();
        }else if (carsItem.getTransimation() == CarInfo.Transimation.All) {
            transimationName.setError("");
            transimationName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار ناقل الحركة قبل النشر!", Toast.LENGTH_LONG).show();
        }else if (carsItem.getOilType() == CarInfo.Oil.All) {
            oilName.setError("");
            oilName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار نوع الوقود قبل النشر!", Toast.LENGTH_LONG).show();
        }else if (carsItem.getPiston() == 0) {
            pistonName.setError("");
            pistonName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار المحرك قبل النشر!", Toast.LENGTH_LONG).show();
        }else if (carsItem.getColorId() == 0) {
            colorName.setError("");
            colorName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار اللون قبل النشر!", Toast.LENGTH_LONG).show();
        }else if (!Utils.notEmpty(kilomiterName.getText().toString())) {
            kilomiterName.setError("قم بإدخال عدد الكيلو مترات قبل النشر!");
            kilomiterName.requestFocus();
        }
        else if (!Utils.notEmpty(priceName.getText().toString())) {
            priceName.setError("قم بإدخال السعر قبل النشر!");
            priceName.requestFocus();
        }
        else if (carsItem.getCityId() == 50) {
            cityName.setError("");
            cityName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار المدينة قبل النشر!", Toast.LENGTH_LONG).show();
        }
        else if (!Utils.notEmpty(adsName.getText().toString())) {
            adsName.setError("قم بإدخال عنوان الاعلان قبل النشر!");
            adsName.requestFocus();
        }
        else if (!Utils.notEmpty(phone.getText().toString())) {
            phone.setError("قم بإدخال رقم الهاتف قبل النشر!");
            phone.requestFocus();
        }
        else {
            // Commas added by the price watcher are removed before parsing; for example
            // "1,250,000" is stored as 1250000.0. Mileage gets the same stripping.
            carsItem.setPrice(Double.parseDouble(priceName.getText().toString().replaceAll(",","")));
            carsItem.setName(adsName.getText().toString());
            carsItem.setBody(adsDesic.getText().toString());
            carsItem.setKilometers(Double.parseDouble(kilomiterName.getText().toString().replaceAll(",","")));
            carsItem.setWhatsApp(whatsApp.getText().toString());
            carsItem.setPhone(phone.getText().toString());
            // Registers cancel and hide actions on the load view; cancel aborts requests tagged
            // "uploadTest", and hide starts a background upload notification for the item's name
            // and closes the screen.
            loadView.setOnUploadCancelViewClickListener(() -> {
                loadView.hide();
                AndroidNetworking.cancel("uploadTest");
            });
            loadView.setOnUploadHideViewClickListener(() -> {
                loadView.hide();
                MyApp.getInstance().startUploadNotification("يتم الرفع في الخلفية", carsItem.getName());
                finish();
                Toast.makeText(getApplicationContext(),
                        "يتم الرفع في الخلفية", Toast.LENGTH_LONG).show();
            });
            // Images are taken from the adapter's list at save time, so replacements, deletions
            // and the main-image choice made in the sheets are included.
            carsItem.setImages(addImagesAdapter.getList());
            offlineDB.saveCar(carsItem);
            // The caller receives RESULT_OK with an empty intent after the item has been written
            // to OfflineDB.
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }
    }

    /**
     * grantResults are not read; current permissions are checked again instead. The album's
     * storage request (code 0) opens the album; for any other code camera takes precedence over
     * storage, and if neither is granted, nothing starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (requestCode != 0 && ContextCompat.checkSelfPermission(AddCarActivity.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                // With camera access granted, Pix is started under the camImage code, whose result
                // replaces the entry at imagePosition with the first returned path.
                if (imagesAllowed - addImagesAdapter.getItemCount() <= 0) {
                    Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content), "لايمكنك إضافة اكثر من ١٥ صورة", Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).show();
                } else
                    Pix.start(AddCarActivity.this, camImage, imagesAllowed - addImagesAdapter.getItemCount());

            } else if (ContextCompat.checkSelfPermission(AddCarActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (imagesAllowed - addImagesAdapter.getItemCount() <= 0) {
                    Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content), "لايمكنك إضافة اكثر من ١٥ صورة", Snackbar.LENGTH_LONG).setActionTextColor(Color.WHITE).show();
                } else
                    startActivityForResult(new Intent(AddCarActivity.this, AlbumSelectActivity.class)
                            .putExtra("limit", imagesAllowed - addImagesAdapter.getItemCount()), 2000);
            }
        }
    }

    @Override
    public void onItemsViewClickListener(Gimages gimages, int position) {
        // The tapped position is stored in the field for the later replacement results and is also
        // captured by the handlers set below.
        imagePosition = position;
        // Rebinds the shared behavior to the image-options sheet and toggles it between expanded
        // and collapsed.
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Deletion waits for the confirmation dialog and removes the item at the position captured
        // when the sheet opened.
        findViewById(R.id.delete_image).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(AddCarActivity.this);
            builder.setMessage("هل انت متأكد من حذف الصورة");
            builder.setPositiveButton("موافق", (dialog, id) -> {
                addImagesAdapter.removeItem(position);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            });
            builder.setNegativeButton("الغاء", (dialog, id) -> dialog.cancel());
            AlertDialog alertDialog = builder.show();
            try {
                Typeface typeface = ResourcesCompat.getFont(AddCarActivity.this, R.font.font);
                TextView textView = alertDialog.findViewById(android.R.id.message);
                if (textView != null)
                {
                    textView.setGravity(Gravity.RIGHT);
                    textView.setTypeface(typeface);
                }
            }catch (Exception exception){

            }
        });
        // Replacing by camera or album asks for exactly one image, matching the result handlers
        // that use only the first returned item.
        findViewById(R.id.cam_image).setOnClickListener(v -> {
            Pix.start(AddCarActivity.this, camImage, 1);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        findViewById(R.id.pick_image).setOnClickListener(v -> {
            startActivityForResult(new Intent(AddCarActivity.this, AlbumSelectActivity.class)
                    .putExtra("limit", 1), pickImage);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        // Marks the tapped image as the main one through the adapter, then closes the sheet.
        findViewById(R.id.pick_main).setOnClickListener(v -> {
            addImagesAdapter.setMain(position);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
    }
}
