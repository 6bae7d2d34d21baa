package software.solrivo.beta2.Cpanel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import software.solrivo.beta2.API.GetAPI;
import software.solrivo.beta2.AppCase;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.Cpanel.Offline.OfflineDB;
import software.solrivo.beta2.Cpanel.User.User;
import software.solrivo.beta2.Cpanel.fxn.pix.Pix;
import software.solrivo.beta2.MyApp;
import software.solrivo.beta2.R;

/** The My cars tests' common steps: a signed-in seller (user 1), photos on the device, the screens. */
public abstract class CpanelCase extends AppCase {

    @Before
    public void signIn() {
        MyApp.getInstance().localDB.setUser(new User(1, "أحمد", "seller@example.com", "seller123", null, "777123456", "777123456", 0));
    }

    /** A small JPEG in the app's files, as the camera or the gallery leaves one. */
    protected static String photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".jpg");
        writePhoto(file);
        return file.getAbsolutePath();
    }

    private static void writePhoto(File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Runs the camera picker a screen started: the camera takes one photo into the file the picker
     * hands it, then the user closes the camera if the picker asks for more. Returns its result.
     */
    protected static Intent takePhoto(Intent started) throws IOException {
        Pix pix = Robolectric.buildActivity(Pix.class, started).setup().get();
        Intent camera = shadowOf(pix).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The picker's paths file serves files/pix/ under the name "pix".
        writePhoto(new File(pix.getFilesDir(), output.getPath()));
        shadowOf(pix).receiveResult(camera, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult next = shadowOf(pix).getNextStartedActivityForResult();
        if (next != null) shadowOf(pix).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_OK, shadowOf(pix).getResultCode());
        return shadowOf(pix).getResultIntent();
    }

    /** Stores an offline draft of a Toyota Camry as the add screen does; the first photo is the main one. */
    protected static CarsItem saveDraft(String name, String... photos) {
        CarsItem car = new CarsItem();
        car.setName(name);
        car.setBody("");
        car.setBrandId(1);
        car.setModelId(11);
        car.setYear("2016");
        car.setCarStatus((byte) 0);
        car.setTransimation((byte) 1);
        car.setOilType((byte) 1);
        car.setPiston(4);
        car.setColorId(1);
        car.setCityId(1);
        car.setPrice(9000);
        car.setKilometers(50000);
        car.setPhone("777123456");
        car.setWhatsApp("");
        ArrayList<Gimages> images = new ArrayList<>();
        for (String photo : photos) images.add(new Gimages(0, 0, photo, images.isEmpty(), true));
        car.setImages(images);
        new OfflineDB(RuntimeEnvironment.getApplication()).saveCar(car);
        return car;
    }

    /** Opens My cars and waits for its list. */
    protected UserCarsActivity myCars() {
        UserCarsActivity activity = Robolectric.buildActivity(UserCarsActivity.class).setup().get();
        await(() -> list(activity).getAdapter() != null);
        return activity;
    }

    protected static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.user_cars_recyclerview);
    }

    /** The laid-out view of a row of a RecyclerView. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The intent that a started screen gets on a device: through a Parcel, so its extras are copies. */
    protected static Intent delivered(Intent started) {
        Parcel parcel = Parcel.obtain();
        started.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Clicks a view that starts a screen for a result, checks the screen and answers with data. */
    protected static Intent pick(Activity activity, int view, Class<?> screen, Intent data) {
        activity.findViewById(view).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        if (data != null) shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        return started;
    }

    /** The seller's cars as the server stores them, asked for as My cars asks. */
    protected static JSONArray serverCars() throws Exception {
        JSONObject[] answer = {null};
        new GetAPI(RuntimeEnvironment.getApplication()).GetCarsUser(1, new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                answer[0] = response;
            }

            @Override
            public void onError(ANError anError) {
                throw new AssertionError(anError.getErrorCode());
            }
        });
        await(() -> answer[0] != null);
        return answer[0].getJSONArray("data");
    }

    protected static JSONObject serverCar(int id) throws Exception {
        JSONArray cars = serverCars();
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getInt("id") == id) return cars.getJSONObject(i);
        }
        return null;
    }
}
