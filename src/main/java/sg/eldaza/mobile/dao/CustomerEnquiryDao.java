/*
 * Caches customer enquiries in the SQLite table "customerEnquiry", keyed by a text id, and maps
 * each row to and from a CustomerEnquiryPO. A caller constructs the DAO, calls open() to get a
 * writable database from its own DBAdapter, runs queries or writes, and then calls close(). Reads
 * return lists in fixed orders: all rows by unread flag then date, a chosen set of ids by date,
 * and keyword matches in the opposite date order. Writes use replace, so a row whose id already
 * exists is overwritten in full. The create statement is kept here so that DBAdapter can run it on
 * a fresh install and on upgrade.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.CustomerEnquiryPO;

public class CustomerEnquiryDao {
    public static final String DATABASE_TABLE_CUSTOMER_ENQUIRY = "customerEnquiry";
    /**
     * DBAdapter runs this both in onCreate and in onUpgrade from version 12 or lower. Every column
     * is text, so sorting and comparison on any of them is textual.
     */
    public static final String DATABASE_CREATE_CUSTOMER_ENQUIRY =
            "create table " + DATABASE_TABLE_CUSTOMER_ENQUIRY + " ("
                    + "id text primary key, "
                    + "date text, "
                    + "email text, "
                    + "encryptedListingId text, "
                    + "listingId text, "
                    + "listingType text, "
                    + "message text, "
                    + "mobileLocalNum text, "
                    + "modeOfContact text, "
                    + "name text, "
                    + "projectName text, "
                    + "source text, "
                    + "unReadInd text" + ");";


    /**
     * The enquiry id is the primary key. addCustomerEnquiry and addCustomerEnquiryList overwrite
     * on it, and the by-id methods match on it.
     */
    public static final String KEY_CUSTOMER_ENQUIRY_ID = "id";
    public static final String KEY_CUSTOMER_ENQUIRY_DATE = "date";
    public static final String KEY_CUSTOMER_ENQUIRY_EMAIL = "email";
    public static final String KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID = "encryptedListingId";
    public static final String KEY_CUSTOMER_ENQUIRY_LISTING_ID = "listingId";
    public static final String KEY_CUSTOMER_ENQUIRY_LISTING_TYPE = "listingType";
    public static final String KEY_CUSTOMER_ENQUIRY_MESSAGE = "message";
    public static final String KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM = "mobileLocalNum";
    public static final String KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT = "modeOfContact";
    public static final String KEY_CUSTOMER_ENQUIRY_NAME = "name";
    public static final String KEY_CUSTOMER_ENQUIRY_PROJECT_NAME = "projectName";
    public static final String KEY_CUSTOMER_ENQUIRY_SOURCE = "source";
    public static final String KEY_CUSTOMER_ENQUIRY_UNREAD_IND = "unReadInd";


    private DBAdapter dbAdapter;
    /**
     * Set only by open(). Every method except clearCustomerEnquiriesTable uses it without a null
     * check.
     */
    private SQLiteDatabase db;
    public CustomerEnquiryDao(Context ctx) {
        dbAdapter = new DBAdapter(ctx);
    }

    public void open() {
        // Opening the helper's database may first run DBAdapter.onCreate or onUpgrade, so the
        // customerEnquiry table exists before any query.
        this.db = dbAdapter.getWritableDatabase();
    }
    public void close() {
        // Closes the helper's database. The db field still refers to it afterwards, so open() must
        // be called again before further use.
        dbAdapter.close();
    }

    // order by unread first then by date
    public List<CustomerEnquiryPO> getAllCustomerEnquiries() {
        // The capacity of 10 is only an initial size; the list grows to hold every row.
        List<CustomerEnquiryPO> customerEnquiryPOS = new ArrayList<>(10);

        // Sorts by unReadInd text descending, then by date text descending. Rows with equal
        // unReadInd are newest first only if the stored date strings sort lexically in time order.
        Cursor cursor = db.query(
                DATABASE_TABLE_CUSTOMER_ENQUIRY,
                null, null, null, null, null,
                KEY_CUSTOMER_ENQUIRY_UNREAD_IND + " DESC,"
                        +  KEY_CUSTOMER_ENQUIRY_DATE + " DESC",
                null);

        // An empty table makes moveToFirst false and returns an empty list. Each row's columns are
        // copied into a new CustomerEnquiryPO in column order.
        if (cursor.moveToFirst()) {
            do {
                CustomerEnquiryPO customerEnquiryPO = new CustomerEnquiryPO();
                customerEnquiryPO.setId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ID)) );
                customerEnquiryPO.setDate(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_DATE)) );
                customerEnquiryPO.setEmail(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_EMAIL)) );
                customerEnquiryPO.setEncryptedListingId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID)) );
                customerEnquiryPO.setListingId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_ID)) );
                customerEnquiryPO.setListingType(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE)) );
                customerEnquiryPO.setMessage(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MESSAGE)) );
                customerEnquiryPO.setMobileLocalNum(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM)) );
                customerEnquiryPO.setModeOfContact(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT)) );
                customerEnquiryPO.setName(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_NAME)) );
                customerEnquiryPO.setProjectName(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME)) );
                customerEnquiryPO.setSource(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_SOURCE)) );
                customerEnquiryPO.setUnReadInd(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_UNREAD_IND)) );

                customerEnquiryPOS.add(customerEnquiryPO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return customerEnquiryPOS;
    }

    public CustomerEnquiryPO getCustomerEnquiryById(String id) {
        // The id is bound as a selection argument, so quotes in it cannot change the SQL. Because
        // id is the primary key, at most one row matches.
        Cursor cursor = db.query(
                DATABASE_TABLE_CUSTOMER_ENQUIRY,
                null,KEY_CUSTOMER_ENQUIRY_ID + "=?",new String[] { id }, null, null, null, null);

        // Stays null when no row has this id, so callers must handle a null result.
        CustomerEnquiryPO customerEnquiryPO = null;
        if (cursor.moveToFirst()) {
            customerEnquiryPO = new CustomerEnquiryPO();
            customerEnquiryPO.setId(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ID)) );
            customerEnquiryPO.setDate(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_DATE)) );
            customerEnquiryPO.setEmail(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_EMAIL)) );
            customerEnquiryPO.setEncryptedListingId(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID)) );
            customerEnquiryPO.setListingId(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_ID)) );
            customerEnquiryPO.setListingType(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE)) );
            customerEnquiryPO.setMessage(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MESSAGE)) );
            customerEnquiryPO.setMobileLocalNum(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM)) );
            customerEnquiryPO.setModeOfContact(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT)) );
            customerEnquiryPO.setName(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_NAME)) );
            customerEnquiryPO.setProjectName(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME)) );
            customerEnquiryPO.setSource(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_SOURCE)) );
            customerEnquiryPO.setUnReadInd(
                    cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_UNREAD_IND)) );
        }
        cursor.close();
        return customerEnquiryPO;
    }

    /**
     * Updates every column except id for the row whose id equals c.getId(). If no row has that id,
     * nothing changes and no row is inserted; use addCustomerEnquiry to insert.
     */
    public void updateCustomerEnquiry(CustomerEnquiryPO c) {
        ContentValues cv = new ContentValues();

        // Null getters are written as SQL NULL, so a partly filled object clears those columns.
        cv.put(KEY_CUSTOMER_ENQUIRY_DATE, c.getDate());
        cv.put(KEY_CUSTOMER_ENQUIRY_EMAIL, c.getEmail());
        cv.put(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID, c.getEncryptedListingId());
        cv.put(KEY_CUSTOMER_ENQUIRY_LISTING_ID, c.getListingId());
        cv.put(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE, c.getListingType());
        cv.put(KEY_CUSTOMER_ENQUIRY_MESSAGE, c.getMessage());
        cv.put(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM, c.getMobileLocalNum());
        cv.put(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT, c.getModeOfContact());
        cv.put(KEY_CUSTOMER_ENQUIRY_NAME, c.getName());
        cv.put(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME, c.getProjectName());
        cv.put(KEY_CUSTOMER_ENQUIRY_SOURCE, c.getSource());
        cv.put(KEY_CUSTOMER_ENQUIRY_UNREAD_IND, c.getUnReadInd());

        this.db.update(DATABASE_TABLE_CUSTOMER_ENQUIRY, cv, KEY_CUSTOMER_ENQUIRY_ID + "=?",
                new String[] {String.valueOf( c.getId() )});
    }

    public void addCustomerEnquiry(CustomerEnquiryPO c) {
        ContentValues cv = new ContentValues();
        // The id must be set: it is the primary key the replace below uses to find an existing
        // row.
        cv.put(KEY_CUSTOMER_ENQUIRY_ID, c.getId());
        cv.put(KEY_CUSTOMER_ENQUIRY_DATE, c.getDate());
        cv.put(KEY_CUSTOMER_ENQUIRY_EMAIL, c.getEmail());
        cv.put(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID, c.getEncryptedListingId());
        cv.put(KEY_CUSTOMER_ENQUIRY_LISTING_ID, c.getListingId());
        cv.put(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE, c.getListingType());
        cv.put(KEY_CUSTOMER_ENQUIRY_MESSAGE, c.getMessage());
        cv.put(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM, c.getMobileLocalNum());
        cv.put(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT, c.getModeOfContact());
        cv.put(KEY_CUSTOMER_ENQUIRY_NAME, c.getName());
        cv.put(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME, c.getProjectName());
        cv.put(KEY_CUSTOMER_ENQUIRY_SOURCE, c.getSource());
        cv.put(KEY_CUSTOMER_ENQUIRY_UNREAD_IND, c.getUnReadInd());

        // When the id already exists, SQLite deletes the old row and inserts this one. Columns
        // whose getters return null end up NULL, not left as before.
        this.db.replace(DATABASE_TABLE_CUSTOMER_ENQUIRY, null, cv);
    }

    /**
     * Each element is replaced one at a time, exactly as addCustomerEnquiry does, with no wrapping
     * transaction. A later duplicate id in the list overwrites an earlier one.
     */
    public void addCustomerEnquiryList(List<CustomerEnquiryPO> customerEnquiryPOS) {
        for (CustomerEnquiryPO c : customerEnquiryPOS) {
            ContentValues cv = new ContentValues();
            cv.put(KEY_CUSTOMER_ENQUIRY_ID, c.getId());
            cv.put(KEY_CUSTOMER_ENQUIRY_DATE, c.getDate());
            cv.put(KEY_CUSTOMER_ENQUIRY_EMAIL, c.getEmail());
            cv.put(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID, c.getEncryptedListingId());
            cv.put(KEY_CUSTOMER_ENQUIRY_LISTING_ID, c.getListingId());
            cv.put(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE, c.getListingType());
            cv.put(KEY_CUSTOMER_ENQUIRY_MESSAGE, c.getMessage());
            cv.put(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM, c.getMobileLocalNum());
            cv.put(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT, c.getModeOfContact());
            cv.put(KEY_CUSTOMER_ENQUIRY_NAME, c.getName());
            cv.put(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME, c.getProjectName());
            cv.put(KEY_CUSTOMER_ENQUIRY_SOURCE, c.getSource());
            cv.put(KEY_CUSTOMER_ENQUIRY_UNREAD_IND, c.getUnReadInd());

            this.db.replace(DATABASE_TABLE_CUSTOMER_ENQUIRY, null, cv);
        }
    }

    /**
     * Deletes every enquiry row; it does the same as clearCustomerEnquiriesTable but needs open()
     * first.
     */
    public void removeAllEnquiries() {
        db.delete(DATABASE_TABLE_CUSTOMER_ENQUIRY, null, null);
    }

    public void deleteCustomerEnquiryById(String id) {
        // Removes at most one row, since id is the primary key; an unknown id deletes nothing.
        db.delete(DATABASE_TABLE_CUSTOMER_ENQUIRY, KEY_CUSTOMER_ENQUIRY_ID + "=?", new String[] {id});
    }

    /**
     * Builds the comma-separated "?" list for an SQL IN clause with one marker per bound value.
     * For example, len 3 gives "?,?,?", which is exactly the 5 characters of the builder's initial
     * capacity.
     */
    private String makePlaceholders(int len) {
        // Zero or negative lengths give an empty string; this also keeps len * 2 - 1 from being a
        // negative capacity.
        if (len < 1) {
            return "";
        }
        StringBuilder sb = new StringBuilder(len * 2 - 1);
        sb.append("?");
        for (int i = 1; i < len; i++) {
            sb.append(",?");
        }
        return sb.toString();
    }

    public List<CustomerEnquiryPO> getCustomerEnquiriesByIds(List<String> enquiryIds) {
        // The ids are bound as arguments in list order, matching the placeholders one for one.
        String[] inClause = enquiryIds.toArray(new String[enquiryIds.size()]);

        List<CustomerEnquiryPO> customerEnquiryPOS = new ArrayList<>(10);

        // Its size must equal inClause's length, or the query's bind count fails.
        String placeholders = makePlaceholders(enquiryIds.size());
        // Result rows are ordered by date text descending, not by the order of the given ids. Ids
        // with no row are skipped, and duplicate ids still match a row only once.
        Cursor cursor = db.query(
                DATABASE_TABLE_CUSTOMER_ENQUIRY,
                null,KEY_CUSTOMER_ENQUIRY_ID + " in (" + placeholders + ")",inClause,
                null, null, KEY_CUSTOMER_ENQUIRY_DATE + " DESC", null);

        if (cursor.moveToFirst()) {
            do {
                CustomerEnquiryPO customerEnquiryPO = new CustomerEnquiryPO();
                customerEnquiryPO.setId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ID)) );
                customerEnquiryPO.setDate(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_DATE)) );
                customerEnquiryPO.setEmail(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_EMAIL)) );
                customerEnquiryPO.setEncryptedListingId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID)) );
                customerEnquiryPO.setListingId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_ID)) );
                customerEnquiryPO.setListingType(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE)) );
                customerEnquiryPO.setMessage(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MESSAGE)) );
                customerEnquiryPO.setMobileLocalNum(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM)) );
                customerEnquiryPO.setModeOfContact(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT)) );
                customerEnquiryPO.setName(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_NAME)) );
                customerEnquiryPO.setProjectName(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME)) );
                customerEnquiryPO.setSource(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_SOURCE)) );
                customerEnquiryPO.setUnReadInd(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_UNREAD_IND)) );

                customerEnquiryPOS.add(customerEnquiryPO);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return customerEnquiryPOS;
    }

    public List<CustomerEnquiryPO> getEnquiriesByKeyword(String searchKeyword) {
        List<CustomerEnquiryPO> customerEnquiryPOS = new ArrayList<>(10);

        // Matches rows whose message or name contains the keyword anywhere; SQLite's LIKE ignores
        // ASCII case. The keyword is bound twice, once per LIKE.
        Cursor cursor = db.query(DATABASE_TABLE_CUSTOMER_ENQUIRY,
                null,
                KEY_CUSTOMER_ENQUIRY_MESSAGE + " like ? or "
                        + KEY_CUSTOMER_ENQUIRY_NAME + " like ?",
                new String[]{"%" + searchKeyword + "%", "%" + searchKeyword +
                        "%"},
                null, null,
                KEY_CUSTOMER_ENQUIRY_DATE + " DESC",
                null);

        // The cursor is walked from the last row back to the first, so the list comes out in
        // ascending date order, the reverse of the query's DESC sort. An empty result makes
        // moveToLast false and returns an empty list.
        if (cursor.moveToLast()) {
            do {
                CustomerEnquiryPO customerEnquiryPO = new CustomerEnquiryPO();
                customerEnquiryPO.setId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ID)) );
                customerEnquiryPO.setDate(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_DATE)) );
                customerEnquiryPO.setEmail(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_EMAIL)) );
                customerEnquiryPO.setEncryptedListingId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_ENCRYPTED_LISTING_ID)) );
                customerEnquiryPO.setListingId(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_ID)) );
                customerEnquiryPO.setListingType(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_LISTING_TYPE)) );
                customerEnquiryPO.setMessage(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MESSAGE)) );
                customerEnquiryPO.setMobileLocalNum(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MOBILE_LOCAL_NUM)) );
                customerEnquiryPO.setModeOfContact(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_MODE_OF_CONTACT)) );
                customerEnquiryPO.setName(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_NAME)) );
                customerEnquiryPO.setProjectName(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_PROJECT_NAME)) );
                customerEnquiryPO.setSource(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_SOURCE)) );
                customerEnquiryPO.setUnReadInd(
                        cursor.getString( cursor.getColumnIndex(KEY_CUSTOMER_ENQUIRY_UNREAD_IND)) );

                customerEnquiryPOS.add(customerEnquiryPO);
            } while(cursor.moveToPrevious());
        }
        cursor.close();

        return customerEnquiryPOS;
    }

    /**
     * Empties the table with raw SQL, and does nothing when open() has not been called yet.
     */
    public void clearCustomerEnquiriesTable(){
        if (this.db != null) {
            this.db.execSQL("delete from " + DATABASE_TABLE_CUSTOMER_ENQUIRY);
        }
    }
}
