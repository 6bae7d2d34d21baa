/*
 * Lets the user edit car-search criteria held in a FilterItem and returns the result to the screen
 * that opened it. onCreate takes the item from the launching Intent, or starts a fresh one, and
 * fills the labels from it using lookups in the brand, city, color and model databases. Each row
 * opens a picker screen with startActivityForResult, and onActivityResult writes the picked value
 * into the shared filterItem and its label. The confirm button copies the typed price and
 * kilometer ranges in, then returns the item with RESULT_OK. The clear button is shown only while
 * hasFilter reports at least one set criterion.
 */
package software.solrivo.beta2.Filter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import software.solrivo.beta2.API.Template;
import software.solrivo.beta2.Brands.BrandDB;
import software.solrivo.beta2.Brands.BrandListActivity;
import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.Citys.CitysDB;
import software.solrivo.beta2.Citys.CitysItem;
import software.solrivo.beta2.Citys.CitysListActivity;
import software.solrivo.beta2.Colors.ColorDB;
import software.solrivo.beta2.Colors.ColorListActivity;
import software.solrivo.beta2.Colors.Colors;
import software.solrivo.beta2.Model.Model;
import software.solrivo.beta2.Model.ModelDB;
import software.solrivo.beta2.Model.ModelListActivity;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.Oil.OilListActivity;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Status.StatusListActivity;
import software.solrivo.beta2.Transimation.TransimationListActivity;
import software.solrivo.beta2.Utils.Utils;
import software.solrivo.beta2.Year.YearListActivity;

public class FilterActivity extends AppCompatActivity {
    /**
     * Labels showing the current value of each criterion, plus the three sort buttons that act as
     * a single-choice group.
     */
    private TextView brandName, modelName, fromYear, toYear,
            cityName, statusName, transimationName, oilName, colorName
            , currencyName, sortMin, sortMax, sortNew;
    /**
     * Free-text range inputs; their contents reach filterItem only when the confirm button is
     * pressed.
     */
    private EditText FromPrice, ToPrice, fromKm, toKm;
    /**
     * The criteria being edited, shared by every listener and by onActivityResult, and the object
     * sent back in the result Intent.
     */
    private FilterItem filterItem;
    /**
     * Request codes, one per picker. They must stay distinct so onActivityResult can tell which
     * picker answered.
     */
    private final int selectBrand = 1001;
    private final int selectModel = 1002;
    private final int selectFromYear = 1003;
    private final int selectStatus = 1004;
    private final int selectTransimation = 1005;
    private final int selectOil = 1006;
    private final int selectColor = 1007;
    private final int selectCity = 1008;
    private final int selectToYear = 1010;
    /**
     * Buttons that reset a single range (year, price or kilometers) without touching the other
     * criteria.
     */
    private ImageView clearYear, clearPrice, clearKm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        brandName = findViewById(R.id.brand_name);
        modelName = findViewById(R.id.model_name);
        fromYear = findViewById(R.id.fromyear_name);
        toYear = findViewById(R.id.toyear_name);
        statusName = findViewById(R.id.status_name);
        transimationName = findViewById(R.id.transimation_name);
        oilName = findViewById(R.id.oil_name);
        colorName = findViewById(R.id.color_name);
        cityName = findViewById(R.id.city_name);
        FromPrice = findViewById(R.id.from_price);
        ToPrice = findViewById(R.id.to_price);
        currencyName = findViewById(R.id.currency_name);
        sortMax = findViewById(R.id.sort_max);
        sortMin = findViewById(R.id.sort_min);
        sortNew = findViewById(R.id.sort_new);
        fromKm = findViewById(R.id.from_km);
        toKm = findViewById(R.id.to_km);
        clearYear = findViewById(R.id.clear_year);
        clearPrice = findViewById(R.id.clear_price);
        clearKm = findViewById(R.id.clear_km);
        BrandDB brandDB = new BrandDB(this);
        CitysDB citysDB = new CitysDB(this);
        ColorDB colorDB = new ColorDB(this);
        // These database helpers are only used below to turn stored ids back into display names.
        ModelDB modelDB = new ModelDB(this);
        // When extras hold the "filterItem" key the item comes from it; otherwise a new one is used.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("filterItem"))
            filterItem = (FilterItem) getIntent().getExtras().getSerializable("filterItem");
        else filterItem = new FilterItem();

        // Fills each label from the incoming item. Criteria left at their neutral value (id 0,
        // empty year, or the All constant) keep the layout's default text, except brand, which
        // gets an explicit label.
        if (filterItem != null) {
            if (hasFilter()) findViewById(R.id.filter_clear).setVisibility(View.VISIBLE);
            else findViewById(R.id.filter_clear).setVisibility(View.GONE);
            if (filterItem.getBrandId() != 0)
                brandName.setText(brandDB.getBrand(filterItem.getBrandId()).getName());
            else brandName.setText("الكل");
            if (Utils.notEmpty(filterItem.getFromYear()))
                fromYear.setText(filterItem.getFromYear());
            if (Utils.notEmpty(filterItem.getToYear()))
                toYear.setText(filterItem.getToYear());
            // The city label is always set by lookup, even when the id is 0.
            cityName.setText(citysDB.getCity(filterItem.getCityId()).getName());
            if (filterItem.getTransimation() != CarInfo.Transimation.All)
                transimationName.setText(Utils.getCarTransimation(filterItem.getTransimation()));
            if (filterItem.getOilType() != CarInfo.Oil.All)
                oilName.setText(Utils.getCarOil(filterItem.getOilType()));
            if (filterItem.getCarStatus() != CarInfo.Status.All)
                statusName.setText(Utils.getCarStatus(filterItem.getCarStatus()));
            if (filterItem.getColorId() != 0)
                colorName.setText(colorDB.getColor(filterItem.getColorId()).getName());
            if (filterItem.getModelId() != 0)
                modelName.setText(modelDB.getModel(filterItem.getModelId()).getName());
            // Highlights the stored sort button and writes the same value back into filterItem.
            selectSort(filterItem.getSort());

            // A zero price is treated as unset and the field is left empty. For example, 25000 is
            // shown as "25,000". This runs before the price watchers are attached below, so the
            // formatting is not redone by them.
            if (filterItem.getFromPrice() > 0) {
                FromPrice.setText(
                        NumberFormat.getNumberInstance(Locale.US).format(
                                filterItem.getFromPrice()));
            }
            if (filterItem.getToPrice() > 0) {
                ToPrice.setText(
                        NumberFormat.getNumberInstance(Locale.US).format(
                                filterItem.getToPrice()));
            }
            // The currency always comes from the app's local settings, whatever the incoming item
            // held. The price heading below is built from it.
            filterItem.setCurrency(MyApp.getInstance().localDB.getCurrency());
        }
        sortMax.setOnClickListener(v -> selectSort(Template.Sort.MaxPrice));
        sortMin.setOnClickListener(v -> selectSort(Template.Sort.MinPrice));
        sortNew.setOnClickListener(v -> selectSort(Template.Sort.New));
        FromPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // setText below would fire this same watcher again. Detaching it first and
                // reattaching at the end stops the endless loop.
                FromPrice.removeTextChangedListener(this);
                try {
                    String originalString = s.toString();
                    long longval;
                    // Strips the grouping commas added by an earlier pass before parsing. For
                    // example, typing a digit after "1,234" gives "1,2345", which becomes 12345
                    // and then "12,345".
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    // An empty field, a non-digit character or a value beyond the range of long
                    // throws here. The catch leaves the text as the user typed it.
                    longval = Long.parseLong(originalString);
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    // The pattern groups digits by threes with commas, so 1234567 becomes
                    // "1,234,567".
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    //setting text after format to EditText
                    FromPrice.setText(formattedString);
                    // Moves the cursor to the end, because replacing the text would otherwise
                    // leave it at an awkward position.
                    FromPrice.setSelection(FromPrice.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                FromPrice.addTextChangedListener(this);
            }

        });
        // Resets only the year range: the labels go back to placeholder text and the item's years
        // become empty strings, which hasFilter treats as unset.
        clearYear.setOnClickListener(v -> {
            fromYear.setText("من تاريخ");
            toYear.setText("إلى تاريخ");
            filterItem.setFromYear("");
            filterItem.setToYear("");
        });
        // Clearing the price also sets the currency to 0 in the item. The heading text is not
        // rebuilt here.
        clearPrice.setOnClickListener(v -> {
            FromPrice.setText(null);
            ToPrice.setText(null);
            filterItem.setToPrice(0);
            filterItem.setFromPrice(0);
            filterItem.setCurrency(0);
        });
        clearKm.setOnClickListener(v -> {
            fromKm.setText(null);
            toKm.setText(null);
            filterItem.setToKilometers(0);
            filterItem.setFromKilometers(0);
        });
        // Same comma formatting as the from-price watcher, applied to the upper bound, with the
        // same detach and reattach step to avoid re-entry.
        ToPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ToPrice.removeTextChangedListener(this);
                try {
                    String originalString = s.toString();
                    long longval;
                    if (originalString.contains(",")) {
                        originalString = originalString.replaceAll(",", "");
                    }
                    longval = Long.parseLong(originalString);
                    DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.US);
                    formatter.applyPattern("#,###,###,###");
                    String formattedString = formatter.format(longval);
                    //setting text after format to EditText
                    ToPrice.setText(formattedString);
                    ToPrice.setSelection(ToPrice.getText().length());
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                }
                ToPrice.addTextChangedListener(this);
            }

        });
        // The heading is a fixed prefix joined to the currency name from Utils, with surrounding
        // whitespace trimmed.
        currencyName.setText("السعر بال" + Utils.getCurrency(filterItem.getCurrency()).trim());
        findViewById(R.id.select_brand).setOnClickListener(v -> startActivityForResult(new Intent(this,
                BrandListActivity.class).putExtra("header", true), selectBrand));
        // Models are listed per brand, so the picker gets the brand id. Without a brand chosen, a
        // warning toast is shown and nothing opens.
        findViewById(R.id.select_model).setOnClickListener(v -> {
            if (filterItem.getBrandId() > 0)
                startActivityForResult(new Intent(this,
                        ModelListActivity.class)
                        .putExtra("brand", filterItem.getBrandId()), selectModel);
            else Toasty.warning(this, "قم بإختيار نوع السيارة اولاً", Toast.LENGTH_SHORT).show();
        });
        // Both close and cancel finish without setResult, so the caller gets RESULT_CANCELED and
        // keeps its old filter.
        findViewById(R.id.filter_close).setOnClickListener(v -> finish());
        findViewById(R.id.filter_cancel).setOnClickListener(v -> finish());

        // Both year rows open the same picker. Only the request code tells the answers apart in
        // onActivityResult.
        fromYear.setOnClickListener(v -> startActivityForResult(new Intent(this,
                YearListActivity.class), selectFromYear));
        toYear.setOnClickListener(v -> startActivityForResult(new Intent(this,
                YearListActivity.class), selectToYear));

        findViewById(R.id.select_status).setOnClickListener(v -> startActivityForResult(new Intent(this,
                StatusListActivity.class).putExtra("filter", true), selectStatus));
        findViewById(R.id.select_transimation).setOnClickListener(v -> startActivityForResult(new Intent(this,
                TransimationListActivity.class).putExtra("filter", true), selectTransimation));
        findViewById(R.id.select_oil).setOnClickListener(v -> startActivityForResult(new Intent(this,
                OilListActivity.class).putExtra("filter", true), selectOil));
        findViewById(R.id.select_color).setOnClickListener(v -> startActivityForResult(new Intent(this,
                ColorListActivity.class).putExtra("filter", true), selectColor));
        findViewById(R.id.select_city).setOnClickListener(v -> startActivityForResult(new Intent(this,
                CitysListActivity.class), selectCity));
        // Clearing returns a brand-new FilterItem instead of resetting the fields one by one, so
        // every criterion, including sort, goes back to the FilterItem defaults.
        findViewById(R.id.filter_clear).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("filterItem", new FilterItem());
            setResult(RESULT_OK, intent);
            finish();
        });
        findViewById(R.id.filter_ok).setOnClickListener(v -> {
            // Only non-empty fields are written. An empty field leaves whatever value filterItem
            // already held, such as one from the incoming item. Commas from the formatting
            // watchers are removed before conversion.
            if (Utils.notEmpty(FromPrice.getText().toString())) {
                filterItem.setFromPrice(
                        Utils.Str2Int(FromPrice.getText().toString().replaceAll(",", "")));
            }
            if (Utils.notEmpty(ToPrice.getText().toString())) {
                filterItem.setToPrice(
                        Utils.Str2Int(ToPrice.getText().toString().replaceAll(",", "")));
            }
            // The kilometer fields have no formatting watcher, but commas are still stripped in
            // case the user typed them.
            if (Utils.notEmpty(fromKm.getText().toString())) {
                filterItem.setFromKilometers(
                        Utils.Str2Int(fromKm.getText().toString().replaceAll(",", "")));
            }
            if (Utils.notEmpty(toKm.getText().toString())) {
                filterItem.setToKilometers(
                        Utils.Str2Int(toKm.getText().toString().replaceAll(",", "")));
            }
            // The whole edited item goes back under the same "filterItem" key that onCreate reads,
            // so the caller can reopen this screen with it.
            Intent intent = new Intent();
            intent.putExtra("filterItem", filterItem);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    /**
     * True when any of thirteen criteria differs from its neutral value (0, empty year or the All
     * constant). Sort and currency are not counted, so a changed sort alone does not reveal the
     * clear button.
     */
    private boolean hasFilter() {
        return
                filterItem.getBrandId() != 0
                        || filterItem.getFromKilometers() != 0
                        || filterItem.getToKilometers() != 0
                        || filterItem.getFromPrice() != 0
                        || filterItem.getToPrice() != 0
                        || Utils.notEmpty(filterItem.getFromYear())
                        || Utils.notEmpty(filterItem.getToYear())
                        || filterItem.getTransimation() != CarInfo.Transimation.All
                        || filterItem.getOilType() != CarInfo.Oil.All
                        || filterItem.getCarStatus() != CarInfo.Status.All
                        || filterItem.getColorId() != 0
                        || filterItem.getModelId() != 0 ||
                        filterItem.getCityId() != 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a picker closed with back, are ignored, and
        // filterItem keeps its old values.
        if (resultCode == RESULT_OK && data.getExtras() != null) {
            if (requestCode == selectBrand) {
                Brands brands = (Brands) data.getExtras().getSerializable("brands");
                if (brands != null) {
                    // A new brand resets the model id to 0 and the model label, since the earlier
                    // model was chosen from the old brand's list.
                    filterItem.setBrandId(brands.getId());
                    brandName.setText(brands.getName());
                    modelName.setText("اختر");
                    filterItem.setModelId(0);
                    brandName.setError(null);
                }
            } else if (requestCode == selectModel) {
                Model model = (Model) data.getExtras().getSerializable("model");
                if (model != null) {
                    filterItem.setModelId(model.getId());
                    modelName.setText(model.getName());
                    modelName.setError(null);
                }
            } else if (requestCode == selectFromYear) {
                // The year comes back as an int but is stored as a string, matching the
                // empty-string check used for unset years.
                filterItem.setFromYear(data.getExtras().getInt("year") + "");
                fromYear.setText(String.valueOf(data.getExtras().getInt("year")));
                fromYear.setError(null);
            } else if (requestCode == selectToYear) {
                filterItem.setToYear(data.getExtras().getInt("year") + "");
                toYear.setText(String.valueOf(data.getExtras().getInt("year")));
                toYear.setError(null);
            } else if (requestCode == selectStatus) {
                // Status, transmission and fuel come back as byte codes. The same code is stored
                // and turned into display text through Utils.
                byte status = data.getExtras().getByte("status");
                filterItem.setCarStatus(status);
                statusName.setText(Utils.getCarStatus(status));
                statusName.setError(null);
            } else if (requestCode == selectTransimation) {
                byte transimation = data.getExtras().getByte("transimation");
                filterItem.setTransimation(transimation);
                transimationName.setText(Utils.getCarTransimation(transimation));
                transimationName.setError(null);
            } else if (requestCode == selectOil) {
                byte oilType = data.getExtras().getByte("oil");
                filterItem.setOilType(oilType);
                oilName.setText(Utils.getCarOil(oilType));
                oilName.setError(null);
            } else if (requestCode == selectColor) {
                Colors colors = (Colors) data.getExtras().getSerializable("colors");
                if (colors != null) {
                    filterItem.setColorId(colors.getId());
                    colorName.setText(colors.getName());
                    colorName.setError(null);
                }
            } else if (requestCode == selectCity) {
                CitysItem citysItem = (CitysItem) data.getExtras().getSerializable("citysItem");
                if (citysItem != null) {
                    filterItem.setCityId(citysItem.getId());
                    cityName.setText(citysItem.getName());
                    cityName.setError(null);
                }
            }
            // Refreshed after every accepted result, so the clear button appears as soon as the
            // first criterion is set.
            if (hasFilter()) findViewById(R.id.filter_clear).setVisibility(View.VISIBLE);
            else findViewById(R.id.filter_clear).setVisibility(View.GONE);
        }
    }

    /**
     * Gives the selected background to exactly one of the three buttons for the known sort values.
     * Any other value changes no backgrounds but is still stored in filterItem.
     */
    void selectSort(int sort) {
        switch (sort) {
            case Template.Sort.New:
                sortNew.setBackgroundResource(R.drawable.filter_select);
                sortMin.setBackgroundResource(R.drawable.filter_normal);
                sortMax.setBackgroundResource(R.drawable.filter_normal);
                break;
            case Template.Sort.MinPrice:
                sortNew.setBackgroundResource(R.drawable.filter_normal);
                sortMin.setBackgroundResource(R.drawable.filter_select);
                sortMax.setBackgroundResource(R.drawable.filter_normal);
                break;
            case Template.Sort.MaxPrice:
                sortNew.setBackgroundResource(R.drawable.filter_normal);
                sortMin.setBackgroundResource(R.drawable.filter_normal);
                sortMax.setBackgroundResource(R.drawable.filter_select);
                break;
        }
        filterItem.setSort(sort);
    }
}
