/*
 * Drives the add-car screen with taps and picker results, then checks what a save leaves in the
 * offline draft store and in My cars. Both tests go through fill, which answers each picker the
 * form starts using CpanelCase.pick and takes a camera photo through takePhoto. When given a
 * gallery file, fill also adds it once the storage permission is granted. The first test fills
 * every field, saves, and follows the draft back into the My cars list as its first row. The
 * second leaves out one field per pass, in the order the save checks them, and expects that
 * field's message with nothing stored and the screen still open.
 */
package software.solrivo.beta2.Cpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import software.solrivo.beta2.Brands.BrandListActivity;
import software.solrivo.beta2.Brands.Brands;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.Citys.CitysItem;
import software.solrivo.beta2.Citys.CitysListActivity;
import software.solrivo.beta2.Colors.ColorListActivity;
import software.solrivo.beta2.Colors.Colors;
import software.solrivo.beta2.Cpanel.Offline.OfflineDB;
import software.solrivo.beta2.Cpanel.fxn.pix.Pix;
import software.solrivo.beta2.Currency.CurrencyListActivity;
import software.solrivo.beta2.Model.Model;
import software.solrivo.beta2.Model.ModelListActivity;
import software.solrivo.beta2.Oil.OilListActivity;
import software.solrivo.beta2.Piston.PistonListActivity;
import software.solrivo.beta2.R;
import software.solrivo.beta2.Status.StatusListActivity;
import software.solrivo.beta2.Transimation.TransimationListActivity;
import software.solrivo.beta2.Year.YearListActivity;

/** A car added from My cars is kept as an offline draft; the add-car checks. */
public class AddCarTest extends CpanelCase {

    @Test
    public void addedCarIsSavedAsDraftAndListedInMyCars() throws Exception {
        UserCarsActivity cars = myCars();
        // My cars shows four rows before any draft exists, so after the add screen's result the
        // count must reach five.
        assertEquals(4, list(cars).getAdapter().getItemCount());
        // With null data, pick only checks that AddCarActivity was started; the intent is kept so
        // the result at the end can be delivered against the same request.
        Intent addCar = pick(cars, R.id.add_car, AddCarActivity.class, null);
        // The add screen is built from the intent My cars started, so it sees any extras My cars
        // put in it.
        AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class, addCar).setup().get();
        String gallery = photo("gallery");
        // A step of -1 matches no field, so everything is filled; the returned camera path is
        // compared with the draft's images below.
        String camera = fill(add, -1, gallery);
        add.findViewById(R.id.save_ads).performClick();

        // Finishing with RESULT_OK is what My cars receives later, when it reloads.
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        // A new OfflineDB on the screen's context reads back what the save stored.
        ArrayList<CarsItem> drafts = new OfflineDB(add).getAllOffline();
        assertEquals(1, drafts.size());
        CarsItem draft = drafts.get(0);
        assertEquals("كامري نظيف", draft.getName());
        assertEquals("وصف", draft.getBody());
        // The expected values follow fill's answers: brand 1, model 11, year "2016", status 1,
        // transmission 0, fuel 2, pistons 6, colour 3, city 2, currency 1. The byte getters are
        // cast to int because a Byte never equals an Integer, so Arrays.asList would not match the
        // int literals.
        assertEquals(Arrays.asList(1, 11, "2016", 1, 0, 2, 6, 3, 2, 1),
                Arrays.asList(draft.getBrandId(), draft.getModelId(), draft.getYear(), (int) draft.getCarStatus(),
                        (int) draft.getTransimation(), (int) draft.getOilType(), draft.getPiston(), draft.getColorId(),
                        draft.getCityId(), draft.getCurrency()));
        // A delta of 0 means the typed "15000" must be stored exactly as 15000.
        assertEquals(15000, draft.getPrice(), 0);
        assertEquals(120000, draft.getKilometers(), 0);
        assertEquals("777123456", draft.getPhone());
        ArrayList<String> images = new ArrayList<>();
        for (Gimages image : draft.getImages()) images.add(image.getName());
        // Camera first, then gallery, the order in which fill adds them to the strip.
        assertEquals(Arrays.asList(camera, gallery), images);

        // My cars reloads on the add screen's result, the draft first, in its own row kind.
        shadowOf(cars).receiveResult(addCar, Activity.RESULT_OK, new Intent());
        // The reload is asynchronous, so await polls until the four server rows plus the draft
        // make five.
        await(() -> list(cars).getAdapter().getItemCount() == 5);
        View row = row(list(cars), 0);
        assertEquals("كامري نظيف", ((TextView) row.findViewById(R.id.car_name)).getText().toString());
        // A visible offline_upload control is what marks this row as a draft.
        assertEquals(View.VISIBLE, row.findViewById(R.id.offline_upload).getVisibility());
    }

    @Test
    public void eachMissingFieldStopsTheSaveWithItsMessage() throws Exception {
        // Index i holds the message expected when step i of fill is left out, from 0 (photos) to
        // 13 (phone).
        String[] messages = {"يجب إضافة صورة واحدة على الاقل للنشر", "قم بإختيار النوع قبل النشر!",
                "قم بإختيار الموديل قبل النشر!", "قم بإختيار سنة الصنع قبل النشر!", "قم بإختيار الحالة قبل النشر!",
                "قم بإختيار ناقل الحركة قبل النشر!", "قم بإختيار نوع الوقود قبل النشر!", "قم بإختيار المحرك قبل النشر!",
                "قم بإختيار اللون قبل النشر!", "قم بإدخال عدد الكيلو مترات قبل النشر!", "قم بإدخال السعر قبل النشر!",
                "قم بإختيار المدينة قبل النشر!", "قم بإدخال عنوان الاعلان قبل النشر!", "قم بإدخال رقم الهاتف قبل النشر!"};
        // The typed fields show their message on the field itself, the pickers in a toast.
        int[] typed = {9, R.id.kilomiter_name, 10, R.id.price_name, 12, R.id.ads_name, 13, R.id.ads_phone};
        // typed holds pairs of a step number and its field id; for those steps the expected text
        // is the EditText's error, not a toast.
        for (int missing = 0; missing < messages.length; missing++) {
            // Each pass starts from a new screen, so no choice from an earlier pass carries over.
            AddCarActivity add = Robolectric.buildActivity(AddCarActivity.class).setup().get();
            // With no gallery file only the camera photo is added; step 0 adds no photo at all.
            fill(add, missing, null);
            // Toasts from earlier passes or raised during fill are cleared so the latest toast can
            // only come from this save.
            ShadowToast.reset();
            add.findViewById(R.id.add_car).performClick();
            String shown = ShadowToast.getTextOfLatestToast();
            for (int i = 0; i < typed.length; i += 2) {
                // For example, missing = 10 reads price_name's error; for picker steps such as 3,
                // shown keeps the toast text.
                if (typed[i] == missing) shown = String.valueOf(((EditText) add.findViewById(typed[i + 1])).getError());
            }
            // The step number is in the label so a failure names the field that went wrong.
            assertEquals("field " + missing, messages[missing], shown);
            assertFalse(add.isFinishing());
            // A refused save must store no draft at all.
            assertTrue(new OfflineDB(add).getAllOffline().isEmpty());
        }
    }

    /**
     * Fills the form as a user does, leaving out the field of the given step (in the order the
     * save checks them): photos, brand, model, year, status, transmission, fuel, pistons, colour,
     * kilometres, price, city, title, phone. A null gallery photo leaves the gallery out.
     * Returns the camera photo's path.
     */
    private static String fill(AddCarActivity add, int missing, String gallery) throws Exception {
        // Stays null when step 0 skips the photos, and fill then returns null.
        Intent photo = null;
        if (missing != 0) {
            RecyclerView strip = add.findViewById(R.id.add_image_recycler);
            // row lays the strip out first, so position 0's view exists to be clicked.
            row(strip, 0).performClick(); // the strip's "add image" header opens the photo sheet
            Intent pix = pick(add, R.id.add_cam_image, Pix.class, null);
            // The camera picker is asked for up to 15 photos.
            assertEquals(15, pix.getIntExtra("count", 0));
            // takePhoto runs the picker to its end and returns its result intent, which holds the
            // list of taken paths.
            photo = takePhoto(pix);
            // Handing the picker's result to the add screen puts the camera photo in the strip.
            shadowOf(add).receiveResult(pix, Activity.RESULT_OK, photo);
            if (gallery != null) {
                // The album asks for storage first; granting it opens the album, camera granted or not.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
                add.findViewById(R.id.add_pick_image).performClick();
                assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(add).getLastRequestedPermission().requestedPermissions[0]);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Robolectric does not answer permission requests by itself, so the grant is
                // reported to the screen directly, as after the user allows it.
                add.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
                Intent album = shadowOf(add).getNextStartedActivity();
                assertEquals(AlbumSelectActivity.class.getName(), album.getComponent().getClassName());
                // The album is offered 14 photos, one fewer than the camera's 15 now that one
                // photo is in the strip.
                assertEquals(14, album.getIntExtra("limit", 0));
                // The album's answer is one Image whose path is the gallery file, returned under
                // the "images" extra.
                ArrayList<Image> picked = new ArrayList<>(Arrays.asList(new Image(7, "gallery", gallery, false)));
                shadowOf(add).receiveResult(album, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images", picked));
            }
        }
        // Each picker step answers with RESULT_OK and the extra its list screen returns, as if the
        // user chose an entry.
        if (missing != 1) pick(add, R.id.select_brand, BrandListActivity.class, new Intent().putExtra("brands", new Brands(1, "تويوتا", "toyota.png", 100, "", "")));
        // Skipping the brand also skips the model, so step 1 reports the brand's message rather
        // than the model's.
        if (missing != 1 && missing != 2) { // models are listed for a chosen brand only
            Intent models = pick(add, R.id.select_model, ModelListActivity.class, new Intent().putExtra("model", new Model(11, 1, "كامري", "", "")));
            // The model list is opened for brand 1, the id chosen just above.
            assertEquals(1, models.getIntExtra("brand", 0));
        }
        if (missing != 3) pick(add, R.id.select_year, YearListActivity.class, new Intent().putExtra("year", 2016));
        // Status, transmission and fuel come back as byte extras, while year and pistons come back
        // as ints.
        if (missing != 4) pick(add, R.id.select_status, StatusListActivity.class, new Intent().putExtra("status", (byte) 1));
        if (missing != 5) pick(add, R.id.select_transimation, TransimationListActivity.class, new Intent().putExtra("transimation", (byte) 0));
        if (missing != 6) pick(add, R.id.select_oil, OilListActivity.class, new Intent().putExtra("oil", (byte) 2));
        if (missing != 7) pick(add, R.id.select_piston, PistonListActivity.class, new Intent().putExtra("piston", 6));
        if (missing != 8) pick(add, R.id.select_color, ColorListActivity.class, new Intent().putExtra("colors", new Colors(3, "أحمر", "#C62828", "", "")));
        if (missing != 9) ((EditText) add.findViewById(R.id.kilomiter_name)).setText("120000");
        if (missing != 10) ((EditText) add.findViewById(R.id.price_name)).setText("15000");
        if (missing != 11) pick(add, R.id.select_city, CitysListActivity.class, new Intent().putExtra("citysItem", new CitysItem(2, "عدن", "", "")));
        if (missing != 12) ((EditText) add.findViewById(R.id.ads_name)).setText("كامري نظيف");
        // The phone is never typed; it keeps the number the screen starts with, which the first
        // test finds in the draft. Only step 13 clears it.
        if (missing == 13) ((EditText) add.findViewById(R.id.ads_phone)).setText("");
        // Currency and description are set on every pass because no step of the save checks them.
        pick(add, R.id.currency_name, CurrencyListActivity.class, new Intent().putExtra("currency", (byte) 1));
        ((EditText) add.findViewById(R.id.ads_desic)).setText("وصف");
        // The first path in the picker's result is the single camera photo.
        return photo == null ? null : photo.getStringArrayListExtra(Pix.IMAGE_RESULTS).get(0);
    }
}
