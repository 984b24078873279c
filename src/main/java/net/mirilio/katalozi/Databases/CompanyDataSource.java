/*
 * Reads and writes rows of the companys table and maps each row to a Company through
 * cursorToCompany, which reads columns by position in the order id, name, bgname, category, site,
 * subscription, updated_at, desc. Built from a Context, the object creates its own helper, and
 * open() must run before any query because database stays null until then. Built from an
 * SQLiteDatabase, it uses that database directly and precompiles an insert and an update
 * statement, which getInsert_statement and getUpdate_statementST bind and hand back for the caller
 * to execute. Timestamps are written and parsed back as text in the pattern yyyy-MM-dd HH:mm:ss.
 * Active and inactive lists split companies on whether any row in catalogs for that company
 * expires later than the local current time.
 */
package net.mirilio.katalozi.Databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyDataSource {

	// Database fields
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;
	private SQLiteStatement insert_statement, update_statement;
	/**
	 * Projection for the query() calls; its order must match the indexes read in cursorToCompany
	 * (0 id through 7 desc).
	 */
	private String[] companyColumns = { MySQLiteHelper.COMPANY_ID, MySQLiteHelper.COMPANY_NAME, MySQLiteHelper.COMPANY_BGNAME, MySQLiteHelper.COMPANY_CAT,
			MySQLiteHelper.COMPANY_SITE, MySQLiteHelper.COMPANY_SUBS, MySQLiteHelper.COMPANY_UPDATED,MySQLiteHelper.COMPANY_DESC };
	Context context;

	public CompanyDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
		this.context = context;
	}

	/**
	 * Only this constructor compiles insert_statement and update_statement, so the two statement
	 * getters work only on objects built this way.
	 */
	public CompanyDataSource(SQLiteDatabase db) {
		database = db;
		// Subscription is fixed to 0 in the SQL, so there are seven placeholders and the seventh
		// one is desc, not subscription.
		String insert_sql = "INSERT INTO " + MySQLiteHelper.TABLE_COMPANY+" ("+MySQLiteHelper.COMPANY_ID+","+MySQLiteHelper.COMPANY_NAME+","+MySQLiteHelper.COMPANY_BGNAME+","+MySQLiteHelper.COMPANY_SITE+","+MySQLiteHelper.COMPANY_CAT+","+MySQLiteHelper.COMPANY_UPDATED+","+MySQLiteHelper.COMPANY_SUBS+","+MySQLiteHelper.COMPANY_DESC+ ")  VALUES (?,?,?,?,?,?,0,?);";
		insert_statement = db.compileStatement(insert_sql);
		// Placeholders 1 to 6 set the fields and placeholder 7 is the id in the WHERE clause, so
		// getUpdate_statementST must bind the id last.
		String update_sql = "UPDATE " + MySQLiteHelper.TABLE_COMPANY+ " SET "+MySQLiteHelper.COMPANY_NAME+"=? , "+MySQLiteHelper.COMPANY_BGNAME+"=? , "+MySQLiteHelper.COMPANY_SITE+"=? , "+MySQLiteHelper.COMPANY_CAT+"=? , "+MySQLiteHelper.COMPANY_UPDATED+"=? , "+MySQLiteHelper.COMPANY_DESC+"=? "+" WHERE "+MySQLiteHelper.COMPANY_ID+"=?;";
		update_statement = database.compileStatement(update_sql);
	}

	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}

	/**
	 * Flips the subscription flag in both the row and the passed object and returns that same
	 * object; a subscribed company becomes 0/false, any other becomes 1/true.
	 */
	public Company subscribe(Company company) {
		if (company.getSubs()) {
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.COMPANY_SUBS, 0);
			database.update(MySQLiteHelper.TABLE_COMPANY, values, MySQLiteHelper.COMPANY_ID + "=" + company.getId(), null);
			company.setSubs(false);
		} else {
			ContentValues values = new ContentValues();
			values.put(MySQLiteHelper.COMPANY_SUBS, 1);
			database.update(MySQLiteHelper.TABLE_COMPANY, values, MySQLiteHelper.COMPANY_ID + "=" + company.getId(), null);
			company.setSubs(true);
		}
		return company;
	}
	
	/**
	 * Each call rebinds the one shared compiled statement, so the caller must execute it before
	 * the next call overwrites the values; Android's bindString rejects null, so every bound field
	 * must be non-null. The id is bound as text, and the integer column affinity stores a value
	 * like "12" as the integer 12.
	 */
	public SQLiteStatement getInsert_statement(Company company){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		insert_statement.bindString(1,company.getId().toString());
		insert_statement.bindString(2,company.getName());
		insert_statement.bindString(3,company.getBgName());
		insert_statement.bindString(4,company.getSite());
		insert_statement.bindString(5,company.getCategory());
		insert_statement.bindString(6,sdf.format(company.getLastUp()));
		insert_statement.bindString(7,company.getDesc());
		return insert_statement;
	}
	/**
	 * Same shared-statement rule as the insert getter: bindings are overwritten by the next call,
	 * and all seven values must be non-null.
	 */
	public SQLiteStatement getUpdate_statementST(Company company){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		update_statement.bindString(1,company.getName());
		update_statement.bindString(2,company.getBgName());
		update_statement.bindString(3,company.getSite());
		update_statement.bindString(4,company.getCategory());
		update_statement.bindString(5,sdf.format(company.getLastUp()));
		update_statement.bindString(6,company.getDesc());
		update_statement.bindString(7,company.getId().toString());
		return update_statement;
	}

	/**
	 * All JSON keys are read before any write, so a missing key throws JSONException and leaves
	 * the row untouched; updated_at is stamped with the current time, not taken from the JSON, and
	 * subscription is left as it was.
	 */
	public void updateCompany(int id, JSONObject o) throws JSONException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String name = o.getString("name");
		String bgname = o.getString("bgname");
		String site = o.getString("site");
		String category = o.getString("category");
		String desc = o.getString("description");
		String updated_at = sdf.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COMPANY_NAME, name);
		values.put(MySQLiteHelper.COMPANY_BGNAME, bgname);
		values.put(MySQLiteHelper.COMPANY_SITE, site);
		values.put(MySQLiteHelper.COMPANY_DESC, desc);
		values.put(MySQLiteHelper.COMPANY_CAT, category);
		values.put(MySQLiteHelper.COMPANY_UPDATED, updated_at);
		database.update(MySQLiteHelper.TABLE_COMPANY, values, MySQLiteHelper.COMPANY_ID + "=" + id, null);
	}
	/**
	 * Writes the fields of c to the row with the same id but stamps updated_at with the current
	 * time instead of c.getLastUp(); the subscription column is not changed.
	 */
	public void updateWebCompany(Company c) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		int id = c.getId();
		String name = c.getName();
		String bgname = c.getBgName();
		String site = c.getSite();
		String category =c.getCategory();
		String desc = c.getDesc();
		String updated_at = sdf.format(new Date());
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.COMPANY_NAME, name);
		values.put(MySQLiteHelper.COMPANY_BGNAME, bgname);
		values.put(MySQLiteHelper.COMPANY_SITE, site);
		values.put(MySQLiteHelper.COMPANY_DESC, desc);
		values.put(MySQLiteHelper.COMPANY_CAT, category);
		values.put(MySQLiteHelper.COMPANY_UPDATED, updated_at);
		database.update(MySQLiteHelper.TABLE_COMPANY, values, MySQLiteHelper.COMPANY_ID + "=" + id, null);
	}

	/**
	 * Returns null when no row has this id; with more than one match, only the first row is
	 * mapped.
	 */
	public Company getCompany(Integer id) {
		Company newCompany = null;
		Cursor cursor = database.query(MySQLiteHelper.TABLE_COMPANY, companyColumns, MySQLiteHelper.COMPANY_ID + " = " + id, null, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			newCompany = cursorToCompany(cursor);
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return newCompany;
	}
	/**
	 * True only when at least one row has this id.
	 */
	public Boolean checkIsAdded(Integer id) {
		Cursor cursor = database.query(MySQLiteHelper.TABLE_COMPANY, companyColumns, MySQLiteHelper.COMPANY_ID + " = " + id, null, null, null, null);
		Boolean result=true;
		if(cursor.moveToFirst()){
			
			if (cursor.getCount()==0){
				result = false;
			}
		}else{
			
			result = false;
		}
		
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return result;
		
	}

	/**
	 * A company counts as active when at least one of its catalogs has an expiration_date later
	 * than the local current time, compared by SQLite as text. The columns are listed explicitly
	 * so they line up with the indexes in cursorToCompany.
	 */
	public ArrayList<Company> getActiveCompanys() {
		String query = "SELECT t1._id,t1.name,t1.bgname,t1.category,t1.site,t1.subscription,t1.updated_at,t1.desc FROM companys AS t1 WHERE EXISTS ("
				+ "SELECT t2._id FROM catalogs AS t2 WHERE t2.company_id = t1._id AND t2.expiration_date>datetime('NOW','localtime')) ORDER BY t1._id ASC";
		Cursor cursor = database.rawQuery(query, null);
		return cursorToArray(cursor);
	}

	/**
	 * Exact complement of getActiveCompanys: companies with no catalog at all are included here
	 * too.
	 */
	public ArrayList<Company> getUnActiveCompanys() {
		String query = "SELECT t1._id,t1.name,t1.bgname,t1.category,t1.site,t1.subscription,t1.updated_at,t1.desc FROM companys AS t1 WHERE not EXISTS ("
				+ "SELECT t2._id FROM catalogs AS t2 WHERE t2.company_id = t1._id AND t2.expiration_date>datetime('NOW','localtime')) ORDER BY t1._id ASC";
		Cursor cursor = database.rawQuery(query, null);
		return cursorToArray(cursor);
	}

	/**
	 * The category is used as a LIKE pattern, so without wildcards it matches the exact text,
	 * case-insensitively for ASCII. On an empty result moveToFirst fails and isAfterLast is
	 * already true, so the loop is skipped and an empty list is returned.
	 */
	public ArrayList<Company> getCategory(String category) {
		ArrayList<Company> companies = new ArrayList<Company>();
		Cursor c = database.query(MySQLiteHelper.TABLE_COMPANY, companyColumns, MySQLiteHelper.COMPANY_CAT + " like ?", new String[] { String.valueOf(category) }, null, null, null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Company company = cursorToCompany(c);
			companies.add(company);
			c.moveToNext();
		}
		c.close();

		return companies;
	}

	/**
	 * SELECT * only maps correctly while the table's own column order matches the indexes in
	 * cursorToCompany. Any % or _ inside searchText also acts as a wildcard.
	 */
	public ArrayList<Company> getSearch(String searchText) {
		ArrayList<Company> companies = new ArrayList<Company>();
		String query = "SELECT * FROM " + MySQLiteHelper.TABLE_COMPANY + " WHERE " + MySQLiteHelper.COMPANY_NAME + " like ? OR " + MySQLiteHelper.COMPANY_BGNAME + " like ?";
		Log.e("raw_selectQuery", query);
		Cursor c = database.rawQuery(query, new String[] { "%" + searchText + "%", "%" + searchText + "%" });
		c.moveToFirst();
		while (!c.isAfterLast()) {
			Company company = cursorToCompany(c);
			companies.add(company);
			c.moveToNext();
		}
		c.close();

		return companies;
	}

	/**
	 * Inserts a new row with subscription 0, an empty description and updated_at set to now, then
	 * reads the row back by id so the returned Company carries what the database holds.
	 */
	public Company createCompany(JSONObject o) throws JSONException {
		ContentValues values = new ContentValues();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Integer id = o.getInt("id");
		String name = o.getString("name");
		String bgname = o.getString("bgname");
		String site = o.getString("site");
		String category = o.getString("category");
		String updated_at = sdf.format(new Date());
		values.put(MySQLiteHelper.COMPANY_ID, id);
		values.put(MySQLiteHelper.COMPANY_NAME, name);
		values.put(MySQLiteHelper.COMPANY_BGNAME, bgname);
		values.put(MySQLiteHelper.COMPANY_SITE, site);
		values.put(MySQLiteHelper.COMPANY_CAT, category);
		values.put(MySQLiteHelper.COMPANY_UPDATED, updated_at);
		values.put(MySQLiteHelper.COMPANY_SUBS, 0);
		values.put(MySQLiteHelper.COMPANY_DESC, "");
		database.insert(MySQLiteHelper.TABLE_COMPANY, null, values);
		Cursor cursor = database.query(MySQLiteHelper.TABLE_COMPANY, companyColumns, MySQLiteHelper.COMPANY_ID + " = " + id, null, null, null, null);
		cursor.moveToFirst();
		Company newCompany = cursorToCompany(cursor);
		cursor.close();
		return newCompany;
	}

	/**
	 * Accepts a null cursor and returns an empty list; the cursor is always closed here, so
	 * callers must not reuse it.
	 */
	private ArrayList<Company> cursorToArray(Cursor cursor) {
		ArrayList<Company> companies = new ArrayList<Company>();
		if (cursor != null && cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				companies.add(cursorToCompany(cursor));
				cursor.moveToNext();
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return companies;
	}

	/**
	 * Reads by position, so any query passed in must select the columns in the companyColumns
	 * order. An updated_at that does not parse leaves lastUp null, and any subscription value
	 * above 0 counts as subscribed.
	 */
	private Company cursorToCompany(Cursor cursor) {
		Company company = new Company();
		company.setId(cursor.getInt(0));
		company.setName(cursor.getString(1));
		company.setBgName(cursor.getString(2));
		company.setCategory(cursor.getString(3));
		company.setSite(cursor.getString(4));
		company.setDesc(cursor.getString(7));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date parse_lastUp = null;
		try {
			parse_lastUp = sdf.parse(cursor.getString(6));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		company.setLastUp(parse_lastUp);

		if (cursor.getInt(5) > 0) {
			company.setSubs(true);
		} else {
			company.setSubs(false);
		}
		return company;

	}

}
