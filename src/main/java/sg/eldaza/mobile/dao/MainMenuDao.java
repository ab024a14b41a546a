/*
 * Keeps one row of main-menu settings per userID in an SQLite table reached through DBAdapter.
 * retrieveMainMenuSetting finds a row by matching all four identity columns. getMainMenuString and
 * isSRXStaffOrNotDB run that lookup and read one column by position. insertMainMenuSetting runs
 * the same lookup to choose between an update and an insert. The db field is shared and is
 * reassigned by open, by retrieveMainMenuSetting and by insertMainMenuSetting.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Data Access Object class for providing access to main menu settings
 * storage for User.
 * 
 * Inserts to database if the entry does not exist, updates it otherwise.
 */

public class MainMenuDao {

	/**
	 * Holds the handle most recently obtained, which may be the readable or the writable one
	 * depending on which method ran last.
	 */
	private DBAdapter dbAdapter;
	private SQLiteDatabase db;

	/**
	 * Text values stored in the isSRXStaff column; isSRXStaffOrNotDB compares against them
	 * ignoring case.
	 */
	public static final String FALSE = "FALSE";
	public static final String TRUE = "TRUE";
	
	/***
	 * Name of database table for main menu settings
	 */
	public static final String DATABASE_TABLE_MAIN_MENU = "mainMenuTable";

	/**
	 * The column order in DATABASE_CREATE_MAIN_MENU fixes the positions read by index: userID 0,
	 * userName 1, deviceID 2, appName 3, menuList 4, isSRXStaff 5.
	 */
	public static final String USER_ID = "userID";
	public static final String USER_NAME = "userName";
	public static final String DEVICE_ID = "deviceID";
	public static final String APP_NAME = "appName";
	public static final String MENU_LIST = "menuList";
	public static final String SRX_STAFF = "isSRXStaff";

	/***
	 * Database table creation SQL statement
	 */
	public static final String DATABASE_CREATE_MAIN_MENU = "create table "
			+ DATABASE_TABLE_MAIN_MENU + " (" + USER_ID + " text primary key, "
			+ USER_NAME + " text, " + DEVICE_ID + " text, "
			+ APP_NAME + " text, " + MENU_LIST + " text, "
			+ SRX_STAFF + " text "+ ");";
	
	public MainMenuDao(Context context) {
		this.dbAdapter = new DBAdapter(context);
	}

	public void open() {
		this.db = this.dbAdapter.getWritableDatabase();
	}

	public void close() {
		this.dbAdapter.close();
	}

	/**
	 * Returns the menuList text of the first matching row, or null when no row matches all four
	 * values.
	 */
	public String getMainMenuString(String userID, String userName, String deviceID, String appName){
		Cursor cursor = retrieveMainMenuSetting(userID, userName, deviceID, appName);
		String str = null;
		if(cursor != null && cursor.moveToFirst()){
			cursor.moveToFirst();
			// Index 4 is menuList because SELECT * returns columns in table order.
			str = cursor.getString(4);
		}
		cursor.close();
		
		return str;
	}
	
	/**
	 * Gives true only when the stored flag equals TRUE ignoring case; FALSE, any other text, null
	 * or a missing row all give false.
	 */
	public boolean isSRXStaffOrNotDB(String userID, String userName, String deviceID, String appName){
		Boolean isSRXstaff = false;
		Cursor cursor = retrieveMainMenuSetting(userID, userName, deviceID, appName);
		String str = "";
		if(cursor != null && cursor.moveToFirst()){
			cursor.moveToFirst();
			str = cursor.getString(5);
		}
		// equalsIgnoreCase(null) is false, so a null column value ends in false here.
		if(TRUE.equalsIgnoreCase(str)){
			isSRXstaff = true;
		} else if (FALSE.equalsIgnoreCase(str)){
		}
		cursor.close();
		return isSRXstaff;
	}
	
	/**
	 * The caller must close the returned cursor. String.valueOf turns a null argument into the
	 * text "null", so a null only matches rows that store that literal text.
	 */
	public Cursor retrieveMainMenuSetting(String userID, String userName, String deviceID, String appName){
		db = this.dbAdapter.getReadableDatabase();
		String mainMenuSettingQuery = "SELECT * FROM "+ DATABASE_TABLE_MAIN_MENU+" WHERE "+ USER_ID +"=? AND "+ USER_NAME +"=? AND "+ DEVICE_ID +"=? AND "+ APP_NAME +"=?;";
		return db.rawQuery(mainMenuSettingQuery, new String[]{String.valueOf(userID), String.valueOf(userName), String.valueOf(deviceID), String.valueOf(appName)});
	}
	
	/**
	 * Updates the row when the four-column lookup finds one, and inserts otherwise, replacing any
	 * row with the same userID. The update is keyed on userID alone and rewrites every other column.
	 */
	public void insertMainMenuSetting(String userID, String userName, String deviceID, String appName, String menuList, String isSRXStaff){
		db = this.dbAdapter.getReadableDatabase();	//Open Connection
		
		Cursor cursor = retrieveMainMenuSetting(userID, userName, deviceID, appName);
		// The lookup needs all four columns to match, but the update matches userID alone. If
		// stored (u1, ann, d1, app) is called with (u1, ann, d2, app), nothing matches, so the
		// insert branch replaces the u1 row.
		if(cursor.getCount() != 0){ //Check if entry exists. => Update
			// Reassigns db to the writable handle before writing.
			this.open();
		
			ContentValues contentValues = new ContentValues();
			contentValues.put(USER_NAME, userName);
			contentValues.put(DEVICE_ID, deviceID);
			contentValues.put(APP_NAME, appName);
			contentValues.put(MENU_LIST, menuList);
			contentValues.put(SRX_STAFF, isSRXStaff);
			// userID is the primary key, so at most one row changes and the logged result is 0 or
			// 1.
			long result = db.update(DATABASE_TABLE_MAIN_MENU, contentValues, USER_ID + " = ?", new String[]{userID});
			Log.d("Update successfully::", menuList+" Result is: "+result);
		}
		
		else { //insert To database
			this.open();
		
			ContentValues contentValues = new ContentValues();
			contentValues.put(USER_ID, userID);
			contentValues.put(USER_NAME, userName);
			contentValues.put(DEVICE_ID, deviceID);
			contentValues.put(APP_NAME, appName);
			contentValues.put(MENU_LIST, menuList);
			contentValues.put(SRX_STAFF, isSRXStaff);
			// Returns the new row id, or -1 on error; CONFLICT_REPLACE deletes any existing row
			// with the same userID before inserting.
			long rowId = db.insertWithOnConflict(DATABASE_TABLE_MAIN_MENU, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
			Log.d("Successfully Insert:", menuList+" Number is "+rowId);
			
			this.close();
		}
	}

}
