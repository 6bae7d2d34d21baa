/*
 * Stores and reads city rows (id, name, mapX, mapY) in the citys table of the database that
 * DBHelper opens. Writes go through InsertCity, which upserts one row. The readers turn cursor
 * rows into CitysItem objects in three ways: one city by id, all cities ordered by id, or only
 * those whose name contains a search string.
 */
package software.solrivo.beta2.Citys;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import software.solrivo.beta2.DBHelper;

public class CitysDB extends DBHelper {
    public CitysDB(Context context) {
        super(context);
    }
    
    public void InsertCity(CitysItem ci) {
        // Items with a negative id are skipped without notice. replace runs SQLite's INSERT OR
        // REPLACE, so a row that clashes on a unique key is replaced instead of failing.
        if (ci.getId() > -1) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", ci.getId());
            values.put("name", ci.getName());
            values.put("mapX", ci.getMapX());
            values.put("mapY", ci.getMapY());
            db.replace("citys", null, values);
        }
    }
    public void InsertCitys(ArrayList<CitysItem> array_cys) {
        for (CitysItem ci : array_cys) {
            InsertCity(ci);
        }
    }
    
    public CitysItem getCity(int key) {
        CitysItem citysItem = new CitysItem();
        SQLiteDatabase db = this.getReadableDatabase();
        // key is an int, so concatenating it into the SQL can only yield an integer literal.
        Cursor c = db.rawQuery("select * from citys where id=" + key + " ORDER BY id ", null);
        c.moveToFirst();
        // The loop breaks after the first row, so only one match is read; with no match the cursor
        // is already past the end and a blank CitysItem is returned, not null.
        while (!c.isAfterLast()) {
            citysItem.setId(c.getInt(c.getColumnIndex("id")));
            citysItem.setName(c.getString(c.getColumnIndex("name")));
            citysItem.setMapX(c.getString(c.getColumnIndex("mapX")));
            citysItem.setMapY(c.getString(c.getColumnIndex("mapY")));
            break;
        }
        c.close();
        return citysItem;
    }
    
    public ArrayList<CitysItem> getAllCitys() {
        ArrayList<CitysItem> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("select * from citys ORDER BY id ", null);
        c.moveToFirst();
        while (!c.isAfterLast()) {
            CitysItem citysItem = new CitysItem();
            citysItem.setId(c.getInt(c.getColumnIndex("id")));
            citysItem.setName(c.getString(c.getColumnIndex("name")));
            citysItem.setMapX(c.getString(c.getColumnIndex("mapX")));
            citysItem.setMapY(c.getString(c.getColumnIndex("mapY")));
            array_list.add(citysItem);
            c.moveToNext();
        }
        c.close();
        return array_list;
    }
    public ArrayList<CitysItem> getAllCitys(String key) {
        ArrayList<CitysItem> array_list = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The pattern is bound as an argument and wrapped in %, so any name containing key
        // matches; an empty key matches every row with a non-null name.
        Cursor c = db.rawQuery("select * from citys where name like ? ORDER BY id", new String[]{"%" + key + "%"});
        c.moveToFirst();
        while (!c.isAfterLast()) {
            CitysItem citysItem = new CitysItem();
            citysItem.setId(c.getInt(c.getColumnIndex("id")));
            citysItem.setName(c.getString(c.getColumnIndex("name")));
            citysItem.setMapX(c.getString(c.getColumnIndex("mapX")));
            citysItem.setMapY(c.getString(c.getColumnIndex("mapY")));
            array_list.add(citysItem);
            c.moveToNext();
        }
        c.close();
        return array_list;
    }
}
