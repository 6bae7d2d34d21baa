/*
 * Static helpers shared by the car-listing screens: loading images into views, formatting prices,
 * elapsed times and car attributes as Arabic labels, and preparing photos for upload. The upload
 * path runs getImages, which orders the photos, then decodes each one, turns it upright with
 * checkImageDirection, and scales and writes it as JPEG through Bitmap2File into a private
 * items_images folder. DeleteFiles takes the map getImages returns, so the temporary files can be
 * removed once they have been sent. The label helpers share the CarInfo code constants, and
 * getPrice picks its currency from the setting held in the app's local database.
 */
package software.solrivo.beta2.Utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.annotation.NonNull;
import android.support.media.ExifInterface;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import software.solrivo.beta2.Cars.CarInfo;
import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.MyApp;

public class Utils {
    /**
     * Converts density-independent pixels to physical pixels with the current display density; for
     * example 16 dp at density 2.0 gives 32.0.
     */
    public static float convertDPToPixels(Activity context, int dp) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return dp * displayMetrics.density;
    }

    /**
     * Opens the system chooser with a plain-text share intent whose subject, title and body are
     * fixed Arabic text plus a store page link built from this app's package name.
     */
    public static void shareTextUrl(Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, "تطبيق سيارات اون لاين");
        share.putExtra(Intent.EXTRA_TEXT, "قم بتحميل تطبيق سيارات اون لاين على هاتفك وقم باستعراض بيع وشراء جميع انواع السيارات\nhttps://play.google.com/store/apps/details?id=" + context.getPackageName());
        share.putExtra(Intent.EXTRA_STREAM, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        share.putExtra(Intent.EXTRA_TITLE, "تطبيق سيارات اون لاين");
        context.startActivity(Intent.createChooser(share, "مشاركة التطبيق !"));
    }
    /**
     * Tries Picasso's cache only first (NetworkPolicy.OFFLINE); only if that fails does it load
     * again with the network allowed. A second failure is just logged, leaving the view as it was.
     */
    public static void Picasso(final ImageView imageView, final String url) {
        Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(url).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(Exception e) {
                        Log.v("Picasso", "Could not fetch image");
                    }
                });
            }
        });

    }

    /**
     * Same cache-then-network loading as the two-argument version, but the progress bar is hidden
     * on every outcome, success or failure, so it never stays spinning.
     */
    public static void Picasso(final ImageView imageView, final String url, final ProgressBar progressBar) {
        Picasso.get().load(url).networkPolicy(NetworkPolicy.OFFLINE).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Exception e) {
                Picasso.get().load(url).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        });

    }

    /**
     * Uses the currency setting to choose which of the item's three prices to show, grouped with
     * US separators and followed by the padded currency label; for example 1500000 becomes
     * "1,500,000" plus the label. An unknown setting gives an empty string.
     */
    public static String getPrice(CarsItem carsItem) {
        int currency = MyApp.getInstance().localDB.getCurrency();
        switch (currency) {
            case CarInfo.Currency.YER:
                return NumberFormat.getNumberInstance(Locale.US).format(carsItem.getYER()) + getCurrency(CarInfo.Currency.YER);
            case CarInfo.Currency.USD:
                return NumberFormat.getNumberInstance(Locale.US).format(carsItem.getUSD()) + getCurrency(CarInfo.Currency.USD);
            case CarInfo.Currency.SAR:
                return NumberFormat.getNumberInstance(Locale.US).format(carsItem.getSAR()) + getCurrency(CarInfo.Currency.SAR);
        }
        return "";
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into an Arabic "time ago" phrase using the largest
     * unit that fits. Each difference is truncated, so a post 90 minutes old has diffInSec 5400,
     * diff 90 and diffH 1, and lands in the hours branch with 1. A string that fails to parse is
     * caught and the result stays empty.
     */
    public static String formatToYesterdayOrToday(String date) {
        Locale loc = new Locale("ar", "KW");
        String date_value = "";
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc);
            Date oldDate = dateFormat.parse(date);
            Date currentDate = new Date();

            long diffInSec = TimeUnit.MILLISECONDS.toSeconds((currentDate.getTime() - oldDate.getTime()));
            long diff = TimeUnit.MILLISECONDS.toMinutes((currentDate.getTime() - oldDate.getTime()));
            long diffH = TimeUnit.MILLISECONDS.toHours((currentDate.getTime() - oldDate.getTime()));
            long diffD = TimeUnit.MILLISECONDS.toDays((currentDate.getTime() - oldDate.getTime()));
            // Counts under 11 use one noun form and counts from 11 up use another, which is why
            // each unit has two branches split at 11.
            if (diffInSec < 11) {
                date_value = "قبل " + diffInSec + " ثوان ";
            } else if (diffInSec < 60) {
                date_value = "قبل " + diffInSec + " ثانية ";
            } else if (diff < 11) {
                date_value = "قبل " + diff + " دقائق ";

            } else if (diff < 60) {

                date_value = "قبل " + diff + " دقيقة ";
            } else if (diffH < 11) {

                date_value = "قبل " + diffH + " ساعات ";
            } else if (diffH < 24) {

                date_value = "قبل " + diffH + " ساعة ";
            } else if (diffD == 1) {

                date_value = "امس";
            } else if (diffD < 11 && diffD > 1) {

                date_value = "قبل " + diffD + " ايام ";
            } else if (diffD > 10) {

                date_value = "قبل " + diffD + " يوم ";
            } else {
                SimpleDateFormat displayFormat = new SimpleDateFormat("EEE','y-M-d", loc);
                date_value = displayFormat.format(oldDate);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return date_value;
    }

    /**
     * Scales so the longer side becomes 1000 pixels while keeping the aspect ratio. For 4000x3000
     * (width x height), ratioX is 0.333 and ratioY is 0.25, so 0.25 is used and the result is
     * 1000x750. Smaller images are enlarged the same way: 500x400 becomes 1000x800.
     */
    private static Bitmap Resize(@NonNull Bitmap bitmap) {
        float maxSize = 1000;
        float ratioX = maxSize / bitmap.getHeight();
        float ratioY = maxSize / bitmap.getWidth();

        int finalWidth = 0;
        int finalHeight = 0;
        if (ratioX > ratioY) {
            finalWidth = (int) (bitmap.getWidth() * ratioY);
            finalHeight = (int) (bitmap.getHeight() * ratioY);
        } else {
            finalWidth = (int) (bitmap.getWidth() * ratioX);
            finalHeight = (int) (bitmap.getHeight() * ratioX);
        }

        return Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, true);
    }

    /**
     * Reads the EXIF orientation tag from the file at path and rotates the already decoded bitmap
     * to match. A missing or normal tag returns the same bitmap object, and a failure to read the
     * file returns null.
     */
    public static Bitmap checkImageDirection(String path, Bitmap bitmap) {
        Bitmap rotatedBitmap = null;
        try {
            ExifInterface ei = new ExifInterface(path);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);

            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotatedBitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotatedBitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotatedBitmap = rotateImage(bitmap, 270);
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotatedBitmap = bitmap;
            }
        } catch (IOException e) {
            e.printStackTrace();
            rotatedBitmap = null;
        }
        return rotatedBitmap;
    }

    /**
     * Rotation about the origin is applied through createBitmap, which builds a new bitmap with
     * the matrix applied; for 90 and 270 degrees the width and height swap.
     */
    private static Bitmap rotateImage(Bitmap source, float angle) {

        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * The literal text "null" counts as empty too, as does null or "".
     */
    public static boolean notEmpty(String str) {
        return str != null && !str.equals("") && !str.equals("null");
    }

    /**
     * Any parse failure gives 0, including null, "12a" or a value beyond the int range, so callers
     * cannot tell a real 0 from bad input.
     */
    public static int Str2Int(String x) {
        int y = 0;
        try {
            y = Integer.parseInt(x);
        } catch (Exception e) {
            return 0;
        }
        return y;
    }

    @SuppressLint("SdCardPath")
    public static File Bitmap2File(@NonNull Bitmap bitmap, Context context) {
        FileOutputStream out;
        String file_name = randomIdentifier();
        try {

            File file = new File("/data/data/" + context.getApplicationContext().getPackageName() + "/items_images/" + file_name);
            if (!file.getParentFile().exists()) {

                file.getParentFile().mkdirs();

            }
            if (!file.exists()) {
                file.createNewFile();
            }
            bitmap = Resize(bitmap);

            out = new FileOutputStream("/data/data/" + context.getApplicationContext().getPackageName() + "/items_images/" + file_name);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            return new File("/data/data/" + context.getApplicationContext().getPackageName() + "/items_images/" + file_name);

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was written: the empty file is removed, so sending it fails instead of
            // uploading an empty image.
            File file = new File("/data/data/" + context.getApplicationContext().getPackageName() + "/items_images/" + file_name);
            file.delete();
            return file;
        }
    }

    /**
     * Builds a name of 5 to 9 characters (nextInt(5) + 5), each picked uniformly from the fixed
     * character string. The set starts empty each call, so the first name generated is always
     * returned.
     */
    private static String randomIdentifier() {
        Set identifiers = new HashSet();
        Random random = new Random();
        String identifier = "";
        while (identifier.length() == 0) {
            int length = random.nextInt(5) + 5;
            for (int i = 0; i < length; i++) {
                identifier += ("ABCDEFGHIJKLMNOPQRSTUVWXYZ12345674890".charAt(random.nextInt("ABCDEFGHIJKLMNOPQRSTUVWXYZ12345674890".length())));
            }
            if (identifiers.contains(identifier)) {
                identifier = "";
            }
        }
        return identifier;
    }

    /**
     * Deletes every file in the map; keys are ignored, and the result of each delete is not
     * checked.
     */
    public static void DeleteFiles(Map<String, File> files) {
        for (Map.Entry<String, File> entry : files.entrySet()) {
            entry.getValue().delete();
        }
    }

    /**
     * Changes the caller's list in place: entries that are null or have no usable name are
     * removed, and the main image is moved to the front.
     */
    public static Map<String, File> getImages(ArrayList<Gimages> gimages, Context context) {
        Map<String, File> files = new HashMap<>();
        // drop entries without a usable file path
        Iterator<Gimages> iterator = gimages.iterator();
        while (iterator.hasNext()) {
            Gimages gimage = iterator.next();
            if (gimage == null || !Utils.notEmpty(gimage.getName())) {
                iterator.remove();
            }
        }
        // move the main image to the front
        for (int i = 0; i < gimages.size(); i++) {
            // Moving the element at i to index 0 shifts the earlier ones up by one, so the next
            // index still points to an unchecked element. With several main images, the last one
            // found ends up first.
            if (gimages.get(i).isMain()) {
                Gimages gimage1 = gimages.get(i);
                gimages.remove(i);
                gimages.add(0, gimage1);
            }
        }
        // Keys are numbered from 1 in the final order, so for photos A, B, C with B marked main
        // the map holds image1 = B, image2 = A and image3 = C.
        for (int i = 0; i < gimages.size(); i++) {
            File file = new File(gimages.get(i).getName());
            files.put("image" + (i + 1), Bitmap2File(Utils.checkImageDirection(file.getAbsolutePath(), BitmapFactory.decodeFile(file.getAbsolutePath())), context));
        }
        return files;
    }

    /**
     * Maps a CarInfo.Oil code to its Arabic fuel label; unknown codes give an empty string.
     */
    public static String getCarOil(int code) {
        switch (code) {
            case CarInfo.Oil.All:
                return "الكل";
            case CarInfo.Oil.Gas:
                return "غاز";
            case CarInfo.Oil.Oil:
                return "بترول";
            case CarInfo.Oil.Diesel:
                return "ديزل";
            case CarInfo.Oil.GasAndOil:
                return "بترول/غاز";
            default:
                return "";
        }
    }

    /**
     * Maps a CarInfo.Status code to the Arabic label for all, used or new; unknown codes give an
     * empty string.
     */
    public static String getCarStatus(int code) {
        switch (code) {
            case CarInfo.Status.All:
                return "الكل";
            case CarInfo.Status.Used:
                return "مستعمل";
            case CarInfo.Status.New:
                return "جديد";
            default:
                return "";
        }
    }

    /**
     * Maps a CarInfo.Transimation code to the Arabic label for all, manual or automatic; unknown
     * codes give an empty string.
     */
    public static String getCarTransimation(int code) {
        switch (code) {
            case CarInfo.Transimation.All:
                return "الكل";
            case CarInfo.Transimation.Manual:
                return "يدوي/عادي";
            case CarInfo.Transimation.Automatic:
                return "اوتوماتيك";
            default:
                return "";
        }
    }

    /**
     * Labels are padded with spaces on both sides so getPrice can append them straight after the
     * number.
     */
    public static String getCurrency(int code) {
        switch (code) {
            case CarInfo.Currency.YER:
                return " ريال يمني ";
            case CarInfo.Currency.USD:
                return " دولار امريكي ";
            case CarInfo.Currency.SAR:
                return " ريال سعودي ";
            default:
                return "";
        }
    }
}
