/*
 * Lets the user edit an existing car listing that arrives as a serialized CarsItem. onCreate fills
 * the form from that listing. Picker screens started for result write their choices back into the
 * same CarsItem in onActivityResult. The two publish buttons validate the form, copy the typed
 * fields into the CarsItem and send it, with the newly added local images, through GetAPI.EditCar.
 * Per-image actions (replace, delete, make main) are sent one at a time from a bottom sheet and
 * update the AddImagesAdapter list when they succeed. carsItem, imagePosition and
 * bottomSheetBehavior are shared across these handlers, and LoadView shows progress, errors and a
 * retry action whose listener is re-set before each request.
 */
package software.solrivo.beta2.Cpanel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import software.solrivo.beta2.API.GetAPI;
import software.solrivo.beta2.Brands.BrandDB;
import software.solrivo.beta2.Brands.BrandListActivity;
import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.Citys.CitysDB;
import software.solrivo.beta2.Citys.CitysItem;
import software.solrivo.beta2.Citys.CitysListActivity;
import software.solrivo.beta2.Colors.ColorDB;
import software.solrivo.beta2.Colors.ColorListActivity;
import software.solrivo.beta2.Colors.Colors;
import software.solrivo.beta2.Cpanel.Adapter.AddImagesAdapter;
import software.solrivo.beta2.Cpanel.fxn.pix.Pix;
import software.solrivo.beta2.Currency.CurrencyListActivity;
import software.solrivo.beta2.Model.Model;
import software.solrivo.beta2.Model.ModelDB;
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

/**
 * Implements both adapter callbacks: tapping an image opens the per-image sheet, and tapping the
 * add tile opens the add-image sheet.
 */
public class EditCarActivity extends AppCompatActivity implements AddImagesAdapter.OnItemsViewClickListener, AddImagesAdapter.OnAddImageClickListener {

    /**
     * Request codes for the picker activities; each onActivityResult branch matches one of them,
     * and the album multi-pick uses the bare value 2000, so a new code must avoid that value as
     * well.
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
     * Upper bound on adapter entries. Pickers receive imagesAllowed minus the current item count
     * as their limit; with 5 entries that is 16 - 5 = 11.
     */
    private static final int imagesAllowed = 16;
    /**
     * camImages appends new camera photos, camImage replaces the photo at imagePosition, and
     * pickImage replaces it from the album.
     */
    private static final int camImages = 1009;
    private static final int camImage = 1010;
    private static final int pickImage = 1011;
    private static final int selectCurrency = 1012;
    private static final int selectPiston = 1013;
    /**
     * llBottomSheet holds the per-image actions and addImageBottomSheet holds the add actions;
     * tapping either one collapses whichever sheet bottomSheetBehavior points at.
     */
    private RelativeLayout llBottomSheet;
    private RelativeLayout addImageBottomSheet;
    /**
     * Reassigned to the sheet opened most recently (per-image or add), so onBackPressed and the
     * sheet click listeners collapse only that sheet.
     */
    BottomSheetBehavior bottomSheetBehavior;
    /**
     * The listing being edited; every picker result and the publish step write into it, and
     * EditCar sends its field values.
     */
    CarsItem carsItem;
    /**
     * Issues every network call in this activity (EditCar, UpdateCarImage, DeleteCarImage,
     * ChangeMainImage).
     */
    GetAPI getAPI;

    /**
     * Typed fields; on publish their text is copied into carsItem, and price and kilometres have
     * their grouping commas stripped first.
     */
    private EditText priceName, kilomiterName, adsName, phone, whatsApp, adsDesic;
    /**
     * Labels for picked values; they only display choices, while the chosen ids live in carsItem.
     */
    private TextView brandName, modelName, yearName, statusName, transimationName, oilName, colorName, cityName,
            currencyName, pistonName;

    /**
     * Overlay that switches between load, upload progress and error views; its cancel, hide and
     * retry listeners are replaced before each request, so the last request set up owns them.
     */
    LoadView loadView;
    /**
     * Adapter position of the image whose sheet was opened last. It is read when a replace result
     * arrives and again inside the upload callbacks, so it holds whichever image was tapped most
     * recently at that moment.
     */
    int imagePosition;
    /**
     * Stays null when no carsItem was passed, because it is only created inside the carsItem check
     * in onCreate.
     */
    AddImagesAdapter addImagesAdapter;

    @Override
    @SuppressLint("RtlHardcoded")
    public void onBackPressed() {
        // An expanded sheet is closed first; only a back press with no expanded sheet asks for
        // confirmation, and the positive button calls the superclass to actually leave.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
            builder.setMessage("هل انت متأكد من الخروج قبل الحفظ");
            builder.setPositiveButton("موافق", (dialog, which) -> {
                super.onBackPressed();
            });
            builder.setNegativeButton("الغاء", (dialog, which) -> {
                dialog.cancel();
            });

            // Styling comes after show() because the message view only exists once the dialog is
            // shown; any failure is swallowed so the dialog still appears in the default font,
            // right-aligned only when styling succeeds.
            AlertDialog alert = builder.show();
            try {
                Typeface typeface = ResourcesCompat.getFont(this, R.font.font);
                TextView textView = alert.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setGravity(Gravity.RIGHT);
                    textView.setTypeface(typeface);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car);

        // Created once and reused by every request below.
        getAPI = new GetAPI(this);

        // Local lookups used further down to turn the stored ids of model, brand, colour and city
        // into display names.
        ModelDB modelDB = new ModelDB(this);
        BrandDB brandDB = new BrandDB(this);
        ColorDB colorDB = new ColorDB(this);
        CitysDB citysDB = new CitysDB(this);

        brandName = findViewById(R.id.brand_name);
        modelName = findViewById(R.id.model_name);
        yearName = findViewById(R.id.year_name);
        statusName = findViewById(R.id.status_name);
        phone = findViewById(R.id.ads_phone);
        whatsApp = findViewById(R.id.ads_whats_app);
        transimationName = findViewById(R.id.transimation_name);
        oilName = findViewById(R.id.oil_name);
        colorName = findViewById(R.id.color_name);
        priceName = findViewById(R.id.price_name);
        cityName = findViewById(R.id.city_name);
        TextView saveAds = findViewById(R.id.save_ads);
        kilomiterName = findViewById(R.id.kilomiter_name);
        adsName = findViewById(R.id.ads_name);
        currencyName = findViewById(R.id.currency_name);
        pistonName = findViewById(R.id.piston_name);
        adsDesic = findViewById(R.id.ads_desic);

        RecyclerView addImageRecycler = findViewById(R.id.add_image_recycler);
        loadView = findViewById(R.id.load_view);


        if (getIntent().getExtras() != null) {
            // The caller must pass the listing under the key "carsItem"; the rest of onCreate
            // reads carsItem without a null check.
            carsItem = (CarsItem) getIntent().getExtras().getSerializable("carsItem");
        }

        if (carsItem != null) {
            // The adapter starts from the listing's images; its getList() is what getImages and
            // the image callbacks later read and change.
            addImagesAdapter = new AddImagesAdapter(this, carsItem.getImages()).setItemsViewClickListener(this)
                    .setOnAddImageClickListener(this);
        }

        // Images scroll horizontally in one row.
        addImageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        addImageRecycler.setAdapter(addImagesAdapter);

        llBottomSheet = findViewById(R.id.bottom_sheet);
        // Tapping either sheet collapses the sheet bottomSheetBehavior currently points at, which
        // may be the other one.
        llBottomSheet.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        addImageBottomSheet = findViewById(R.id.add_image_bottom_sheet);
        addImageBottomSheet.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        // Initially bound to the per-image sheet so onBackPressed has a behavior to query before
        // any image is tapped.
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);

        // Shown with US digit grouping; for example 25000.0 becomes "25,000". The price watcher is
        // only attached further down, so this setText is not passed through it.
        priceName.setText(NumberFormat.getNumberInstance(Locale.US).format(carsItem.getPrice()));
        kilomiterName.setText(NumberFormat.getNumberInstance(Locale.US).format(carsItem.getKilometers()));
        adsName.setText(carsItem.getName());
        if (Utils.notEmpty(carsItem.getBody())) {
            adsDesic.setText(carsItem.getBody());
        }

        // A piston value of 0 leaves the label at its layout text, so the field reads as not
        // chosen.
        if (carsItem.getPiston() != 0) {
            pistonName.setText(String.valueOf(carsItem.getPiston()) + " بستون");
        }
        modelName.setText(modelDB.getModel(carsItem.getModelId()).getName());
        brandName.setText(brandDB.getBrand(carsItem.getBrandId()).getName());
        yearName.setText(carsItem.getYear());
        // Status, transmission, fuel and currency are stored as codes and turned into labels by
        // Utils helpers; the same helpers relabel these fields after a new pick.
        statusName.setText(Utils.getCarStatus(carsItem.getCarStatus()));
        transimationName.setText(Utils.getCarTransimation(carsItem.getTransimation()));
        oilName.setText(Utils.getCarOil(carsItem.getOilType()));
        colorName.setText(colorDB.getColor(carsItem.getColorId()).getName());
        cityName.setText(citysDB.getCity(carsItem.getCityId()).getName());

        if (Utils.notEmpty(carsItem.getPhone())) {
            phone.setText(carsItem.getPhone());
        }
        if (Utils.notEmpty(carsItem.getWhatsApp())) {
            whatsApp.setText(carsItem.getWhatsApp());
        }

        currencyName.setText(Utils.getCurrency(carsItem.getCurrency()));
        // The chosen code comes back in the selectCurrency branch and is stored as a byte.
        currencyName.setOnClickListener(v -> startActivityForResult(new Intent(this, CurrencyListActivity.class), selectCurrency));


        // Regroups the price with commas on every edit.
        priceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Detached first because setText would otherwise call afterTextChanged again and
                // recurse without end.
                priceName.removeTextChangedListener(this);
                try {
                    String originalString = editable.toString();

                    long longval;
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // Example: "12345" or a re-edited "1,2345" both parse to 12345 and are shown
                    // as "12,345". Empty text or a decimal point makes parseLong throw, and the
                    // text then stays as typed.
                    longval = Long.parseLong(originalString);

                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    priceName.setText(formattedString);
                    // setText moves the caret to the start, so it is put back at the end to let
                    // typing continue.
                    priceName.setSelection(priceName.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                // Re-attached so the next edit is formatted again.
                priceName.addTextChangedListener(this);
            }
        });

        // Info icon that explains the photos in a plain dialog.
        findViewById(R.id.photos_info).setOnClickListener(v -> new AlertDialog.Builder(EditCarActivity.this)
                .setMessage("ستظهر هذه الصور في الاعلان ويفضل أن تكون معبرة وأفضل صور للسيارة")
                .setNegativeButton("موافق", null).show());

        // Each selector opens a list screen for result; the matching onActivityResult branch
        // stores the choice in carsItem and updates the label.
        findViewById(R.id.select_brand).setOnClickListener(v -> startActivityForResult(new Intent(this, BrandListActivity.class), selectBrand));
        // Models depend on the brand, so the brand id is passed as the "brand" extra, and the
        // picker is refused with a warning until a brand is set.
        findViewById(R.id.select_model).setOnClickListener(v -> {
            if (carsItem.getBrandId() > 0) {
                startActivityForResult(new Intent(this, ModelListActivity.class).putExtra("brand", carsItem.getBrandId()), selectModel);
            } else {
                Toasty.warning(this, "قم بإختيار نوع السيارة اولاً", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.select_year).setOnClickListener(v -> startActivityForResult(new Intent(this, YearListActivity.class), selectYear));
        findViewById(R.id.select_status).setOnClickListener(v -> startActivityForResult(new Intent(this, StatusListActivity.class), selectStatus));
        findViewById(R.id.select_transimation).setOnClickListener(v -> startActivityForResult(new Intent(this, TransimationListActivity.class), selectTransimation));
        findViewById(R.id.select_oil).setOnClickListener(v -> startActivityForResult(new Intent(this, OilListActivity.class), selectOil));
        findViewById(R.id.select_color).setOnClickListener(v -> startActivityForResult(new Intent(this, ColorListActivity.class), selectColor));
        // This city list is opened with the "all" extra set to true.
        findViewById(R.id.select_city).setOnClickListener(v -> startActivityForResult(new Intent(this, CitysListActivity.class).putExtra("all", true), selectCity));
        findViewById(R.id.select_piston).setOnClickListener(v -> startActivityForResult(new Intent(this, PistonListActivity.class), selectPiston));

        // Publish button. Checks run in this order and only the first failure is reported: the
        // field gets an error and focus, and picked fields also get a toast.
        findViewById(R.id.add_car).setOnClickListener(v -> {

            // An item count of 1 or less is treated as having no image, so the adapter must hold
            // at least two entries before publishing.
            if (addImagesAdapter.getItemCount() <= 1) {
                Toasty.error(getApplicationContext(), "يجب إضافة صورة واحدة على الاقل للنشر", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getBrandId() == 0) {
                brandName.setError("");
                brandName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار النوع قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getModelId() == 0 && modelName.getText().toString().equals("اختر")) {
                modelName.setError("");
                modelName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار الموديل قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (!Utils.notEmpty(carsItem.getYear())) {
                yearName.setError("");
                yearName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار سنة الصنع قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getCarStatus() == CarInfo.Status.All) {
                statusName.setError("");
                statusName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار الحالة قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getTransimation() == CarInfo.Transimation.All) {
                transimationName.setError("");
                transimationName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار ناقل الحركة قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getOilType() == CarInfo.Oil.All) {
                oilName.setError("");
                oilName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار نوع الوقود قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getColorId() == 0) {
                colorName.setError("");
                colorName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار اللون قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (!Utils.notEmpty(kilomiterName.getText().toString())) {
                kilomiterName.setError("قم بإدخال عدد الكيلو مترات قبل النشر!");
                kilomiterName.requestFocus();
            } else if (!Utils.notEmpty(priceName.getText().toString())) {
                priceName.setError("قم بإدخال السعر قبل النشر!");
                priceName.requestFocus();
            } else if (carsItem.getCityId() == 50) {
                cityName.setError("");
                cityName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار المدينة قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (!Utils.notEmpty(adsName.getText().toString())) {
                adsName.setError("قم بإدخال عنوان الاعلان قبل النشر!");
                adsName.requestFocus();
            } else if (!Utils.notEmpty(phone.getText().toString())) {
                phone.setError("قم بإدخال رقم الهاتف قبل النشر!");
                phone.requestFocus();
            } else {

                // The upload view is shown before the request starts so the progress callbacks
                // have a target.
                loadView.show();

                loadView.showUpload();
                // Cancel hides the overlay and cancels AndroidNetworking requests tagged
                // "EditTest"; the activity stays open with the form filled.
                loadView.setOnUploadCancelViewClickListener(() -> {
                    loadView.hide();
                    AndroidNetworking.cancel("EditTest");
                });

                // Hide keeps the request running but closes the screen; progress still reaches the
                // notification because the callbacks call updateNotificationBar.
                loadView.setOnUploadHideViewClickListener(() -> {
                    loadView.hide();
                    MyApp.getInstance().startUploadNotification("يتم الرفع في الخلفية", carsItem.getName());
                    finish();
                    Toast.makeText(getApplicationContext(), "يتم الرفع في الخلفية", Toast.LENGTH_LONG).show();
                });

                // Typed values are copied into carsItem only after validation passes. Commas from
                // the price watcher are removed so that parseDouble sees, for example, "1234567".
                carsItem.setPrice(Double.parseDouble(priceName.getText().toString().replaceAll(",", "")));
                carsItem.setName(adsName.getText().toString());
                carsItem.setBody(adsDesic.getText().toString());
                carsItem.setPhone(phone.getText().toString());
                // WhatsApp is overwritten only when the field is filled, so clearing it keeps the
                // number carsItem already had.
                if (Utils.notEmpty(whatsApp.getText().toString())) {
                    carsItem.setWhatsApp(whatsApp.getText().toString());
                }
                carsItem.setKilometers(Double.parseDouble(kilomiterName.getText().toString().replaceAll(",", "")));

                // The retry listener is set before the first request so the error view can resend.
                // Each retry rebuilds the image map, which re-encodes the local images into new
                // files.
                loadView.setOnErrorViewClickListener(() -> {
                    loadView.showUpload();
                    Map<String, File> images = getImages(addImagesAdapter.getList());
                    getAPI.EditCar(carsItem, images, (bytesUploaded, totalBytes) -> {
                        // Float division keeps the fraction, so 300 of 1200 bytes gives 25.
                        // Progress is capped at 80 while sending, and 100 is only shown once the
                        // server replies, so a sent body still waiting for its response never
                        // looks finished.
                        int percent = (int) ((float) bytesUploaded / (float) totalBytes * 100);
                        if (percent <= 80) {
                            loadView.setProgress(percent);
                            MyApp.getInstance().updateNotificationBar(percent);
                        }

                    }, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The bar is set to 100 as soon as any reply arrives, before the
                            // status is read.
                            loadView.setProgress(100);
                            MyApp.getInstance().updateNotificationBar(100);

                            try {
                                // A status of 1 means success: a toast shows the server's "msg",
                                // the temporary files built by getImages are deleted, RESULT_OK
                                // goes back to the caller and the screen closes. Any other status
                                // goes back to the error view so the retry listener can resend.
                                if (response.getInt("status") == 1) {
                                    Toasty.info(getApplicationContext(), response.getString("msg"), Toasty.LENGTH_LONG).show();
                                    Utils.DeleteFiles(images);
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                    loadView.hide();
                                } else {
                                    Toasty.error(getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toasty.LENGTH_LONG).show();
                                    loadView.showError();
                                }
                            } catch (JSONException e) {
                                // A reply without a readable "status" or "msg" is only logged,
                                // which leaves the overlay on the upload view at 100.
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Back to the error view for another retry. 500 shows a server error.
                            // Code 0 with a message shows a connectivity hint. Other codes show no
                            // toast.
                            loadView.showError();
                            if (anError.getErrorCode() == 500) {
                                Toasty.error(getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toasty.LENGTH_LONG).show();
                            } else if (Utils.notEmpty(anError.getMessage()) && anError.getErrorCode() == 0) {
                                Toasty.error(getApplicationContext(), "تأكد من اتصالك بالانترنت", Toasty.LENGTH_LONG).show();
                            }
                        }
                    });
                });

                // First attempt. It has the same body as the retry above and uses the carsItem
                // values just copied in.
                Map<String, File> images = getImages(addImagesAdapter.getList());
                getAPI.EditCar(carsItem, images, (bytesUploaded, totalBytes) -> {
                    int percent = (int) ((float) bytesUploaded / (float) totalBytes * 100);
                    if (percent <= 80) {
                        loadView.setProgress(percent);
                        MyApp.getInstance().updateNotificationBar(percent);
                    }

                }, new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadView.setProgress(100);
                        MyApp.getInstance().updateNotificationBar(100);

                        try {
                            if (response.getInt("status") == 1) {
                                Toasty.info(getApplicationContext(), response.getString("msg"), Toasty.LENGTH_LONG).show();
                                Utils.DeleteFiles(images);
                                setResult(RESULT_OK, new Intent());
                                finish();
                                loadView.hide();
                            } else {
                                Toasty.error(getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toasty.LENGTH_LONG).show();
                                loadView.showError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loadView.showError();
                        if (anError.getErrorCode() == 500) {
                            Toasty.error(getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toasty.LENGTH_LONG).show();
                        } else if (Utils.notEmpty(anError.getMessage()) && anError.getErrorCode() == 0) {
                            Toasty.error(getApplicationContext(), "تأكد من اتصالك بالانترنت", Toasty.LENGTH_LONG).show();
                        }
                    }
                });
            }

        });

        // Save button. It runs the same checks in the same order and sends the same EditCar
        // request as the add_car button, so either button publishes the edit and the two flows
        // must change together.
        saveAds.setOnClickListener(v -> {

            if (addImagesAdapter.getItemCount() <= 1) {
                Toasty.error(getApplicationContext(), "يجب إضافة صورة واحدة على الاقل للنشر", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getBrandId() == 0) {
                brandName.setError("");
                brandName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار النوع قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getModelId() == 0 && modelName.getText().toString().equals("اختر")) {
                modelName.setError("");
                modelName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار الموديل قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (!Utils.notEmpty(carsItem.getYear())) {
                yearName.setError("");
                yearName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار سنة الصنع قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getCarStatus() == CarInfo.Status.All) {
                statusName.setError("");
                statusName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار الحالة قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getTransimation() == CarInfo.Transimation.All) {
                transimationName.setError("");
                transimationName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار ناقل الحركة قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getOilType() == CarInfo.Oil.All) {
                oilName.setError("");
                oilName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار نوع الوقود قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (carsItem.getColorId() == 0) {
                colorName.setError("");
                colorName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار اللون قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (!Utils.notEmpty(kilomiterName.getText().toString())) {
                kilomiterName.setError("قم بإدخال عدد الكيلو مترات قبل النشر!");
                kilomiterName.requestFocus();
            } else if (!Utils.notEmpty(priceName.getText().toString())) {
                priceName.setError("قم بإدخال السعر قبل النشر!");
                priceName.requestFocus();
            } else if (carsItem.getCityId() == 50) {
                cityName.setError("");
                cityName.requestFocus();
                Toasty.error(getApplicationContext(), "قم بإختيار المدينة قبل النشر!", Toasty.LENGTH_LONG).show();
            } else if (!Utils.notEmpty(adsName.getText().toString())) {
                adsName.setError("قم بإدخال عنوان الاعلان قبل النشر!");
                adsName.requestFocus();
            } else if (!Utils.notEmpty(phone.getText().toString())) {
                phone.setError("قم بإدخال رقم الهاتف قبل النشر!");
                phone.requestFocus();
            } else {

                loadView.show();

                loadView.showUpload();
                loadView.setOnUploadCancelViewClickListener(() -> {
                    loadView.hide();
                    AndroidNetworking.cancel("EditTest");
                });

                loadView.setOnUploadHideViewClickListener(() -> {
                    loadView.hide();
                    MyApp.getInstance().startUploadNotification("يتم الرفع في الخلفية", carsItem.getName());
                    finish();
                    Toast.makeText(getApplicationContext(), "يتم الرفع في الخلفية", Toast.LENGTH_LONG).show();
                });

                // Same copy of the typed fields into carsItem as in the add_car flow, so both
                // buttons send identical values.
                carsItem.setPrice(Double.parseDouble(priceName.getText().toString().replaceAll(",", "")));
                carsItem.setName(adsName.getText().toString());
                carsItem.setBody(adsDesic.getText().toString());
                carsItem.setPhone(phone.getText().toString());
                if (Utils.notEmpty(whatsApp.getText().toString())) {
                    carsItem.setWhatsApp(whatsApp.getText().toString());
                }
                carsItem.setKilometers(Double.parseDouble(kilomiterName.getText().toString().replaceAll(",", "")));

                loadView.setOnErrorViewClickListener(() -> {
                    loadView.showUpload();
                    Map<String, File> images = getImages(addImagesAdapter.getList());
                    getAPI.EditCar(carsItem, images, (bytesUploaded, totalBytes) -> {
                        int percent = (int) ((float) bytesUploaded / (float) totalBytes * 100);
                        if (percent <= 80) {
                            loadView.setProgress(percent);
                            MyApp.getInstance().updateNotificationBar(percent);
                        }

                    }, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loadView.setProgress(100);
                            MyApp.getInstance().updateNotificationBar(100);

                            try {
                                if (response.getInt("status") == 1) {
                                    Toasty.info(getApplicationContext(), response.getString("msg"), Toasty.LENGTH_LONG).show();
                                    Utils.DeleteFiles(images);
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                    loadView.hide();
                                } else {
                                    Toasty.error(getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toasty.LENGTH_LONG).show();
                                    loadView.showError();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(ANError anError) {
                            loadView.showError();
                            if (anError.getErrorCode() == 500) {
                                Toasty.error(getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toasty.LENGTH_LONG).show();
                            } else if (Utils.notEmpty(anError.getMessage()) && anError.getErrorCode() == 0) {
                                Toasty.error(getApplicationContext(), "تأكد من اتصالك بالانترنت", Toasty.LENGTH_LONG).show();
                            }
                        }
                    });
                });

                Map<String, File> images = getImages(addImagesAdapter.getList());
                getAPI.EditCar(carsItem, images, (bytesUploaded, totalBytes) -> {
                    int percent = (int) ((float) bytesUploaded / (float) totalBytes * 100);
                    if (percent <= 80) {
                        loadView.setProgress(percent);
                        MyApp.getInstance().updateNotificationBar(percent);
                    }

                }, new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loadView.setProgress(100);
                        MyApp.getInstance().updateNotificationBar(100);

                        try {
                            if (response.getInt("status") == 1) {
                                Toasty.info(getApplicationContext(), response.getString("msg"), Toasty.LENGTH_LONG).show();
                                Utils.DeleteFiles(images);
                                setResult(RESULT_OK, new Intent());
                                finish();
                                loadView.hide();
                            } else {
                                Toasty.error(getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toasty.LENGTH_LONG).show();
                                loadView.showError();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        loadView.showError();
                        if (anError.getErrorCode() == 500) {
                            Toasty.error(getApplicationContext(), "حدث خطاء غير متوقع يرجى المحاولة مرة اخرى", Toasty.LENGTH_LONG).show();
                        } else if (Utils.notEmpty(anError.getMessage()) && anError.getErrorCode() == 0) {
                            Toasty.error(getApplicationContext(), "تأكد من اتصالك بالانترنت", Toasty.LENGTH_LONG).show();
                        }
                    }
                });
            }

        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are ignored unless the picker returned RESULT_OK with extras; data is
        // dereferenced here, so an OK result must carry an Intent.
        if (resultCode == RESULT_OK && data.getExtras() != null) {
            // Changing the brand invalidates the model: the id is reset to 0 and the label is set
            // to the placeholder the publish check looks for, so a model must be picked again.
            if (requestCode == selectBrand) {
                Brands brands = (Brands) data.getExtras().getSerializable("brands");
                if (brands != null) {
                    carsItem.setBrandId(brands.getId());
                    brandName.setText(brands.getName());
                    modelName.setText("اختر");
                    carsItem.setModelId(0);
                    brandName.setError(null);
                }

            } else if (requestCode == selectModel) {
                // Each picker passes back its own extra key ("model", "colors", "citysItem"); a
                // null object leaves carsItem and the label unchanged.
                Model model = (Model) data.getExtras().getSerializable("model");
                if (model != null) {
                    carsItem.setModelId(model.getId());
                    modelName.setText(model.getName());
                    modelName.setError(null);
                }

            } else if (requestCode == selectYear) {
                // The year arrives as an int but is stored as a string, so 2015 becomes "2015",
                // which is what the publish check tests with notEmpty.
                carsItem.setYear("" + data.getExtras().getInt("year"));
                yearName.setText(String.valueOf(data.getExtras().getInt("year")));
                yearName.setError(null);
            } else if (requestCode == selectStatus) {
                // Status, transmission and fuel arrive as byte codes; the code goes into carsItem,
                // the Utils label goes on screen, and the error mark is cleared.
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
                CitysItem item = (CitysItem) data.getExtras().getSerializable("citysItem");
                if (item != null) {
                    carsItem.setCityId(item.getId());
                    cityName.setText(item.getName());
                    cityName.setError(null);
                }

            } else if (requestCode == 2000) {
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                ArrayList<Gimages> gImages = new ArrayList<>();
                for (Image image : images) {
                    gImages.add(new Gimages((int) image.id, 0, image.path, false, true));
                }
                addImagesAdapter.addImage(gImages);
            } else if (requestCode == camImages) {
                ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                ArrayList<Gimages> gImages = new ArrayList<>();
                for (String image : returnValue) {
                    gImages.add(new Gimages(0, 0, image, false, true));
                }
                addImagesAdapter.addImage(gImages);

            } else if (requestCode == camImage) {
                ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                // An empty result list does nothing and no overlay is shown.
                if (returnValue.size() > 0) {
                    loadView.show();

                    loadView.showUpload();
                    getAPI.UpdateCarImage(new Image(0, null, returnValue.get(0), false)
                            , addImagesAdapter.getList().get(imagePosition).getId(), carsItem.getId(), (bytesUploaded, totalBytes) -> {
                        int percent = (int) ((float) bytesUploaded / (float) totalBytes * 100);
                        if (percent <= 80) {
                            loadView.setProgress(percent);
                            MyApp.getInstance().updateNotificationBar(percent);
                        }

                    }, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loadView.setProgress(100);
                            MyApp.getInstance().updateNotificationBar(100);
                            // The overlay is hidden before parsing. The entry's name becomes a
                            // fixed storage prefix plus the returned "url" and its id becomes
                            // "iid", so the adapter then shows the server copy. A parse failure
                            // leaves the entry unchanged, but the list is still refreshed.
                            loadView.hide();
                            try {
                                addImagesAdapter.getList().get(imagePosition).setName("http://app.example/storage/gimages/large/" + response.getString("url"));
                                addImagesAdapter.getList().get(imagePosition).setId(response.getInt("iid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            addImagesAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(ANError anError) {
                            // Shows the numeric error code. The retry listener set next stays on
                            // the LoadView, so every later retry tap repeats this same upload for
                            // the image still at imagePosition.
                            Toasty.error(getApplicationContext(), "" + anError.getErrorCode(), Toast.LENGTH_LONG).show();
                            loadView.showError();
                            loadView.setOnErrorViewClickListener(() -> {
                                loadView.showUpload();
                                getAPI.UpdateCarImage(new Image(0, null, returnValue.get(0), false)
                                        , addImagesAdapter.getList().get(imagePosition).getId(), carsItem.getId(), (bytesUploaded, totalBytes) -> {
                                    int percent = (int) ((float) bytesUploaded / (float) totalBytes * 100);
                                    if (percent <= 80) {
                                        loadView.setProgress(percent);
                                        MyApp.getInstance().updateNotificationBar(percent);
                                    }

                                }, new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        loadView.setProgress(100);
                                        MyApp.getInstance().updateNotificationBar(100);

                                        loadView.hide();

                                        try {
                                            addImagesAdapter.getList().get(imagePosition).setName("http://app.example/storage/gimages/large/" + response.getString("url"));
                                            addImagesAdapter.getList().get(imagePosition).setId(response.getInt("iid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        addImagesAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Toasty.error(getApplicationContext(), "" + anError.getErrorCode(), Toast.LENGTH_LONG).show();
                                        loadView.showError();
                                    }
                                });

                            });
                        }
                    });

                }
            } else if (requestCode == pickImage) {
                // Same replace flow as the camera branch, using the first image from the
                // single-pick album.
                ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                if (images.size() > 0) {
                    loadView.show();

                    loadView.showUpload();
                    getAPI.UpdateCarImage(images.get(0)
                            , addImagesAdapter.getList().get(imagePosition).getId(), carsItem.getId(), (bytesUploaded, totalBytes) -> {
                        int percent = (int) ((float) bytesUploaded / (float) totalBytes * 100);
                        if (percent <= 80) {
                            loadView.setProgress(percent);
                            MyApp.getInstance().updateNotificationBar(percent);
                        }

                    }, new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            loadView.setProgress(100);
                            MyApp.getInstance().updateNotificationBar(100);

                            loadView.hide();
                            try {
                                addImagesAdapter.getList().get(imagePosition).setName("http://app.example/storage/gimages/large/" + response.getString("url"));
                                addImagesAdapter.getList().get(imagePosition).setId(response.getInt("iid"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            addImagesAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(ANError anError) {
                            Toasty.error(getApplicationContext(), "" + anError.getErrorCode(), Toast.LENGTH_LONG).show();
                            loadView.showError();
                            loadView.setOnErrorViewClickListener(() -> {
                                loadView.showUpload();
                                getAPI.UpdateCarImage(images.get(0)
                                        , addImagesAdapter.getList().get(imagePosition).getId(), carsItem.getId(), (bytesUploaded, totalBytes) -> {
                                    int percent = (int) ((float) bytesUploaded / (float) totalBytes * 100);
                                    if (percent <= 80) {
                                        loadView.setProgress(percent);
                                        MyApp.getInstance().updateNotificationBar(percent);
                                    }

                                }, new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        loadView.setProgress(100);
                                        MyApp.getInstance().updateNotificationBar(100);

                                        loadView.hide();

                                        try {
                                            addImagesAdapter.getList().get(imagePosition).setName("http://app.example/storage/gimages/large/" + response.getString("url"));
                                            addImagesAdapter.getList().get(imagePosition).setId(response.getInt("iid"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        addImagesAdapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        Toasty.error(getApplicationContext(), "" + anError.getErrorCode(), Toast.LENGTH_LONG).show();
                                        loadView.showError();
                                    }
                                });

                            });
                        }
                    });

                }
            } else if (requestCode == selectCurrency) {
                // The currency byte is stored and relabelled; unlike the other branches, no error
                // mark is cleared here.
                byte currency = data.getExtras().getByte("currency");
                currencyName.setText(Utils.getCurrency(currency));
                carsItem.setCurrency(currency);
            } else if (requestCode == selectPiston) {
                // The piston count is shown with its suffix, matching the onCreate display.
                int piston = data.getExtras().getInt("piston");
                pistonName.setText(piston + " بستون");
                carsItem.setPiston(piston);
                pistonName.setError(null);
            }
        }
    }

    /**
     * Runs on an image tap. It remembers the position, toggles the per-image sheet, and rebinds
     * the sheet's four actions on each tap, so they always act on the image tapped last.
     */
    @Override
    @SuppressLint("RtlHardcoded")
    public void onItemsViewClickListener(Gimages gimages, int position) {
        imagePosition = position;
        // Points the shared behavior back at the per-image sheet in case the add sheet was opened
        // last. Only expanded and collapsed are toggled; other sheet states are left as they are.
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        findViewById(R.id.delete_image).setOnClickListener(v -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(EditCarActivity.this);
            builder.setMessage("هل انت متأكد من حذف الصورة");
            builder.setPositiveButton("موافق", (dialog, which) -> {
                // The main image cannot be deleted. For any other image the server delete must
                // succeed before removeItem(position) drops it locally and the sheet closes. A
                // null gimages does nothing.
                if (gimages != null && !gimages.isMain()) {
                    loadView.show();
                    getAPI.DeleteCarImage(gimages.getId(), gimages.getCarId(), new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            addImagesAdapter.removeItem(position);
                            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            loadView.hide();
                        }

                        @Override
                        public void onError(ANError anError) {
                            Toast.makeText(getApplicationContext(), "" + anError.getErrorCode(), Toast.LENGTH_LONG).show();
                            loadView.showError();

                            // The retry uses the load view rather than the upload view because a
                            // delete reports no progress; the listener stays set, so later retries
                            // repeat the delete.
                            loadView.setOnErrorViewClickListener(() -> {
                                loadView.showLoad();
                                getAPI.DeleteCarImage(gimages.getId(), gimages.getCarId(), new JSONObjectRequestListener() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        addImagesAdapter.removeItem(position);
                                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                        loadView.hide();
                                    }

                                    @Override
                                    public void onError(ANError anError) {
                                        loadView.showError();
                                        Toast.makeText(getApplicationContext(), "" + anError.getErrorCode(), Toast.LENGTH_LONG).show();
                                    }
                                });

                            });

                        }
                    });
                } else if (gimages != null && gimages.isMain()) {
                    // Refused locally without any request.
                    Toasty.error(getApplicationContext(), "لايمكن حذف الصورة الرئيسية", Toasty.LENGTH_LONG).show();
                }

            });

            builder.setNegativeButton("الغاء", (dialog, which) -> {
                dialog.cancel();
            });

            AlertDialog alert = builder.show();
            try {
                // Loads the asset "font.otf" rather than the font resource used in onBackPressed;
                // any failure is ignored and the dialog keeps its default look.
                Typeface typeface = Typeface.createFromAsset(getAssets(), "font.otf");
                TextView textView = alert.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setGravity(Gravity.RIGHT);
                    textView.setTypeface(typeface);
                }
            } catch (Exception e) {
            }
        });

        findViewById(R.id.cam_image).setOnClickListener(v -> {
            // Pix is allowed one photo, and the result returns to the camImage branch, which
            // replaces the entry at imagePosition.
            Pix.start(EditCarActivity.this, camImage, 1);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });

        findViewById(R.id.pick_image)
                .setOnClickListener(v -> {
                    // The album is limited to one image, and the result returns to the pickImage
                    // branch for the same replace upload.
                    startActivityForResult(new Intent(this, AlbumSelectActivity.class).putExtra("limit", 1), pickImage);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                });

        findViewById(R.id.pick_main).setOnClickListener(v -> {
            // For an image already on the server, the main flag changes on the server first and
            // setMain updates the list only on success. A local (offline) image is only marked
            // locally, and getImages later sends it under the key "image".
            if (gimages != null && !gimages.isOffline()) {
                loadView.show();
                getAPI.ChangeMainImage(gimages.getId(), gimages.getCarId(), new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        addImagesAdapter.setMain(position);
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        loadView.hide();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(getApplicationContext(), "" + anError.getErrorCode(), Toast.LENGTH_LONG).show();
                        loadView.showError();
                        loadView.setOnErrorViewClickListener(() -> {
                            loadView.showLoad();
                            getAPI.ChangeMainImage(gimages.getId(), gimages.getCarId(), new JSONObjectRequestListener() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    addImagesAdapter.setMain(position);
                                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                                    loadView.hide();
                                }

                                @Override
                                public void onError(ANError anError) {
                                    loadView.showError();
                                    Toast.makeText(getApplicationContext(), "" + anError.getErrorCode(), Toast.LENGTH_LONG).show();
                                }
                            });

                        });
                    }
                });

            } else if (gimages != null && gimages.isOffline()) {
                addImagesAdapter.setMain(position);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }

        });

    }

    @Override
    public void onAddImageClickListener() {
        // Switches the shared behavior to the add sheet, so back presses and sheet taps now
        // collapse this sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(addImageBottomSheet);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        findViewById(R.id.add_cam_image).setOnClickListener(v -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The camera may take as many photos as there are free slots: with 5 entries that is
            // 16 - 5 = 11. Results come back under camImages.
            Pix.start(EditCarActivity.this, camImages, imagesAllowed - addImagesAdapter.getItemCount());
        });

        findViewById(R.id.add_pick_image)
                .setOnClickListener(v -> {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    // From Android 6 on, storage access is a runtime permission. When it is
                    // missing it is requested and this tap does not open the picker, so the user
                    // taps again once the permission is granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (permission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                        } else {
                            // With no free slots a snackbar is shown; otherwise the album limit is
                            // the free-slot count and results return under request 2000.
                            if (imagesAllowed - addImagesAdapter.getItemCount() <= 0) {
                                Snackbar snackbar = Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content),
                                        "لايمكنك إضافة اكثر من ١٥ صورة", Snackbar.LENGTH_SHORT);
                                snackbar.setActionTextColor(Color.WHITE);
                                snackbar.show();
                            } else {
                                startActivityForResult(new Intent(this, AlbumSelectActivity.class)
                                        .putExtra("limit", imagesAllowed - addImagesAdapter.getItemCount())
                                        , 2000);
                            }
                        }
                    } else {
                        // Below Android 6 the permission comes with installation, so only the slot
                        // check remains.
                        if (imagesAllowed - addImagesAdapter.getItemCount() <= 0) {
                            Snackbar snackbar = Snackbar.make(this.getWindow().getDecorView().findViewById(android.R.id.content),
                                    "لايمكنك إضافة اكثر من ١٥ صورة", Snackbar.LENGTH_SHORT);
                            snackbar.setActionTextColor(Color.WHITE);
                            snackbar.show();
                        } else {
                            startActivityForResult(new Intent(this, AlbumSelectActivity.class)
                                            .putExtra("limit", imagesAllowed - addImagesAdapter.getItemCount())
                                    , 2000);
                        }
                    }
                });

    }

    /**
     * Builds the file map passed to EditCar from local (offline) entries only; entries that are
     * not offline are left out. Each local file is decoded, passed through
     * Utils.checkImageDirection with its path, and written to a new file by Utils.Bitmap2File. The
     * caller deletes these new files after a successful edit.
     */
    private Map<String, File> getImages(ArrayList<Gimages> images) {
        Map<String, File> files = new HashMap<>();

        // The loop starts at 1, so entry 0 is never sent. Example: for [e0, remote, local,
        // local-main] the keys are "image2" and "image". There is a single "image" key, so if
        // several local entries are marked main, the last one wins.
        for (int i = 1; i < images.size(); i++) {
            if (images.get(i) != null && images.get(i).isOffline() && images.get(i).isMain()) {
                File imageFile = new File(images.get(i).getName());
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                files.put("image", Utils.Bitmap2File(Utils.checkImageDirection(imageFile.getAbsolutePath(), bitmap), this));
            } else if (images.get(i) != null && images.get(i).isOffline()) {
                File imageFile = new File(images.get(i).getName());
                Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());

                files.put("image" + i, Utils.Bitmap2File(Utils.checkImageDirection(imageFile.getAbsolutePath(), bitmap), this));
            }
        }

        // An empty map is returned when no local images were added, and EditCar is still called
        // with it.
        return files;
    }

}
