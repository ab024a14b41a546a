/*
 * Maps the simple class names of app screens to short keys naming the feature area each screen
 * belongs to, such as calculator, alerts or myExclusives. The static block fills PAGE_TITLE_MAP
 * once, when the class is first used, and getTitle is a plain lookup into it. Many screens share
 * one key, so every page in a feature group resolves to the same value.
 */
package sg.eldaza.mobile.common;

import java.util.HashMap;
import java.util.Map;

/**
 * The Class PageTitleUtil.
 */
public class PageTitleUtil {

    /** The page title map. */
    public static Map<String, String> PAGE_TITLE_MAP;

    static {
        // A plain HashMap exposed as a public static field, so any caller can add or replace
        // entries after this block runs, and the change is seen by every later getTitle call.
        PAGE_TITLE_MAP = new HashMap<String, String>();
        // Keys are compared by exact string equality, so they must match the simple name a caller
        // passes, including entries such as MortgageAffordabilityCalculator and
        // MyExclusivesCeaFormInterface that lack the Activity suffix.
        PAGE_TITLE_MAP.put("CalculatorsMenuActivity", "calculator");
        PAGE_TITLE_MAP.put("CapitalGainCalculatorActivity", "calculator");
        PAGE_TITLE_MAP.put("FeedbackActivity", "feedback");
        PAGE_TITLE_MAP.put("FindAgentBaseActivity", "findAgents");
        PAGE_TITLE_MAP.put("ListingNotesActivity", "residentialListing");
        PAGE_TITLE_MAP.put("ListingsPhotoActivity", "residentialListing");
        PAGE_TITLE_MAP.put("MortgageAffordabilityCalculator", "calculator");
        PAGE_TITLE_MAP.put("MortgageCalculatorActivity", "calculator");
        PAGE_TITLE_MAP.put("MortgageCalculatorAmortizationActivity", "calculator");
        PAGE_TITLE_MAP.put("MyAccountActivity", "myAccount");
        PAGE_TITLE_MAP.put("MyAlertActivity", "alerts");
        PAGE_TITLE_MAP.put("MyAlertAddNewCriteriaActivity", "alerts");
        PAGE_TITLE_MAP.put("MyAlertAddNewCriteriaByKeywordActivity", "alerts");
        PAGE_TITLE_MAP.put("MyAlertTransactionListingActivity", "alerts");
        PAGE_TITLE_MAP.put("MyAlertViewAlertsActivity", "alerts");
        PAGE_TITLE_MAP.put("MyCircleListingsProjectListingsActivity", "myCircleListings");
        PAGE_TITLE_MAP.put("MyClientActivity", "myClient");
        PAGE_TITLE_MAP.put("MyClientProjectListingsActivity", "myClient");
        // Every exclusive-agreement screen here, together with the picture caption screen further
        // down, resolves to the same myExclusives key.
        PAGE_TITLE_MAP.put("MyExclusivesAdditionalTermsActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesAgreementActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesCeaFormBaseActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesCeaFormInterface", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesCeaFormRowHelpActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesConfirmationPageActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesDetailsActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesListActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesMenuActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesNewTermActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesPartiesToAgreementActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesPartyInformationActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusivesSignatureCaptureActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyExclusiveTermsAndConditionsActivity", "myExclusives");
        PAGE_TITLE_MAP.put("MyTransactionProjectListingsActivity", "myTransactions");
        PAGE_TITLE_MAP.put("MyTransactionsListingActivity", "myTransactions");
        PAGE_TITLE_MAP.put("RentalYieldGainCalculatorActivity", "calculator");
        PAGE_TITLE_MAP.put("SearchAgentActivity", "findAgents");

        // Listing search and result screens of every kind, whether sale, rent or both and whether
        // by keyword or by key, share the residentialListing key.
        PAGE_TITLE_MAP.put("SearchListingsActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsAgentListingsActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsAgentListingsProjectListingsActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsByKeywordActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsByLocationActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsRentListingsActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsRentListingsByKeysActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsResultProjectListingsActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsSalesListingsActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsSalesListingsByKeysActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsSalesRentListingsActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchListingsSalesRentListingsByKeysActivity", "residentialListing");

        // Only this HDB town transaction search maps to residentialTransaction; the agent search
        // result just below shares the residentialListing key.
        PAGE_TITLE_MAP.put("SearchResidentialTransactionsByHDBTownActivity", "residentialTransaction");
        PAGE_TITLE_MAP.put("SearchResultAgentActivity", "residentialListing");
        PAGE_TITLE_MAP.put("SearchResultListingsActivity", "residentialListing");


        PAGE_TITLE_MAP.put("SendAlertActivity", "alerts");
        PAGE_TITLE_MAP.put("ShowPictureAndSetCaptionActivity", "myExclusives");
        PAGE_TITLE_MAP.put("SrxCirclesPostEditListingActivity", "myCircleListings");
        // The four SSM screens share the ssm key.
        PAGE_TITLE_MAP.put("SSMComposeActivity", "ssm");
        PAGE_TITLE_MAP.put("SSMConversationsActivity", "ssm");
        PAGE_TITLE_MAP.put("SSMMessageActivity", "ssm");
        PAGE_TITLE_MAP.put("SSMSearchAgentActivity", "ssm");
        // The two training screens and the transaction listing base screen all map to trainings.
        PAGE_TITLE_MAP.put("TrainingsActivity", "trainings");
        PAGE_TITLE_MAP.put("TrainingsDetailsActivity", "trainings");
        PAGE_TITLE_MAP.put("TransactionListingBaseActivity", "trainings");
        PAGE_TITLE_MAP.put("ValuationRequestsActivity", "valuation");

        // Both valuation screens map to valuation; a screen added to the app gets a title only
        // once its simple name is put into this block.
        PAGE_TITLE_MAP.put("NewIndicativeValuationActivity", "valuation");
    }

    /**
     * Gets the title.
     * 
     * @param activityClassName
     *            the activity class name
     * @return the title
     */
    public static String getTitle(String activityClassName) {
        // Returns null for any name without an entry, so a fully qualified class name ending in
        // FeedbackActivity gets null, while FeedbackActivity alone gets feedback.
        return PAGE_TITLE_MAP.get(activityClassName);

    }

}
