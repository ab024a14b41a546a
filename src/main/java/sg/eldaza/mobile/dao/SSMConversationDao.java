/*
 * Keeps a local SQLite table of chat conversation summaries and maps each row to and from a
 * SsmConversationPO, with every column stored as text. A caller builds the DAO, calls open() to
 * get the shared db handle, then reads, writes or deletes rows, and finally calls close(). The
 * read methods fall into two groups: fetching by id, by other user or by an id list, and fetching
 * by user type, where one of two fixed filters on type and oneToOneType picks either the cobroke
 * set or the customer set. Writes go through ContentValues, with replace() for inserts and
 * update() keyed on conversationId.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.SsmConversationPO;

/**
 * Every read method copies the same thirteen columns into a new SsmConversationPO by looking up
 * each column index by name. Adding a column therefore means changing the create statement, both
 * ContentValues builders and every copy block.
 */
public class SSMConversationDao {

    /**
     * Table name used in every query here. It has to match the name written literally in
     * DATABASE_CREATE_SSM_CONVERSATION and in the delete statement of clearSSMConversationDao.
     */
    public static final String DATABASE_TABLE_SSM_CONVERSATION = "ssmConversation";
    public static final String KEY_SSM_CONVERSATION_CONVERSATION_ID = "conversationId";
    public static final String KEY_SSM_CONVERSATION_DATE_SENT = "dateSent";
    public static final String KEY_SSM_CONVERSATION_MESSAGE = "message";
    public static final String KEY_SSM_CONVERSATION_OTHER_USER = "otherUser";
    public static final String KEY_SSM_CONVERSATION_OTHER_USERNAME = "otherUserName";
    public static final String KEY_SSM_CONVERSATION_OTHER_USER_NUMBER = "otherUserNumber";
    public static final String KEY_SSM_CONVERSATION_OTHER_USER_PHOTO = "otherUserPhoto";
    public static final String KEY_SSM_CONVERSATION_TITLE = "title";
    public static final String KEY_SSM_CONVERSATION_TYPE = "type";
    public static final String KEY_SSM_CONVERSATION_UNREAD_COUNT = "unreadCount";
    public static final String KEY_SSM_CONVERSATION_UNREAD_IND = "unreadInd";
    public static final String KEY_SSM_CONVERSATION_ONE_TO_ONE = "oneToOneType";
    /**
     * Stored like every other column as plain text. The DAO only copies this value between the PO
     * and the row and never reads or compares it itself.
     */
    public static final String KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD = "messageDateLastLoad";
    
    /**
     * conversationId is the primary key, so no two rows can share an id, which is why
     * addSsmConversation's replace() overwrites an existing row instead of adding a second one.
     * unreadCount and dateSent are text columns, so any ordering or comparison on them in SQL is
     * by string, not by number or date.
     */
    public static final String DATABASE_CREATE_SSM_CONVERSATION = "create table ssmConversation ("
            + "conversationId text primary key, " + "dateSent text, " + "message text, " + "otherUser text, "
            + "otherUserName text, " + "otherUserNumber text, " + "otherUserPhoto text, " + "title text, " + "type text, "
            + "unreadCount text, " + "unreadInd text, " + "oneToOneType text,"
            + "messageDateLastLoad text); ";
    
    /**
     * Supplies the database through getWritableDatabase() in open(), and is what close() shuts.
     */
    private DBAdapter dbAdapter;
    /**
     * Stays null until open() runs. Every method except clearSSMConversationDao uses it without a
     * check, so calling them before open() throws a NullPointerException.
     */
    private SQLiteDatabase db;

    /**
     * Only builds the adapter and opens nothing, so a new instance cannot query until open() is
     * called.
     */
    public SSMConversationDao(Context context)
    {
        //Create a new DBAdapter object
        dbAdapter = new DBAdapter(context);
    }

    /**
     * Must run before any query or write, because it is the only place db is assigned.
     */
    public void open()
    {
        db = dbAdapter.getWritableDatabase();
    }

    /**
     * Closes through the adapter, but the db field keeps its reference, and
     * clearSSMConversationDao's null check does not see that the database is closed.
     */
    public void close()
    {
        dbAdapter.close();
    }

    /**
     * Returns all rows, newest dateSent first, as a new list. The list is empty, never null, when
     * the table has no rows.
     */
    public List<SsmConversationPO> getAllSsmConversations() {
        List<SsmConversationPO> ssmConversationList = new ArrayList<SsmConversationPO>();

        // Sorting DESC on a text column compares strings, so rows come out newest first only while
        // dateSent values are stored in a format whose text order matches time order.
        Cursor cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, null, null, null,
                null,  KEY_SSM_CONVERSATION_DATE_SENT+" DESC", null);
        SsmConversationPO ssmConversation = null;
        // moveToFirst() returns false on an empty result, so the do-while loop only runs when
        // there is at least one row, and each pass reads the row the cursor currently points at.
        if (cursor.moveToFirst()) {
            do {
                ssmConversation = new SsmConversationPO();
                ssmConversation.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
                ssmConversation.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
                ssmConversation.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
                ssmConversation.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
                ssmConversation.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
                ssmConversation.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
                ssmConversation.setOtherUserPhoto(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO)));
                ssmConversation.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
                ssmConversation.setType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
                ssmConversation.setUnreadCount(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_COUNT)));
                ssmConversation.setUnreadInd(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
                ssmConversation.setOneToOneType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_ONE_TO_ONE)));
                ssmConversation.setMessageDateLastLoad(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
                // Add conversation to ArrayList
                ssmConversationList.add(ssmConversation);
            } while (cursor.moveToNext());
        }
        // Closed after the loop. The cursor holds database resources until it is closed.
        cursor.close();
        return ssmConversationList;
    }
    
    /**
     * Same row mapping as getAllSsmConversations, but filtered by userType and with no ORDER BY,
     * so the order of rows in the result is not defined by the query. userType must not be null,
     * because equalsIgnoreCase is called on it.
     */
    public List<SsmConversationPO> getAllSsmConversationsByTypeAndUserType(String userType) {
        List<SsmConversationPO> ssmConversationList = new ArrayList<SsmConversationPO>();

        Cursor cursor;
        // The cobroke filter takes a row if its type is one-to-many or group chat, or if its type
        // is one-to-one and oneToOneType is the cobroke value. The four arguments fill the four
        // placeholders in that order.
        if(userType.equalsIgnoreCase(Constants.SSM_SSM_COBROKE)){
            cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_TYPE+"=? or "+KEY_SSM_CONVERSATION_TYPE+"=? or ("+KEY_SSM_CONVERSATION_TYPE+"=? and "+KEY_SSM_CONVERSATION_ONE_TO_ONE+"=? )", new String[]{Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY,Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT,Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE,Constants.SSM_CONVERSATION_USER_TYPE_COBROKE}, null,
                    null,  null, null);
        }else{
            // Any other userType, matched without regard to case, falls here and gets only
            // one-to-one rows whose oneToOneType is the customer value.
            cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_TYPE+"=? and "+KEY_SSM_CONVERSATION_ONE_TO_ONE+"=?", new String[]{Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE,Constants.SSM_CONVERSATION_USER_TYPE_CUSTOMER}, null,
                    null,  null, null);
        }
        SsmConversationPO ssmConversation;
        // With the null check, a null cursor returns an empty list instead of throwing.
        if(cursor != null){
            if (cursor.moveToFirst()) {
                do {
                    ssmConversation = new SsmConversationPO();
                    ssmConversation.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
                    ssmConversation.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
                    ssmConversation.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
                    ssmConversation.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
                    ssmConversation.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
                    ssmConversation.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
                    ssmConversation.setOtherUserPhoto(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO)));
                    ssmConversation.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
                    ssmConversation.setType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
                    ssmConversation.setUnreadCount(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_COUNT)));
                    ssmConversation.setUnreadInd(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
                    ssmConversation.setOneToOneType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_ONE_TO_ONE)));
                    ssmConversation.setMessageDateLastLoad(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
                    // Add conversation to ArrayList
                    ssmConversationList.add(ssmConversation);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return ssmConversationList;
    }
    
    /**
     * Uses the same two filters as getAllSsmConversationsByTypeAndUserType, sorted by dateSent
     * DESC, and keeps only the first row.
     */
    public SsmConversationPO getLatestSsmConversation(String userType) {
        // Created before the query, so when no row matches the caller gets a PO with no fields
        // set, not null. Callers have to check a field such as the conversation id to tell that
        // apart from a real match.
        SsmConversationPO latestConversation = new SsmConversationPO();
        Cursor cursor;
        if(userType.equalsIgnoreCase(Constants.SSM_SSM_COBROKE)){
            // The DESC sort puts the greatest dateSent string first. For example, with rows dated
            // "2023-01-05" and "2023-03-01", the second one is copied.
            cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_TYPE+"=? or "+KEY_SSM_CONVERSATION_TYPE+"=? or ("+KEY_SSM_CONVERSATION_TYPE+"=? and "+KEY_SSM_CONVERSATION_ONE_TO_ONE+"=? )", new String[]{Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY,Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT,Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE,Constants.SSM_CONVERSATION_USER_TYPE_COBROKE}, null,
                    null,  KEY_SSM_CONVERSATION_DATE_SENT+" DESC", null);
        }else{
            cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_TYPE+"=? and "+KEY_SSM_CONVERSATION_ONE_TO_ONE+"=?", new String[]{Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE,Constants.SSM_CONVERSATION_USER_TYPE_CUSTOMER}, null,
                    null,  KEY_SSM_CONVERSATION_DATE_SENT+" DESC", null);
        }
        
        // If the cursor is null, nothing is read and the empty PO from the start is returned.
        if(cursor != null){
            // No loop here, because only the first row of the sorted result is needed.
            if (cursor.moveToFirst()) {
                    latestConversation.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
                    latestConversation.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
                    latestConversation.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
                    latestConversation.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
                    latestConversation.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
                    latestConversation.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
                    latestConversation.setOtherUserPhoto(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO)));
                    latestConversation.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
                    latestConversation.setType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
                    latestConversation.setUnreadCount(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_COUNT)));
                    latestConversation.setUnreadInd(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
                    latestConversation.setOneToOneType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_ONE_TO_ONE)));
                    latestConversation.setMessageDateLastLoad(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
            }
            cursor.close();
        }

        return latestConversation;
    }

    /**
     * Returns the single matching row, or null when no row has this id. Because conversationId is
     * the primary key, there is never more than one match.
     */
    public SsmConversationPO getSsmConversationById(String conversationId) {
        // The id is passed as a bound argument rather than joined into the SQL, so quotes or other
        // characters in it are treated as part of the value.
        Cursor cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_CONVERSATION_ID+"=?",
                new String[]{conversationId}, null, null, null, null);
        SsmConversationPO ssmConversation = null;
        // An empty result leaves ssmConversation as null, which is what the method returns in that
        // case.
        if (cursor.moveToFirst()) {
            ssmConversation = new SsmConversationPO();
            ssmConversation.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
            ssmConversation.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
            ssmConversation.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
            ssmConversation.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
            ssmConversation.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
            ssmConversation.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
            ssmConversation.setOtherUserPhoto(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO)));
            ssmConversation.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
            ssmConversation.setType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
            ssmConversation.setUnreadCount(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_COUNT)));
            ssmConversation.setUnreadInd(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
            ssmConversation.setOneToOneType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_ONE_TO_ONE)));
            ssmConversation.setMessageDateLastLoad(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
        }
        cursor.close();
        return ssmConversation;
    }

    /**
     * otherUser is not a key, so several rows can match. There is no ORDER BY, so which of them
     * becomes the first row, and therefore the one returned, is not fixed by the query. The method
     * returns null when nothing matches.
     */
    public SsmConversationPO getSsmConversationByUserId(String otherUser) {
        // The match is exact equality on the stored text, not a LIKE search.
        Cursor cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_OTHER_USER + "=?",
                new String[]{otherUser}, null, null, null, null);
        SsmConversationPO ssmConversation = null;
        if (cursor.moveToFirst()) {
            ssmConversation = new SsmConversationPO();
                    ssmConversation.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
                    ssmConversation.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
                    ssmConversation.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
                    ssmConversation.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
                    ssmConversation.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
                    ssmConversation.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
                    ssmConversation.setOtherUserPhoto(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO)));
                    ssmConversation.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
                    ssmConversation.setType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
                    ssmConversation.setUnreadCount(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_COUNT)));
                    ssmConversation.setUnreadInd(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
                    ssmConversation.setOneToOneType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_ONE_TO_ONE)));
                    ssmConversation.setMessageDateLastLoad(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
            }
        cursor.close();
        return ssmConversation;
    }

    /**
     * Overwrites every column except conversationId on the row whose id matches the PO's id. Null
     * getters write SQL NULL into those columns, and if no row has that id, nothing changes.
     */
    public void updateSsmConversation(SsmConversationPO ssmConversation) {
        ContentValues cv = new ContentValues();

        // conversationId is not put in the ContentValues, so this method cannot change a row's
        // key; it only uses the id in the WHERE clause.
        cv.put(KEY_SSM_CONVERSATION_DATE_SENT, ssmConversation.getDateSent());
        cv.put(KEY_SSM_CONVERSATION_MESSAGE, ssmConversation.getMessage());
        cv.put(KEY_SSM_CONVERSATION_OTHER_USER, ssmConversation.getOtherUser());
        cv.put(KEY_SSM_CONVERSATION_OTHER_USERNAME, ssmConversation.getOtherUserName());
        cv.put(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER, ssmConversation.getOtherUserNumber());
        cv.put(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO, ssmConversation.getOtherUserPhoto());
        cv.put(KEY_SSM_CONVERSATION_TITLE, ssmConversation.getTitle());
        cv.put(KEY_SSM_CONVERSATION_TYPE, ssmConversation.getType());
        cv.put(KEY_SSM_CONVERSATION_UNREAD_COUNT, ssmConversation.getUnreadCount());
        cv.put(KEY_SSM_CONVERSATION_UNREAD_IND, ssmConversation.getUnreadInd());
        cv.put(KEY_SSM_CONVERSATION_ONE_TO_ONE, ssmConversation.getOneToOneType());
        cv.put(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD, ssmConversation.getMessageDateLastLoad());
        
        // String.valueOf turns a null id into the text "null", so a PO without an id only matches
        // a row whose id is literally that string.
        db.update(DATABASE_TABLE_SSM_CONVERSATION, cv, KEY_SSM_CONVERSATION_CONVERSATION_ID + "=?",
                new String[]{String.valueOf(ssmConversation.getConversationId())});
    }

    /**
     * Writes all thirteen columns, conversationId included, so this works as an
     * insert-or-overwrite for one conversation.
     */
    public void addSsmConversation(SsmConversationPO ssmConversation) {
        ContentValues cv = new ContentValues();
        cv.put(KEY_SSM_CONVERSATION_CONVERSATION_ID, ssmConversation.getConversationId());
        cv.put(KEY_SSM_CONVERSATION_DATE_SENT, ssmConversation.getDateSent());
        cv.put(KEY_SSM_CONVERSATION_MESSAGE, ssmConversation.getMessage());
        cv.put(KEY_SSM_CONVERSATION_OTHER_USER, ssmConversation.getOtherUser());
        cv.put(KEY_SSM_CONVERSATION_OTHER_USERNAME, ssmConversation.getOtherUserName());
        cv.put(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER, ssmConversation.getOtherUserNumber());
        cv.put(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO, ssmConversation.getOtherUserPhoto());
        cv.put(KEY_SSM_CONVERSATION_TITLE, ssmConversation.getTitle());
        cv.put(KEY_SSM_CONVERSATION_TYPE, ssmConversation.getType());
        cv.put(KEY_SSM_CONVERSATION_UNREAD_COUNT, ssmConversation.getUnreadCount());
        cv.put(KEY_SSM_CONVERSATION_UNREAD_IND, ssmConversation.getUnreadInd());
        cv.put(KEY_SSM_CONVERSATION_ONE_TO_ONE, ssmConversation.getOneToOneType());
        cv.put(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD, ssmConversation.getMessageDateLastLoad());

        // replace() performs INSERT OR REPLACE. When conversationId already exists, the old row is
        // removed and this one is written in full, so any column left null in the PO ends up null,
        // not kept from the old row.
        db.replace(DATABASE_TABLE_SSM_CONVERSATION, null, cv);
    }

    /**
     * With no WHERE clause, every row is deleted. Unlike clearSSMConversationDao, there is no
     * check for an open db here.
     */
    public void removeAllConversations() {
        db.delete(DATABASE_TABLE_SSM_CONVERSATION, null, null);
    }

    /**
     * Deletes at most one row because conversationId is unique. An unknown id deletes nothing.
     */
    public void deleteSsmConversationById(String conversationId) {
        db.delete(DATABASE_TABLE_SSM_CONVERSATION, KEY_SSM_CONVERSATION_CONVERSATION_ID + "=?",
                new String[]{conversationId});
    }


    /**
     * Builds a comma-separated list of "?" markers, one per bound argument, for an IN clause. For
     * example, len 3 gives "?,?,?".
     */
    String makePlaceholders(int len) {
        // A zero or negative len returns an empty string, which avoids the negative capacity that
        // len * 2 - 1 would give for len 0.
        if (len < 1) {
            return "";
        } else {
            // The capacity len * 2 - 1 is the exact final length: one "?" followed by len - 1
            // copies of ",?". For len 3, that is 5 characters.
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            // Starts at 1 because the first marker has already been appended without a leading
            // comma.
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }
    /**
     * Loads the rows whose ids appear in the list, newest dateSent first. Ids with no row are
     * skipped, and a repeated id still produces only one row, because IN tests membership.
     */
    public  List<SsmConversationPO> getSsmConversationByIds(List<String> ids) 
    {
    	// The array order matches the marker order from makePlaceholders, so each id binds to its
    	// own "?".
    	String[] args = ids.toArray(new String[ids.size()]);
    	StringUtil.convertStringArrayToString(args);
        List<SsmConversationPO> ssmConversationList = new ArrayList<SsmConversationPO>();
    	// Generated from ids.size(), so the number of markers always equals the number of
    	// arguments passed to the query.
    	String ph=makePlaceholders(ids.size());
        // Only the markers are joined into the SQL text while the ids stay bound arguments. For
        // ids ["a","b"], the clause becomes conversationId in (?,?) with args {"a","b"}.
        Cursor cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, KEY_SSM_CONVERSATION_CONVERSATION_ID+" in ("+ph+")",
                args, null, null, KEY_SSM_CONVERSATION_DATE_SENT+" DESC", null);


        SsmConversationPO ssmConversation = null;
        // Same row-by-row copy as the other list methods; an empty result leaves the returned list
        // empty.
        if (cursor.moveToFirst()) {
            do {
                ssmConversation = new SsmConversationPO();
                ssmConversation.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
                ssmConversation.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
                ssmConversation.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
                ssmConversation.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
                ssmConversation.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
                ssmConversation.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
                ssmConversation.setOtherUserPhoto(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO)));
                ssmConversation.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
                ssmConversation.setType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
                ssmConversation.setUnreadCount(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_COUNT)));
                ssmConversation.setUnreadInd(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
                ssmConversation.setOneToOneType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_ONE_TO_ONE)));
                ssmConversation.setMessageDateLastLoad(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
                ssmConversationList.add(ssmConversation);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return ssmConversationList;
    }
    
    /**
     * Searches the message and otherUserName columns for the keyword as a substring, limited to
     * the same cobroke or customer set as the other userType methods. keyword and userType must
     * both be non-null.
     */
    public List<SsmConversationPO> getConversationsByKeyword(String keyword, String userType) {
        List<SsmConversationPO> ssmConversationList = new ArrayList<SsmConversationPO>();
        Cursor cursor;
        if(userType.equalsIgnoreCase(Constants.SSM_SSM_COBROKE)){
        	// Each keyword argument is wrapped in % on both sides, so "ann" matches any message or
        	// name containing "ann". A % or _ typed inside the keyword is also treated as a LIKE
        	// wildcard, since no escape is given. The parentheses keep the keyword test ANDed with
        	// the whole type filter.
        	cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, "("+KEY_SSM_CONVERSATION_MESSAGE+" like ? or "+KEY_SSM_CONVERSATION_OTHER_USERNAME+" like ? ) and ("+KEY_SSM_CONVERSATION_TYPE+"=? or "+KEY_SSM_CONVERSATION_TYPE+"=? or ("+KEY_SSM_CONVERSATION_TYPE+"=? and "+KEY_SSM_CONVERSATION_ONE_TO_ONE+"=? ))", new String[]{"%" + keyword + "%","%" + keyword + "%",Constants.SSM_CONVERSATION_TYPE_ONE_TO_MANY,Constants.SSM_CONVERSATION_TYPE_GROUP_CHAT,Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE,Constants.SSM_CONVERSATION_USER_TYPE_COBROKE}, null, null, KEY_SSM_CONVERSATION_DATE_SENT + " DESC", null);
        	System.out.println("In agent cobroke");
        }else{
        	// The customer branch uses the same two LIKE terms but only allows one-to-one rows
        	// whose oneToOneType is the customer value.
        	cursor = db.query(DATABASE_TABLE_SSM_CONVERSATION, null, "("+KEY_SSM_CONVERSATION_MESSAGE+" like ? or "+KEY_SSM_CONVERSATION_OTHER_USERNAME+" like ? ) and ("+KEY_SSM_CONVERSATION_TYPE+"=? and "+KEY_SSM_CONVERSATION_ONE_TO_ONE+"=? )", new String[]{"%" + keyword + "%","%" + keyword + "%",Constants.SSM_CONVERSATION_TYPE_ONE_TO_ONE,Constants.SSM_CONVERSATION_USER_TYPE_CUSTOMER}, null, null, KEY_SSM_CONVERSATION_DATE_SENT + " DESC", null);
        	System.out.println("In customer");
        }
        // The query sorts by dateSent DESC, and reading it from the end reverses that order. For
        // example, rows ordered newest to oldest as C, B, A come back as A, B, C.
        if(cursor != null){
            // Walk backwards so the list ends up oldest first
            if (cursor.moveToLast()) {
                // moveToPrevious() returns false once the cursor moves past the first row, which
                // ends the loop after that row has been added.
                do {
                    SsmConversationPO ssmConversation = new SsmConversationPO();
                    ssmConversation.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_CONVERSATION_ID)));
                    ssmConversation.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_DATE_SENT)));
                    ssmConversation.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE)));
                    ssmConversation.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER)));
                    ssmConversation.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USERNAME)));
                    ssmConversation.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_NUMBER)));
                    ssmConversation.setOtherUserPhoto(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_OTHER_USER_PHOTO)));
                    ssmConversation.setTitle(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TITLE)));
                    ssmConversation.setType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_TYPE)));
                    ssmConversation.setUnreadCount(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_COUNT)));
                    ssmConversation.setUnreadInd(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_UNREAD_IND)));
                    ssmConversation.setOneToOneType(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_ONE_TO_ONE)));
                    ssmConversation.setMessageDateLastLoad(cursor.getString(cursor.getColumnIndex(KEY_SSM_CONVERSATION_MESSAGE_DATE_LAST_LOAD)));
                    // Add conversation to ArrayList
                    ssmConversationList.add(ssmConversation);
                } while (cursor.moveToPrevious());
            }
            cursor.close();
        }
        return ssmConversationList;
    }
    
    /**
     * Deletes every row with raw SQL, like removeAllConversations, but does nothing when open()
     * was never called and db is still null.
     */
    public void clearSSMConversationDao() {
        // This only checks that db was assigned, not that the database is still open after
        // close().
        if (db != null) {
            db.execSQL("delete from " + DATABASE_TABLE_SSM_CONVERSATION);
        }
    }

}
