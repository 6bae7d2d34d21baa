/*
 * Opens the two edit screens from their rows in My cars, one for an offline draft and one for a
 * car stored by the server, and checks where each save lands. The draft test stores one draft,
 * edits its fields and main photo, then reads the result back from OfflineDB and from the
 * refreshed list. The published-car test first stops the server to see a failed save and its retry
 * end on the error view, then restarts it. It then reworks the image strip through
 * AddImagesAdapter (replace, make main, delete the old cover, add a photo) and compares
 * serverCar(1) with the changes. Both edit intents pass through delivered, so the screens get
 * parcelled copies of the row's extras.
 */
package software.solrivo.beta2.Cpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Colors.ColorListActivity;
import software.solrivo.beta2.Colors.Colors;
import software.solrivo.beta2.Cpanel.Adapter.AddImagesAdapter;
import software.solrivo.beta2.Cpanel.Offline.OfflineDB;
import software.solrivo.beta2.Cpanel.fxn.pix.Pix;
import software.solrivo.beta2.R;

/** Editing a draft and a published car from their rows in My cars. */
public class EditCarTest extends CpanelCase {

    @Test
    public void editedDraftIsStored() throws Exception {
        // Reference data is synced first; the edit screen must then show brand and model names for
        // the draft's ids 1 and 11.
        syncReferenceData();
        String photo = photo("draft");
        // The single photo becomes the draft's main image, and the draft becomes row 0 of My cars.
        saveDraft("كامري", photo);
        UserCarsActivity cars = myCars();
        row(list(cars), 0).findViewById(R.id.car_edit).performClick();
        Intent editDraft = shadowOf(cars).getNextStartedActivity();
        assertEquals(EditOfflineCarActivity.class.getName(), editDraft.getComponent().getClassName());
        EditOfflineCarActivity edit = Robolectric.buildActivity(EditOfflineCarActivity.class, delivered(editDraft)).setup().get();
        assertEquals("تويوتا", ((TextView) edit.findViewById(R.id.brand_name)).getText().toString());
        assertEquals("كامري", ((TextView) edit.findViewById(R.id.model_name)).getText().toString());
        // The stored price of 9000 is shown with a thousands separator.
        assertEquals("9,000", ((EditText) edit.findViewById(R.id.price_name)).getText().toString());

        ((EditText) edit.findViewById(R.id.ads_name)).setText("كامري فل كامل");
        ((EditText) edit.findViewById(R.id.price_name)).setText("12500");
        pick(edit, R.id.select_color, ColorListActivity.class, new Intent().putExtra("colors", new Colors(4, "فضي", "#B0BEC5", "", "")));
        // Replace the main photo from the camera: the new file stays the main photo.
        row(edit.findViewById(R.id.add_image_recycler), 1).performClick();
        String camera = photo("camera");
        // The row clicked above, position 1, is the draft's main photo because position 0 is the
        // strip's add header. The camera answer replaces that photo with the new file.
        pick(edit, R.id.cam_image, Pix.class, new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Arrays.asList(camera))));
        edit.findViewById(R.id.save_ads).performClick();

        assertTrue(edit.isFinishing());
        assertEquals("تم حفظ التعديلات بنجاح", ShadowToast.getTextOfLatestToast());
        ArrayList<CarsItem> drafts = new OfflineDB(edit).getAllOffline();
        assertEquals(1, drafts.size());
        assertEquals("كامري فل كامل", drafts.get(0).getName());
        assertEquals(12500, drafts.get(0).getPrice(), 0);
        assertEquals(4, drafts.get(0).getColorId());
        // The replacement keeps index 0 and the main flag of the photo it replaced.
        assertEquals(camera, drafts.get(0).getImages().get(0).getName());
        assertTrue(drafts.get(0).getImages().get(0).isMain());

        // The draft count stays at one, so the reload is detected by the list getting a different
        // adapter instance rather than a new count.
        RecyclerView.Adapter<?> before = list(cars).getAdapter();
        shadowOf(cars).receiveResult(editDraft, Activity.RESULT_OK, new Intent());
        await(() -> list(cars).getAdapter() != before);
        assertEquals("كامري فل كامل", ((TextView) row(list(cars), 0).findViewById(R.id.car_name)).getText().toString());
    }

    @Test
    public void editedCarIsStoredByTheServer() throws Exception {
        syncReferenceData();
        UserCarsActivity cars = myCars();
        int position = 0;
        while (!"هايلكس غمارتين نظيف".equals(((TextView) row(list(cars), position).findViewById(R.id.car_name)).getText().toString())) position++;
        row(list(cars), position).findViewById(R.id.car_edit).performClick();
        Intent editCar = shadowOf(cars).getNextStartedActivity();
        assertEquals(EditCarActivity.class.getName(), editCar.getComponent().getClassName());
        EditCarActivity edit = Robolectric.buildActivity(EditCarActivity.class, delivered(editCar)).setup().get();
        RecyclerView strip = edit.findViewById(R.id.add_image_recycler);
        AddImagesAdapter images = (AddImagesAdapter) strip.getAdapter();
        assertEquals(3, images.getItemCount()); // the add header, the cover, one more image

        // With the server down a save and its retry end on the error view, ready for another.
        server.stop();
        // With the server stopped, this save cannot reach it and must end on load_error.
        edit.findViewById(R.id.add_car).performClick();
        View error = edit.findViewById(R.id.load_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        // Clicking the error view retries: the view hides at once, then shows again when the retry
        // fails too.
        error.performClick();
        assertEquals(View.GONE, error.getVisibility());
        await(() -> error.getVisibility() == View.VISIBLE);
        // The server must be back before the image edits, because each of them waits on a server
        // answer.
        restartServer();

        // Replace the second image from the gallery: the server keeps the new one under a new id.
        row(strip, 2).performClick();
        // Position 2, clicked above, is the second image; the album answers with one new file.
        ArrayList<Image> picked = new ArrayList<>(Arrays.asList(new Image(9, "new", photo("replacement"), false)));
        pick(edit, R.id.pick_image, AlbumSelectActivity.class, new Intent().putParcelableArrayListExtra("images", picked));
        // Id 2 belongs to the image being replaced, so a different id shows the server has stored
        // the upload.
        await(() -> images.getList().get(2).getId() != 2);
        // Kept to check that the server's cover_image_id points to this image.
        int replaced = images.getList().get(2).getId();

        // Make it the main image, then delete the old cover.
        row(strip, 2).performClick();
        edit.findViewById(R.id.pick_main).performClick();
        // The main flag changes only after the server answers, so the test waits for it.
        await(() -> images.getList().get(2).isMain());
        // Position 1 is the old cover; deleting it needs the dialog's positive button.
        row(strip, 1).performClick();
        edit.findViewById(R.id.delete_image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The strip goes from three entries to two: the header and the replacement.
        await(() -> images.getItemCount() == 2);

        // Add a photo from the camera, change the title and save.
        row(strip, 0).performClick();
        pick(edit, R.id.add_cam_image, Pix.class, new Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, new ArrayList<>(Arrays.asList(photo("camera")))));
        // The count rises at once, with no wait on the server, unlike the replace and delete
        // steps.
        assertEquals(3, images.getItemCount());
        ((EditText) edit.findViewById(R.id.ads_name)).setText("هايلكس ٢٠١٥ نظيف جدا");
        edit.findViewById(R.id.add_car).performClick();
        // The save is asynchronous, so the test waits for the screen to finish before reading the
        // result.
        await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        JSONObject stored = serverCar(1);
        assertEquals("هايلكس ٢٠١٥ نظيف جدا", stored.getString("name"));
        assertEquals(replaced, stored.getInt("cover_image_id"));
        assertEquals(1, stored.getJSONArray("images").length()); // the camera photo; the old cover is gone
        assertTrue(stored.getJSONArray("images").getJSONObject(0).getInt("id") != 1);
    }
}
