package software.solrivo.beta2.Cpanel.fxn.pix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * The camera picker of the add and edit screens. It takes photos with the device camera, one
 * after another until the count is reached or the camera is cancelled, each into a file of the
 * app's handed to the camera through the FileProvider of authority "<package>.pix", and returns
 * their paths under IMAGE_RESULTS.
 */
public class Pix extends Activity {

    public static final String IMAGE_RESULTS = "image_results";
    private static final int TAKE_PHOTO = 1;
    private ArrayList<String> paths = new ArrayList<>();
    private String photo;

    public static void start(FragmentActivity context, int requestCode, int count) {
        context.startActivityForResult(new Intent(context, Pix.class).putExtra("count", count), requestCode);
    }

    public static void start(FragmentActivity context, int requestCode) {
        start(context, requestCode, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The camera may outlive this activity, so the pending file and the taken photos are kept.
        if (savedInstanceState != null) {
            paths = savedInstanceState.getStringArrayList("paths");
            photo = savedInstanceState.getString("photo");
        } else {
            next();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("paths", paths);
        outState.putString("photo", photo);
    }

    private void next() {
        if (paths.size() >= getIntent().getIntExtra("count", 1)) {
            finishWithPhotos();
            return;
        }
        File file = new File(getFilesDir(), "pix/" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        photo = file.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getPackageName() + ".pix", file))
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            // No camera app: whatever was taken so far is returned.
            finishWithPhotos();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != TAKE_PHOTO) return;
        if (resultCode == RESULT_OK) {
            paths.add(photo);
            next();
        } else {
            new File(photo).delete();
            finishWithPhotos();
        }
    }

    private void finishWithPhotos() {
        setResult(paths.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putStringArrayListExtra(IMAGE_RESULTS, paths));
        finish();
    }
}
