/*
 * Stores and reads colors in the local SQLite table colors through the DBHelper connection. Writes
 * go row by row via replace, and reads build a fresh Colors from each cursor row in id order.
 * getMaxDate reports the newest stored updatedAt string, falling back to a fixed timestamp when
 * there is none.
 */
package software.solrivo.beta2.Colors;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import software.solrivo.beta2.DBHelper;
import software.solrivo.beta2.Utils.Utils;

public class ColorDB extends DBHelper {

    public ColorDB(Context context) {
        super(context);
    }

    /**
     * Rows with id 0 or below are skipped, so the id-0 placeholder from ColorAdapter never reaches
     * the table. replace deletes any row that clashes on a unique key and inserts this one, so
     * writing a known color again updates it.
     */
    public void InsertColor(Colors colors) {
        if (colors.getId() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", colors.getId());
            contentValues.put("name", colors.getName());
            contentValues.put("code", colors.getCode());
            contentValues.put("createdAt", colors.getCreatedAt());
            contentValues.put("updatedAt", colors.getUpdatedAt());
            db.replace("colors", null, contentValues);
        }
    }

    public void InsertColors(ArrayList<Colors> colors) {
        for (Colors color : colors) {
            InsertColor(color);
        }
    }

    /**
     * When no row matches, returns a fresh Colors left as the no-arg constructor made it, rather
     * than null.
     */
    public Colors getColor(int id) {
        Colors colors = new Colors();
        SQLiteDatabase db = getReadableDatabase();
        Cursor res = db.rawQuery("select * from colors where id=" + id + " ORDER BY id ", null);
        res.moveToFirst();
        if (!res.isAfterLast()) {
            colors.setId(res.getInt(res.getColumnIndex("id")));
            colors.setName(res.getString(res.getColumnIndex("name")));
            colors.setCode(res.getString(res.getColumnIndex("code")));
            colors.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            colors.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
        }
        res.close();
        return colors;
    }

    public ArrayList<Colors> getAllColors() {
        ArrayList<Colors> array_list = new ArrayList<>();
        Cursor res = getReadableDatabase().rawQuery("select * from colors ORDER BY id ", null);
        for (res.moveToFirst(); !res.isAfterLast(); res.moveToNext()) {
            Colors colors = new Colors();
            colors.setId(res.getInt(res.getColumnIndex("id")));
            colors.setName(res.getString(res.getColumnIndex("name")));
            colors.setCode(res.getString(res.getColumnIndex("code")));
            colors.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            colors.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
            array_list.add(colors);
        }
        res.close();
        return array_list;
    }

    public String getMaxDate() {
        String date = "2017-10-03 06:30:24";
        // max compares updatedAt as text, which follows time order only while every stored value
        // uses the same fixed-width date format. On an empty table the query still returns one row
        // holding NULL, so the notEmpty check below decides whether the fallback is used.
        Cursor res = getReadableDatabase().rawQuery("select max(updatedAt) as updatedAt  from colors", null);
        res.moveToFirst();
        if (!res.isAfterLast()) {
            date = res.getString(res.getColumnIndex("updatedAt"));
        }
        res.close();
        if (Utils.notEmpty(date)) {
            return date;
        }
        return "2017-10-03 06:30:24";
    }

    public ArrayList<Colors> getAllColors(String colorName) {
        ArrayList<Colors> array_list = new ArrayList<>();
        // The name is bound as a parameter with % on both sides, so it matches anywhere in the
        // name; an empty search gives the pattern %% and matches every non-null name.
        Cursor res = getReadableDatabase().rawQuery("select * from colors  where name like ? ORDER BY id ", new String[]{"%" + colorName + "%"});
        for (res.moveToFirst(); !res.isAfterLast(); res.moveToNext()) {
            Colors  colors = new Colors();
            colors.setId(res.getInt(res.getColumnIndex("id")));
            colors.setName(res.getString(res.getColumnIndex("name")));
            colors.setCode(res.getString(res.getColumnIndex("code")));
            colors.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            colors.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
            array_list.add(colors);
        }
        res.close();
        return array_list;
    }
}
