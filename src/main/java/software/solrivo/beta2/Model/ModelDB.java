/*
 * Reads and writes the model table through the SQLiteDatabase handles inherited from DBHelper,
 * mapping the id, name, brand_id, createdAt and updatedAt columns to a Model. Writes go one row at
 * a time through InsertModel, which InsertModels loops over. Reads run raw SELECT queries ordered
 * by id, copy each cursor row into a new Model and close the cursor before returning. getMaxDate
 * gives the latest updatedAt, or a fixed default timestamp when there is none.
 */
package software.solrivo.beta2.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import software.solrivo.beta2.DBHelper;
import software.solrivo.beta2.Utils.Utils;

public class ModelDB extends DBHelper {

    public ModelDB(Context context) {
        super(context);
    }

    public void InsertModel(Model model) {
        // Rows with an id of 0 or below are skipped without notice, so such ids never reach the
        // table.
        if (model.getId() > 0) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", model.getId());
            contentValues.put("name", model.getName());
            contentValues.put("brand_id", model.getBrandId());
            contentValues.put("createdAt", model.getCreatedAt());
            contentValues.put("updatedAt", model.getUpdatedAt());
            // replace inserts the row; when it clashes with an existing row on a unique key, that
            // row is deleted first and this one is inserted.
            db.replace("model", null, contentValues);
        }
    }

    public void InsertModels(ArrayList<Model> models) {
        for (Model model : models) {
            InsertModel(model);
        }
    }

    public Model getModel(int id) {
        // When no row matches, this Model from the no-argument constructor is returned with none
        // of its fields read from the table.
        Model model = new Model();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from model where id=" + id +
                " ORDER BY id", null);
        // On an empty result, moveToFirst leaves the cursor after the last row, and the
        // isAfterLast check below catches that.
        res.moveToFirst();

        if (!res.isAfterLast()) {
            model.setId(res.getInt(res.getColumnIndex("id")));
            model.setName(res.getString(res.getColumnIndex("name")));
            model.setBrandId(res.getInt(res.getColumnIndex("brand_id")));
            model.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            model.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
        }
        res.close();
        return model;
    }

    public String getMaxDate() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select max(updatedAt) as updatedAt" +
                "  from model", null);
        String maxUpdated = "2017-10-03 06:30:24";
        // On an empty table, max still yields one row holding NULL, so the cursor is not after
        // last and getString returns null.
        res.moveToFirst();

        if (!res.isAfterLast()) {
            maxUpdated = res.getString(res.getColumnIndex("updatedAt"));
        }
        res.close();
        // Anything Utils.notEmpty rejects, including that null, is replaced by the same default as
        // above.
        if (!Utils.notEmpty(maxUpdated)) {
            maxUpdated = "2017-10-03 06:30:24";
        }
        return maxUpdated;
    }

    public ArrayList<Model> getAllModels() {
        ArrayList<Model> models = new ArrayList<Model>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from model ORDER BY id", null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            Model model = new Model();
            model.setId(res.getInt(res.getColumnIndex("id")));
            model.setName(res.getString(res.getColumnIndex("name")));
            model.setBrandId(res.getInt(res.getColumnIndex("brand_id")));
            model.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            model.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
            models.add(model);
            res.moveToNext();
        }
        res.close();
        return models;
    }

    public ArrayList<Model> getAllModels(int brandId) {
        ArrayList<Model> models = new ArrayList<Model>();
        SQLiteDatabase db = this.getReadableDatabase();
        // This returns only rows of the given brand, in id order; a brand with no rows gives an
        // empty list.
        Cursor res = db.rawQuery("select * from model where brand_id = " + brandId +
                " ORDER BY id", null);
        res.moveToFirst();

        while (!res.isAfterLast()) {
            Model model = new Model();
            model.setId(res.getInt(res.getColumnIndex("id")));
            model.setName(res.getString(res.getColumnIndex("name")));
            model.setBrandId(res.getInt(res.getColumnIndex("brand_id")));
            model.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            model.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
            models.add(model);
            res.moveToNext();
        }
        res.close();
        return models;
    }

    public ArrayList<Model> getAllModels(int brandId, String name) {
        ArrayList<Model> models = new ArrayList<Model>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from model where brand_id = " + brandId +
                " and name like ?" +
                " ORDER BY id", new String[]{"%" + name + "%"});
        res.moveToFirst();

        while (!res.isAfterLast()) {
            Model model = new Model();
            model.setId(res.getInt(res.getColumnIndex("id")));
            model.setName(res.getString(res.getColumnIndex("name")));
            model.setBrandId(res.getInt(res.getColumnIndex("brand_id")));
            model.setCreatedAt(res.getString(res.getColumnIndex("createdAt")));
            model.setUpdatedAt(res.getString(res.getColumnIndex("updatedAt")));
            models.add(model);
            res.moveToNext();
        }
        res.close();
        return models;
    }

}
