/*
 * Creates and upgrades the local SQLite database that holds mortgage application forms and their
 * attached documents. SQLiteOpenHelper calls onCreate when the database has no schema yet, and
 * onUpgrade when the stored version is below the one given to the constructor. Both callbacks
 * build the same two tables from the public column-name constants, which other code can reuse to
 * build queries. Documents refer to an application only through the integer application-id column,
 * and no foreign key is declared.
 */
package sg.eldaza.mobile.sqlite_data_source;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 3;

	private static final String DATABASE_NAME = "AgentConnect.db";

	public static final String TABLE_MORTGAGE_APPLICATION = "mortgage_application_form";
	/**
	 * Holds the same literal as COL_MD_ID, so the key column of both tables is named ID.
	 */
	public static final String COL_MORTGAGE_APP_ID = "ID";
	public static final String COL_MORTGAGE_INCOMING_LEAD_ID = "MORTGAGE_IN_ID";
	public static final String COL_USER_ID = "USER_ID";
	public static final String COL_APPLICATION_TYPE = "APPLICATION_TYPE";
	public static final String COL_NAME = "NAME";
	public static final String COL_SALUTATION = "SALUTATION";
	public static final String COL_EMAIL = "EMAIL";
	public static final String COL_MOBILE_NUM = "MOBILE_NUM";
	public static final String COL_ADDRESS = "ADDRESS";
	public static final String COL_UNIT_FLOOR = "UNIT_FLOOR";
	public static final String COL_UNIT_NO = "UNIT_NO";
	public static final String COL_POSTAL_CODE = "POSTAL_CODE";
	public static final String COL_CRUNCH_RESEARCH_STREET_ID = "CRUNCH_RESEARCH_STREET_ID";
	public static final String COL_CD_RESEARCH_SUB_TYPE = "CD_RESEARCH_SUB_TYPE";
	public static final String COL_SIZE = "SIZE";
	public static final String COL_CITIZENSHIP_IND = "CITIZENSHIP_IND";
	public static final String COL_EMPLOYMENT_IND = "EMPLOYMENT_IND";
	public static final String COL_LOAN_AMOUNT = "LOAN_AMOUNT";
	/**
	 * Used by both tables, each of which has its own creation-date column.
	 */
	public static final String COL_DATE_CREATE = "DATE_CREATE";
	public static final String COL_DATE_DEFUNCT = "DATE_DEFUNCT";
	public static final String COL_DEFUNCT	 = "DEFUNCT";
	public static final String COL_PDF_URL	 = "PDF_URL";
	
	public static final String TABLE_MORTGAGE_DOCS = "mortgage_application_documents";

	public static final String COL_MD_DOCUMENT_TYPE = "DOCUMENT_TYPE";
	public static final String COL_MD_URL = "URL";
	public static final String COL_MD_SELECTED_IND = "SELECTED_IND";
	public static final String COL_MD_CLIENT_PORTFOLIO_ITEM_ID = "CLIENT_PORTFOLIO_ITEM_ID";
	public static final String COL_MD_APPLICATION_ID = "APPLICATION_ID";
	public static final String COL_PORTFOLIO_ID = "PORTFOLIO_ID";
	public static final String COL_AGENT_USER_ID = "AGENT_USER_ID";
	
	public static final String COL_MD_ID = "ID";
	
	/**
	 * Lets callers pick the name, cursor factory and version, and the chosen version decides
	 * whether onUpgrade rebuilds anything.
	 */
	public DatabaseHandler(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);

	}

	/**
	 * Usual entry point: the fixed file name, the default cursor factory and version 3.
	 */
	public DatabaseHandler(Context applicationContext) {
		super(applicationContext, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Size and loan amount are TEXT columns, so comparing or sorting them in SQL follows
		// string order; for example '900' sorts after '1000'.
		String CREATE_TABLE_MORTGAGE_FORM = "CREATE TABLE IF NOT EXISTS " + TABLE_MORTGAGE_APPLICATION + "("
				+ COL_MORTGAGE_APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
				+ COL_USER_ID + " TEXT, "
				+ COL_APPLICATION_TYPE + " TEXT, "
				+ COL_NAME + " TEXT, "
				+ COL_SALUTATION + " TEXT, "
				+ COL_EMAIL + " TEXT, "
				+ COL_MOBILE_NUM + " TEXT, "
				+ COL_ADDRESS + " TEXT, "
				+ COL_UNIT_FLOOR + " TEXT, "
				+ COL_UNIT_NO + " TEXT, "
				+ COL_POSTAL_CODE + " TEXT, "
				+ COL_CRUNCH_RESEARCH_STREET_ID + " TEXT, "
				+ COL_CD_RESEARCH_SUB_TYPE + " TEXT, "
				+ COL_SIZE + " TEXT, "
				+ COL_CITIZENSHIP_IND + " TEXT,"
				+ COL_EMPLOYMENT_IND + " TEXT, "
				+ COL_LOAN_AMOUNT + " TEXT, "
				+ COL_DATE_CREATE + " TEXT, "
				+ COL_DATE_DEFUNCT + " TEXT, "
				+ COL_DEFUNCT + " TEXT, "
				+ COL_PDF_URL + " TEXT, "
				+ COL_MORTGAGE_INCOMING_LEAD_ID + " TEXT);";
		db.execSQL(CREATE_TABLE_MORTGAGE_FORM);
		System.out.println("TABLE_MORTGAGE_DOCS " + TABLE_MORTGAGE_DOCS );
		// Portfolio item, application and portfolio ids are INTEGER here, while the application
		// table stores its incoming lead id as TEXT.
		String CREATE_TABLE_MORTGAGE_APP_DOCS = "CREATE TABLE IF NOT EXISTS " + TABLE_MORTGAGE_DOCS + "("
				+ COL_MD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COL_MD_DOCUMENT_TYPE + " TEXT,"
				+ COL_MD_URL + " TEXT, "
				+ COL_MD_SELECTED_IND + " TEXT,"
				+ COL_MD_CLIENT_PORTFOLIO_ITEM_ID + " INTEGER, "
				+ COL_MD_APPLICATION_ID + " INTEGER, "
				+ COL_PORTFOLIO_ID + " INTEGER, "
				+ COL_DATE_CREATE + " TEXT, "
				+ COL_AGENT_USER_ID + " TEXT);";
		db.execSQL(CREATE_TABLE_MORTGAGE_APP_DOCS);
	}

	// Upgrading database
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading to version 3 drops and recreates both tables, discarding any stored rows
		System.out.println("oldVersion " + oldVersion + " new version " + newVersion);
		// An upgrade to any other version runs only the log line. For example, constructing with
		// version 4 over a version 3 database leaves both tables as they are.
		if (newVersion == 3) {
			// Drop older table if existed
		    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MORTGAGE_DOCS );
		    db.execSQL("DROP TABLE IF EXISTS " + TABLE_MORTGAGE_APPLICATION );
		    // Copy of the onCreate statement; the two must stay identical so fresh and upgraded
		    // installs end with the same columns.
		    String CREATE_TABLE_MORTGAGE_FORM = "CREATE TABLE IF NOT EXISTS " + TABLE_MORTGAGE_APPLICATION + "("
					+ COL_MORTGAGE_APP_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ COL_USER_ID + " TEXT, "
					+ COL_APPLICATION_TYPE + " TEXT, "
					+ COL_NAME + " TEXT, "
					+ COL_SALUTATION + " TEXT, "
					+ COL_EMAIL + " TEXT, "
					+ COL_MOBILE_NUM + " TEXT, "
					+ COL_ADDRESS + " TEXT, "
					+ COL_UNIT_FLOOR + " TEXT, "
					+ COL_UNIT_NO + " TEXT, "
					+ COL_POSTAL_CODE + " TEXT, "
					+ COL_CRUNCH_RESEARCH_STREET_ID + " TEXT, "
					+ COL_CD_RESEARCH_SUB_TYPE + " TEXT, "
					+ COL_SIZE + " TEXT, "
					+ COL_CITIZENSHIP_IND + " TEXT,"
					+ COL_EMPLOYMENT_IND + " TEXT, "
					+ COL_LOAN_AMOUNT + " TEXT, "
					+ COL_DATE_CREATE + " TEXT, "
					+ COL_DATE_DEFUNCT + " TEXT, "
					+ COL_DEFUNCT + " TEXT, "
					+ COL_PDF_URL + " TEXT, "
					+ COL_MORTGAGE_INCOMING_LEAD_ID + " TEXT);";
		    db.execSQL(CREATE_TABLE_MORTGAGE_FORM);
			// Copy of the onCreate documents statement; it is kept in the same order so both
			// tables are recreated after the drops above.
			String CREATE_TABLE_MORTGAGE_APP_DOCS = "CREATE TABLE IF NOT EXISTS " + TABLE_MORTGAGE_DOCS + "("
					+ COL_MD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COL_MD_DOCUMENT_TYPE + " TEXT,"
					+ COL_MD_URL + " TEXT, "
					+ COL_MD_SELECTED_IND + " TEXT,"
					+ COL_MD_CLIENT_PORTFOLIO_ITEM_ID + " INTEGER, "
					+ COL_MD_APPLICATION_ID + " INTEGER, "
					+ COL_PORTFOLIO_ID + " INTEGER, "
					+ COL_DATE_CREATE + " TEXT, "
					+ COL_AGENT_USER_ID + " TEXT);";
			db.execSQL(CREATE_TABLE_MORTGAGE_APP_DOCS);
		}
	}

}
