/*
 * Keeps cars saved for offline use in the "offlineItems" table and, through an OffGimagesDB
 * helper, their images in a second table keyed by the car's row id. saveCar writes the car row
 * first, reads back that row's id and only then rewrites the car's image rows under that id, so
 * the two tables stay linked. removeCar deletes from both tables by the same id. getAllOffline
 * rebuilds each car, marks it offline and attaches its images with one extra query per car.
 */
package software.solrivo.beta2.Cpanel.Offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.DBHelper;

public class OfflineDB extends DBHelper{
    /**
     * Image helper built from the same context; every image row it writes is tied to an
     * offlineItems id.
     */
    private OffGimagesDB offGimagesDB;
    public OfflineDB(Context context) {
        super(context);
        offGimagesDB = new OffGimagesDB(context);
    }

    //--- offline cars method.
    public void saveCar(CarsItem carsItem){
        SQLiteDatabase db = getWritableDatabase();
        ContentValues cv = new ContentValues();
        // Only an existing car keeps its id, so replace overwrites that row. A new car is inserted
        // without an id and gets one from the database.
        if(isCarInDB(carsItem.getId()))
            cv.put("id", carsItem.getId());
        cv.put("name", carsItem.getName());
        cv.put("year", carsItem.getYear());
        cv.put("kilometers", carsItem.getKilometers());
        cv.put("transimation", carsItem.getTransimation());
        cv.put("image", carsItem.getImage());
        cv.put("body", carsItem.getBody());
        cv.put("price", carsItem.getPrice());
        cv.put("CarStatus", carsItem.getCarStatus());
        cv.put("brandId", carsItem.getBrandId());
        cv.put("modelId", carsItem.getModelId());
        cv.put("structId", carsItem.getStructId());
        cv.put("cityId", carsItem.getCityId());
        cv.put("colorId", carsItem.getColorId());
        cv.put("oilType", carsItem.getOilType());
        cv.put("phone", carsItem.getPhone());
        cv.put("currency", carsItem.getCurrency());
        cv.put("whatsApp", carsItem.getWhatsApp());
        cv.put("piston", carsItem.getPiston());
        // replace returns the written row id, or -1 on failure; here the value is only logged.
        Log.i("CarId", db.replace("offlineItems", null, cv) + "");
        int carId = 0;
        Log.i("CarId", carId+"");
        // id of the row just written
        Cursor cursor = getReadableDatabase().rawQuery("select last_insert_rowid() as id from offlineItems", null);
        cursor.moveToFirst();
        // The query returns one row per car, all holding the same value, so reading the first row
        // is enough. If nothing is read, carId stays 0 and the images are not saved.
        if(cursor.isFirst())carId = cursor.getInt(cursor.getColumnIndex("id"));
        Log.i("CarId", carId + "");
        cursor.close();
        if(carId != 0)
            offGimagesDB.saveGimage(carsItem.getImages(), carId);

    }

    /**
     * Returns true as soon as at least one row has this id. The finally block closes the cursor on
     * every return path.
     */
    private boolean isCarInDB(int id){
        Cursor cursor = getReadableDatabase().rawQuery("select id from offlineItems where id ="+id, null);
        try {
            if(cursor.getCount() > 0) {
                cursor.moveToFirst();
                return !cursor.isAfterLast();
            }else
                return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * The image rows use the car's offlineItems id as their carId, so the same id removes both the
     * car and its images.
     */
    public void removeCar(int id){
        getWritableDatabase().execSQL("delete from offlineItems where id="+id);
        offGimagesDB.deleteGimages(id);
    }

    public ArrayList<CarsItem> getAllOffline(){
        ArrayList<CarsItem> carsItems = new ArrayList<>();
        Cursor c = getReadableDatabase().rawQuery("select * from offlineItems ORDER BY id", null);
        CarsItem carsItem;
        if(c.getCount() > 0) {
            c.moveToFirst();
            while (c.isAfterLast() == false) {
                carsItem = new CarsItem();
                carsItem.setId(c.getInt(c.getColumnIndex("id")));
                carsItem.setName(c.getString(c.getColumnIndex("name")));
                carsItem.setYear(c.getString(c.getColumnIndex("year")));
                carsItem.setKilometers(c.getInt(c.getColumnIndex("kilometers")));
                // transimation, CarStatus and oilType are kept as ints in the table and narrowed
                // to byte for CarsItem.
                carsItem.setTransimation((byte)c.getInt(c.getColumnIndex("transimation")));
                carsItem.setCarStatus((byte) c.getInt(c.getColumnIndex("CarStatus")));
                carsItem.setImage(c.getString(c.getColumnIndex("image")));
                carsItem.setBody(c.getString(c.getColumnIndex("body")));
                carsItem.setPrice(c.getInt(c.getColumnIndex("price")));
                carsItem.setBrandId(c.getInt(c.getColumnIndex("brandId")));
                carsItem.setModelId(c.getInt(c.getColumnIndex("modelId")));
                // Every car loaded here is marked offline, whatever was stored.
                carsItem.setOffline(true);
                carsItem.setStructId(c.getInt(c.getColumnIndex("structId")));
                carsItem.setCityId(c.getInt(c.getColumnIndex("cityId")));
                carsItem.setColorId(c.getInt(c.getColumnIndex("colorId")));
                carsItem.setOilType((byte) c.getInt(c.getColumnIndex("oilType")));
                carsItem.setPhone(c.getString(c.getColumnIndex("phone")));
                carsItem.setWhatsApp(c.getString(c.getColumnIndex("whatsApp")));
                // Runs one image query per car, using the id just read from this row.
                carsItem.setImages(offGimagesDB.getAllImages(carsItem.getId()));
                carsItem.setCurrency(c.getInt(c.getColumnIndex("currency")));
                carsItem.setPiston(c.getInt(c.getColumnIndex("piston")));

                carsItems.add(carsItem);
                c.moveToNext();
            }
        }

        c.close();
        return carsItems;
    }
}
