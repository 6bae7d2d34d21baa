/*
 * Tests check that DBHelper brings a database from an older schema up to the current one. For each
 * starting version 1 to 3, the test rebuilds CarsDB by hand by running the scripts of every
 * version up to that one, stamps that version, and closes it. Opening it through DBHelper then
 * runs the upgrade, and the test checks the added columns, the renamed city, the deleted brand and
 * a kept draft. Every pass deletes the file first, so the passes share no state.
 */
package software.solrivo.beta2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** DBHelper's upgrade of a database that an older version of the app made. */
public class DBHelperTest extends AppCase {

    // The tables of version 1, as its onCreate made them; version 2 added the offline tables,
    // version 3 the brands' sort and the cars' currency and pistons, version 4 renamed city 0.
    private static final String[] VERSION_1 = {
            "CREATE TABLE citys (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, name TEXT, mapX TEXT, mapY TEXT)",
            "CREATE TABLE brands (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, name TEXT, image TEXT, createdAt DATETIME, updatedAt DATETIME)",
            "CREATE TABLE model (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, name TEXT, createdAt DATETIME, updatedAt DATETIME, brand_id INTEGER)",
            "CREATE TABLE colors (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, name TEXT, code TEXT, createdAt DATETIME, updatedAt DATETIME)",
            "CREATE TABLE struct (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, name TEXT, image TEXT, createdAt DATETIME, updatedAt DATETIME)",
            "CREATE TABLE carItems (id INTEGER NOT NULL UNIQUE, name TEXT, year INTEGER, kilometers TEXT, transimation INTEGER, image TEXT,"
                    + " body TEXT, price TEXT, CarStatus INTEGER, brandId INTEGER, modelId INTEGER, cityId INTEGER, colorId INTEGER, userId INTEGER,"
                    + " user_name TEXT, oilType INTEGER, structId INTEGER, phone TEXT, whatsApp TEXT, createdAt TEXT, updatedAt TEXT, PRIMARY KEY(id))",
            "CREATE TABLE gimages (id INTEGER, name TEXT, carId INTEGER, createdAt TEXT, updatedAt INTEGER)",
            "INSERT INTO citys (id, name) VALUES (0, 'الكل'), (1, 'صنعاء')",
            "INSERT INTO brands (id, name) VALUES (1, 'تويوتا'), (83, 'قديم')"};
    /**
     * The draft row with id 5 is present only from version 2 on and is expected to survive the
     * upgrade.
     */
    private static final String[] VERSION_2 = {
            "CREATE TABLE offlineItems (id INTEGER PRIMARY KEY AUTOINCREMENT UNIQUE, name TEXT, year INTEGER, kilometers INTEGER, transimation TEXT,"
                    + " image TEXT, body TEXT, price TEXT, CarStatus INTEGER, brandId INTEGER, modelId INTEGER, cityId INTEGER, colorId INTEGER,"
                    + " userId INTEGER, user_name TEXT, oilType INTEGER, structId INTEGER, phone TEXT, whatsApp TEXT)",
            "CREATE TABLE offgimages (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, name TEXT, carId INTEGER, isMain INTEGER DEFAULT 0)",
            "INSERT INTO offlineItems (id, name) VALUES (5, 'مسودة')"};
    /**
     * Brand 83 is deleted here, yet version 1 inserted it and never ran this script; the check
     * that it is gone covers both upgrade paths.
     */
    private static final String[] VERSION_3 = {
            "ALTER TABLE brands ADD COLUMN sort INTEGER", "ALTER TABLE offlineItems ADD COLUMN currency INTEGER",
            "ALTER TABLE offlineItems ADD COLUMN piston INTEGER", "ALTER TABLE carItems ADD COLUMN currency INTEGER",
            "ALTER TABLE carItems ADD COLUMN piston INTEGER", "DELETE FROM brands WHERE id = 83"};

    @Test
    public void olderDatabasesAreUpgradedToTheCurrentSchema() {
        Context app = RuntimeEnvironment.getApplication();
        for (int version = 1; version <= 3; version++) {
            // Each pass starts from an empty file so no earlier pass's tables or rows remain.
            app.deleteDatabase("CarsDB");
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("CarsDB"), null);
            String[][] steps = {VERSION_1, VERSION_2, VERSION_3};
            // The scripts run cumulatively: version 3 runs VERSION_1, then VERSION_2, then
            // VERSION_3.
            for (int step = 0; step < version; step++) {
                for (String sql : steps[step]) old.execSQL(sql);
            }
            // The stored user version is what SQLiteOpenHelper compares with the helper's version
            // to choose the upgrade path.
            old.setVersion(version);
            old.close();

            DBHelper helper = new DBHelper(app);
            // Opening through the helper is what runs the upgrade, here from the stamped version
            // up to 4.
            SQLiteDatabase db = helper.getReadableDatabase();
            String from = "from version " + version;
            assertEquals(from, 4, db.getVersion());
            assertTrue(from, columns(db, "brands").contains("sort"));
            assertTrue(from, columns(db, "offlineItems").containsAll(List.of("currency", "piston", "whatsApp")));
            assertTrue(from, columns(db, "offgimages").contains("isMain"));
            assertTrue(from, columns(db, "carItems").containsAll(List.of("currency", "piston")));
            assertEquals(from, "كل المحافظات", text(db, "select name from citys where id = 0"));
            assertEquals(from, "صنعاء", text(db, "select name from citys where id = 1"));
            assertEquals(from, "تويوتا", text(db, "select name from brands where id = 1"));
            assertEquals(from, null, text(db, "select name from brands where id = 83"));
            // A version 1 database never had offlineItems, so the upgrade creates the table empty
            // and the lookup finds no row.
            assertEquals(from, version == 1 ? null : "مسودة", text(db, "select name from offlineItems where id = 5"));
            // Closing the helper releases the file before the next pass deletes it.
            helper.close();
        }
    }

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) names.add(c.getString(c.getColumnIndex("name")));
        }
        // A table that does not exist gives no rows, so an empty list fails here rather than
        // passing the contains checks.
        assertFalse(table, names.isEmpty());
        return names;
    }

    private static String text(SQLiteDatabase db, String query) {
        try (Cursor c = db.rawQuery(query, null)) {
            // Returns null when the query finds no row, which is how absent rows are asserted.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
