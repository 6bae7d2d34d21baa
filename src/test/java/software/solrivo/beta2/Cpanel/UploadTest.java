/*
 * Tests upload an offline draft from its row in My cars and check the row, the notification and
 * the server afterwards. The upload click hides the row's upload button, shows its progress view,
 * and posts a notification that changes from started to done. The tests spot the reload that
 * follows an upload by waiting until the list holds a different adapter object. A second test
 * deletes a draft while another uploads, and a third removes a draft's photo file, after which
 * nothing reaches the server.
 */
package software.solrivo.beta2.Cpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import software.solrivo.beta2.Cpanel.Offline.OfflineDB;
import software.solrivo.beta2.R;

/** A draft uploaded from its row in My cars becomes the server's car. */
public class UploadTest extends CpanelCase {

    @Test
    public void uploadedDraftBecomesTheServersCar() throws Exception {
        saveDraft("كورولا للبيع", photo("front"), photo("back"));
        UserCarsActivity cars = myCars();
        RecyclerView.Adapter<?> before = list(cars).getAdapter();
        // Five rows, with the draft at position 0 and the server's cars after it; the count is
        // still five after the upload because the draft's row is replaced by the server car's row.
        assertEquals(5, before.getItemCount());
        View draftRow = row(list(cars), 0);
        // The row's percent view is kept before the click so it can still be read after the reload
        // has replaced the list's views.
        TextView percent = draftRow.findViewById(R.id.percent);
        draftRow.findViewById(R.id.offline_upload).performClick();
        // Starting the upload swaps the row's upload button for its progress view straight away,
        // before any answer from the server.
        assertEquals(View.GONE, draftRow.findViewById(R.id.offline_upload).getVisibility());
        assertEquals(View.VISIBLE, draftRow.findViewById(R.id.offline_progress).getVisibility());

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the first notification is read; the finished upload later shows its done title at
        // the same index.
        Notification started = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("يتم الرفع في الخلفية", started.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(100, started.extras.getInt(Notification.EXTRA_PROGRESS_MAX));

        // When done the list reloads (onUploadComplete): the draft is gone, the server's car is first.
        await(() -> list(cars).getAdapter() != before);
        // The old row's percent label was updated during the upload, so its text ends with a
        // percent sign.
        assertTrue(percent.getText().toString().endsWith("%"));
        Notification done = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("تم الرفع بنجاح", done.extras.getString(Notification.EXTRA_TITLE));
        // A finished upload removes the draft from the offline database, so no draft row is listed
        // after the reload.
        assertTrue(new OfflineDB(cars).getAllOffline().isEmpty());
        assertEquals(5, list(cars).getAdapter().getItemCount());
        View carRow = row(list(cars), 0);
        assertEquals("كورولا للبيع", ((TextView) carRow.findViewById(R.id.car_name)).getText().toString());
        assertNotNull(carRow.findViewById(R.id.car_status)); // a server car's row

        // These server values come from the draft that saveDraft stored, not from the list row.
        JSONObject stored = serverCars().getJSONObject(0);
        assertEquals("كورولا للبيع", stored.getString("name"));
        assertEquals(11, stored.getInt("model_id"));
        assertEquals(9000, stored.getDouble("price"), 0);
        assertTrue(stored.getString("cover_image").length() > 0);
        // Two photos were saved: one becomes the cover image and the other is the only entry in
        // images.
        assertEquals(1, stored.getJSONArray("images").length());
    }

    @Test
    public void draftDeletedWhileAnotherUploadsAndReloads() throws Exception {
        saveDraft("مسودة أولى", photo("first"));
        saveDraft("كورولا للبيع", photo("front"));
        UserCarsActivity cars = myCars();
        RecyclerView.Adapter<?> before = list(cars).getAdapter();
        // Row 1 starts uploading first; row 0's delete only opens the confirm dialog, and the
        // upload is left to finish before that dialog is confirmed.
        row(list(cars), 1).findViewById(R.id.offline_upload).performClick();
        row(list(cars), 0).findViewById(R.id.car_delete).performClick();
        await(() -> list(cars).getAdapter() != before); // the upload is done, the list reloaded
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted to the main looper by the confirm, so the deletion is done before
        // the database is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Both drafts are gone: one through the upload, the other through the delete.
        assertTrue(new OfflineDB(cars).getAllOffline().isEmpty());
        assertEquals("كورولا للبيع", serverCars().getJSONObject(0).getString("name"));
    }

    @Test
    public void draftWhosePhotoIsGoneIsNotUploaded() throws Exception {
        String front = photo("front");
        saveDraft("كورولا للبيع", front);
        // The file is deleted after the draft is saved, so the draft still points to a path that
        // no longer exists.
        assertTrue(new File(front).delete());
        UserCarsActivity cars = myCars();
        View draftRow = row(list(cars), 0);
        draftRow.findViewById(R.id.offline_upload).performClick();
        // The upload button comes back when the upload gives up, which is the signal this wait
        // uses.
        await(() -> draftRow.findViewById(R.id.offline_upload).getVisibility() == View.VISIBLE);
        assertEquals(1, new OfflineDB(cars).getAllOffline().size());
        // Nothing was added to the server, so it still holds its four cars.
        assertEquals(4, serverCars().length());
    }
}
