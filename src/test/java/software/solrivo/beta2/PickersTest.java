/*
 * Robolectric tests for the pickers the add-car screen opens. Each picker is started from an
 * explicit intent and driven by tapping a list row, a button, or by typing into its search field.
 * The test then checks that the activity finished with RESULT_OK and reads the chosen value from
 * the result extras. syncReferenceData() runs before each test so the lists have rows to show. The
 * label(), rows() and search() helpers read the adapter's rows back as their displayed names.
 */
package software.solrivo.beta2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import software.solrivo.beta2.Brands.BrandListActivity;
import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.Citys.CitysItem;
import software.solrivo.beta2.Citys.CitysListActivity;
import software.solrivo.beta2.Colors.ColorListActivity;
import software.solrivo.beta2.Colors.Colors;
import software.solrivo.beta2.Currency.CurrencyListActivity;
import software.solrivo.beta2.Model.Model;
import software.solrivo.beta2.Model.ModelListActivity;
import software.solrivo.beta2.Oil.OilListActivity;
import software.solrivo.beta2.Piston.PistonListActivity;
import software.solrivo.beta2.Status.StatusListActivity;
import software.solrivo.beta2.Transimation.TransimationListActivity;
import software.solrivo.beta2.Year.YearListActivity;

/** The pickers, opened as the add-car screen opens them, after the first-start sync. */
public class PickersTest extends AppCase {

    @Before
    public void syncOpenData() {
        // This runs before every test, so each one starts from the same synced lists.
        syncReferenceData();
    }

    @Test
    public void eachPickerReturnsTheChosenEntry() {
        // The result extras carry the whole chosen object as a Serializable under the "brands"
        // key.
        Brands brand = (Brands) choose(intent(BrandListActivity.class), R.id.brand_list, "كيا").getSerializable("brands");
        assertEquals(4, brand.getId());
        // The "brand" extra of 1 limits the model list to brand 1's models.
        Model model = (Model) choose(intent(ModelListActivity.class).putExtra("brand", 1), R.id.model_list, "كامري").getSerializable("model");
        assertEquals(11, model.getId());
        assertEquals(2017, choose(intent(YearListActivity.class), R.id.year_list, "2017").getInt("year"));
        Colors color = (Colors) choose(intent(ColorListActivity.class), R.id.color_list, "أحمر").getSerializable("colors");
        assertEquals(3, color.getId());
        // This opens a fresh colour picker only to draw its first row's image.
        assertTrue("a colour row shows its swatch", swatchDrawn(open(intent(ColorListActivity.class))));
        // The "all" flag changes what the city list offers (see the all-cities checks in
        // filterFlagsOfferAll), and the named city has to be among the rows for choose() to tap
        // it.
        CitysItem city = (CitysItem) choose(intent(CitysListActivity.class).putExtra("all", true), R.id.city_list, "تعز").getSerializable("citysItem");
        assertEquals(3, city.getId());
        // These pickers use buttons, not lists. Status, transmission, oil and currency come back
        // as bytes, and the piston count as an int.
        assertEquals(1, choose(intent(StatusListActivity.class), R.id.status_new).getByte("status"));
        assertEquals(0, choose(intent(TransimationListActivity.class), R.id.transimation_manual).getByte("transimation"));
        assertEquals(2, choose(intent(OilListActivity.class), R.id.oil_diesel).getByte("oil"));
        assertEquals(6, choose(intent(PistonListActivity.class), R.id.piston_6).getInt("piston"));
        assertEquals(2, choose(intent(CurrencyListActivity.class), R.id.currency_sar).getByte("currency"));
    }

    /** The callers' flags add or drop the "all" entries; chosen, they return the unset values. */
    @Test
    public void filterFlagsOfferAll() {
        // Brands take the "header" flag, while colours and status take "filter". The "all" entry
        // returns id 0 for objects and 50 for status.
        assertEquals(0, ((Brands) choose(intent(BrandListActivity.class).putExtra("header", true), R.id.brand_list, "الكل")
                .getSerializable("brands")).getId());
        assertEquals(0, ((Colors) choose(intent(ColorListActivity.class).putExtra("filter", true), R.id.color_list, "الكل")
                .getSerializable("colors")).getId());
        assertEquals(50, choose(intent(StatusListActivity.class).putExtra("filter", true), R.id.status_all).getByte("status"));
        // Without the city "all" flag the first row is the all-cities entry.
        assertEquals("كل المحافظات", rows(open(intent(CitysListActivity.class)), R.id.city_list).get(0));
        assertEquals("صنعاء", rows(open(intent(CitysListActivity.class).putExtra("all", true)), R.id.city_list).get(0));
    }

    @Test
    public void searchableListsFilterAsYouType() {
        assertEquals(Arrays.asList("نيسان"), search(intent(BrandListActivity.class), R.id.brand_search, R.id.brand_list, "نيس"));
        // Only the brand's models match; the "other" entry stays last.
        assertEquals(Arrays.asList("كامري", "اخرى"),
                search(intent(ModelListActivity.class).putExtra("brand", 1), R.id.model_search, R.id.model_list, "كا"));
        assertEquals(Arrays.asList("أسود"), search(intent(ColorListActivity.class), R.id.color_search, R.id.color_list, "أس"));
        assertEquals(Arrays.asList("عدن"), search(intent(CitysListActivity.class), R.id.city_search, R.id.city_list, "عدن"));
    }

    private static Intent intent(Class<? extends Activity> picker) {
        // This is an explicit intent on the app context, so open() can recover the activity class
        // from its component.
        return new Intent(MyApp.getInstance(), picker);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) {
        try {
            // The activity class is read back from the intent's component name, so one helper can
            // open any picker. The unchecked cast here is what the suppression covers.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, so its list
            // and buttons exist before they are read.
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            // A class that cannot be found fails the test instead of being declared as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** Taps the button; returns the result's extras. */
    private static Bundle choose(Intent intent, int button) {
        Activity picker = open(intent);
        // performClick runs the button's click listener synchronously, so the result is already
        // set when result() reads it.
        picker.findViewById(button).performClick();
        return result(picker);
    }

    /** Taps the list row showing the name; returns the result's extras. */
    private static Bundle choose(Intent intent, int listId, String name) {
        Activity picker = open(intent);
        ListView list = picker.findViewById(listId);
        // indexOf finds the first row with that label, and gives -1 if none matches.
        int i = rows(picker, listId).indexOf(name);
        assertTrue(name + " listed", i >= 0);
        // This inflates a fresh row and clicks the row view itself. That reaches only a listener
        // set on the row view; the ListView's item-click listener is not called this way.
        list.getAdapter().getView(i, null, list).performClick();
        return result(picker);
    }

    private static Bundle result(Activity picker) {
        // The picker must have called finish(); setResult alone does not pass this check.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The shadow records the code and intent given to setResult, so the extras can be read
        // without a calling activity.
        return shadowOf(picker).getResultIntent().getExtras();
    }

    /** Brand and colour rows hold a name view; the other rows are the text itself. */
    private static String label(View row) {
        // Colour rows reuse the brand_name id. A row with neither a TextView nor that child would
        // throw a NullPointerException here.
        TextView text = row instanceof TextView ? (TextView) row : row.findViewById(R.id.brand_name);
        return text.getText().toString();
    }

    private static List<String> rows(Activity picker, int listId) {
        ListView list = picker.findViewById(listId);
        List<String> names = new ArrayList<>();
        // Every row is built fresh from the adapter, so the count and order reflect any filtering
        // the search applied.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(label(list.getAdapter().getView(i, null, list)));
        return names;
    }

    /** Lays out the first colour row and draws its image: true if the round swatch is drawn. */
    private static boolean swatchDrawn(Activity picker) {
        ListView list = picker.findViewById(R.id.color_list);
        View row = list.getAdapter().getView(0, null, list);
        // The width is fixed at 1080 and the height is left unspecified, so the row picks its own
        // height. Measure and layout give the image view a size before it is drawn.
        row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 1080, row.getMeasuredHeight());
        // The 200 by 200 bitmap is only a drawing target; the shadow canvas records the calls made
        // on it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        row.findViewById(R.id.brand_image).draw(canvas);
        // An oval paint call on the canvas counts as the round swatch being drawn.
        return shadowOf(canvas).getOvalPaintHistoryCount() > 0;
    }

    private static List<String> search(Intent intent, int field, int listId, String typed) {
        Activity picker = open(intent);
        ((EditText) picker.findViewById(field)).setText(typed);
        return rows(picker, listId);
    }
}
