/*
 * Stores note messages per shortlist in the notesMessage SQLite table and reads them back for
 * display. open() must be called first, because addSsmMessageToDB, the two readers and
 * checkMessageExistsInDB all use the db field that it sets. getSsmMessagesFromDB walks one
 * shortlist's messages in ascending date order. Before the first message of each calendar day, it
 * adds a header entry whose dateSent holds TODAY, YESTERDAY or the day. getLatestMessageFromDB
 * returns only the newest message, and checkMessageExistsInDB tests a message id.
 */
package sg.eldaza.mobile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.domain.SsmMessagesPO;

public class NotesDao {

    /**
     * format parses stored date_sent strings, and formatDate gives the day key and header text.
     * SimpleDateFormat is not thread-safe, and these instances are shared by every call on this
     * object.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat formatDate = new SimpleDateFormat("dd-MM-yyyy");

    private DBAdapter dbAdapter;
    private SQLiteDatabase db;

    public static final String shortlistId = "shortlist_id";
    public static final String message = "message";
    public static final String messageId = "message_id";
    public static final String dateSent = "date_sent";
    public static final String otherUser = "other_user";
    public static final String otherUserName = "other_user_name";
    public static final String otherUserNumber = "other_user_number";
    public static final String isFromOtherUser = "is_from_other_user";
    public static final String sourceUserName = "source_user_name";
    public static final String sourceUserId = "source_user_id";
    public static final String photoUrl = "photo_url";
    public static final String thumbUrl = "thumb_url";

    public static final String thumbBitmap = "thumb_bitmap";
    /***
     * Table for storing messages
     */
    public static final String DATABASE_TABLE_NOTES_MESSAGE = "notesMessage";
    /**
     * message_id is unique. ORDER BY date_sent compares the stored strings, which sort
     * chronologically when they follow the yyyy-MM-dd HH:mm:ss layout that format parses.
     */
    public static final String DATABASE_CREATE_NOTES_MESSAGE = "create table " + DATABASE_TABLE_NOTES_MESSAGE + " ("
            + "_id" + " integer primary key autoincrement, "
            + shortlistId + " text, "
            + message + " text, "
            + messageId + " integer unique,"
            + dateSent + " datetime, "
            + otherUser + " text, "
            + otherUserName + " text, "
            + otherUserNumber + " text, "
            + isFromOtherUser + " text, "
            + sourceUserName + " text, "
            + sourceUserId + " text, "
            + photoUrl + " text, "
            + thumbUrl + " text)";

    public NotesDao(final Context context) {
        this.dbAdapter = new DBAdapter(context);
    }

    public void open() {
        this.db = this.dbAdapter.getWritableDatabase();
    }

    public void close() {
        this.dbAdapter.close();
    }

    /**
     * Requires open(). A message_id already in the table breaks the unique constraint;
     * SQLiteDatabase.insert then returns -1 instead of throwing, and that result is ignored here.
     */
    public void addSsmMessageToDB(final SsmMessagesPO pcPO, final String shortlist_id) {
        final ContentValues contentValues = new ContentValues();
        contentValues.put(NotesDao.shortlistId, shortlist_id);
        contentValues.put(NotesDao.message, pcPO.getMessage());
        contentValues.put(NotesDao.messageId, pcPO.getMessageId());
        contentValues.put(NotesDao.dateSent, pcPO.getDateSent());
        contentValues.put(NotesDao.otherUser, pcPO.getOtherUser());
        contentValues.put(NotesDao.otherUserName, pcPO.getOtherUserName());
        contentValues.put(NotesDao.otherUserNumber, pcPO.getOtherUserNumber());
        contentValues.put(NotesDao.isFromOtherUser, pcPO.getIsFromOtherUser());
        contentValues.put(NotesDao.sourceUserName, pcPO.getSourceUserName());
        contentValues.put(NotesDao.sourceUserId, pcPO.getSourceUserEncryptedId());
        contentValues.put(NotesDao.photoUrl, pcPO.getPhotoUrl());
        contentValues.put(NotesDao.thumbUrl, pcPO.getThumbUrl());
        this.db.insert(DATABASE_TABLE_NOTES_MESSAGE, null, contentValues);
    }

    /**
     * Appends to the caller's list and returns that same list, so entries already in it stay in
     * front. Only rows whose shortlist_id equals shortListIdStr are read.
     */
    public List<SsmMessagesPO> getSsmMessagesFromDB(final List<SsmMessagesPO> ssmList, final String shortListIdStr) {
        final Cursor cursor = this.db.query(DATABASE_TABLE_NOTES_MESSAGE, null, shortlistId + " =?",
                new String[]{shortListIdStr}, null, null, NotesDao.dateSent + " ASC");
        // Starts empty, so the first message with a parseable date always gets a header.
        String latestDate = "";
        while (cursor.moveToNext()) {
            final SsmMessagesPO ssmMessagesPO = new SsmMessagesPO();
            ssmMessagesPO.setMessage(cursor.getString(cursor.getColumnIndex(message)));
            ssmMessagesPO.setDateSent(cursor.getString(cursor.getColumnIndex(dateSent)));
            ssmMessagesPO.setOtherUser(cursor.getString(cursor.getColumnIndex(otherUser)));
            ssmMessagesPO.setOtherUserName(cursor.getString(cursor.getColumnIndex(otherUserName)));
            ssmMessagesPO.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(otherUserNumber)));
            ssmMessagesPO.setIsFromOtherUser(cursor.getString(cursor.getColumnIndex(isFromOtherUser)));
            ssmMessagesPO.setSourceUserName(cursor.getString(cursor.getColumnIndex(sourceUserName)));
            ssmMessagesPO.setSourceUserEncryptedId(cursor.getString(cursor.getColumnIndex(sourceUserId)));
            ssmMessagesPO.setPhotoUrl(cursor.getString(cursor.getColumnIndex(photoUrl)));
            ssmMessagesPO.setThumbUrl(cursor.getString(cursor.getColumnIndex(thumbUrl)));
            try {
                // messageDay is the day key in dd-MM-yyyy. A header is added whenever it differs from
                // the previous message's day.
                final String messageDay = this.formatDate.format(this.format.parse(ssmMessagesPO.getDateSent()));
                if (!latestDate.equals(messageDay)) {
                    // Date header entry inserted before the first message of each day
                    final SsmMessagesPO dummyMessage = new SsmMessagesPO();
                    final Date date = this.format.parse(ssmMessagesPO.getDateSent());
                    // date2 is the same moment one day later; Date is lenient, so setDate past the
                    // month's end rolls into the next month. If date2 is today, the message was
                    // sent yesterday.
                    final Date date2 = (Date) date.clone();
                    date2.setDate(date.getDate() + 1);
                    if (DateUtil.isToday(date)) {
                        dummyMessage.setDateSent("TODAY");
                    } else if (DateUtil.isToday(date2)) {
                        dummyMessage.setDateSent("YESTERDAY");
                    } else {
                        // Older days show as dd-MM-yyyy.
                        dummyMessage.setDateSent(this.formatDate.format(date));
                    }
                    // Added before the message itself, so each header comes right above that day's
                    // first message.
                    ssmList.add(dummyMessage);
                    latestDate = messageDay;
                }
            } catch (final ParseException e) {
                // unparseable date: no date header for this message
            }
            // Added even when its date cannot be parsed, and then without a header.
            ssmList.add(ssmMessagesPO);
        }
        cursor.close();
        return ssmList;

    }

    /**
     * Reads only the first row in descending date order, which is the newest message for the
     * shortlist, or returns null when the shortlist has none.
     */
    public SsmMessagesPO getLatestMessageFromDB(final String shortListIdStr) {
        final Cursor cursor = this.db.query(DATABASE_TABLE_NOTES_MESSAGE, null, shortlistId + " =?",
                new String[]{shortListIdStr}, null, null, NotesDao.dateSent + " DESC");
        int i = 0;
        SsmMessagesPO ssmMessagesPO = null;
        // i stops the loop after one row has been copied.
        while (cursor.moveToNext() && i == 0) {
            ssmMessagesPO = new SsmMessagesPO();
            ssmMessagesPO.setMessage(cursor.getString(cursor.getColumnIndex(message)));
            ssmMessagesPO.setDateSent(cursor.getString(cursor.getColumnIndex(dateSent)));
            ssmMessagesPO.setOtherUser(cursor.getString(cursor.getColumnIndex(otherUser)));
            ssmMessagesPO.setOtherUserName(cursor.getString(cursor.getColumnIndex(otherUserName)));
            ssmMessagesPO.setOtherUserNumber(cursor.getString(cursor.getColumnIndex(otherUserNumber)));
            ssmMessagesPO.setIsFromOtherUser(cursor.getString(cursor.getColumnIndex(isFromOtherUser)));
            ssmMessagesPO.setSourceUserName(cursor.getString(cursor.getColumnIndex(sourceUserName)));
            ssmMessagesPO.setSourceUserEncryptedId(cursor.getString(cursor.getColumnIndex(sourceUserId)));
            ssmMessagesPO.setPhotoUrl(cursor.getString(cursor.getColumnIndex(photoUrl)));
            ssmMessagesPO.setThumbUrl(cursor.getString(cursor.getColumnIndex(thumbUrl)));
            i++;
        }
        cursor.close();
        return ssmMessagesPO;
    }

    /**
     * Returns true as soon as one row with this message_id exists; the loop body runs at most
     * once.
     */
    public boolean checkMessageExistsInDB(final String messageIdd) {
        final Cursor cursor = this.db.query(DATABASE_TABLE_NOTES_MESSAGE, null, messageId + " =?", new String[]{messageIdd}, null, null, null);
        while (cursor.moveToNext()) {
            cursor.close();
            return true;
        }
        cursor.close();
        return false;
    }

}
