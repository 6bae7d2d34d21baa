/*
 * Stores and loads the image records of offline cars in the "offgimages" table, where each row
 * holds an image name, the car id it belongs to and a main-image flag. The list version of
 * saveGimage first clears every row for the car and then writes each usable image through the
 * single-image version. getAllImages reads the rows back in id order.
 */
package software.solrivo.beta2.Cpanel.Offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import software.solrivo.beta2.Cars.Gimages.Gimages;
import software.solrivo.beta2.DBHelper;
import software.solrivo.beta2.Utils.Utils;

public class OffGimagesDB extends DBHelper {

    public OffGimagesDB(Context context) {
        super(context);
    }

    public void saveGimage(Gimages gimages, int carId){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("name",gimages.getName());
        cv.put("carId", carId);
        // The isMain column is only set for the main image, so other rows keep the column's
        // default.
        if(gimages.isMain())
            cv.put("isMain",1);
        db.replace("offgimages", null, cv);
    }

    /**
     * Replaces rather than appends. For example, calling it with three images for car 5, one of
     * them null, leaves exactly two rows for car 5. An empty list just clears the car's images.
     */
    public void saveGimage(ArrayList<Gimages> gimages, int carId){
        deleteGimages(carId);
        Log.i("CarId", "" + carId);
        for(Gimages gimage: gimages)
            if(gimage != null)
            if(Utils.notEmpty(gimage.getName()))
                saveGimage(gimage, carId);
    }

    public ArrayList<Gimages> getAllImages(int carId){
        ArrayList<Gimages> gimages = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("select * from offgimages where carId = " + carId+" ORDER BY id", null);
        Gimages gimage;
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        c.moveToFirst();
        while (c.isAfterLast() == false) {
            gimage = new Gimages(c.getInt(c.getColumnIndex("id")), carId, c.getString(c.getColumnIndex("name")),
                                   c.getInt(c.getColumnIndex("isMain")) == 1, true);

            gimages.add(gimage);
            c.moveToNext();
        }
        c.close();
        return gimages;
    }

    public void deleteGimages(int carId){
        getWritableDatabase().execSQL("delete from offgimages where carId="+carId);
    }

}
