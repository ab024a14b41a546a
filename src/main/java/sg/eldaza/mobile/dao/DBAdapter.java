/*
 * Opens the app's single SQLite database and builds or migrates its tables. Each DAO creates its
 * own DBAdapter and calls getWritableDatabase on it. On the first open of a new install,
 * SQLiteOpenHelper calls onCreate, which builds every table at the latest schema. On a device with
 * an older stored version, it calls onUpgrade with the stored and current versions, and the steps
 * there run from the oldest matching step onward. The announcement and customer enquiry schemas
 * come from constants in their DAOs, while the rest are written inline here.
 */
package sg.eldaza.mobile.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBAdapter extends SQLiteOpenHelper {
    /**
     * The file name of the database; deleteDatabase needs this same name to remove it.
     */
    public static final String DATABASE_NAME = "streetsine";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on the next open of an existing database.
     * onUpgrade's last step runs only when this value is 15.
     */
    public static final int DATABASE_VERSION = 15;

    private Context context;

    public DBAdapter(Context context) {
        // A null cursor factory gives the platform's default cursor type.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // mainMenuTable is created only here; no onUpgrade step creates, drops or alters it.
        database.execSQL("create table mainMenuTable (userID text primary key, userName text, deviceID text, appName text, menuList text, isSRXStaff text );");
        database.execSQL(
                "create table " + "ssmMessage (" +
                        "messageid text primary key, " +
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
                        "sourceUserMobileNumber text" + ");");

        database.execSQL(
                "create table " + "ssmConversation (" +
                        "conversationId text primary key, " +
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
                        "messageDateLastLoad text" + "); ");
        database.execSQL("create table " + "elevationPlanUnit (" +
                "id text primary key, " +
                "blockId text, " +
                "blockName text, " +
                "unitType text, " +
                "floor text, " +
                "stack text, " +
                "availability text, " +
                "numInterested text, " +
                "size text, " +
                "roomType text, " +
                "projectId text, " +
                "price text, " +
                "priceUpd text, " +
                "priceUpdFormatted text, " +
                "soldAgency text" + ");");

        database.execSQL("create table " + "elevationPlanBlock (" +
                "id text primary key, " +
                "projectId text, " +
                "name text" + ");");

        // Uses the DAO constant, while onUpgrade builds announcements from its own inline copy of
        // the SQL.
        database.execSQL(AnnouncementsDao.CREATE_ANNOUNCEMENT_TABLE);
        database.execSQL("create table notifications (" +
                "id integer primary key AUTOINCREMENT, " +
                "date_send text, " +
                "message text, " +
                "project_name text, " +
                "agent_name text, " +
                "encryptedProjectId text, " +
                "type text); ");
        database.execSQL("create table notesMessage (" +
                "_id integer primary key autoincrement, " +
                "shortlist_id text, " +
                "message text, " +
                "message_id integer unique," +
                "date_sent datetime, " +
                "other_user text, " +
                "other_user_name text, " +
                "other_user_number text, " +
                "is_from_other_user text, " +
                "source_user_name text, " +
                "source_user_id text, " +
                "photo_url text, " +
                "thumb_url text)");
        database.execSQL(CustomerEnquiryDao.DATABASE_CREATE_CUSTOMER_ENQUIRY);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Logged on every upgrade; data is lost in full only from version 10 or lower, as that
        // step drops and recreates its tables.
        Log.w("Upgrading db",
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data if your current version is less than 11");
        // Versions 10 and below drop older tables and recreate them at an earlier layout, which
        // later steps extend. customerEnquiry and mainMenuTable are not dropped here.
        if (oldVersion <= 10) {
            db.execSQL("DROP TABLE IF EXISTS user_account");
            db.execSQL("DROP TABLE IF EXISTS announcement");
            db.execSQL("DROP TABLE IF EXISTS listingStatistic");
            db.execSQL("DROP TABLE IF EXISTS ssmConversation");
            db.execSQL("DROP TABLE IF EXISTS ssmMessage");
            db.execSQL("DROP TABLE IF EXISTS elevationPlanUnit");
            db.execSQL("DROP TABLE IF EXISTS elevationPlanBlock");
            // Only the base message columns are made here; the photo and source-user columns come
            // from the 13 step.
            db.execSQL(
                    "create table " + "ssmMessage (" +
                            "messageid text primary key, " +
                            "conversationId text, " +
                            "dateSent text, " +
                            "otherUser text, " +
                            "otherUserNumber text, " +
                            "otherUserName text, " +
                            "message text, " +
                            "isFromOtherUser text" + ");");

            // This layout has no title, otherUserPhoto, unreadCount or oneToOneType. The 13 step
            // adds only title, which is why the final step rebuilds this table.
            db.execSQL(
                    "create table " + "ssmConversation (" +
                            "conversationId text primary key, " +
                            "dateSent text, " +
                            "otherUser text, " +
                            "otherUserNumber text, " +
                            "otherUserName text, " +
                            "message text, " +
                            "type text, " +
                            "unreadInd text, " +
                            "messageDateLastLoad text" + ");");

            db.execSQL("create table " + "elevationPlanUnit (" +
                    "id text primary key, " +
                    "blockId text, " +
                    "blockName text, " +
                    "unitType text, " +
                    "floor text, " +
                    "stack text, " +
                    "availability text, " +
                    "numInterested text, " +
                    "size text, " +
                    "roomType text, " +
                    "projectId text, " +
                    "price text, " +
                    "priceUpd text, " +
                    "priceUpdFormatted text, " +
                    "soldAgency text" + ");");

            db.execSQL("create table " + "elevationPlanBlock (" +
                    "id text primary key, " +
                    "projectId text, " +
                    "name text" + ");");
            db.execSQL("create table announcements (" +
                    "id integer primary key AUTOINCREMENT, " +
                    "date_send text, " +
                    "message text, " +
                    "project_name text, " +
                    "sender text, " +
                    "agent_name text, " +
                    "encryptedProjectId text" + ");");
            // No type column here; the 11 step adds it, so the two steps must stay in this order.
            db.execSQL("create table notifications (" +
                    "id integer primary key AUTOINCREMENT, " +
                    "date_send text, " +
                    "message text, " +
                    "project_name text, " +
                    "agent_name text, " +
                    "encryptedProjectId text" + ");");
        }
        // Versions 10 and 11 both reach here, so the notifications table exists, either kept from
        // version 11 or created by the step above.
        if (oldVersion <= 11) {
            db.execSQL("ALTER TABLE notifications ADD COLUMN type text");
            db.execSQL("create table notesMessage (" +
                    "_id integer primary key autoincrement, " +
                    "shortlist_id text, " +
                    "message text, " +
                    "message_id integer unique," +
                    "date_sent datetime, " +
                    "other_user text, " +
                    "other_user_name text, " +
                    "other_user_number text, " +
                    "is_from_other_user text, " +
                    "source_user_name text, " +
                    "source_user_id text, " +
                    "photo_url text, " +
                    "thumb_url text)");
        }

        // Adds the enquiry table for versions up to 12, using the same statement as onCreate.
        if (oldVersion <= 12) {
            db.execSQL(CustomerEnquiryDao.DATABASE_CREATE_CUSTOMER_ENQUIRY);
        }

        // These ALTERs need ssmMessage and ssmConversation to exist, which holds after the 10 step
        // or on a version 11 to 13 database. Their added columns are then discarded by the drop in
        // the next step when moving to 15.
        if (oldVersion <= 13) {
            db.execSQL("ALTER TABLE ssmMessage ADD COLUMN photoUrl text");
            db.execSQL("ALTER TABLE ssmMessage ADD COLUMN thumbUrl text");
            db.execSQL("ALTER TABLE ssmMessage ADD COLUMN sourceUserId text");
            db.execSQL("ALTER TABLE ssmMessage ADD COLUMN sourceUserName text");
            db.execSQL("ALTER TABLE ssmMessage ADD COLUMN sourceUserMobileNumber text");


            db.execSQL("ALTER TABLE ssmConversation ADD COLUMN title text");
        }

        // recreate the ssm tables with the current schema once the older steps have run
        if (oldVersion <=14 && newVersion == 15){
            db.execSQL("DROP TABLE IF EXISTS ssmConversation");
            db.execSQL("DROP TABLE IF EXISTS ssmMessage");
            db.execSQL(
                    "create table " + "ssmConversation (" +
                            "conversationId text primary key, " +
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
                            "messageDateLastLoad text" + "); ");
            db.execSQL(
                    "create table " + "ssmMessage (" +
                            "messageid text primary key, " +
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
                            "sourceUserMobileNumber text" + ");");
        }

    }

    /**
     * Removes the database file with the given name through Context.deleteDatabase; pass
     * DATABASE_NAME to remove this helper's database.
     */
    public static void deleteDatabase(Context context, String databaseName) {
        context.deleteDatabase(databaseName);


    }
}
