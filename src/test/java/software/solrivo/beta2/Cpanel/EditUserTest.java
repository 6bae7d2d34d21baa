/*
 * Opens the profile screen through My cars' edit_user button and checks its edits, both the
 * refusal of bad values and the saves that reach the server. Each field is changed through a
 * dialog: edit taps the field, finds the dialog's inputs with the recursive collect, types into
 * them in order, confirms, and runs the main looper so the outcome shows. A save is checked on the
 * local user record and on the server, by signing in with the new password or by downloading the
 * uploaded picture and comparing its bytes. The picture tests use the camera picker through
 * takePhoto and the storage-permission path to the album.
 */
package software.solrivo.beta2.Cpanel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import software.solrivo.beta2.Cpanel.User.User;
import software.solrivo.beta2.Cpanel.fxn.pix.Pix;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;

/** Editing the profile from My cars, with and without a new picture. */
public class EditUserTest extends CpanelCase {

    /** Opens the profile from My cars, as the signed-in seller (CpanelCase) does. */
    private EditUserActivity openProfile() {
        // Unlike myCars, this does not wait for the list, because only the edit_user button is
        // needed.
        UserCarsActivity cars = Robolectric.buildActivity(UserCarsActivity.class).setup().get();
        cars.findViewById(R.id.edit_user).performClick();
        Intent intent = shadowOf(cars).getNextStartedActivity();
        return Robolectric.buildActivity(EditUserActivity.class, intent).setup().get();
    }

    /** Taps the field, types the texts into the dialog's fields in order and confirms. */
    private static void edit(Activity activity, int field, String... texts) {
        activity.findViewById(field).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ArrayList<EditText> inputs = new ArrayList<>();
        // The inputs are collected in layout order; the password dialog has two, the new value and
        // its confirmation.
        collect(dialog.getWindow().getDecorView(), inputs);
        // Texts fill the inputs from the first; any inputs left over keep their text, and more
        // texts than inputs would throw.
        for (int i = 0; i < texts.length; i++) inputs.get(i).setText(texts[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm button posted, so the toast or field
        // update can be checked.
        shadowOf(activity.getMainLooper()).idle();
    }

    private static void collect(View view, ArrayList<EditText> inputs) {
        // Depth first, a parent before its children, which gives the dialog's inputs in their
        // on-screen order.
        if (view instanceof EditText) inputs.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), inputs);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void editsNamePhoneWhatsAppAndPassword() throws Exception {
        EditUserActivity activity = openProfile();
        edit(activity, R.id.user_name, "أحمد علي");
        edit(activity, R.id.phone, "711000111");
        edit(activity, R.id.whatsapp, "733000222");
        edit(activity, R.id.password, "newpass1", "newpass1");
        // the save fails with the server down; its retry stores the edits
        server.stop();
        // With the server stopped, this save ends on load_error.
        activity.findViewById(R.id.save_user).performClick();
        View error = activity.findViewById(R.id.load_error);
        await(() -> error.getVisibility() == View.VISIBLE);
        restartServer();
        // Once the server is back, clicking the error view retries the save, and the screen
        // finishes.
        error.performClick();
        await(activity::isFinishing);
        assertEquals("تم تعديل بياناتك بنجاح", ShadowToast.getTextOfLatestToast());

        // Each of the four edits must also reach the local user record.
        User user = MyApp.getInstance().localDB.getUser();
        assertEquals("أحمد علي", user.getName());
        assertEquals("711000111", user.getPhone());
        assertEquals("733000222", user.getWhatsApp());
        assertEquals("newpass1", user.getPassword());
        // Signing in with the new password shows the server stored it; its reply names the phones
        // "tel" and "whatsup".
        JSONObject stored = AccountTest.ask(server.port(), "user/login", "email", "seller@example.com", "password", "newpass1")
                .getJSONObject("user");
        assertEquals("أحمد علي", stored.getString("name"));
        assertEquals("711000111", stored.getString("tel"));
        assertEquals("733000222", stored.getString("whatsup"));
    }

    @Test
    public void emptyOrUnconfirmedValuesAreRefused() {
        EditUserActivity activity = openProfile();
        edit(activity, R.id.user_name, "");
        assertEquals("لايمكن ان يكون اسم المستخدم فارغ", ShadowToast.getTextOfLatestToast());
        edit(activity, R.id.phone, "");
        assertEquals("لايمكن ان يكون رقم الهاتف فارغ", ShadowToast.getTextOfLatestToast());
        edit(activity, R.id.whatsapp, "");
        assertEquals("لايمكن ان يكون رقم الواتس اب فارغ", ShadowToast.getTextOfLatestToast());
        // An empty confirmation gets a different message from a mismatched one, which the next
        // pair checks.
        edit(activity, R.id.password, "newpass1", "");
        assertEquals("الرجاء تعبئة الخانتين للتاكيد", ShadowToast.getTextOfLatestToast());
        edit(activity, R.id.password, "newpass1", "newpass2");
        assertEquals("كلمة المرور غير متطابقة", ShadowToast.getTextOfLatestToast());
        // Every edit above was refused, so each field still shows the value signIn stored.
        assertEquals("أحمد", text(activity, R.id.user_name));
        assertEquals("777123456", text(activity, R.id.phone));
        assertEquals("777123456", text(activity, R.id.whatsapp));
        assertEquals("seller123", text(activity, R.id.password));
    }

    @Test
    public void uploadsAProfilePictureFromTheCameraWithANewPassword() throws Exception {
        EditUserActivity activity = openProfile();
        // The camera button starts the Pix picker for a result.
        activity.findViewById(R.id.add_cam_image).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Pix.class.getName(), camera.intent.getComponent().getClassName());
        // takePhoto runs the picker to its end; its result holds the taken file's path.
        Intent taken = takePhoto(camera.intent);
        File photo = new File(taken.getStringArrayListExtra(Pix.IMAGE_RESULTS).get(0));
        byte[] bytes = Files.readAllBytes(photo.toPath()); // the upload deletes the file
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, taken);
        // The new password is set in the same save as the picture.
        edit(activity, R.id.password, "newpass1", "newpass1");

        activity.findViewById(R.id.save_user).performClick();
        await(activity::isFinishing);
        assertEquals("newpass1", MyApp.getInstance().localDB.getUser().getPassword());
        String image = MyApp.getInstance().localDB.getUser().getImage();
        // The saved image URL must point under the server's large-image path.
        assertTrue(image, image.startsWith("http://app.example/storage/gimages/large/"));
        // Only the file name is kept, so the same file can be fetched from the local test server.
        String name = image.substring(image.lastIndexOf('/') + 1);
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/storage/gimages/large/" + name).openStream()) {
            // The downloaded bytes must equal the photo read before the upload.
            assertArrayEquals(bytes, readAll(in));
        }
    }

    @Test
    public void galleryOpensOnceStorageIsGranted() {
        EditUserActivity activity = openProfile();
        // With the camera already granted, the gallery button requests only storage.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.add_pick_image).performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is reported to the screen directly, since Robolectric does not answer
        // permission requests.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(AlbumSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // The loop stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
