/*
 * Tests drive FilterActivity as the home screen uses it. Each criterion is set by opening its
 * picker screen, clicking a row or button there, and delivering the picker's result back the way
 * the framework would. OK returns a FilterItem that reloads the home list, and reopening the
 * screen shows the current filter. Clear returns an empty item, and the clear icons reset their
 * own ranges. The helpers build each started screen from the recorded intent, because Robolectric
 * only records starts.
 */
package software.solrivo.beta2.Filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import org.junit.Test;
import org.robolectric.Robolectric;

import software.solrivo.beta2.AppCase;
import software.solrivo.beta2.MainActivity;
import software.solrivo.beta2.R;

public class FilterActivityTest extends AppCase {

    /** Every criterion set through its picker or field; OK reloads the list; clear resets it. */
    @Test
    public void filterScreenNarrowsTheListAndClearResetsIt() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView cars = main.findViewById(R.id.cars_recyclerView);
        await(() -> cars.getAdapter() != null);
        assertEquals(3, carNames(cars).size()); // the confirmed seed cars

        Intent toFilter = open(main, R.id.sort_filter);
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        // With no criterion set, the clear button is hidden; it appears once any pick is made.
        assertEquals(View.GONE, filter.findViewById(R.id.filter_clear).getVisibility());
        pickRow(filter, R.id.select_brand, R.id.brand_list, "هيونداي");
        pickRow(filter, R.id.select_model, R.id.model_list, "النترا");
        pickRow(filter, R.id.fromyear_name, R.id.year_list, "2016");
        pickRow(filter, R.id.toyear_name, R.id.year_list, "2018");
        pickButton(filter, R.id.select_status, R.id.status_used);
        pickButton(filter, R.id.select_transimation, R.id.transimation_automatic);
        pickButton(filter, R.id.select_oil, R.id.oil_oil);
        pickRow(filter, R.id.select_color, R.id.color_list, "فضي");
        pickRow(filter, R.id.select_city, R.id.city_list, "عدن");
        assertEquals("هيونداي", text(filter, R.id.brand_name));
        assertEquals("النترا", text(filter, R.id.model_name));
        assertEquals("2016", text(filter, R.id.fromyear_name));
        assertEquals("مستعمل", text(filter, R.id.status_name));
        assertEquals("اوتوماتيك", text(filter, R.id.transimation_name));
        assertEquals("بترول", text(filter, R.id.oil_name));
        assertEquals("فضي", text(filter, R.id.color_name));
        assertEquals("عدن", text(filter, R.id.city_name));
        assertEquals(View.VISIBLE, filter.findViewById(R.id.filter_clear).getVisibility());
        EditText fromPrice = filter.findViewById(R.id.from_price);
        fromPrice.setText("8000000");
        assertEquals("8,000,000", fromPrice.getText().toString()); // the watcher groups the digits
        ((EditText) filter.findViewById(R.id.to_price)).setText("9000000");
        ((EditText) filter.findViewById(R.id.from_km)).setText("40000");
        ((EditText) filter.findViewById(R.id.to_km)).setText("50000");
        // sort_min sets the sort order that comes back as 1 in the returned item.
        filter.findViewById(R.id.sort_min).performClick();
        filter.findViewById(R.id.filter_ok).performClick();

        FilterItem item = returned(main, toFilter, filter);
        // Each pick maps to an id in the returned item, in order: Hyundai is brand 2 and Elantra
        // model 20. The years stay strings, used is status 0, and automatic and petrol are 1 each.
        // Silver is color 4, Aden is city 2, the prices and km are plain ints, sort is 1 and
        // currency is 0.
        assertEquals(Arrays.asList(2, 20, "2016", "2018", 0, 1, 1, 4, 2, 8000000, 9000000, 40000, 50000, 1, 0),
                Arrays.asList(item.getBrandId(), item.getModelId(), item.getFromYear(), item.getToYear(),
                        (int) item.getCarStatus(), (int) item.getTransimation(), (int) item.getOilType(),
                        item.getColorId(), item.getCityId(), item.getFromPrice(), item.getToPrice(),
                        item.getFromKilometers(), item.getToKilometers(), item.getSort(), item.getCurrency()));
        await(() -> cars.getAdapter() != null);
        // Only one seed car meets every criterion at once.
        assertEquals(Arrays.asList("النترا 2017 نظيفة جدا"), carNames(cars));
        // The home screen's city label takes its name from the filter's city.
        assertEquals("عدن", text(main, R.id.sort_city));

        // Reopened, the screen shows the current filter; clear returns an empty one.
        toFilter = open(main, R.id.sort_filter);
        filter = Robolectric.buildActivity(FilterActivity.class, toFilter).setup().get();
        assertEquals("هيونداي", text(filter, R.id.brand_name));
        // The reopened screen shows the current filter, with the price grouped again by the
        // watcher.
        assertEquals("8,000,000", text(filter, R.id.from_price));
        filter.findViewById(R.id.filter_clear).performClick();
        item = returned(main, toFilter, filter);
        // Clear returns an item with every criterion reset, so brand is 0 and all three confirmed
        // cars come back.
        assertEquals(0, item.getBrandId());
        await(() -> cars.getAdapter() != null);
        assertEquals(3, carNames(cars).size());
    }

    /** The clear icons of years, price and km reset their fields; OK then sends no bounds. */
    @Test
    public void clearIconsDropTheirRanges() {
        FilterItem incoming = new FilterItem();
        incoming.setFromYear("2015");
        incoming.setToYear("2017");
        incoming.setFromPrice(1000);
        incoming.setToPrice(5000);
        incoming.setFromKilometers(10);
        incoming.setToKilometers(20);
        // The incoming filter arrives in the filterItem extra, as the home screen sends it.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("filterItem", incoming)).setup().get();
        assertEquals("1,000", text(filter, R.id.from_price));
        filter.findViewById(R.id.clear_year).performClick();
        filter.findViewById(R.id.clear_price).performClick();
        filter.findViewById(R.id.clear_km).performClick();
        // After its clear icon is tapped, the from-year label shows its placeholder text instead
        // of 2015.
        assertEquals("من تاريخ", text(filter, R.id.fromyear_name));
        filter.findViewById(R.id.filter_ok).performClick();
        FilterItem item = (FilterItem) shadowOf(filter).getResultIntent().getSerializableExtra("filterItem");
        // The cleared years come back as empty strings and the price and km bounds as 0.
        assertEquals(Arrays.asList("", "", 0, 0, 0, 0),
                Arrays.asList(item.getFromYear(), item.getToYear(), item.getFromPrice(), item.getToPrice(),
                        item.getFromKilometers(), item.getToKilometers()));
    }

    /** Clicks the opener and returns the intent that it started. */
    private static Intent open(Activity screen, int opener) {
        // Robolectric only records the start, so the recorded intent is returned for the caller to
        // build the screen from.
        screen.findViewById(opener).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Opens a list picker from the screen, taps the row showing the name, hands back its result. */
    private static void pickRow(Activity screen, int opener, int listId, String name) throws Exception {
        pick(screen, opener, picker -> {
            ListView list = picker.findViewById(listId);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                // A row is either a TextView itself or a layout whose label uses the brand_name
                // id.
                TextView label = row instanceof TextView ? (TextView) row : row.findViewById(R.id.brand_name);
                if (name.equals(label.getText().toString())) return row;
            }
            // Fails the test when no row shows the name, instead of clicking nothing.
            throw new AssertionError(name + " not listed");
        });
    }

    /**
     * For pickers whose choices are fixed buttons, the button id is clicked directly.
     */
    private static void pickButton(Activity screen, int opener, int button) throws Exception {
        pick(screen, opener, picker -> picker.findViewById(button));
    }

    private static void pick(Activity screen, int opener, Function<Activity, View> choice) throws Exception {
        Intent intent = open(screen, opener);
        // The picker's class is read from the intent's component name, so this one helper serves
        // every picker screen.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity picker = Robolectric.buildActivity(type, intent).setup().get();
        choice.apply(picker).performClick();
        deliver(screen, intent, picker);
    }

    private static void deliver(Activity screen, Intent request, Activity picker) {
        // A pick must finish the picker, or no result would be delivered.
        assertTrue(picker.isFinishing());
        // Passes the picker's result code and intent to the opener's result handler, as the
        // framework does when a started screen finishes.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Hands the filter screen's result to MainActivity and returns the item it carried. */
    private static FilterItem returned(MainActivity main, Intent request, FilterActivity filter) {
        // The item is read from the same result intent that was just delivered, so the test sees
        // exactly what MainActivity received.
        deliver(main, request, filter);
        return (FilterItem) shadowOf(filter).getResultIntent().getSerializableExtra("filterItem");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The names on the car cards, binding each row past the two header rows. */
    private static List<String> carNames(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 2; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            names.add(((TextView) holder.itemView.findViewById(R.id.car_name)).getText().toString());
        }
        return names;
    }
}
