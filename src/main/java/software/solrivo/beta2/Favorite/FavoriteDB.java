/*
 * SQLite helper for the favorites table "carItems". A car is stored as one row holding its fields,
 * and its image list is stored separately through GimagesDB, keyed by car id. saveCar and
 * removeCar keep the row and its images together: save writes images and then the row, and remove
 * deletes the row and then the images. getAllFavorite rebuilds CarsItem objects from every row,
 * reloads each one's images and marks them all favorite. isFavorite is a cheap lookup that needs
 * no images.
 */
package software.solrivo.beta2.Favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import software.solrivo.beta2.Cars.CarsItem;
import software.solrivo.beta2.Cars.Gimages.GimagesDB;
import software.solrivo.beta2.Cpanel.User.User;
import software.solrivo.beta2.DBHelper;
import software.solrivo.beta2.Utils.Utils;

public class FavoriteDB extends DBHelper {
    /**
     * Separate helper for the per-car image rows, created with the same context.
     */
    private GimagesDB gimagesDB;
    public FavoriteDB(Context context) {
        super(context);gimagesDB = new GimagesDB(context);
    }

    /**
     * True only when a row with this id exists and its name is non-empty per Utils.notEmpty. With
     * no matching row, moveToFirst leaves the cursor after the last row and the result is false.
     */
    public boolean isFavorite(int id){
        SQLiteDatabase db = this.getReadableDatabase();
        String query = " select name from carItems where id=" +id;
        Cursor cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        boolean result = !cursor.isAfterLast() && Utils.notEmpty(cursor.getString(0));
        cursor.close();
        return result;
    }

    /**
     * Uses replace (INSERT OR REPLACE), so saving a car whose row conflicts, such as one with an
     * existing id, overwrites it instead of failing.
     */
    public void saveCar(CarsItem carsItem){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", carsItem.getId());
        contentValues.put("name", carsItem.getName());
        contentValues.put("year", carsItem.getYear());
        contentValues.put("kilometers", carsItem.getKilometers());
        contentValues.put("transimation", carsItem.getTransimation());
        contentValues.put("image", carsItem.getImage());
        contentValues.put("body", carsItem.getBody());
        contentValues.put("price", carsItem.getPrice());
        contentValues.put("CarStatus", carsItem.getCarStatus());
        contentValues.put("brandId", carsItem.getBrandId());
        contentValues.put("modelId", carsItem.getModelId());
        contentValues.put("structId", carsItem.getStructId());
        contentValues.put("cityId", carsItem.getCityId());
        contentValues.put("colorId", carsItem.getColorId());
        contentValues.put("oilType", carsItem.getOilType());
        contentValues.put("createdAt", carsItem.getCreatedAt());
        contentValues.put("updatedAt", carsItem.getUpdatedAt());
        contentValues.put("phone", carsItem.getPhone());
        contentValues.put("whatsApp", carsItem.getWhatsApp());
        contentValues.put("currency", carsItem.getCurrency());
        contentValues.put("piston", carsItem.getPiston());
        // With no user, userId and user_name are left out and stored as NULL. getAllFavorite then
        // reads them back as id 0 and a null name.
        if (carsItem.getUser() != null) {
            contentValues.put("userId", carsItem.getUser().getId());
            contentValues.put("user_name", carsItem.getUser().getName());
        }

        // Images are written before the car row, through a different helper, so the two writes are
        // not in one transaction.
        gimagesDB.saveGimage(carsItem.getImages());
        db.replace("carItems", null, contentValues);
    }

    public void removeCar(int car_id){
        SQLiteDatabase db = this.getWritableDatabase();
        // The int id is concatenated into the SQL, so only numeric ids reach the statement.
        db.execSQL("delete from carItems where id="+car_id);
        gimagesDB.deleteGimages(car_id);
    }

    /**
     * Returns cars ordered by id, each with favorite set to true. The list is empty, not null,
     * when the table has no rows.
     */
    public ArrayList<CarsItem> getAllFavorite(){
        ArrayList<CarsItem> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res =  db.rawQuery( "select * from carItems ORDER BY id", null );
        res.moveToFirst();
        while(!res.isAfterLast()){
            CarsItem carsItem = new CarsItem();
            carsItem.setId(res.getInt(res.getColumnIndex("id")));
            carsItem.setName(res.getString(res.getColumnIndex("name")));
            carsItem.setYear(res.getString(res.getColumnIndex("year")));
            carsItem.setKilometers(res.getInt(res.getColumnIndex("kilometers")));
            // Stored ints are narrowed to byte here and for CarStatus and oilType, so a stored 300
            // would come back as 44.
            carsItem.setTransimation((byte) res.getInt(res.getColumnIndex("transimation")));
            carsItem.setCarStatus((byte) (res.getInt(res.getColumnIndex("CarStatus"))));
            carsItem.setImage(res.getString(res.getColumnIndex("image")));
            carsItem.setBody(res.getString(res.getColumnIndex("body")));
            carsItem.setPrice(res.getInt(res.getColumnIndex("price")));
            carsItem.setBrandId(res.getInt(res.getColumnIndex("brandId")));
            carsItem.setModelId(res.getInt(res.getColumnIndex("modelId")));
            carsItem.setStructId(res.getInt(res.getColumnIndex("structId")));
            carsItem.setCityId(res.getInt(res.getColumnIndex("cityId")));
            carsItem.setColorId(res.getInt(res.getColumnIndex("colorId")));
            carsItem.setOilType((byte) res.getInt(res.getColumnIndex("oilType")));
            carsItem.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            carsItem.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
            carsItem.setPhone(res.getString(res.getColumnIndex("phone")));
            carsItem.setWhatsApp(res.getString(res.getColumnIndex("whatsApp")));
            carsItem.setPiston(res.getInt(res.getColumnIndex("piston")));
            // Only the user's id and name are stored, so the remaining User fields are null or 0.
            carsItem.setUser(new User(res.getInt(res.getColumnIndex("userId")), res.getString(res.getColumnIndex("user_name")), null, null, null, 0));
            // One extra image query runs for every row.
            carsItem.setImages(gimagesDB.getAllImages(carsItem.getId()));
            carsItem.setFavorite(true);
            carsItem.setCurrency(res.getInt(res.getColumnIndex("currency")));
            array_list.add(carsItem);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
