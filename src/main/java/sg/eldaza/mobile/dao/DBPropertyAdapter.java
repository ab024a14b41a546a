/*
 * Opens the local SQLite database named by DATABASE_NAME and builds three tables: chat messages,
 * conversations and notes. getInstance hands out one shared helper. The inherited
 * getWritableDatabase or getReadableDatabase calls onCreate on a new file, or onUpgrade when the
 * stored version is below DATABASE_VERSION. The message and conversation DDL is written out in
 * both callbacks, so the two copies must be kept in step; the notes table is created only in
 * onCreate and survives upgrades.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBPropertyAdapter extends SQLiteOpenHelper {

    /**
     * This adapter handles the message, conversation and notes tables
     */

    /**
     * Notes table
     */
    public static final String shortlistId = "shortlist_id";
    /**
     * These constants name only the notes columns, in snake case; ssmMessage and ssmConversation
     * use camelCase literals such as otherUser, so queries on those tables cannot reuse these
     * names.
     */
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
    public static final String notesTable = "notes";
    /**
     * Database versioning
     */
    public static final String DATABASE_NAME = "CONSUMER";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, passing the
     * stored version as oldVersion; lowering it makes opening fail with a downgrade error by
     * default.
     */
    public static final int DATABASE_VERSION = 2;
    private static DBPropertyAdapter mInstance = null;
    private Context context;

    public DBPropertyAdapter(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Builds the helper on the first call and returns that same instance afterwards, so later ctx
     * arguments are ignored; wrapping the application context stops the shared instance from
     * holding on to an Activity.
     */
    public static DBPropertyAdapter getInstance(Context ctx) {
        if (mInstance == null) {
            mInstance = new DBPropertyAdapter(ctx.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every ssmMessage column is declared text, dates and flags included, so values compare
        // and sort as strings; messageid is the primary key, so a second row with the same id
        // conflicts.
        String createPropertyDate2 = "create table ssmMessage (messageid text primary key, " +
                "conversationId text, " +
                "dateSent text, " +
                "otherUser text, " +
                "otherUserNumber text, " +
                "otherUserName text, " +
                "message text, " +
                "isFromOtherUser text, " +
                "photoUrl text, " +
                "thumbUrl text, " +
                "sourceUserId text, " +
                "sourceUserName text, " +
                "sourceUserMobileNumber text);";

        String createPropertyFavourite = "create table ssmConversation (conversationId text primary key, " +
                "dateSent text, " +
                "message text, " +
                "otherUser text, " +
                "otherUserName text, " +
                "otherUserNumber text, " +
                "otherUserPhoto text, " +
                "title text, " +
                "type text, " +
                "unreadCount text, " +
                "unreadInd text, " +
                "oneToOneType text," +
                "messageDateLastLoad text); ";

        db.execSQL(createPropertyDate2);
        db.execSQL(createPropertyFavourite);

        // In notes, _id is an autoincrement key and message_id is unique, so a second note with
        // the same message id conflicts; datetime is not a SQLite type name and gets numeric
        // affinity.
        db.execSQL("CREATE TABLE " + notesTable + " (_id integer primary key autoincrement, " + shortlistId + " text, " + message + " text, " + messageId + " integer unique, " + dateSent + " datetime, "
                + otherUser + " text, " + otherUserName + " text, " + otherUserNumber + " text, " + isFromOtherUser + " text, " + sourceUserName + " text, " + sourceUserId + " text, "
                + photoUrl + " text, " + thumbUrl + " text)");
    }

    /**
     * Upgrades the database. Note that this is called when the database version has been incremented.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // onUpgrade runs only when oldVersion is below DATABASE_VERSION, so with version 2 this
        // branch handles databases at version 1, and every row in ssmMessage and ssmConversation
        // is lost.
        if (oldVersion <= 2) {

            // Recreate the message and conversation tables; the notes table is kept
            db.execSQL("DROP TABLE IF EXISTS ssmMessage");
            db.execSQL("DROP TABLE IF EXISTS ssmConversation");

            // Same DDL as onCreate; a column added in one copy but not the other would give
            // upgraded and fresh databases different schemas.
            String createPropertyDate2 = "create table ssmMessage (messageid text primary key, " +
                    "conversationId text, " +
                    "dateSent text, " +
                    "otherUser text, " +
                    "otherUserNumber text, " +
                    "otherUserName text, " +
                    "message text, " +
                    "isFromOtherUser text, " +
                    "photoUrl text, " +
                    "thumbUrl text, " +
                    "sourceUserId text, " +
                    "sourceUserName text, " +
                    "sourceUserMobileNumber text);";

            String createPropertyFavourite = "create table ssmConversation (conversationId text primary key, " +
                    "dateSent text, " +
                    "message text, " +
                    "otherUser text, " +
                    "otherUserName text, " +
                    "otherUserNumber text, " +
                    "otherUserPhoto text, " +
                    "title text, " +
                    "type text, " +
                    "unreadCount text, " +
                    "unreadInd text, " +
                    "oneToOneType text," +
                    "messageDateLastLoad text); ";

            db.execSQL(createPropertyDate2);
            db.execSQL(createPropertyFavourite);
        }
    }
}
