/*
 * Opens the catalogs.db SQLite file at schema version 2 and holds the table and column names that
 * the data sources use to build their SQL. On first creation the schema comes from the raw script
 * db_create. On upgrade, one script per version step is looked up by name among the raw resources
 * and run. Scripts run statement by statement through executeSQLScript, and every ReloadCatalogs
 * event is posted on the default EventBus after a migration script has run.
 */
package net.mirilio.katalozi.Databases;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.mirilio.katalozi.R;
import net.mirilio.katalozi.util.Events.ReloadCatalogs;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String TABLE_CAT = "catalogs";
    public static final String TABLE_COMPANY = "companys";
    public static final String CAT_TITLE = "title";
    public static final String CAT_ID = "_id";
    public static final String CAT_CITIES = "cities";
    public static final String CAT_EXP = "expiration_date";
    public static final String CAT_CREATED = "created_at";
    public static final String CAT_MULTIVER = "has_multi_versions";
    public static final String CAT_PAGES = "pages";
    public static final String CAT_UP = "updated_at";
    public static final String CAT_PDF = "pdf_url";
    public static final String CAT_COMPANY = "company_id";
    public static final String CAT_READ = "read";
    public static final String COMPANY_NAME = "name";
    public static final String COMPANY_ID = "_id";
    public static final String COMPANY_SITE = "site";
    public static final String COMPANY_CAT = "category";
    public static final String COMPANY_SUBS = "subscription";
    public static final String COMPANY_DESC = "desc";
    public static final String COMPANY_UPDATED = "updated_at";
    public static final String COMPANY_BGNAME = "bgname";
    private static final String DATABASE_NAME = "catalogs.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions,
     * which in turn runs every from_N_to_N+1 script in between.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String CAT_CREATE = "create table " + TABLE_CAT + "(" + CAT_ID + " integer," + CAT_TITLE + " text not null," + CAT_CREATED + " datetime," + CAT_EXP + " datetime," + CAT_PAGES + " integer," + CAT_PDF + " text," + CAT_UP + " datetime," + CAT_COMPANY + " integer," + CAT_READ + " BOOLEAN not null" + ");";

    private static final String COMPANY_CREATE = "create table " + TABLE_COMPANY + "(" + COMPANY_ID + " integer," + COMPANY_NAME + " varchar(50) not null," + COMPANY_BGNAME + " varchar(50)," + COMPANY_CAT + " varchar(50) not null," + COMPANY_SITE + " text not null," + COMPANY_SUBS + " BOOLEAN not null," + COMPANY_UPDATED + " datetime," + COMPANY_DESC + " text" + ");";

    private Context ctx;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        readAndExecuteSQLScript(database, ctx, R.raw.db_create);
        Log.w(MySQLiteHelper.class.getName(), "onCreate MySQLiteHelper");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.w(MySQLiteHelper.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");

        // Walks one version at a time: going from 1 to 3 looks up from_1_to_2 and then
        // from_2_to_3. A missing step is logged and skipped while the loop goes on, and a
        // ReloadCatalogs event is posted after each script that does run.
        for (int i = oldVersion; i < newVersion; i++) {
            String migrationName = String.format("from_%d_to_%d", i, (i + 1));
            // getIdentifier returns 0 when no raw resource has this name, which is the case the
            // check below handles.
            int resourceId = ctx.getResources().getIdentifier(migrationName, "raw", ctx.getPackageName());

            if (resourceId != 0) {
                Log.e("demo", "Found, executing");
                readAndExecuteSQLScript(db, ctx, resourceId);
                EventBus.getDefault().post(new ReloadCatalogs());
            } else {
                Log.e("demo", "Not found!");
            }
        }

    }

    /**
     * An IOException is rethrown as a RuntimeException, so a failed script read aborts onCreate or
     * onUpgrade instead of being ignored.
     */
    private void readAndExecuteSQLScript(final SQLiteDatabase db, Context ctx, final Integer scriptResourceId) {

        Resources resources = ctx.getResources();
        Log.w(MySQLiteHelper.class.getName(), "readAndExecuteSQLScript");
        try {
            InputStream inputStream = resources.openRawResource(scriptResourceId);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            executeSQLScript(db, reader);
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            throw new RuntimeException("Unable to read SQL script", e);
        }
        Log.w(MySQLiteHelper.class.getName(), "readAndExecuteSQLScript");
    }

    /**
     * A statement ends only at a line whose last character is ";", and lines are joined with
     * newlines until then. A ";" in the middle of a line, or followed by trailing spaces, does not
     * end the statement. Text after the last such line is never executed.
     */
    private void executeSQLScript(final SQLiteDatabase db, final BufferedReader reader) throws IOException {
        String line;
        StringBuilder statement = new StringBuilder();
        while ((line = reader.readLine()) != null) {
            statement.append(line);
            statement.append("\n");
            if (line.endsWith(";")) {
                db.execSQL(statement.toString());
                statement = new StringBuilder();
            }
        }
    }

}
