/*
 * Edits a car ad that was stored locally and writes the changed record back to OfflineDB. The
 * CarsItem passed in the launch intent is the single shared record: onCreate fills the form from
 * it, and each picker screen result writes its id or code into it straight away. Free-text fields
 * are copied into it only when saveCar passes validation. Image tiles come from AddImagesAdapter
 * callbacks, which open one of two bottom sheets. Those sheets start camera or album screens whose
 * results come back through onActivityResult and are keyed by request code.
 */
package software.solrivo.beta2.Cpanel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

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
import software.solrivo.beta2.Cpanel.Offline.OfflineDB;
import software.solrivo.beta2.Cpanel.fxn.pix.Pix;
import software.solrivo.beta2.Currency.CurrencyListActivity;
import software.solrivo.beta2.Model.Model;
import software.solrivo.beta2.Model.ModelDB;
import software.solrivo.beta2.Model.ModelListActivity;
import software.solrivo.beta2.Oil.OilListActivity;
import software.solrivo.beta2.Piston.PistonListActivity;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Status.StatusListActivity;
import software.solrivo.beta2.Transimation.TransimationListActivity;
import software.solrivo.beta2.Utils.Utils;
import software.solrivo.beta2.Year.YearListActivity;

/**
 * Acts as both adapter listeners. One callback fires when an existing image tile is tapped, the
 * other when the add-image tile is tapped.
 */
public class EditOfflineCarActivity extends AppCompatActivity implements AddImagesAdapter.OnAddImageClickListener, AddImagesAdapter.OnItemsViewClickListener {
    private TextView brandName, modelName, yearName, statusName,
            transimationName, oilName;
    private EditText kilomiterName;
    private TextView colorName, cityName;
    private EditText phone, adsName,adsDesic, priceName;
    private RelativeLayout addImageBottomSheet, llBottomSheet;
    private AddImagesAdapter addImagesAdapter;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Adapter index of the last tapped image tile, set in onItemsViewClickListener. The camImage
     * and pickImage results later replace the image at this index, so a tile tap must come before
     * those screens are started.
     */
    private int imagePosition;
    private EditText whatsApp;
    /**
     * The record being edited. Picker results change it at once, but typed values such as price,
     * name and phone reach it only in saveCar, so backing out discards only the typed edits.
     */
    private CarsItem carsItem;
    private TextView currencyName, pistonName;
    /**
     * Request codes for startActivityForResult. Each value is distinct so onActivityResult can
     * tell which screen answered. The album multi-select uses the literal 2000 instead of one of
     * these.
     */
    private final int
            selectBrand = 1001, selectModel = 1002, selectYear = 1003,
            selectStatus = 1004, selectTransimation = 1005, selectOil = 1006,
            selectColor = 1007, selectCity = 1008, camImage = 1010, camImages = 1009, pickImage = 1011, selectCurrency = 1012,
            selectPiston = 1013;
    /**
     * Upper bound used to work out how many more images a picker may return, as this value minus
     * the adapter's current item count.
     */
    private static final int imagesAllowed = 16;
    /**
     * Local store that saveCar writes the edited record into.
     */
    private OfflineDB offlineDB;

    @Override
    public void onBackPressed() {

        // A back press first closes an expanded sheet. It asks to discard edits only when the
        // sheet the shared bottomSheetBehavior field currently points at is not expanded.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // Confirming calls the default back handling, which finishes the screen without
            // saving. Cancelling just closes the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("هل انت متأكد من الخروج قبل الحفظ");
            alertDialog.setPositiveButton("موافق", (dialog, which) -> {
                super.onBackPressed();
            });
            alertDialog.setNegativeButton("الغاء", (dialog, which) -> {
                dialog.cancel();
            });
            AlertDialog dialog = alertDialog.show();
            // Styles the shown dialog's message view with the app font and right alignment. Any
            // failure is swallowed, so the dialog keeps its default look.
            try {
                Typeface face = ResourcesCompat.getFont(this, R.font.font);
                TextView textView = dialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setGravity(Gravity.RIGHT);
                    textView.setTypeface(face);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_offline_car);
        ModelDB modelDB = new ModelDB(this);
        BrandDB brandDB = new BrandDB(this);
        ColorDB colorDB = new ColorDB(this);
        CitysDB citysDB = new CitysDB(this);
        offlineDB = new OfflineDB(this);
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
        currencyName = findViewById(R.id.currency_name);
        adsName = findViewById(R.id.ads_name);
        adsDesic = findViewById(R.id.ads_desic);
        pistonName = findViewById(R.id.piston_name);
        RecyclerView addImageRecycler = findViewById(R.id.add_image_recycler);
        // The launch intent must carry a serialized CarsItem under "carsItem"; onCreate reads it
        // before anything else uses carsItem.
        carsItem = (CarsItem) getIntent().getExtras().getSerializable("carsItem");
        // The adapter is built on carsItem's image list, and saveCar writes the adapter's list
        // back into carsItem before storing.
        addImagesAdapter = new AddImagesAdapter(this, carsItem.getImages()).setItemsViewClickListener(this).setOnAddImageClickListener(this);
        addImageRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        addImageRecycler.setAdapter(addImagesAdapter);
        llBottomSheet = findViewById(R.id.bottom_sheet);
        // Tapping either sheet's background collapses it through the shared behavior field, which
        // the image callbacks later rebind to whichever sheet they open.
        llBottomSheet.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        addImageBottomSheet = findViewById(R.id.add_image_bottom_sheet);
        addImageBottomSheet.setOnClickListener(v -> bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED));
        // Starts bound to the image-options sheet; onAddImageClickListener rebinds it to the
        // add-image sheet when needed.
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        // Shown with US grouping commas, for example 25000 becomes "25,000". saveCar strips the
        // commas again before parsing.
        priceName.setText(NumberFormat.getNumberInstance(Locale.US).format(carsItem.getPrice()));
        kilomiterName.setText(NumberFormat.getNumberInstance(Locale.US).format(carsItem.getKilometers()));
        adsName.setText(carsItem.getName());
        if (Utils.notEmpty(carsItem.getBody())) {
            adsDesic.setText(carsItem.getBody());
        }
        // Turns the stored ids into display names through the local lookup tables.
        modelName.setText(modelDB.getModel(carsItem.getModelId()).getName());
        brandName.setText(brandDB.getBrand(carsItem.getBrandId()).getName());
        yearName.setText(carsItem.getYear());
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
        // Zero means no piston count was chosen, so the field keeps its layout default.
        if (carsItem.getPiston() != 0) {
            pistonName.setText(carsItem.getPiston() + " بستون");
        }
        // Currency can be changed here, but saveCar does not check it.
        currencyName.setText(Utils.getCurrency(carsItem.getCurrency()));
        currencyName.setOnClickListener(v -> {
            startActivityForResult(new Intent(EditOfflineCarActivity.this, CurrencyListActivity.class), selectCurrency);
        });
        priceName.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Detached while rewriting the text, because setText below would otherwise call
                // this watcher again and loop. It is attached again at the end.
                priceName.removeTextChangedListener(this);

                try {
                    String originalString = editable.toString();

                    long longval;
                    // Drops the commas added by the last reformat so the digits can be parsed
                    // again.
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // An empty field, any non-digit character, or a value beyond long range throws
                    // here. The text is then left as typed.
                    longval = Long.parseLong(originalString);

                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // Regroups the digits with commas, for example typing a 7 after "123,456"
                    // gives "1234567" and then "1,234,567".
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);

                    priceName.setText(formattedString);
                    // Moves the cursor to the end, because replacing the text would otherwise
                    // reset its position while the user types.
                    priceName.setSelection(priceName.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }

                priceName.addTextChangedListener(this);
            }
        });
        findViewById(R.id.photos_info).setOnClickListener(v -> {
            new AlertDialog.Builder(EditOfflineCarActivity.this)
                    .setMessage("ستظهر هذه الصور في الاعلان ويفضل أن تكون معبرة وأفضل صور للسيارة")
                    .setNegativeButton("موافق", null).show();
        });
        findViewById(R.id.select_brand).setOnClickListener(v -> startActivityForResult(new Intent(EditOfflineCarActivity.this, BrandListActivity.class), selectBrand));
        findViewById(R.id.select_model).setOnClickListener(v -> {
            // Model lists are filtered by brand, so the model picker opens only once a brand id
            // above zero is set. Otherwise a warning toast is shown.
            if (carsItem.getBrandId() > 0) {
                startActivityForResult(new Intent(EditOfflineCarActivity.this, ModelListActivity.class).putExtra("brand", carsItem.getBrandId()), selectModel);
            } else {
                Toasty.warning(EditOfflineCarActivity.this, "قم بإختيار نوع السيارة اولاً", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.select_year).setOnClickListener(v -> startActivityForResult(new Intent(EditOfflineCarActivity.this, YearListActivity.class), selectYear));
        findViewById(R.id.select_status).setOnClickListener(v -> startActivityForResult(new Intent(EditOfflineCarActivity.this, StatusListActivity.class), selectStatus));
        findViewById(R.id.select_transimation).setOnClickListener(v -> startActivityForResult(new Intent(EditOfflineCarActivity.this, TransimationListActivity.class), selectTransimation));
        findViewById(R.id.select_oil).setOnClickListener(v -> startActivityForResult(new Intent(EditOfflineCarActivity.this, OilListActivity.class), selectOil));
        findViewById(R.id.select_color).setOnClickListener(v -> startActivityForResult(new Intent(EditOfflineCarActivity.this, ColorListActivity.class), selectColor));
        // Opens the city list with the "all" flag set.
        findViewById(R.id.select_city).setOnClickListener(v -> startActivityForResult(new Intent(EditOfflineCarActivity.this, CitysListActivity.class).putExtra("all", true), selectCity));
        findViewById(R.id.select_piston).setOnClickListener(v -> startActivityForResult(new Intent(EditOfflineCarActivity.this, PistonListActivity.class), selectPiston));
        // Both buttons run the same validate-and-save path.
        findViewById(R.id.add_car).setOnClickListener(v -> {
            saveCar();
        });
        saveAds.setOnClickListener(v -> {
            saveCar();
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure. It marks that field with an
     * error, focuses it and shows a toast or inline message. Only when every check passes does it
     * copy the typed values into carsItem, store the record, return RESULT_OK and finish.
     */
    private void saveCar() {
        // Saving is refused while the adapter holds one item or fewer.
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
        } else if (carsItem.getTransimation() == CarInfo.Transimation.All) {
            transimationName.setError("");
            transimationName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار ناقل الحركة قبل النشر!", Toast.LENGTH_LONG).show();
        } else if (carsItem.getOilType() == CarInfo.Oil.All) {
            oilName.setError("");
            oilName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار نوع الوقود قبل النشر!", Toast.LENGTH_LONG).show();
        } else if (carsItem.getColorId() == 0) {
            colorName.setError("");
            colorName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار اللون قبل النشر!", Toast.LENGTH_LONG).show();
        } else if (!Utils.notEmpty(kilomiterName.getText().toString())) {
            kilomiterName.setError("قم بإدخال عدد الكيلو مترات قبل النشر!");
            kilomiterName.requestFocus();
        } else if (!Utils.notEmpty(priceName.getText().toString())) {
            priceName.setError("قم بإدخال السعر قبل النشر!");
            priceName.requestFocus();
        } else if (carsItem.getCityId() == 50) {
            cityName.setError("");
            cityName.requestFocus();
            Toasty.error(getApplicationContext(), "قم بإختيار المدينة قبل النشر!", Toast.LENGTH_LONG).show();
        } else if (!Utils.notEmpty(adsName.getText().toString())) {
            adsName.setError("قم بإدخال عنوان الاعلان قبل النشر!");
            adsName.requestFocus();
        } else if (!Utils.notEmpty(phone.getText().toString())) {
            phone.setError("قم بإدخال رقم الهاتف قبل النشر!");
            phone.requestFocus();
        } else {
            // Commas added by the price watcher are removed before parsing, so "1,250,000" is
            // stored as 1250000.0.
            carsItem.setPrice(Double.parseDouble(priceName.getText().toString().replaceAll(",", "")));
            carsItem.setName(adsName.getText().toString());
            carsItem.setBody(adsDesic.getText().toString());
            carsItem.setPhone(phone.getText().toString());
            // An empty WhatsApp field leaves the earlier value in carsItem unchanged.
            if(Utils.notEmpty(whatsApp.getText().toString())){
                carsItem.setWhatsApp(whatsApp.getText().toString());
            }
            carsItem.setKilometers(Double.parseDouble(kilomiterName.getText().toString().replaceAll(",", "")));
            // Writes back the adapter's current list, including any added, replaced, removed or
            // re-flagged images.
            carsItem.setImages(addImagesAdapter.getList());
            offlineDB.saveCar(carsItem);
            Toasty.info(getApplicationContext(), "تم حفظ التعديلات بنجاح", Toast.LENGTH_LONG).show();
            // RESULT_OK tells the calling screen that the record changed. Backing out without
            // saving sends no result.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results that carry extras are handled. A cancelled picker leaves
        // carsItem and the form untouched.
        if (resultCode == RESULT_OK) {
            if (data.getExtras() != null) {
                if (requestCode == selectBrand) {
                    Brands brands = (Brands) data.getExtras().getSerializable("brands");
                    if (brands != null) {
                        // A new brand clears the model id and resets the model label, so a model
                        // from the old brand cannot be saved with the new one.
                        carsItem.setBrandId(brands.getId());
                        brandName.setText(brands.getName());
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
                    // The year arrives as an int but is stored as a string, which saveCar checks
                    // with notEmpty.
                    carsItem.setYear(data.getExtras().getInt("year") + "");
                    yearName.setText(String.valueOf(data.getExtras().getInt("year")));
                    yearName.setError(null);
                } else if (requestCode == selectStatus) {
                    // Status, transmission and oil arrive as byte codes. The same code is stored
                    // and turned into a display label through Utils.
                    byte carStatus = data.getExtras().getByte("status");
                    carsItem.setCarStatus(carStatus);
                    statusName.setText(Utils.getCarStatus(carStatus));
                    statusName.setError(null);
                } else if (requestCode == selectTransimation) {
                    byte transimation = data.getExtras().getByte("transimation");
                    carsItem.setTransimation(transimation);
                    transimationName.setText(Utils.getCarTransimation(transimation));
                    transimationName.setError(null);
                } else if (requestCode == selectOil) {
                    byte oilType = data.getExtras().getByte("oil");
                    carsItem.setOilType(oilType);
                    oilName.setText(Utils.getCarOil(oilType));
                    oilName.setError(null);
                } else if (requestCode == selectColor) {
                    Colors color = (Colors) data.getExtras().getSerializable("colors");
                    if (color != null) {
                        carsItem.setColorId(color.getId());
                        colorName.setText(color.getName());
                        colorName.setError(null);
                    }
                } else if (requestCode == selectCity) {
                    CitysItem citysItem = (CitysItem) data.getExtras().getSerializable("citysItem");
                    if (citysItem != null) {
                        carsItem.setCityId(citysItem.getId());
                        cityName.setText(citysItem.getName());
                        cityName.setError(null);
                    }
                } else if (requestCode == 2000) {
                    ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                    ArrayList<Gimages> items = new ArrayList<>();
                    for (Image image : images) {
                        // The picker's image id is narrowed to int for the Gimages constructor.
                        items.add(new Gimages((int) image.id, 0, image.path, false, true));
                    }
                    addImagesAdapter.addImage(items);
                } else if (requestCode == camImages) {
                    // Camera batch from the add-image sheet. Each returned path becomes a new
                    // Gimages with id 0.
                    ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                    ArrayList<Gimages> items = new ArrayList<>();
                    for (String image : returnValue) {
                        items.add(new Gimages(0, 0, image, false, true));
                    }
                    addImagesAdapter.addImage(items);
                } else if (requestCode == camImage) {
                    // Single camera shot from the image-options sheet. It replaces the name of the
                    // image at imagePosition with the first returned path, and an empty result
                    // changes nothing.
                    ArrayList<String> returnValue = data.getStringArrayListExtra(Pix.IMAGE_RESULTS);
                    if (returnValue.size() > 0) {
                        addImagesAdapter.getList().get(imagePosition).setName(returnValue.get(0));
                        addImagesAdapter.notifyDataSetChanged();
                    }
                } else if (requestCode == pickImage) {
                    // Single album pick from the image-options sheet. It replaces the image at
                    // imagePosition in the same way and redraws the list.
                    ArrayList<Image> images = data.getParcelableArrayListExtra("images");
                    if (images.size() > 0) {
                        addImagesAdapter.getList().get(imagePosition).setName(images.get(0).path);
                        addImagesAdapter.notifyDataSetChanged();
                    }
                } else if (requestCode == selectCurrency) {
                    // Currency changes both label and record, but unlike the other pickers it
                    // clears no error, since saveCar never sets one on it.
                    byte currency = data.getExtras().getByte("currency");
                    currencyName.setText(Utils.getCurrency(currency));
                    carsItem.setCurrency(currency);
                } else if (requestCode == selectPiston) {
                    // Shows the chosen piston count with its suffix and stores the same int in
                    // carsItem.
                    int piston = data.getExtras().getInt("piston");
                    pistonName.setText(piston + " بستون");
                    carsItem.setPiston(piston);
                    pistonName.setError(null);
                }
            }
        }
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void onItemsViewClickListener(Gimages gimages, int position) {
        imagePosition = position;
        // Points the shared behavior at the image-options sheet, since the add-image callback may
        // have left it on the other sheet.
        bottomSheetBehavior = BottomSheetBehavior.from(llBottomSheet);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        // Deleting goes through a confirmation dialog. The captured position is the one from this
        // tap.
        findViewById(R.id.delete_image).setOnClickListener(view -> {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(EditOfflineCarActivity.this);
            alertDialog.setMessage("هل انت متأكد من حذف الصورة");
            alertDialog.setPositiveButton("موافق", (dialog, which) -> {
                if (gimages != null) {
                    // The image flagged as main cannot be removed; the user sees an error toast
                    // instead.
                    if (!gimages.isMain()) {
                        addImagesAdapter.removeItem(position);
                    } else {
                        Toasty.error(getApplicationContext(), "لايمكن حذف الصورة الرئيسية", Toast.LENGTH_LONG).show();
                    }
                }
            });
            alertDialog.setNegativeButton("الغاء", (dialog, which) -> {
                dialog.cancel();
            });
            AlertDialog dialog = alertDialog.show();
            try {
                // Loads the font from the asset "font.otf", unlike onBackPressed, which uses the
                // font resource. A failure leaves the dialog unstyled.
                Typeface face = Typeface.createFromAsset(getAssets(), "font.otf");
                TextView textView = dialog.findViewById(android.R.id.message);
                if (textView != null) {
                    textView.setGravity(Gravity.RIGHT);
                    textView.setTypeface(face);
                }
            } catch (Exception e) {
            }
        });
        findViewById(R.id.cam_image).setOnClickListener(view -> {
            // Asks the camera screen for exactly one photo. The result arrives under camImage and
            // replaces the tapped tile.
            Pix.start(EditOfflineCarActivity.this, camImage, 1);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        findViewById(R.id.pick_image).setOnClickListener(view -> {
            // Limits the album picker to one image, which replaces the tapped tile under
            // pickImage.
            startActivityForResult(new Intent(
                    EditOfflineCarActivity.this,
                    AlbumSelectActivity.class
            ).putExtra("limit", 1), pickImage);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        });
        findViewById(R.id.pick_main).setOnClickListener(view -> {
            if (gimages != null) {
                // Hands the main-image flag to the tapped position. The tile is checked for null
                // first.
                addImagesAdapter.setMain(position);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            }
        });
    }

    @Override
    public void onAddImageClickListener() {
        bottomSheetBehavior = BottomSheetBehavior.from(addImageBottomSheet);
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
        findViewById(R.id.add_cam_image).setOnClickListener(view -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // The camera batch limit is passed straight through without a check that it is
            // positive.
            Pix.start(EditOfflineCarActivity.this, camImages, imagesAllowed - addImagesAdapter.getItemCount());
        });
        findViewById(R.id.add_pick_image).setOnClickListener(view -> {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            // From API 23 storage access is a runtime permission, so the album picker is reached
            // only when it is already granted.
            if (Build.VERSION.SDK_INT >= 23) {
                int permissionCheck = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // Without the permission this tap only asks for it with request code 0; the
                    // picker is not started here.
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    // No room left means the limit would be zero or negative, so a snackbar is
                    // shown in place of the picker.
                    if (imagesAllowed - addImagesAdapter.getItemCount() <= 0) {
                        Snackbar.make(getWindow().getDecorView()
                                        .findViewById(android.R.id.content),
                                "لايمكنك إضافة اكثر من ١٥ صورة",
                                Snackbar.LENGTH_LONG)
                                .setActionTextColor(Color.WHITE)
                                .show();

                    } else {
                        // Request code 2000 routes the selection to the append branch in
                        // onActivityResult.
                        startActivityForResult(new Intent(EditOfflineCarActivity.this,
                                        AlbumSelectActivity.class)
                                .putExtra("limit", imagesAllowed - addImagesAdapter.getItemCount()), 2000);
                    }
                }

            } else {
                // Below API 23 no runtime check is needed, and the same limit rule decides between
                // the snackbar and the picker.
                if (imagesAllowed - addImagesAdapter.getItemCount() <= 0) {
                    Snackbar.make(getWindow().getDecorView()
                                    .findViewById(android.R.id.content),
                            "لايمكنك إضافة اكثر من ١٥ صورة",
                            Snackbar.LENGTH_LONG)
                            .setActionTextColor(Color.WHITE)
                            .show();

                } else {
                    startActivityForResult(
                            new Intent(EditOfflineCarActivity.this,
                                    AlbumSelectActivity.class)
                                    .putExtra("limit", imagesAllowed - addImagesAdapter.getItemCount())
                            , 2000);
                }
            }
        });
    }

}
