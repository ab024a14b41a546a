/*
 * Stores chat messages in a local SQLite table and reads them back as SsmMessagesPO objects, one
 * text column per field with the message id as primary key. Callers construct the DAO, call open()
 * to get the writable database held in db, run inserts, deletes and queries, then close(). Each
 * row-reading method builds its result by copying every column from a cursor into a new
 * SsmMessagesPO and closing the cursor before returning. addSsmMessages and checkMessageExistsInDB
 * both reuse getSsmMessageById as their existence test.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.SsmMessagesPO;

public class SSMMessageDao {
	public static final String DATABASE_TABLE_SSM_MESSAGE = "ssmMessage";
	public static final String KEY_SSM_MESSAGE_MESSAGE_ID = "messageid";
	public static final String KEY_SSM_MESSAGE_CONVERSATION_ID = "conversationId";
	public static final String KEY_SSM_MESSAGE_DATE_SENT = "dateSent";
	public static final String KEY_SSM_MESSAGE_OTHER_USER = "otherUser";
	public static final String KEY_SSM_MESSAGE_OTHER_USER_NUMBER = "otherUserNumber";
	public static final String KEY_SSM_MESSAGE_OTHER_USERNAME = "otherUserName";	
	public static final String KEY_SSM_MESSAGE_MESSAGE = "message";
	public static final String KEY_SSM_MESSAGE_IS_FROM_OTHER_USER = "isFromOtherUser";
	public static final String KEY_SSM_MESSAGE_PHOTO_URL = "photoUrl";
	public static final String KEY_SSM_MESSAGE_THUMB_URL = "thumbUrl";
	public static final String KEY_SSM_MESSAGE_SOURCE_USER_ID = "sourceUserId";
	public static final String KEY_SSM_MESSAGE_SOURCE_USER_NAME = "sourceUserName";
	public static final String KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER = "sourceUserMobileNumber";

	/**
	 * Every column, including dateSent and isFromOtherUser, is declared text, so sorting on
	 * dateSent compares strings and only gives time order if the stored format sorts that way.
	 */
	public static final String DATABASE_CREATE_SSM_MESSAGE =
	        "create table " + DATABASE_TABLE_SSM_MESSAGE + " ("
	                + KEY_SSM_MESSAGE_MESSAGE_ID + " text primary key, " 
	                + KEY_SSM_MESSAGE_CONVERSATION_ID + " text, " 
	                + KEY_SSM_MESSAGE_DATE_SENT + " text, " 
	                + KEY_SSM_MESSAGE_OTHER_USER + " text, "
	                + KEY_SSM_MESSAGE_OTHER_USER_NUMBER + " text, "
	                + KEY_SSM_MESSAGE_OTHER_USERNAME + " text, " 
	                + KEY_SSM_MESSAGE_MESSAGE + " text, "		
	                + KEY_SSM_MESSAGE_IS_FROM_OTHER_USER + " text, "
	                + KEY_SSM_MESSAGE_PHOTO_URL + " text, "
	                + KEY_SSM_MESSAGE_THUMB_URL + " text, "
		            + KEY_SSM_MESSAGE_SOURCE_USER_ID + " text, "
		            + KEY_SSM_MESSAGE_SOURCE_USER_NAME + " text, "
	                + KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER + " text);";
	
	/**
	 * Null until open() is called; every query, insert and delete goes through this handle, so
	 * calling them before open() fails.
	 */
	private SQLiteDatabase db;
	private DBAdapter dbAdapter;
	
	public SSMMessageDao(Context context){
		this.dbAdapter = new DBAdapter(context);		
	}
	
	public void open() {              
        this.db = dbAdapter.getWritableDatabase();        
    }

	public void close() {
		this.dbAdapter.close();
	}
	
	/**
	 * Returns the row whose primary key equals messageId, or null when no row matches; the primary
	 * key means at most one row can match.
	 */
	public SsmMessagesPO getSsmMessageById(String messageId) {		     
        Cursor cursor = this.db.query(DATABASE_TABLE_SSM_MESSAGE, null, KEY_SSM_MESSAGE_MESSAGE_ID + "=?", new String[] { messageId }, null, null, null, null);
        SsmMessagesPO ssmMessagesPO = null;

        if (cursor.moveToFirst()) {        
        	ssmMessagesPO = new SsmMessagesPO();
        	ssmMessagesPO.setMessageId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE_ID)));
        	ssmMessagesPO.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_CONVERSATION_ID)));
        	ssmMessagesPO.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_DATE_SENT)));
        	ssmMessagesPO.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER)));
        	ssmMessagesPO.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USERNAME)));
        	ssmMessagesPO.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER_NUMBER)));
        	ssmMessagesPO.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE)));
        	ssmMessagesPO.setIsFromOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_IS_FROM_OTHER_USER)));
        	ssmMessagesPO.setPhotoUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_PHOTO_URL)));
        	ssmMessagesPO.setThumbUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_THUMB_URL)));
        	ssmMessagesPO.setSourceUserId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_ID)));
        	ssmMessagesPO.setSourceUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_NAME)));
        	ssmMessagesPO.setSourceUserMobileNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER)));
        }		        
        cursor.close();
        
        return ssmMessagesPO;
	}
	
	/**
	 * Inserts each message whose id is not already stored and skips the rest, so re-sending a list
	 * already saved adds nothing. A null list is ignored. The lookup runs per message against the
	 * table, so two entries with the same id in one list insert only the first.
	 */
	public void addSsmMessages(List<SsmMessagesPO> messages) {
		if (messages != null) {
			for (SsmMessagesPO message: messages) {
				if (getSsmMessageById(message.getMessageId()) == null) {			
					ContentValues values = new ContentValues();
					values.put(KEY_SSM_MESSAGE_MESSAGE_ID, message.getMessageId());
					values.put(KEY_SSM_MESSAGE_CONVERSATION_ID, message.getConversationId());
					values.put(KEY_SSM_MESSAGE_DATE_SENT, message.getDateSent());
					values.put(KEY_SSM_MESSAGE_OTHER_USER, message.getOtherUser());
					values.put(KEY_SSM_MESSAGE_OTHER_USER_NUMBER, message.getOtherUserNumber());
					values.put(KEY_SSM_MESSAGE_OTHER_USERNAME, message.getOtherUserName());
					values.put(KEY_SSM_MESSAGE_IS_FROM_OTHER_USER, message.getIsFromOtherUser());
					values.put(KEY_SSM_MESSAGE_MESSAGE, message.getMessage());
					values.put(KEY_SSM_MESSAGE_PHOTO_URL, message.getPhotoUrl());
					values.put(KEY_SSM_MESSAGE_THUMB_URL, message.getThumbUrl());
					values.put(KEY_SSM_MESSAGE_SOURCE_USER_ID, message.getSourceUserId());
					values.put(KEY_SSM_MESSAGE_SOURCE_USER_NAME, message.getSourceUserName());
					values.put(KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER, message.getSourceUserMobileNumber());					
					
					this.db.insert(DATABASE_TABLE_SSM_MESSAGE, null, values);
				}
			}
		}
	}
	
	/**
	 * Deletes every row in the table; passing a null where clause to delete removes all rows.
	 */
	public void removeAllMessages() {
		this.db.delete(DATABASE_TABLE_SSM_MESSAGE, null, null);
	}
	
	public void deleteSsmMessagesById(String id) {
		this.db.delete(DATABASE_TABLE_SSM_MESSAGE, KEY_SSM_MESSAGE_MESSAGE_ID + "=?", new String[] { id });
	}
	
	public void deleteSsmMessagesByConversationId(String conversationId) {
		this.db.delete(DATABASE_TABLE_SSM_MESSAGE, KEY_SSM_MESSAGE_CONVERSATION_ID + "=?", new String[] { conversationId });
	}

	/**
	 * A count(*) query always yields exactly one row, so moveToFirst is not checked; a
	 * conversation with no messages returns 0.
	 */
	public int getTotalMessagesByConversationId(String conversationId) {		
        Cursor cursor = this.db.query(DATABASE_TABLE_SSM_MESSAGE, new String[] { "count(*)" }, KEY_SSM_MESSAGE_CONVERSATION_ID + "=?", new String[] { conversationId }, null, null, null, null);
        cursor.moveToFirst();
        int total = cursor.getInt(0);
        cursor.close();
        
        return total;
	}
	
	/**
	 * Returns one page of a conversation in oldest-to-newest order, keeping only messages newer
	 * than lastMsgId when that id falls inside the page. start and limit go to SQLite as
	 * "offset,count" on a newest-first sort, e.g. start 20, limit 10 skips the 20 newest rows and
	 * returns the next 10. For a page m5,m4,m3,m2,m1 (newest first) and lastMsgId m3, the walk
	 * adds m1, m2, m3, clears the list at m3, then adds m4, m5, giving [m4, m5]. If lastMsgId is
	 * null or not in the page, the whole page is returned.
	 */
	public List<SsmMessagesPO> getMessagesByConversationId(String conversationId, int start, int limit, String lastMsgId) {
		List<SsmMessagesPO> msgs = new ArrayList<SsmMessagesPO>();
		SsmMessagesPO ssmMessagesPO;		
		String countString = String.valueOf(start) + "," + String.valueOf(limit);
		Cursor cursor = this.db.query(DATABASE_TABLE_SSM_MESSAGE, null, KEY_SSM_MESSAGE_CONVERSATION_ID + "=?", new String[] { conversationId }, null, null, KEY_SSM_MESSAGE_DATE_SENT + " DESC", countString);		        
    	
		// Walk from oldest to newest; messages up to and including lastMsgId are dropped
		if (cursor.moveToLast()) {    		
    		do {        			
        		ssmMessagesPO = new SsmMessagesPO();
        		ssmMessagesPO.setMessageId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE_ID)));
        		ssmMessagesPO.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_CONVERSATION_ID)));
        		ssmMessagesPO.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_DATE_SENT)));
        		ssmMessagesPO.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER)));
        		ssmMessagesPO.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USERNAME)));
        		ssmMessagesPO.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER_NUMBER)));
        		ssmMessagesPO.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE)));
        		ssmMessagesPO.setIsFromOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_IS_FROM_OTHER_USER)));	
        		ssmMessagesPO.setPhotoUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_PHOTO_URL)));
        		ssmMessagesPO.setThumbUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_THUMB_URL)));
	        	ssmMessagesPO.setSourceUserId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_ID)));
	        	ssmMessagesPO.setSourceUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_NAME)));
	        	ssmMessagesPO.setSourceUserMobileNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER)));
        		
            	msgs.add(ssmMessagesPO);           	
            	// The list is cleared after adding the matching message, so the match itself is
            	// dropped along with everything older.
            	if (ssmMessagesPO.getMessageId().equals(lastMsgId)) {
            		msgs.clear();
            	}
            } while (cursor.moveToPrevious());    			
    	}        
        
        cursor.close();
        
        return msgs;
	}
	
	/**
	 * Sorts the conversation newest first and takes only the first row; returns null if the
	 * conversation has no messages.
	 */
	public SsmMessagesPO getLatestSsmMessageByConversationId(String convId){		
		SsmMessagesPO ssmMessagesPO = null;
		
        Cursor cursor = this.db.query(DATABASE_TABLE_SSM_MESSAGE, null, KEY_SSM_MESSAGE_CONVERSATION_ID + "=?", new String[] { convId }, null, null, KEY_SSM_MESSAGE_DATE_SENT + " DESC", null);
    	
		if (cursor.moveToFirst()) {        		
    		ssmMessagesPO = new SsmMessagesPO();
    		ssmMessagesPO.setMessageId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE_ID)));
    		ssmMessagesPO.setConversationId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_CONVERSATION_ID)));
    		ssmMessagesPO.setDateSent(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_DATE_SENT)));
    		ssmMessagesPO.setOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER)));
    		ssmMessagesPO.setOtherUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USERNAME)));
    		ssmMessagesPO.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_OTHER_USER_NUMBER)));
    		ssmMessagesPO.setMessage(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_MESSAGE)));
    		ssmMessagesPO.setIsFromOtherUser(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_IS_FROM_OTHER_USER)));	
    		ssmMessagesPO.setPhotoUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_PHOTO_URL)));
    		ssmMessagesPO.setThumbUrl(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_THUMB_URL)));
    		ssmMessagesPO.setSourceUserId(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_ID)));
    		ssmMessagesPO.setSourceUserName(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_NAME)));
    		ssmMessagesPO.setSourceUserMobileNumber(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_SOURCE_USER_MOBILE_NUMBER)));
    	}
		cursor.close();
		
		return ssmMessagesPO;
	}
	
	/**
	 * Finds conversations with a message body or other user name containing keyword, using SQL
	 * LIKE with the keyword wrapped in %; any % or _ inside keyword also act as wildcards. Rows
	 * are grouped by conversationId so each id appears once.
	 */
	public List<String> getConversationIdByKeyword(String keyword) {
		List<String> convIds = new ArrayList<String>();		
		
        Cursor cursor = this.db.query(true, DATABASE_TABLE_SSM_MESSAGE, new String[] { KEY_SSM_MESSAGE_CONVERSATION_ID },
        		KEY_SSM_MESSAGE_MESSAGE + " like ? or " + KEY_SSM_MESSAGE_OTHER_USERNAME + " like ?", new String[] { "%" + keyword + "%", "%" + keyword + "%" }, KEY_SSM_MESSAGE_CONVERSATION_ID, null, KEY_SSM_MESSAGE_DATE_SENT + " DESC", null);
    	
		// The cursor is read from last row to first, so the returned ids come out in the reverse
		// of the query's dateSent DESC ordering.
		if (cursor.moveToLast()) {    		
    		do {        			        		
            	convIds.add(cursor.getString(cursor.getColumnIndex(KEY_SSM_MESSAGE_CONVERSATION_ID)));            		
            } while (cursor.moveToPrevious());    			
    	}        
        
        cursor.close();
        
        return convIds;
	}
	
	/**
	 * Loads the whole row only to test it for null; true means a row with this id is stored.
	 */
	public boolean checkMessageExistsInDB(String msgId) {
		if (getSsmMessageById(msgId) != null) {
			return true;
		}
		
		return false;
	}
}
