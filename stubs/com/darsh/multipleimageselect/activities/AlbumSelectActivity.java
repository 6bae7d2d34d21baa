// Replacement for MultipleImageSelect's gallery picker, written for this project: it opens the
// system picker for images, copies up to "limit" chosen images into files of the app and returns
// them as "images".
package com.darsh.multipleimageselect.activities;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AlbumSelectActivity extends Activity {

    private int limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        limit = getIntent().getIntExtra("limit", Integer.MAX_VALUE);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, limit > 1), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<Image> images = new ArrayList<>();
        for (Uri uri : uris.subList(0, Math.min(limit, uris.size()))) {
            try {
                images.add(copy(uri));
            } catch (IOException e) {
                Log.e("AlbumSelectActivity", "cannot read " + uri, e);
            }
        }
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("images", images));
        finish();
    }

    // Copies the content into the app's files, so that the path stays readable for the drafts.
    private Image copy(Uri uri) throws IOException {
        // The id is the trailing digits of the content URI, or 0 when it ends in none, so two
        // images can share an id; MultipleImageSelect gives each image its MediaStore id.
        Matcher digits = Pattern.compile("(\\d{1,18})$").matcher(uri.toString());
        long id = digits.find() ? Long.parseLong(digits.group(1)) : 0;
        String name = "image" + id + ".jpg";
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        }
        File dir = new File(getFilesDir(), "picked");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) throw new IOException("no content");
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return new Image(id, name, file.getAbsolutePath(), true);
    }
}
