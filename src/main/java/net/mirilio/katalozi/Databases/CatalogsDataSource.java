/*
 * Reads and writes catalog rows in a local SQLite database and keeps each catalog's company row in
 * step with server data. A caller builds the source with a Context and calls open() before any
 * other method, because every query and update goes through the database field that open() sets.
 * Catalogs arrive either one at a time as JSON (createCatalog, updateCatalog) or as a list in
 * updateBulk, which runs in one transaction with statements compiled by createSQLStatements. The
 * list and single-catalog lookups return only catalogs whose expiration_date is later than local
 * now. Some also filter by the city saved in default shared preferences, and every row becomes a
 * Catalog through cursorToCatalog, which also attaches its stored company.
 */
package net.mirilio.katalozi.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CatalogsDataSource {

    /**
     * Used by cityQuery to read default shared preferences and by updateCatalog to find the
     * private company_logos directory.
     */
    protected Context acontext;
    // Database fields
    private SQLiteDatabase database;
    private MySQLiteHelper dbHelper;
    // a list of the columns to return
    private String[] catColumns = { "_id",
            "title", "created_at",
            "expiration_date", "pdf_url",
            "pages", "updated_at",
            "company_id",
            "read"
    };

    /**
     * Compiled by createSQLStatements and closed in updateBulk's finally block, so they are valid
     * only during a single updateBulk call.
     */
    private SQLiteStatement update_statement;
    private SQLiteStatement insert_statement;

    /**
     * Only builds the helper; no database is open until open() is called.
     */
    public CatalogsDataSource(Context context) {
        dbHelper = new MySQLiteHelper(context);
        acontext = context;

    }

    /**
     * Opens the writable database used by every other method; a failure to open comes back as
     * SQLException.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Closing the helper also closes the database from open(), so the instance needs open() again
     * before further use.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Returns true when any row has this _id, whether or not it has expired; the finally block
     * closes the cursor on both return paths.
     */
    public Boolean checkIsAdded(Integer id) {
        Cursor company_cursor = database.query("catalogs",
                catColumns, "_id = " + id, null,
                null, null, null);

        try {
            if (company_cursor.moveToFirst() &&  company_cursor.getCount()!=0 ) {
                return true;
            }
            return false;
        } finally {
            company_cursor.close();
        }
    }

    /**
     * Sets read=1 in the table and the same flag on the passed object, returning that same
     * instance; if no row matches, the table is unchanged but the object is still marked read.
     */
    public Catalog markRead(Catalog catalog){
       ContentValues newValues = new ContentValues();
        newValues.put("read", 1);
        database.update("catalogs", newValues, "_id=" + catalog.getId(), null);
        catalog.setRead(true);
        return catalog;
    }

    /**
     * Mirror of markRead: stores read=0 and clears the object's flag.
     */
    public Catalog markUnRead(Catalog catalog){

        ContentValues newValues = new ContentValues();
        newValues.put("read", 0);
        database.update("catalogs", newValues, "_id=" + catalog.getId(), null);
        catalog.setRead(false);
        return catalog;
    }

    /**
     * Any missing JSON key makes getString/getInt throw JSONException before anything is written.
     * The company is stored or refreshed first, then the catalog is inserted unread with
     * updated_at set to the local save time. It is then read back by id, so the returned Catalog
     * reflects what the table holds.
     */
    public Catalog createCatalog(JSONObject cat) throws JSONException {

        ContentValues values= new ContentValues();
        String CAT_TITLE= cat.getString("title");
        Integer CAT_ID = cat.getInt("id");
        Integer CAT_PAGES  = cat.getInt("pages");
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String CAT_CREATED_AT = cat.getString("created_at");
        String CAT_EXPIRATION_DATE= cat.getString("expiration_date");
        String CAT_UPDATED_AT=sdf.format(new Date());

        JSONObject CATCOM=cat.getJSONObject("company");
        Integer COM_ID= CATCOM.getInt("id");

        //********  UPDATE COM PROFILE OR ADD COM
        CompanyDataSource companyDataSource = new CompanyDataSource(database);
        if(!companyDataSource.checkIsAdded(COM_ID)) {
             companyDataSource.createCompany(CATCOM);
        } else {
           Company myCompany = companyDataSource.getCompany(COM_ID);
           String COM_LAST_UP = CATCOM.getString("updated_at");
           // The stored timestamp is formatted back to text and compared with the server string
           // ignoring case. Any difference in layout, not only in time, counts as a change and
           // triggers updateCompany.
           if(!sdf.format(myCompany.getLastUp()).equalsIgnoreCase(COM_LAST_UP)) {
               companyDataSource.updateCompany(COM_ID,CATCOM);
           }
        }

        values.put("_id",CAT_ID);
        values.put("title",CAT_TITLE);
        values.put("pages",CAT_PAGES);
        values.put("company_id",COM_ID);
        values.put("created_at",CAT_CREATED_AT);
        values.put("expiration_date",CAT_EXPIRATION_DATE);
        values.put("updated_at",CAT_UPDATED_AT);
        values.put("pdf_url","no pdf for now");
        values.put("read", 0);

        Log.i("LoaderCustom", "catid: "+CAT_ID+ "CAT_PAGES: "+CAT_PAGES);
        database.insert("catalogs", null, values);
        Cursor cursor = database.query(
                "catalogs", catColumns,
                "_id = " + CAT_ID, null, null, null,
                null);
        cursor.moveToFirst();
        Catalog newCatalog = cursorToCatalog(cursor);
        cursor.close();
        return newCatalog;
    }

    /**
     * Unlike createCatalog, this expects the company to be stored already and never changes
     * company_id or read, so a catalog keeps its read state across updates. When the company's
     * updated_at text differs, the company is updated and its cached logo file is removed.
     */
    public void updateCatalog(int id, JSONObject cat) throws JSONException {

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        String CAT_TITLE= cat.getString("title");
        Integer CAT_PAGES  = cat.getInt("pages");
        String CAT_CREATED_AT = cat.getString("created_at");
        String CAT_EXPIRATION_DATE= cat.getString("expiration_date");
        String CAT_UPDATED_AT=sdf.format(new Date());
        JSONObject CATCOM=cat.getJSONObject("company");
        Integer COM_ID= CATCOM.getInt("id");

        //********  UPDATE COM ON COM CHANGE
        CompanyDataSource companyDataSource = new CompanyDataSource(database);
        Company myCompany =  companyDataSource.getCompany(COM_ID);
        String COM_LAST_UP = CATCOM.getString("updated_at");
        if(!sdf.format(myCompany.getLastUp()).equalsIgnoreCase(COM_LAST_UP)) {
            companyDataSource.updateCompany(COM_ID,CATCOM);
            //*** DELETE COM LOGOS
            String comLogo = COM_ID + ".jpg";
            // getDir creates the directory if needed; the logo file is named <companyId>.jpg, so
            // company 42 maps to 42.jpg. File.delete returns false without throwing when the file
            // is absent.
            File logosDir = acontext.getDir("company_logos", Context.MODE_PRIVATE);
            File mypath = new File(logosDir, comLogo);
            mypath.delete();
        }

        ContentValues values= new ContentValues();
        values.put("title",CAT_TITLE);
        values.put("pages",CAT_PAGES);
        values.put("created_at",CAT_CREATED_AT);
        values.put("expiration_date",CAT_EXPIRATION_DATE);
        values.put("updated_at",CAT_UPDATED_AT);
        values.put("pdf_url","no pdf for now");
        database.update("catalogs",values,"_id" + "="+id,null);
      }

    /**
     * Must run after open(). Insert parameters are 1=_id, 2=title, 3=pages, 4=company_id,
     * 5=created_at, 6=expiration_date, 7=updated_at, 8=cities and 9=has_multi_versions, with
     * pdf_url and read=0 fixed in the SQL. Update parameters use the same order minus _id, which
     * moves to 9 for the WHERE clause.
     */
    public void createSQLStatements() {

        String statement = "INSERT INTO catalogs (_id,title,pages,company_id,created_at,expiration_date,updated_at,pdf_url,cities,has_multi_versions,read) "
                + " VALUES (?,?,?,?,?,?,?,'no pdf for now',?,?,0);";
        insert_statement = database.compileStatement(statement);


        statement = "UPDATE catalogs SET title=? , pages=? , company_id=? , created_at=? , expiration_date=? , updated_at=? ,cities=? ,has_multi_versions=?  "
                + "WHERE _id=?;";
        update_statement = database.compileStatement(statement);
    }

    /**
     * Upserts every catalog and its company in one transaction. For each entry the company is
     * updated or inserted through CompanyDataSource's statements, then the catalog is updated when
     * checkIsAdded finds its id and inserted otherwise. Updates leave read untouched, while
     * inserts start unread. Dates are written in the same pattern cursorToCatalog parses.
     */
    public void updateBulk(List<Catalog> catsFromServer) {
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        CompanyDataSource myCompanyDS = new CompanyDataSource(database);

       // compile the insert and update statements
        createSQLStatements();

        database.beginTransaction();
        try {
            for (Catalog catalog: catsFromServer) {

                //** UPDATE COMPANY
                if (myCompanyDS.checkIsAdded(catalog.getCompanyId())){
                    myCompanyDS.getUpdate_statementST(catalog.getCompany()).execute();
                } else {
                    myCompanyDS.getInsert_statement(catalog.getCompany()).execute();
                }

                //**UPDATE CATS
                if (checkIsAdded(catalog.getId())) {
                        // Clears every bound value so nothing from the previous catalog carries
                        // into this row.
                        update_statement.clearBindings();

                        update_statement.bindString(1, catalog.getTitle());    //TITLE
                        update_statement.bindString(2, catalog.getPages().toString());    //COUNT
                        update_statement.bindString(3, catalog.getCompanyId().toString());    //COM_ID
                        update_statement.bindString(4, sdf.format(catalog.getCreatedAt()));    //CREATED_AT
                        update_statement.bindString(5, sdf.format(catalog.getExpirationDate()));    //EXPIRES
                        update_statement.bindString(6, sdf.format(new Date()));    //UPDATED
                        update_statement.bindString(7, catalog.getCities());    //CITIES
                    // The boolean is stored as an integer: true becomes 1 and false becomes 0.
                    int multi = 0;  if (catalog.isMultiVersions())  multi=1;
                     update_statement.bindLong(8,multi ); //MULTI
                        update_statement.bindString(9, catalog.getId().toString());
                        update_statement.execute();

                } else {

                        insert_statement.clearBindings();
                        insert_statement.bindString(1, catalog.getId().toString());    //CAT_ID
                        insert_statement.bindString(2, catalog.getTitle());    //TITLE
                        insert_statement.bindString(3, catalog.getPages().toString());    //COUNT
                        insert_statement.bindString(4, catalog.getCompanyId().toString());    //COM_ID
                        insert_statement.bindString(5, sdf.format(catalog.getCreatedAt()));    //CREATED_AT
                        insert_statement.bindString(6, sdf.format(catalog.getExpirationDate()));    //EXPIRES
                        insert_statement.bindString(7, sdf.format(new Date()));    //UPDATED
                        insert_statement.bindString(8, catalog.getCities());    //CITIES
                    int multi = 0;  if (catalog.isMultiVersions())  multi=1;
                       insert_statement.bindLong(9,multi ); //MULTI
                        insert_statement.execute();
                }

            }
            // Reached only if every row succeeded; without this, endTransaction rolls back all
            // rows written in the loop.
            database.setTransactionSuccessful();
        } finally {
            // A failed statement or date format still ends the transaction and frees the
            // statements compiled for this call.
            database.endTransaction();
            insert_statement.close();
            update_statement.close();
        }
    }

    /**
     * Removes only the catalog row; its company row stays in place.
     */
    public void deleteCatalog(Catalog catalog) {
        long id = catalog.getId();
        System.out.println("Catalog deleted with id: " + id);
        database.delete("catalogs", "_id"
                + " = " + id, null);
    }

    // ***** ALL
    public ArrayList<Catalog> getAllCatalogs() {

        // Returns unexpired catalogs, newest id first, limited by cityQuery when a city is set.
        // datetime('NOW','localtime') yields text in the yyyy-MM-dd HH:mm:ss layout, so the string
        // comparison with expiration_date orders correctly for values stored in that pattern.
        ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
        Log.i("LoaderCustom", "getAllCatalogs: ");

        String cityQuery= cityQuery();
        String selectQuery ="SELECT  t1._id,t1.title,t1.created_at,t1.expiration_date,t1.pdf_url,t1.pages,t1.updated_at,t1.company_id,t1.read"+
                " FROM catalogs AS t1"+
                " WHERE t1.expiration_date>datetime('NOW','localtime')"+
              cityQuery+

                " ORDER BY t1._id DESC";
        Cursor c = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c != null && c.moveToFirst()) {
            while (c.isAfterLast() == false) {
                Catalog cat = cursorToCatalog(c);
                catalogs.add(cat);
                c.moveToNext();
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return catalogs;
    }


    // ***** subscribed
    public ArrayList<Catalog> getSubs() {
        // Joins each catalog to its company and keeps only companies with subscription=1; no city
        // filter is applied here.
        ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
        String selectQuery ="SELECT t1._id,t1.title,t1.created_at,t1.expiration_date,t1.pdf_url,t1.pages,t1.updated_at,t1.company_id,t1.read"+
                " FROM catalogs AS t1, companys AS t2 " +
                "WHERE t2._id = t1.company_id"+
                " AND t2.subscription=1 "+
                "AND expiration_date>datetime('NOW','localtime') " +

                "ORDER BY t1._id DESC";
        Cursor c = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c != null && c.moveToFirst()) {
            while (c.isAfterLast() == false) {
                Catalog cat = cursorToCatalog(c);
                catalogs.add(cat);
                c.moveToNext();
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return catalogs;
    }

    /**
     * Matches catalogs whose company category contains the text: "food" is bound as "%food%", and
     * % or _ typed by the user still act as wildcards. No city filter is applied.
     */
    public ArrayList<Catalog> getCatSearch(String myQuery) {
        ArrayList<Catalog> catalogs = new ArrayList<Catalog>();

        String selectQuery ="SELECT t1._id,t1.title,t1.created_at,t1.expiration_date,t1.pdf_url,t1.pages,t1.updated_at,t1.company_id,t1.read"+
                " FROM catalogs AS t1, companys AS t2 " +
                "WHERE t2._id = t1.company_id"+
                " AND t2.category like ?" +
                " AND expiration_date>datetime('NOW','localtime') "+

                "ORDER BY t1._id DESC";
        Cursor c = database.rawQuery(selectQuery, new String[]{"%" + myQuery + "%"});
        c.moveToFirst();

        while (c.isAfterLast() == false) {
            Catalog cat = cursorToCatalog(c);
            catalogs.add(cat);
            c.moveToNext();
        }

        c.close();
        return catalogs;
    }

    // ***** by category
    public ArrayList<Catalog> getCatCategory(String catQuery) {

        // Same category match as getCatSearch, plus the city filter from cityQuery.
        ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
        String cityQuery= cityQuery();
        String selectQuery ="SELECT t1._id,t1.title,t1.created_at,t1.expiration_date,t1.pdf_url,t1.pages,t1.updated_at,t1.company_id,t1.read"+
                " FROM catalogs AS t1, companys AS t2 " +
                "WHERE t2._id = t1.company_id"+
                " AND t2.category like ?" +
                " AND t1.expiration_date>datetime('NOW','localtime')"+cityQuery+
                " ORDER BY t1._id DESC";
        Cursor c = database.rawQuery(selectQuery, new String[]{"%" + catQuery + "%"});

        // looping through all rows and adding to list
        if (c != null && c.moveToFirst()) {
            while (c.isAfterLast() == false) {
                Catalog cat = cursorToCatalog(c);
                catalogs.add(cat);
                c.moveToNext();
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return catalogs;
    }

    /**
     * An empty or unset pref_city returns "" so no filter is added. Otherwise it returns a clause
     * beginning with AND, meant to follow an existing WHERE. For pref_city "Town", a row passes
     * when its cities contain "Town" or "all" anywhere in the text.
     */
    private String cityQuery() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(acontext);
        String cat_city =  sharedPref.getString("pref_city","");
        if(cat_city.length()==0){
            return "";
        } else{
            // quotes are doubled so the value stays inside the SQL string literal
            return " AND ( t1.cities like '%" + cat_city.replace("'", "''") + "%' " +
                    "OR t1.cities like '%all%')";
        }
    }

    /**
     * Returns one company's unexpired catalogs, most recently created first; the id is bound as a
     * string parameter.
     */
    public ArrayList<Catalog> getCatForCompany(Integer IDcom) {
        ArrayList<Catalog> catalogs = new ArrayList<Catalog>();
        String strID = Integer.toString(IDcom);
        Cursor cursor = database.query("catalogs",
             catColumns,"company_id == ? and expiration_date>datetime('NOW','localtime')",
                new String[]{strID}, null, null,
                "created_at DESC", null);

        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            while (cursor.isAfterLast() == false) {
                Catalog cat = cursorToCatalog(cursor);
                catalogs.add(cat);
                cursor.moveToNext();
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return catalogs;
    }

    /**
     * Returns null when no row has this id or the catalog has expired; with several matches, only
     * the newest by created_at is mapped.
     */
    public Catalog getCatalog(Integer catalogId) {
        String strID = Integer.toString(catalogId);
        Catalog cat = null;
        Cursor cursor = database.query("catalogs",
                catColumns,"_id == ? and expiration_date>datetime('NOW','localtime')",
                new String[]{strID}, null, null,
                "created_at DESC", null);

        if (cursor != null && cursor.moveToFirst()) {
                 cat = cursorToCatalog(cursor);
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return cat;
    }


    /**
     * Reads columns by position, so every query feeding it must select them in catColumns order: 0
     * _id, 1 title, 2 created_at, 3 expiration_date, 4 pdf_url, 5 pages, 6 updated_at, 7
     * company_id, 8 read. Positions 4 and 6 are not read. The company is attached only when its
     * row exists.
     */
    private Catalog cursorToCatalog(Cursor cursor) {

        Catalog catalog = new Catalog();
        catalog.setId(cursor.getInt(0));
        catalog.setTitle(cursor.getString(1));
        catalog.setPages(cursor.getInt(5));
        catalog.setCompanyId(cursor.getInt(7));
        // Any value above zero counts as read, so 1 maps to true and 0 to false.
        catalog.setRead(cursor.getInt(8)>0);

        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        // If created_at fails to parse, expiration_date is skipped as well. The error is only
        // printed, so the catalog is still returned with those dates unset.
        try {
            catalog.setCreatedAt(sdf.parse(cursor.getString(2)));
            catalog.setExpirationDate(sdf.parse(cursor.getString(3)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        CompanyDataSource companyDataSource = new CompanyDataSource(database);
        if(companyDataSource.checkIsAdded(cursor.getInt(7))) {
            catalog.setCompany(companyDataSource.getCompany(cursor.getInt(7)));
        }

        return catalog;
    }
}
