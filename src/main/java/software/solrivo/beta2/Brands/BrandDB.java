/*
 * Stores brand records in the SQLite table brands through the DBHelper base and reads them back as
 * Brands objects or plain names. Rows are written by id with replace semantics, read in descending
 * sort order and optionally filtered by a name substring. The largest updatedAt is exposed with a
 * fixed fallback when the table has none. Each query opens a cursor, copies columns into new
 * objects and closes it before returning.
 */
package software.solrivo.beta2.Brands;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import software.solrivo.beta2.DBHelper;
import software.solrivo.beta2.Utils.Utils;

public class BrandDB extends DBHelper {

    public BrandDB(Context context) {
        super(context);
    }

    private void InsertBrand(Brands brands) {

        // Entries with id 0 or below, such as the synthetic id 0 entry the adapters add, are never
        // stored.
        if (brands.getId() > 0) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", brands.getId());
            contentValues.put("name", brands.getName());
            contentValues.put("image", brands.getImage());
            contentValues.put("sort", brands.getSort());
            contentValues.put("createdAt", brands.getCreatedAt());
            contentValues.put("updatedAt", brands.getUpdatedAt());
            // replace runs INSERT OR REPLACE, so a row clashing with an existing one on a unique
            // column replaces it instead of failing.
            db.replace("brands", null, contentValues);
        }
    }

    /**
     * Each brand goes through its own replace call with no enclosing transaction, so rows written
     * before a failure stay written.
     */
    public void InsertBrands(ArrayList<Brands> brands) {
        for (Brands brand : brands) {
            InsertBrand(brand);
        }
    }

    /**
     * When no row has this id, the result is a Brands from the no-argument constructor with no
     * setter applied, never null.
     */
    public Brands getBrand(int BrandId) {
        Brands brands = new Brands();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from brands where id=" + BrandId + " ORDER BY id", null);
        res.moveToFirst();

        // moveToFirst on an empty result leaves the cursor after the last row, which is how the
        // not-found case is detected.
        if (!res.isAfterLast()) {
            brands.setId(res.getInt(res.getColumnIndex("id")));
            brands.setName(res.getString(res.getColumnIndex("name")));
            brands.setImage(res.getString(res.getColumnIndex("image")));
            brands.setSort(res.getInt(res.getColumnIndex("sort")));
            brands.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            brands.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
        }
        res.close();
        return brands;
    }

    public ArrayList<Brands> getAllBrands() {
        ArrayList<Brands> array_list = new ArrayList<Brands>();
        SQLiteDatabase db = this.getReadableDatabase();
        // Higher sort values come first.
        Cursor res = db.rawQuery("select * from brands ORDER BY sort desc", null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            Brands brands = new Brands();
            brands.setId(res.getInt(res.getColumnIndex("id")));
            brands.setName(res.getString(res.getColumnIndex("name")));
            brands.setImage(res.getString(res.getColumnIndex("image")));
            brands.setSort(res.getInt(res.getColumnIndex("sort")));
            brands.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            brands.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
            array_list.add(brands);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }


    /**
     * Package-private; matches names containing the text anywhere, e.g. "to" matches every name
     * with "to" inside, and an empty string becomes %% and matches all rows. The text is bound as
     * an argument, so quotes in it cannot break the query, but % or _ typed in it still act as
     * wildcards.
     */
    ArrayList<Brands> getAllBrands(String name) {
        ArrayList<Brands> array_list = new ArrayList<Brands>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from brands where name like ? ORDER BY sort desc",
                new String[]{"%" + name + "%"});
        res.moveToFirst();

        while (!res.isAfterLast()) {
            Brands brands = new Brands();
            brands.setId(res.getInt(res.getColumnIndex("id")));
            brands.setName(res.getString(res.getColumnIndex("name")));
            brands.setImage(res.getString(res.getColumnIndex("image")));
            brands.setSort(res.getInt(res.getColumnIndex("sort")));
            brands.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            brands.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
            array_list.add(brands);
            res.moveToNext();
        }
        res.close();
        return array_list;
    }

    public String getMaxDate() {
        String date = "" ;
        SQLiteDatabase db = this.getReadableDatabase();
        // max over text compares strings, so it finds the latest time only while every updatedAt
        // shares one fixed-width, year-first format. On an empty table the aggregate still returns
        // one row, holding NULL.
        Cursor res = db.rawQuery("select max(updatedAt) as updatedAt  from brands", null);
        res.moveToFirst();

        if (!res.isAfterLast()) {
            date =  res.getString(res.getColumnIndex("updatedAt"));
        }
        res.close();
        // A NULL, or any value Utils.notEmpty rejects, is replaced by a fixed timestamp in the
        // same year-first format.
        if (!Utils.notEmpty(date))
            date = "2017-10-03 06:30:24";
        return date;
    }

    /**
     * Same rows and order as getAllBrands, but only the name column.
     */
    public ArrayList<String> getAllBrand() {
        ArrayList<String> array_list = new ArrayList<String>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from brands ORDER BY sort desc", null);
        res.moveToFirst();
        while (!res.isAfterLast()) {
            array_list.add(res.getString(res.getColumnIndex("name")));
            res.moveToNext();
        }
        res.close();
        return array_list;
    }
}
