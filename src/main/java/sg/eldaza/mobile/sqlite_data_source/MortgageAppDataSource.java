/*
 * Stores mortgage application forms and their attached documents in a local SQLite database, in
 * the tables mortgage_application_form and mortgage_application_documents, and maps rows to and
 * from CollateDocumentPO and MortgageApplicationDocumentPO. A caller builds the object with a
 * Context, calls open() to fill the shared database field, runs any insert, update, delete or
 * select, then calls close(). Writes copy public fields into ContentValues. Reads run raw SQL with
 * ? placeholders and copy cursor columns by position, so each SELECT list and its getString
 * indexes must stay in step. Reading an application also runs a nested document query for it.
 */
package sg.eldaza.mobile.sqlite_data_source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.MortgageApplicationDocumentPO;

/**
 * Data Source for sqlite DB.
 */
 
public class MortgageAppDataSource {
    /**
     * Kept so that createMortgageApplication and updateMortgageConnect can ask UserDao for the
     * current user's ID when they write USER_ID.
     */
    private Context appContext;

    /**
     * Pattern used to stamp DATE_CREATE on new document rows. It is public, static and not final,
     * so any code can reassign it, and that changes the format of every timestamp written
     * afterwards.
     */
    public static String DATA_BASE_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Null until open() runs. Every query method dereferences it, so calling one before open()
     * throws a NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * Created once per instance and reused. open() asks it for the writable database and close()
     * closes through it.
     */
    private DatabaseHandler dbHelper;

    /**
     * Only builds the helper and stores the context. No database is opened here, so open() must
     * still be called before any query.
     */
    public MortgageAppDataSource(Context ac) {
        this.dbHelper = new DatabaseHandler(ac);
        this.appContext = ac;
    }

    /**
     * Obtaining the writable database can create or upgrade the schema through the helper, so this
     * may be slow and should not run on the UI thread.
     */
    public void open() {
        this.database = this.dbHelper.getWritableDatabase();
    }

    /**
     * Closes the database through the helper, but the database field keeps its old reference.
     * Queries run after this and before another open() use a closed handle.
     */
    public void close() {
        this.dbHelper.close();
    }

    /**
     * This will create the mortgage application record.
     *
     * @return row id of the inserted record
     */
    public String createMortgageApplication(CollateDocumentPO mortgageApp) {
        // Each listed field of the form becomes a column. PDF_URL is not written here; only
        // updateMortgageConnect sets it.
        ContentValues values = new ContentValues();
        // USER_ID always comes from the current user via UserDao and never from the passed object,
        // so the form is owned by whoever is logged in at save time.
        values.put("USER_ID", UserDao.getUserId(this.appContext));
        values.put("APPLICATION_TYPE", mortgageApp.applicationType);
        values.put("NAME", mortgageApp.applicantName);
        values.put("SALUTATION", mortgageApp.salutation);
        values.put("EMAIL", mortgageApp.applicantEmail);
        values.put("MOBILE_NUM", mortgageApp.applicantMobileNum);
        values.put("ADDRESS", mortgageApp.address);
        values.put("UNIT_FLOOR", mortgageApp.unitFloor);
        values.put("UNIT_NO", mortgageApp.unitNo);
        values.put("POSTAL_CODE", mortgageApp.postalCode);
        values.put("CRUNCH_RESEARCH_STREET_ID", mortgageApp.crunchResearchStreetId);
        values.put("CD_RESEARCH_SUB_TYPE", mortgageApp.cdResearchSubtype);
        values.put("SIZE", mortgageApp.size);
        values.put("CITIZENSHIP_IND", mortgageApp.citizenshipInd);
        values.put("EMPLOYMENT_IND", mortgageApp.employedInd);
        values.put("LOAN_AMOUNT", mortgageApp.loanAmount);
        values.put("DATE_CREATE", mortgageApp.dateCreate);
        values.put("MORTGAGE_IN_ID", mortgageApp.mortgage_lead_id);
        // SQLiteDatabase.insert returns the new row ID, or -1 if the insert fails, so a failure
        // reaches the caller as the string "-1" and not as an exception.
        long insertId = database.insert("mortgage_application_form", null, values);
        return String.valueOf(insertId);
    }

    /**
     * This will create the mortgage application document record.
     *
     * @return row id of the inserted record
     */
    public String createMortgageAppDocs(MortgageApplicationDocumentPO mortgageDocumentPO, String portfolioItemId) {
        // The current time is taken before the check so a timestamp is ready if the document has
        // no creation date yet.
        Calendar c = Calendar.getInstance();
        System.out.println("Current time => " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat(DATA_BASE_DATE_FORMAT);
        String currentDateTime = df.format(c.getTime());
        String savingDateTime = "";
        // An existing createdDate is kept as it is. A null or empty one is replaced with the
        // current time, and that value is written back into the caller's object so the object and
        // the row hold the same date.
        if (StringUtil.isNullOrEmpty(mortgageDocumentPO.createdDate)) {
            savingDateTime = currentDateTime;
            mortgageDocumentPO.createdDate = savingDateTime;
        }

        ContentValues values = new ContentValues();
        values.put("CLIENT_PORTFOLIO_ITEM_ID", portfolioItemId);
        values.put("URL", mortgageDocumentPO.url);
        values.put("DOCUMENT_TYPE", mortgageDocumentPO.documentType);
        // The boolean is stored as the text "true" or "false". The select methods read it back
        // with Boolean.valueOf, which gives true only for "true" in any letter case.
        values.put("SELECTED_IND", String.valueOf(mortgageDocumentPO.selectedInd));
        // AGENT_USER_ID is not set on insert. It is only written later by updateMortgageAppDocs.
        values.put("DATE_CREATE", mortgageDocumentPO.createdDate);
        values.put("APPLICATION_ID", mortgageDocumentPO.applicationId);
        long insertId = database.insert("mortgage_application_documents", null,
                values);
        return String.valueOf(insertId);
    }

    /**
     * This will update the mortgage application document record.
     *
     * @return number of updated rows
     */
    public String updateMortgageAppDocs(MortgageApplicationDocumentPO mortgageDocumentPO, String portfolioItemId) {
        // DATE_CREATE is not in this set, so an update keeps the row's original creation date.
        // AGENT_USER_ID, which the insert leaves out, is written here.
        ContentValues values = new ContentValues();
        values.put("CLIENT_PORTFOLIO_ITEM_ID", portfolioItemId);
        values.put("URL", mortgageDocumentPO.url);
        values.put("DOCUMENT_TYPE", mortgageDocumentPO.documentType);
        values.put("SELECTED_IND", String.valueOf(mortgageDocumentPO.selectedInd));
        values.put("APPLICATION_ID", mortgageDocumentPO.applicationId);
        values.put("AGENT_USER_ID", mortgageDocumentPO.agentID);

        String strFilter = "ID" + " = ?";
        // The row is matched on the document's integer id turned into a string. The count of
        // changed rows is returned, so "0" means no row had that ID and nothing was written.
        int updateId = database.update("mortgage_application_documents", values,
                strFilter, new String[]{String.valueOf(mortgageDocumentPO.id)});
        return Long.toString((long) updateId);
    }

    /**
     * This will update the mortgage application record.
     *
     * @return number of updated rows
     */
    public String updateMortgageConnect(CollateDocumentPO mortgageConnect) {
        ContentValues values = new ContentValues();
        // USER_ID is rewritten with the current user on every update, so saving moves ownership to
        // whoever is logged in now.
        values.put("USER_ID", UserDao.getUserId(this.appContext));
        values.put("APPLICATION_TYPE", mortgageConnect.applicationType);
        values.put("NAME", mortgageConnect.applicantName);
        values.put("SALUTATION", mortgageConnect.salutation);
        values.put("EMAIL", mortgageConnect.applicantEmail);
        values.put("MOBILE_NUM", mortgageConnect.applicantMobileNum);
        values.put("ADDRESS", mortgageConnect.address);
        values.put("UNIT_FLOOR", mortgageConnect.unitFloor);
        values.put("UNIT_NO", mortgageConnect.unitNo);
        values.put("POSTAL_CODE", mortgageConnect.postalCode);
        values.put("CRUNCH_RESEARCH_STREET_ID", mortgageConnect.crunchResearchStreetId);
        values.put("CD_RESEARCH_SUB_TYPE", mortgageConnect.cdResearchSubtype);
        values.put("SIZE", mortgageConnect.size);
        values.put("CITIZENSHIP_IND", mortgageConnect.citizenshipInd);
        values.put("EMPLOYMENT_IND", mortgageConnect.employedInd);
        values.put("LOAN_AMOUNT", mortgageConnect.loanAmount);
        values.put("DATE_CREATE", mortgageConnect.dateCreate);
        // PDF_URL is set only on update, so a form has a PDF link only after it has gone through
        // this method at least once.
        values.put("PDF_URL", mortgageConnect.pdfUrl);
        values.put("MORTGAGE_IN_ID", mortgageConnect.mortgage_lead_id);

        // Which row to update, based on the ID
        String strFilter = "ID" + " = ?";
        // mortgageConnect.id is bound as the filter value for ID. A null id matches no row, and
        // the returned count is then "0".
        int updatedId = database.update("mortgage_application_form", values,
                strFilter, new String[]{mortgageConnect.id});
        return Long.toString((long) updatedId);
    }

    /**
     * This will delete the mortgage application record
     */
    public Integer deleteMortgageApp(Integer MortgageAppId) {
        // Returns how many form rows were deleted. The form's documents stay in their table unless
        // deleteMortgageAppDocuments is also called. A null ID throws a NullPointerException when
        // it is unboxed.
        return database.delete("mortgage_application_form",
                "ID"
                        + " = ? ", new String[]{
                        Integer.toString(MortgageAppId)
                });
    }

    /**
     * This will delete the documents of a mortgage application
     */
    public Integer deleteMortgageAppDocuments(Integer MortgageAppId) {
        // Deletes every document whose APPLICATION_ID equals the given ID and returns the count,
        // which is zero when the application had none.
        return database.delete("mortgage_application_documents",
                "APPLICATION_ID"
                        + " = ? ", new String[]{
                        Integer.toString(MortgageAppId)
                });
    }

    /**
     * Select all mortgage applications from local db.
     *
     * @return List of mortgage applications
     */
    public List<CollateDocumentPO> selectAllMortgageApplication() {
        List<CollateDocumentPO> MortgageApps = new ArrayList<CollateDocumentPO>();
        // Column order here is ... DATE_CREATE (17), MORTGAGE_IN_ID (18), PDF_URL (19). The two
        // single-application selects below swap 17 and 18 and leave out PDF_URL, so index changes
        // must be made per query.
        String selectQuery = "SELECT ID,USER_ID,APPLICATION_TYPE,NAME,SALUTATION,EMAIL,MOBILE_NUM,ADDRESS,"
                + "UNIT_FLOOR,UNIT_NO,POSTAL_CODE,CRUNCH_RESEARCH_STREET_ID,CD_RESEARCH_SUB_TYPE,SIZE,"
                + "CITIZENSHIP_IND,EMPLOYMENT_IND,LOAN_AMOUNT,DATE_CREATE,MORTGAGE_IN_ID,PDF_URL"
                + " FROM mortgage_application_form";

        System.out.println("selectQuery " + selectQuery);
        // A null selectionArgs is allowed because the query has no placeholders.
        Cursor cursor = database.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CollateDocumentPO mortgageApp = new CollateDocumentPO();
                mortgageApp.id = cursor.getString(0);
                // Only the user ID is filled in on the AgentPO. Its other fields stay at their
                // defaults.
                mortgageApp.userInfo = new AgentPO();
                mortgageApp.userInfo.setUserId(cursor.getString(1));
                mortgageApp.applicationType = cursor.getString(2);
                mortgageApp.applicantName = cursor.getString(3);
                mortgageApp.salutation = cursor.getString(4);
                mortgageApp.applicantEmail = cursor.getString(5);
                mortgageApp.applicantMobileNum = cursor.getString(6);
                mortgageApp.address = cursor.getString(7);

                mortgageApp.unitFloor = cursor.getString(8);
                mortgageApp.unitNo = cursor.getString(9);
                mortgageApp.postalCode = cursor.getString(10);
                mortgageApp.crunchResearchStreetId = cursor.getString(11);
                mortgageApp.cdResearchSubtype = cursor.getString(12);

                mortgageApp.size = cursor.getString(13);
                mortgageApp.citizenshipInd = cursor.getString(14);
                mortgageApp.employedInd = cursor.getString(15);
                mortgageApp.loanAmount = cursor.getString(16);
                mortgageApp.dateCreate = cursor.getString(17);
                mortgageApp.mortgage_lead_id = cursor.getString(18);
                mortgageApp.pdfUrl = cursor.getString(19);
                // Runs one extra query per form row. The document lookup matches
                // CLIENT_PORTFOLIO_ITEM_ID against this form's ID, so N forms cost N+1 queries.
                mortgageApp.documents = selectMortgageDocumentsByPortfolioItemId(mortgageApp.id);
                MortgageApps.add(mortgageApp);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return MortgageApps;
    }

    /**
     * Select a mortgage application by its ID from local db.
     *
     * @return the last matching mortgage application, or null if none
     */
    public CollateDocumentPO selectMortgageApplicationByID(String id) {
        // Stays null when no row matches, and callers must check for that.
        CollateDocumentPO mortgageApp = null;
        String selectQuery = "SELECT ID,USER_ID,APPLICATION_TYPE,NAME,SALUTATION,EMAIL,MOBILE_NUM,ADDRESS,"
                + "UNIT_FLOOR,UNIT_NO,POSTAL_CODE,CRUNCH_RESEARCH_STREET_ID,CD_RESEARCH_SUB_TYPE,SIZE,"
                + "CITIZENSHIP_IND,EMPLOYMENT_IND,LOAN_AMOUNT,MORTGAGE_IN_ID,DATE_CREATE"
                + " FROM mortgage_application_form"
                + " WHERE mortgage_application_form.ID = ?";

        System.out.println("selectQuery " + selectQuery);
        // The ID is passed as a bound argument and not concatenated into the SQL, so quotes in it
        // cannot change the statement.
        Cursor cursor = database.rawQuery(selectQuery, new String[]{id});

        if (cursor != null && cursor.moveToFirst()) {
            // A new object is built for each matching row and replaces the previous one, so if
            // several rows share the ID the last row read is returned.
            do {
                mortgageApp = new CollateDocumentPO();
                mortgageApp.id = cursor.getString(0);
                mortgageApp.userInfo = new AgentPO();
                mortgageApp.userInfo.setUserId(cursor.getString(1));
                mortgageApp.applicationType = cursor.getString(2);
                mortgageApp.applicantName = cursor.getString(3);
                mortgageApp.salutation = cursor.getString(4);
                mortgageApp.applicantEmail = cursor.getString(5);
                mortgageApp.applicantMobileNum = cursor.getString(6);
                mortgageApp.address = cursor.getString(7);

                mortgageApp.unitFloor = cursor.getString(8);
                mortgageApp.unitNo = cursor.getString(9);
                mortgageApp.postalCode = cursor.getString(10);
                mortgageApp.crunchResearchStreetId = cursor.getString(11);
                mortgageApp.cdResearchSubtype = cursor.getString(12);

                mortgageApp.size = cursor.getString(13);
                mortgageApp.citizenshipInd = cursor.getString(14);
                mortgageApp.employedInd = cursor.getString(15);
                mortgageApp.loanAmount = cursor.getString(16);
                // Index 17 is MORTGAGE_IN_ID and index 18 is DATE_CREATE in this query's column
                // list, the reverse of selectAllMortgageApplication. pdfUrl is never set here.
                mortgageApp.mortgage_lead_id = cursor.getString(17);
                mortgageApp.dateCreate = cursor.getString(18);
                // Each matching row triggers its own document query, again keyed by the form ID.
                mortgageApp.documents = selectMortgageDocumentsByPortfolioItemId(mortgageApp.id);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        return mortgageApp;
    }

    /**
     * Select mortgage application documents by portfolio item ID from local db.
     *
     * @return List of mortgage application documents
     */
    public List<MortgageApplicationDocumentPO> selectMortgageDocumentsByPortfolioItemId(String portfolioItemId) {
        // Always returns a list, which is empty when nothing matches.
        List<MortgageApplicationDocumentPO> MortgageDocs = new ArrayList<MortgageApplicationDocumentPO>();
        String selectQuery = "SELECT ID,CLIENT_PORTFOLIO_ITEM_ID,URL,DOCUMENT_TYPE,SELECTED_IND,AGENT_USER_ID,APPLICATION_ID"
                + " FROM mortgage_application_documents"
                + " WHERE CLIENT_PORTFOLIO_ITEM_ID = ?";

        System.out.println("selectMortgageDocQuery " + selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{portfolioItemId});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MortgageApplicationDocumentPO mortgageApp = new MortgageApplicationDocumentPO();
                // The ID columns are read as strings and parsed, so a NULL or non-numeric value
                // throws NumberFormatException and the cursor is left open.
                mortgageApp.id = Integer.parseInt(cursor.getString(0));
                mortgageApp.portfolioItemId = Integer.parseInt(cursor.getString(1));
                mortgageApp.url = cursor.getString(2);
                mortgageApp.documentType = cursor.getString(3);
                // A missing or empty SELECTED_IND is treated as not selected. Otherwise "true" in
                // any letter case gives true and every other text gives false.
                if (!StringUtil.isNullOrEmpty(cursor.getString(4))) {
                    mortgageApp.selectedInd = Boolean.valueOf(cursor.getString(4));
                } else {
                    mortgageApp.selectedInd = false;
                }
                mortgageApp.agentID = cursor.getString(5);
                mortgageApp.applicationId = cursor.getString(6);
                MortgageDocs.add(mortgageApp);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return MortgageDocs;
    }

    /**
     * Select mortgage application documents by portfolio ID from local db.
     *
     * @return List of mortgage application documents
     */
    public List<MortgageApplicationDocumentPO> selectMortgageDocumentsByPortfolioId(String portfolioId) {
        List<MortgageApplicationDocumentPO> MortgageDocs = new ArrayList<MortgageApplicationDocumentPO>();
        // Same column list and mapping as selectMortgageDocumentsByPortfolioItemId. Only the WHERE
        // column differs: it filters on PORTFOLIO_ID.
        String selectQuery = "SELECT ID,CLIENT_PORTFOLIO_ITEM_ID,URL,DOCUMENT_TYPE,SELECTED_IND,AGENT_USER_ID,APPLICATION_ID"
                + " FROM mortgage_application_documents"
                + " WHERE PORTFOLIO_ID = ?";

        System.out.println("selectMortgageDocQuery " + selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{portfolioId});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MortgageApplicationDocumentPO mortgageApp = new MortgageApplicationDocumentPO();
                mortgageApp.id = Integer.parseInt(cursor.getString(0));
                // CLIENT_PORTFOLIO_ITEM_ID is parsed as an integer, so a NULL value throws
                // NumberFormatException.
                mortgageApp.portfolioItemId = Integer.parseInt(cursor.getString(1));
                mortgageApp.url = cursor.getString(2);
                mortgageApp.documentType = cursor.getString(3);
                if (!StringUtil.isNullOrEmpty(cursor.getString(4))) {
                    mortgageApp.selectedInd = Boolean.valueOf(cursor.getString(4));
                } else {
                    mortgageApp.selectedInd = false;
                }
                mortgageApp.agentID = cursor.getString(5);
                mortgageApp.applicationId = cursor.getString(6);
                MortgageDocs.add(mortgageApp);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return MortgageDocs;
    }

    /**
     * Select all mortgage application documents from local db.
     *
     * @return List of mortgage application documents
     */
    public List<MortgageApplicationDocumentPO> selectAllMortgageDocuments() {
        List<MortgageApplicationDocumentPO> MortgageDocs = new ArrayList<MortgageApplicationDocumentPO>();
        // The selected indexes differ from the other document queries: DATE_CREATE is at 4 and
        // SELECTED_IND at 5.
        String selectQuery = "SELECT ID,APPLICATION_ID,URL,DOCUMENT_TYPE,DATE_CREATE,SELECTED_IND"
                + " FROM mortgage_application_documents";

        System.out.println("selectMortgageDocQuery " + selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Only id, url, documentType, createdDate and selectedInd are filled in.
                // portfolioItemId, agentID and applicationId keep their defaults in this list.
                MortgageApplicationDocumentPO mortgageApp = new MortgageApplicationDocumentPO();
                mortgageApp.id = Integer.parseInt(cursor.getString(0));
                mortgageApp.url = cursor.getString(2);
                mortgageApp.documentType = cursor.getString(3);
                mortgageApp.createdDate = cursor.getString(4);
                // Column 5 is SELECTED_IND in this query, and an empty or null value gives false.
                if (!StringUtil.isNullOrEmpty(cursor.getString(5))) {
                    mortgageApp.selectedInd = Boolean.valueOf(cursor.getString(5));
                } else {
                    mortgageApp.selectedInd = false;
                }
                MortgageDocs.add(mortgageApp);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        return MortgageDocs;
    }


    /**
     * Select documents of a mortgage application with the given document type from local db.
     *
     * @return List of mortgage application documents
     */
    public List<MortgageApplicationDocumentPO> selectOTPMortgageDocumentsByMortgageAppId(String mortgageAppId, String documentType) {
        List<MortgageApplicationDocumentPO> MortgageDocs = new ArrayList<MortgageApplicationDocumentPO>();
        // Both placeholders are bound in order, first the application ID and then the document
        // type, so only rows matching both are returned.
        String selectQuery = "SELECT ID,APPLICATION_ID,URL,DOCUMENT_TYPE,SELECTED_IND,AGENT_USER_ID"
                + " FROM mortgage_application_documents"
                + " WHERE APPLICATION_ID = ?"
                + " AND DOCUMENT_TYPE = ?";

        System.out.println("selectMortgageDocQuery " + selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{mortgageAppId, documentType});
        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                MortgageApplicationDocumentPO mortgageApp = new MortgageApplicationDocumentPO();
                mortgageApp.id = Integer.parseInt(cursor.getString(0));
                // Column 1 in this query is APPLICATION_ID, and its parsed value is stored in
                // portfolioItemId. A non-numeric APPLICATION_ID throws NumberFormatException.
                mortgageApp.portfolioItemId = Integer.parseInt(cursor.getString(1));
                mortgageApp.url = cursor.getString(2);
                mortgageApp.documentType = cursor.getString(3);
                if (!StringUtil.isNullOrEmpty(cursor.getString(4))) {
                    mortgageApp.selectedInd = Boolean.valueOf(cursor.getString(4));
                } else {
                    mortgageApp.selectedInd = false;
                }
                // applicationId and createdDate are not set on these results.
                mortgageApp.agentID = cursor.getString(5);
                MortgageDocs.add(mortgageApp);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return MortgageDocs;
    }

    /**
     * Select a mortgage application document by its ID from local db.
     *
     * @return the matching document, or an empty one if none
     */
    public MortgageApplicationDocumentPO selectMortgageDocumentsByMortgageId(String id) {
        // Starts as an empty document, so when no row has the ID the caller gets a default object
        // and never null.
        MortgageApplicationDocumentPO MortgageDoc = new MortgageApplicationDocumentPO();
        String selectQuery = "SELECT ID,CLIENT_PORTFOLIO_ITEM_ID,URL,DOCUMENT_TYPE,DATE_CREATE,SELECTED_IND"
                + " FROM mortgage_application_documents"
                + " WHERE mortgage_application_documents.ID = ?";

        System.out.println("selectMortgageDocQuery " + selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{id});
        // Only the first row is read. ID is expected to be unique, so any further rows are
        // ignored.
        if (cursor != null && cursor.moveToFirst()) {
            MortgageApplicationDocumentPO mortgageApp = new MortgageApplicationDocumentPO();
            mortgageApp.id = Integer.parseInt(cursor.getString(0));
            mortgageApp.url = cursor.getString(2);
            mortgageApp.documentType = cursor.getString(3);
            // Here DATE_CREATE sits at index 4 and SELECTED_IND at 5, as in
            // selectAllMortgageDocuments.
            mortgageApp.createdDate = cursor.getString(4);
            if (!StringUtil.isNullOrEmpty(cursor.getString(5))) {
                mortgageApp.selectedInd = Boolean.valueOf(cursor.getString(5));
            } else {
                mortgageApp.selectedInd = false;
            }
            MortgageDoc = mortgageApp;
        }

        if (cursor != null) cursor.close();
        return MortgageDoc;
    }

    /**
     * This will delete a mortgage application document
     */
    public String deleteDocument(String mortgageDocId) {
        // Returns the number of deleted rows as a string, so "0" means no document had that ID.
        long deletedId = database.delete("mortgage_application_documents",
                "ID"
                        + " = ?", new String[]{
                        mortgageDocId
                });
        return Long.toString(deletedId);
    }

    /**
     * Select a mortgage application by its incoming lead ID from local db.
     *
     * @return the last matching mortgage application, or null if none
     */
    public CollateDocumentPO selectMortgageApplicationByIncomingLeadID(String incomingLeadId) {
        // Same mapping as selectMortgageApplicationByID but filtered on MORTGAGE_IN_ID. It returns
        // null when nothing matches, and the last row read when several forms share the lead ID.
        CollateDocumentPO mortgageApp = null;
        String selectQuery = "SELECT ID,USER_ID,APPLICATION_TYPE,NAME,SALUTATION,EMAIL,MOBILE_NUM,ADDRESS,"
                + "UNIT_FLOOR,UNIT_NO,POSTAL_CODE,CRUNCH_RESEARCH_STREET_ID,CD_RESEARCH_SUB_TYPE,SIZE,"
                + "CITIZENSHIP_IND,EMPLOYMENT_IND,LOAN_AMOUNT,MORTGAGE_IN_ID,DATE_CREATE"
                + " FROM mortgage_application_form"
                + " WHERE mortgage_application_form.MORTGAGE_IN_ID = ?";

        System.out.println("selectQuery " + selectQuery);
        Cursor cursor = database.rawQuery(selectQuery, new String[]{incomingLeadId});

        if (cursor != null && cursor.moveToFirst()) {
            do {
                mortgageApp = new CollateDocumentPO();
                mortgageApp.id = cursor.getString(0);
                mortgageApp.userInfo = new AgentPO();
                mortgageApp.userInfo.setUserId(cursor.getString(1));
                mortgageApp.applicationType = cursor.getString(2);
                mortgageApp.applicantName = cursor.getString(3);
                mortgageApp.salutation = cursor.getString(4);
                mortgageApp.applicantEmail = cursor.getString(5);
                mortgageApp.applicantMobileNum = cursor.getString(6);
                mortgageApp.address = cursor.getString(7);

                mortgageApp.unitFloor = cursor.getString(8);
                mortgageApp.unitNo = cursor.getString(9);
                mortgageApp.postalCode = cursor.getString(10);
                mortgageApp.crunchResearchStreetId = cursor.getString(11);
                mortgageApp.cdResearchSubtype = cursor.getString(12);

                mortgageApp.size = cursor.getString(13);
                mortgageApp.citizenshipInd = cursor.getString(14);
                mortgageApp.employedInd = cursor.getString(15);
                mortgageApp.loanAmount = cursor.getString(16);
                // The column order matches selectMortgageApplicationByID: MORTGAGE_IN_ID at 17 and
                // DATE_CREATE at 18.
                mortgageApp.mortgage_lead_id = cursor.getString(17);
                mortgageApp.dateCreate = cursor.getString(18);
                // Loads the documents of every matched row, though only those of the last row
                // survive in the returned object.
                mortgageApp.documents = selectMortgageDocumentsByPortfolioItemId(mortgageApp.id);
            } while (cursor.moveToNext());
        }

        if (cursor != null) cursor.close();
        return mortgageApp;
    }
}
