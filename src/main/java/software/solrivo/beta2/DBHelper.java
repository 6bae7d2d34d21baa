/*
 * Creates and migrates the local SQLite file CarsDB, which holds cities, brands, models, colors,
 * struct entries, car items and their images, plus offline items and their images kept on the
 * device. onCreate builds the current schema in one pass. It creates the base tables and then runs
 * the same helper steps that onUpgrade applies to older files, so a new install and an upgraded
 * one end with the same columns. onUpgrade runs, in order, every step newer than the stored
 * version. The cities table is filled on creation through InsertCity.
 */
package software.solrivo.beta2;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import software.solrivo.beta2.Citys.CitysItem;

public class DBHelper extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 4;

    // Database Name
    private static final String DATABASE_NAME = "CarsDB";


    /**
     * Nothing is opened here; the file is created or upgraded on the first getWritableDatabase or
     * getReadableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Every table class is its own helper on the same file, and getOpenData opens one on a
    // background thread while the screen opens another: one lock lets only the first create it.
    @Override
    public SQLiteDatabase getWritableDatabase() {
        synchronized (DBHelper.class) {
            return super.getWritableDatabase();
        }
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        // Same class-wide lock as getWritableDatabase, so a read open also waits while another
        // helper on this file is still creating or upgrading it.
        synchronized (DBHelper.class) {
            return super.getReadableDatabase();
        }
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CITYS = "CREATE TABLE `citys` (\n" +
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`mapX`\tTEXT,\n" +
                "\t`mapY`\tTEXT\n" +
                ");";
        String CREATE_BRANDS = "CREATE TABLE `brands` (\n" +
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`image`\tTEXT,\n" +
                "\t`createdAt`\tDATETIME,\n" +
                "\t`updatedAt`\tDATETIME\n" +
                ");";
        String CREATE_MODEL = "CREATE TABLE `model` (\n" +
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`createdAt`\tDATETIME,\n" +
                "\t`updatedAt`\tDATETIME,\n" +
                "\t`brand_id`\tINTEGER\n" +
                ");";
        String CREATE_COLORS = "CREATE TABLE `colors` (\n" +
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`code`\tTEXT,\n" +
                "\t`createdAt`\tDATETIME,\n" +
                "\t`updatedAt`\tDATETIME\n" +
                ");";
        String CREATE_STRUCT = "CREATE TABLE `struct` (\n" +
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`image`\tTEXT,\n" +
                "\t`createdAt`\tDATETIME,\n" +
                "\t`updatedAt`\tDATETIME\n" +
                ");";
        // Unlike the other tables, id has no AUTOINCREMENT, and a second row with an id already
        // present breaks the UNIQUE key.
        String CREATE_CARITEMS = "CREATE TABLE `carItems` (\n" +
                "\t`id`\tINTEGER NOT NULL UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`year`\tINTEGER,\n" +
                "\t`kilometers`\tTEXT,\n" +
                "\t`transimation`\tINTEGER,\n" +
                "\t`image`\tTEXT,\n" +
                "\t`body`\tTEXT,\n" +
                "\t`price`\tTEXT,\n" +
                "\t`CarStatus`\tINTEGER,\n" +
                "\t`brandId`\tINTEGER,\n" +
                "\t`modelId`\tINTEGER,\n" +
                "\t`cityId`\tINTEGER,\n" +
                "\t`colorId`\tINTEGER,\n" +
                "\t`userId`\tINTEGER,\n" +
                "\t`user_name`\tTEXT,\n" +
                "\t`oilType`\tINTEGER,\n" +
                "\t`structId`\tINTEGER,\n" +
                "\t`phone`\tTEXT,\n" +
                "\t`whatsApp`\tTEXT,\n" +
                "\t`createdAt`\tTEXT,\n" +
                "\t`updatedAt`\tTEXT,\n" +
                "\tPRIMARY KEY(`id`)\n" +
                ");";
        // gimages has no key or UNIQUE column, so the same image row can be stored more than once;
        // rows link to a car only through carId.
        String CREATE_GIMAGES = "CREATE TABLE `gimages` (\n" +
                "\t`id`\tINTEGER,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`carId`\tINTEGER,\n" +
                "\t`createdAt`\tTEXT,\n" +
                "\t`updatedAt`\tINTEGER\n" +
                ");";

        // Base tables go first because createV3DB alters brands and carItems.
        db.execSQL(CREATE_CITYS);
        db.execSQL(CREATE_BRANDS);
        db.execSQL(CREATE_MODEL);
        db.execSQL(CREATE_COLORS);
        db.execSQL(CREATE_STRUCT);
        db.execSQL(CREATE_CARITEMS);
        db.execSQL(CREATE_GIMAGES);

        // createOfflineDB must run before createV3DB, which adds columns to offlineItems.
        // createV4DB is not needed here, because the row it renames is inserted below with that
        // name already.
        createOfflineDB(db);
        createV3DB(db);

        // Fills ids 0 to 24, with 7 not used; id 0 carries the same coordinates as id 1. Each call
        // goes through InsertCity, so a repeated id would overwrite the row rather than fail.
        InsertCity(new CitysItem(0, "كل المحافظات", "15.3547333", "44.20659338"), db);
        InsertCity(new CitysItem(1, "صنعاء", "15.3547333", "44.20659338"), db);
        InsertCity(new CitysItem(2, "عدن", "12.77972251", "45.00949011"), db);
        InsertCity(new CitysItem(3, "تعز", "13.60445253", "44.02085"), db);
        InsertCity(new CitysItem(4, "الحديدة", "14.79794558", "42.95297481"), db);
        InsertCity(new CitysItem(5, "المكلاء", "14.54116538", "49.12593135"), db);
        InsertCity(new CitysItem(6, "مأرب", "15.42099607", "45.33399954"), db);
        InsertCity(new CitysItem(8, "عمران", "15.65791", "43.94332"), db);
        InsertCity(new CitysItem(9, "عتق", "14.55000311", "46.80000058"), db);
        InsertCity(new CitysItem(10, "ذمار", "14.5574693", "44.3874609"), db);
        InsertCity(new CitysItem(11, "إب", "13.97585105", "44.17088497"), db);
        InsertCity(new CitysItem(12, "الشحر", "14.75931744", "49.60915767"), db);
        InsertCity(new CitysItem(13, "زبيد", "14.19508832", "43.31553666"), db);
        InsertCity(new CitysItem(14, "حجة", "15.69174115", "43.60213415"), db);
        InsertCity(new CitysItem(15, "لحج", "13.05818097", "44.88376135"), db);
        InsertCity(new CitysItem(16, "المهرة", "16.23940798", "52.1637821"), db);
        InsertCity(new CitysItem(17, "البيضاء", "14.42949261", "44.8341003"), db);
        InsertCity(new CitysItem(18, "سيؤن", "15.94299196", "48.78734737"), db);
        InsertCity(new CitysItem(19, "صعدة", "16.93977867", "43.84976762"), db);
        InsertCity(new CitysItem(20, "ريمة", "14.88132", "43.5321"), db);
        InsertCity(new CitysItem(21, "سقطرى", "12.63328", "54.016027"), db);
        InsertCity(new CitysItem(22, "المحويت", "15.46853", "43.54437"), db);
        InsertCity(new CitysItem(23, "الجوف", "16.70964", "44.88327"), db);
        InsertCity(new CitysItem(24, "ابين", "13.9789981", "45.57400265"), db);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps fall through. A file at version 1 gets all three steps, at 2 it gets createV3DB
        // and createV4DB, and at 3 only createV4DB. The order matters because createV3DB alters
        // offlineItems.
        if (oldVersion <= 1)
            createOfflineDB(db);

        if (oldVersion <= 2) {
            createV3DB(db);
        }
        if (oldVersion <= 3) {
            createV4DB(db);
        }
    }


    /**
     * Negative ids are skipped. replace inserts the row, or deletes and re-inserts it when the id
     * already exists, so calling it twice with id 5 leaves one row holding the second call's
     * values.
     */
    private void InsertCity(CitysItem item, SQLiteDatabase db) {
        if (item.getId() > -1) {
            ContentValues values = new ContentValues();
            values.put("id", item.getId());
            values.put("name", item.getName());
            values.put("mapX", item.getMapX());
            values.put("mapY", item.getMapY());


            db.replace("citys",
                    null,
                    values);
        }
    }

    private void createOfflineDB(SQLiteDatabase db) {
        // offlineItems gets its own AUTOINCREMENT ids, so these are separate from the ids in
        // carItems.
        String CREATE_OFFLINE = "CREATE TABLE `offlineItems` (\n" +
                "\t`id`\tINTEGER PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`year`\tINTEGER,\n" +
                "\t`kilometers`\tINTEGER,\n" +
                "\t`transimation`\tTEXT,\n" +
                "\t`image`\tTEXT,\n" +
                "\t`body`\tTEXT,\n" +
                "\t`price`\tTEXT,\n" +
                "\t`CarStatus`\tINTEGER,\n" +
                "\t`brandId`\tINTEGER,\n" +
                "\t`modelId`\tINTEGER,\n" +
                "\t`cityId`\tINTEGER,\n" +
                "\t`colorId`\tINTEGER,\n" +
                "\t`userId`\tINTEGER,\n" +
                "\t`user_name`\tTEXT,\n" +
                "\t`oilType`\tINTEGER,\n" +
                "\t`structId`\tINTEGER,\n" +
                "\t`phone`\tTEXT,\n" +
                "\t`whatsApp`\tTEXT\n" +
                ");";
        // isMain becomes 0 when an insert leaves it out.
        String CREATE_OFFGIMAGES = "CREATE TABLE `offgimages` (\n" +
                "\t`id`\tINTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE,\n" +
                "\t`name`\tTEXT,\n" +
                "\t`carId`\tINTEGER,\n" +
                "\t`isMain`\tINTEGER DEFAULT 0\n" +
                ");";

        db.execSQL(CREATE_OFFLINE);
        db.execSQL(CREATE_OFFGIMAGES);
    }


    /**
     * Each ALTER fails if its column already exists, so this must run once per file: from onCreate
     * on a new file, or from onUpgrade when the stored version is 2 or lower. On a new file brands
     * is still empty, so the final delete changes nothing there.
     */
    private void createV3DB(SQLiteDatabase db) {
        // Brands
        db.execSQL("ALTER TABLE brands ADD COLUMN sort INTEGER;");

        // Offline items
        db.execSQL("ALTER TABLE offlineItems ADD COLUMN currency INTEGER;");
        db.execSQL("ALTER TABLE offlineItems ADD COLUMN piston INTEGER;");

        // items
        db.execSQL("ALTER TABLE carItems ADD COLUMN currency INTEGER;");
        db.execSQL("ALTER TABLE carItems ADD COLUMN piston INTEGER;");

        // delete brand 83
        db.execSQL("delete from brands where id = 83;");
    }

    /**
     * Only changes data: the name of id 0 is set to the same text onCreate already gives it.
     */
    private void createV4DB(SQLiteDatabase db) {
        db.execSQL("Update citys set name = 'كل المحافظات' Where id = 0");
    }
}
