package software.solrivo.beta2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.androidnetworking.AndroidNetworking;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import software.solrivo.beta2.Brands.BrandDB;
import software.solrivo.beta2.Citys.CitysListActivity;
import software.solrivo.beta2.Colors.ColorDB;
import software.solrivo.beta2.Currency.CurrencyListActivity;
import software.solrivo.beta2.Model.ModelDB;
import software.solrivo.beta2.Struct.StructDB;

/** The home screen: start-up sync, the car list with paging, brand, search, city and currency, remote checks. */
public class MainActivityTest extends AppCase {

    private MainActivity main;
    private RecyclerView cars;

    /** Starts MainActivity as the launcher does and waits until its first list request has answered. */
    private void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cars = main.findViewById(R.id.cars_recyclerView);
        await(() -> cars.getAdapter() != null);
    }

    /** The texts of view id in the list's car rows (positions 0 and 1 are the header); rows off screen are bound aside. */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 2; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder == null) {
                holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
            }
            out.add(((TextView) holder.itemView.findViewById(id)).getText().toString());
        }
        return out;
    }

    @Test
    public void firstStartSyncsReferenceDataAndShowsBrandsAndCars() {
        open();
        assertEquals(4, new BrandDB(main).getAllBrand().size());
        assertEquals(9, new ModelDB(main).getAllModels().size());
        assertEquals(5, new ColorDB(main).getAllColors().size());
        assertEquals(3, new StructDB(main).getAllStructs().size());
        RecyclerView brands = main.findViewById(R.id.brand_recycler);
        assertEquals(5, brands.getAdapter().getItemCount()); // "all" and the four brands
        // the three confirmed seeded cars, newest first; car 4 is not confirmed
        assertEquals(List.of("باترول 2019 وكالة", "النترا 2017 نظيفة جدا", "هايلكس غمارتين نظيف"), texts(cars, R.id.car_name));
        assertEquals(View.GONE, main.findViewById(R.id.load_view).getVisibility());
    }

    /** Adds confirmed cars of user 1 on the server through its cars/create API, each newer than the seeded ones. */
    private void createCars(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/cars/create").openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            String part = "--b\r\nContent-Disposition: form-data; name=\"%s\"%s\r\n\r\n%s\r\n";
            String body = String.format(part, "id", "", "1") + String.format(part, "name", "", "car " + i)
                    + String.format(part, "image1", "; filename=\"a\"", "x") + "--b--\r\n";
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            c.disconnect();
        }
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextPage() throws Exception {
        createCars(19); // 22 confirmed cars: a full page of 20, then 2
        open();
        assertEquals(22, cars.getAdapter().getItemCount());
        cars.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.load_more).getVisibility());
        await(() -> cars.getAdapter().getItemCount() == 24);
        List<String> names = texts(cars, R.id.car_name);
        assertEquals("هايلكس غمارتين نظيف", names.get(names.size() - 1)); // the oldest car ends page 2
        assertEquals(View.GONE, main.findViewById(R.id.load_more).getVisibility());
    }

    /** Scrolls to the end of the list and waits until it holds count rows (two of them the header). */
    private void scrollToEnd(int count) {
        cars.scrollBy(0, 100000);
        await(() -> cars.getAdapter().getItemCount() == count);
    }

    @Test
    public void pagingStopsAfterAPageOfOneCarUntilANewListStarts() throws Exception {
        createCars(38); // 41 confirmed cars: two full pages, then one
        open();
        scrollToEnd(42);
        scrollToEnd(43);
        cars.scrollBy(0, -300);
        cars.scrollBy(0, 100000);
        assertEquals(View.GONE, main.findViewById(R.id.load_more).getVisibility()); // no further request
        // a search pages again, here to its end: 38 matches in pages of 20, 18 and none
        main.findViewById(R.id.action_search).performClick();
        EditText input = main.findViewById(R.id.search_input);
        input.setText("car");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> cars.getAdapter().getItemCount() == 22);
        scrollToEnd(40);
        cars.scrollBy(0, -300);
        cars.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.load_more).getVisibility());
        await(() -> main.findViewById(R.id.load_more).getVisibility() == View.GONE);
        // and so does the whole list after the search closes
        main.findViewById(R.id.search_close).performClick();
        await(() -> cars.getAdapter().getItemCount() == 22);
        scrollToEnd(42);
    }

    @Test
    public void brandFromTheStripFiltersTheList() {
        open();
        RecyclerView brands = main.findViewById(R.id.brand_recycler);
        await(() -> brands.findViewHolderForAdapterPosition(2) != null);
        View hyundai = brands.findViewHolderForAdapterPosition(2).itemView; // after "all" and Toyota
        assertEquals("هيونداي", ((TextView) hyundai.findViewById(R.id.brand_name)).getText().toString());
        hyundai.performClick();
        await(() -> cars.getAdapter() != null);
        assertEquals(List.of("النترا 2017 نظيفة جدا"), texts(cars, R.id.car_name));
    }

    @Test
    public void searchByNameFromTheToolbarAndClose() {
        open();
        main.findViewById(R.id.action_search).performClick();
        View search = main.findViewById(R.id.search_view);
        assertEquals(View.VISIBLE, search.getVisibility());
        EditText input = main.findViewById(R.id.search_input);
        input.setText("باترول");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> cars.getAdapter().getItemCount() == 3);
        assertEquals(List.of("باترول 2019 وكالة"), texts(cars, R.id.car_name));
        // closing drops the name and shows every car again
        main.findViewById(R.id.search_close).performClick();
        assertEquals(View.GONE, search.getVisibility());
        await(() -> cars.getAdapter().getItemCount() == 5);
    }

    @Test
    public void choosingACityStoresItAndReloadsTheList() throws Exception {
        open();
        main.findViewById(R.id.sort_city).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        CitysListActivity picker = Robolectric.buildActivity(CitysListActivity.class, started).setup().get();
        ListView list = picker.findViewById(R.id.city_list);
        list.getAdapter().getView(3, null, list).performClick(); // تعز, city 3
        assertTrue(picker.isFinishing());
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("تعز", ((TextView) main.findViewById(R.id.sort_city)).getText().toString());
        assertEquals(3, MyApp.getInstance().localDB.getCity());
        await(() -> cars.getAdapter() != null);
        assertEquals(List.of("باترول 2019 وكالة"), texts(cars, R.id.car_name));
        // a reload that fails shows the error view, which retries
        server.stop();
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        View error = main.findViewById(R.id.load_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.load_view).getVisibility());
        restartServer();
        error.performClick();
        await(() -> cars.getAdapter() != null);
        assertEquals(List.of("باترول 2019 وكالة"), texts(cars, R.id.car_name));
    }

    @Test
    public void choosingACurrencyShowsThePricesInIt() {
        open();
        assertEquals("9,000,000 ريال يمني ", texts(cars, R.id.car_price).get(2)); // car 1: 15,000 USD
        main.findViewById(R.id.sort_currency).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        CurrencyListActivity picker = Robolectric.buildActivity(CurrencyListActivity.class, started).setup().get();
        picker.findViewById(R.id.currency_usd).performClick();
        shadowOf(main).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(1, MyApp.getInstance().localDB.getCurrency());
        assertEquals(" دولار امريكي ", ((TextView) main.findViewById(R.id.sort_currency)).getText().toString());
        await(() -> texts(cars, R.id.car_price).get(2).equals("15,000 دولار امريكي "));
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerRemoteVersionPromptsForTheUpdate() throws Exception {
        restartServer("--app_version=2");
        open();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("قم بإكتشاف النسخة الجديدة من التطبيق قم بتحميلها الان", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void stoppedBetaShowsABlockingDialog() throws Exception {
        restartServer("--stop_beta=1");
        open();
        await(() -> ShadowDialog.getLatestDialog() != null);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("لقد انتهت هذه النسخة قم بتحميل النسخة الرسمية واكتشفها الان", message(dialog));
        assertFalse(shadowOf(dialog).isCancelable());
        // its button opens the store page of the configured package and the dialog stays
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("market://details?id=software.solrivo.cars", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void noStopForThisPackageAndNoPromptForTheSameVersion() throws Exception {
        restartServer("--stop_beta=1", "--app_URl=software.solrivo.beta2", "--app_version=1");
        open();
        // the checks run right after the fetched URL is stored
        await(() -> MyApp.getInstance().localDB.getAppUrl().equals("software.solrivo.beta2"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** True once none of the four sync requests is running any more. */
    private static boolean syncDone() {
        for (String tag : new String[]{"brand", "model", "color", "struct"}) {
            if (AndroidNetworking.isRequestRunning(tag)) return false;
        }
        return true;
    }

    @Test
    public void errorViewRetriesTheStartAfterAFailedSync() throws Exception {
        server.stop();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        cars = main.findViewById(R.id.cars_recyclerView);
        View error = main.findViewById(R.id.load_error);
        await(() -> error.getVisibility() == View.VISIBLE && syncDone());
        assertNull(((RecyclerView) main.findViewById(R.id.brand_recycler)).getAdapter());
        restartServer();
        error.performClick();
        await(() -> cars.getAdapter() != null);
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.brand_recycler)).getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.load_view).getVisibility());
    }

    @Test
    public void laterStartsSyncOnlyNewRowsAndGoOnWithThemWithoutTheServer() throws Exception {
        open();
        // nothing is newer than the stored rows: the sync still succeeds on them
        open();
        assertEquals(4, new BrandDB(main).getAllBrand().size());
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.brand_recycler)).getAdapter().getItemCount());
        // a failed sync goes on with the stored rows: the brand strip shows, the cars' request fails
        server.stop();
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> offline.findViewById(R.id.load_error).getVisibility() == View.VISIBLE && syncDone());
        assertEquals(5, ((RecyclerView) offline.findViewById(R.id.brand_recycler)).getAdapter().getItemCount());
        // without stored brands it is a failure: no brand strip
        new BrandDB(main).getWritableDatabase().delete("brands", null, null);
        MainActivity noBrands = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> noBrands.findViewById(R.id.load_error).getVisibility() == View.VISIBLE && syncDone());
        assertNull(((RecyclerView) noBrands.findViewById(R.id.brand_recycler)).getAdapter());
        restartServer(); // the base class stops it after the test
    }
}
