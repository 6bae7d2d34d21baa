/*
 * Stores car image records in the gimages SQLite table reached through DBHelper. Records are
 * written one at a time or as a list, read back per car in id order, and deleted per car.
 */
package software.solrivo.beta2.Cars.Gimages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import software.solrivo.beta2.DBHelper;

public class GimagesDB extends DBHelper {

    public GimagesDB(Context context){
        super(context);
    }

    public void saveGimage(Gimages gimages) {
        SQLiteDatabase database = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("id", gimages.getId());
        values.put("name", gimages.getName());
        values.put("carId", gimages.getCarId());
        values.put("createdAt", gimages.getCreatedAt());
        values.put("updatedAt", gimages.getUpdatedAt());

        // Uses replace rather than insert, so a row that clashes with an existing unique key
        // overwrites the old row instead of failing.
        database.replace("gimages", null, values);
    }

    /**
     * Saves each element through the single-record overload; an empty list writes nothing.
     */
    public void saveGimage(ArrayList<Gimages> gimagesList) {
        for (Gimages gimages : gimagesList)
            saveGimage(gimages);

    }

    public ArrayList<Gimages> getAllImages(int carId) {
        ArrayList<Gimages> gimagesList = new ArrayList<>();

        SQLiteDatabase database = getReadableDatabase();
        Cursor res = database.rawQuery("select * from gimages where carId = " + carId + " ORDER BY id", null);

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop is
        // skipped and an empty list is returned.
        res.moveToFirst();

        while (!res.isAfterLast()){
            Gimages gimages = new Gimages();
            gimages.setId(res.getInt(res.getColumnIndex("id")));
            gimages.setName(res.getString(res.getColumnIndex("name")));
            gimages.setCarId(res.getInt(res.getColumnIndex("carId")));
            gimages.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            gimages.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));

            gimagesList.add(gimages);
            res.moveToNext();
        }

        res.close();
        return gimagesList;
    }

    public void deleteGimages(int carId) {
        SQLiteDatabase database = this.getWritableDatabase();
        // Removes every image row of that car and leaves other cars' rows untouched.
        database.execSQL("delete from gimages where carId=" + carId);
    }
}
