/*
 * Stores and reads Struct records in the "struct" table of the database that DBHelper opens.
 * InsertStructs and InsertStruct write each struct with a SQLite REPLACE. getStruct and
 * getAllStructs map rows back into Struct objects through the same five columns. getMaxDate
 * returns the latest updatedAt, or a fixed fallback timestamp when no value is stored.
 */
package software.solrivo.beta2.Struct;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import software.solrivo.beta2.DBHelper;
import software.solrivo.beta2.Utils.Utils;

public class StructDB extends DBHelper {

    public StructDB(Context context) {
        super(context);
    }

    // insert multibul struct
    public void InsertStructs(ArrayList<Struct> structs) {
        // loop on structs list to insert many struct DB
        for (Struct struct : structs) {
            // Each struct is written through its own call, and structs with an id of 0 or below
            // are skipped without error.
            InsertStruct(struct);
        }
    }

    // insert single struct
    public void InsertStruct(Struct struct) {
        // only store structs with a valid id
        if (struct.getId() > 0) {
            SQLiteDatabase mydb = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("id", struct.getId());
            values.put("name", struct.getName());
            values.put("image", struct.getImage());
            values.put("createdAt", struct.getCreatedAt());
            values.put("updatedAt", struct.getUpdatedAt());
            // REPLACE command check value on DB if id exitis replace if new enter
            mydb.replace("struct", null, values);
        }
    }

    // get single struct by id
    public Struct getStruct(int id) {
        // Returned as is when no row matches, so callers get a Struct with default field values
        // rather than null.
        Struct struct = new Struct();
        SQLiteDatabase db = this.getReadableDatabase();
        String querySQL = "select *" +
                " from struct where id=" + id + " ORDER BY id desc";

        Cursor cursor = db.rawQuery(querySQL, null);
        cursor.moveToFirst();
        // The break means the body runs at most once. On an empty cursor, moveToFirst leaves it
        // after the last row, so the body is skipped.
        while (!cursor.isAfterLast()) {
            struct.setId(cursor.getInt(cursor.getColumnIndex("id")));
            struct.setName(cursor.getString(cursor.getColumnIndex("name")));
            struct.setImage(cursor.getString(cursor.getColumnIndex("image")));
            struct.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
            struct.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
            break;
        }
        cursor.close();
        return struct;
    }

    // get max updated date
    public String getMaxDate() {
        SQLiteDatabase db = this.getReadableDatabase();
        // max on a text column compares strings, so stored updatedAt values must use a format that
        // sorts in time order, like the one of the fallback.
        String querySQL = "select max(updatedAt) as updatedAt " +
                " from struct";
        String date = "2017-10-03 06:30:24";// default date when no struct is stored
        Cursor cursor = db.rawQuery(querySQL, null);
        // An aggregate query always yields one row, so on an empty table this reads a NULL instead
        // of skipping the loop.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            date = cursor.getString(cursor.getColumnIndex("updatedAt"));
            break;
        }
        cursor.close();
        // Any value that Utils.notEmpty rejects is replaced by the same fallback timestamp.
        if (!Utils.notEmpty(date))
            date = "2017-10-03 06:30:24";
        return date;
    }

    // get all structs
    public ArrayList<Struct> getAllStructs() {
        ArrayList<Struct> data = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        String querySQL = "select *" +
                " from struct ORDER BY id desc";

        Cursor cursor = db.rawQuery(querySQL, null);
        cursor.moveToFirst();
        // Rows arrive with the highest id first; an empty table never enters the loop and returns
        // an empty list.
        while (!cursor.isAfterLast()) {
            Struct struct = new Struct();
            struct.setId(cursor.getInt(cursor.getColumnIndex("id")));
            struct.setName(cursor.getString(cursor.getColumnIndex("name")));
            struct.setImage(cursor.getString(cursor.getColumnIndex("image")));
            struct.setCreatedAt(cursor.getString(cursor.getColumnIndex("createdAt")));
            struct.setUpdatedAt(cursor.getString(cursor.getColumnIndex("updatedAt")));
            data.add(struct);
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

}
