/*
 * A serializable request that collates an applicant's details, property details, loan amount,
 * bankers, bank assignments and documents. Several property strings start as "" so they are never
 * null on a new instance.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class CollateDocumentPO implements Serializable {
    public AgentPO userInfo;

    public String id;
    public String address = "";
    public String actionByBanker;
    public String applicationType;
    public String cdResearchSubtype = "";
    public String crunchResearchStreetId = "";
    /**
     * Both indicators are strings that start as "true", so code reading them compares text rather
     * than booleans.
     */
    public String citizenshipInd = "true";
    public String employedInd = "true";

    public String applicantName;
    public String salutation;
    public String applicantEmail;
    public String applicantMobileNum;
    public List<MortgageApplicationBankerPO> bankers;
    public List<MortgageApplicationDocumentPO> documents;
    public String pdfUrl;

    /*
    * Property Details
    * */
    public String unitFloor = "";
    public String unitNo = "";
    public String postalCode = "";
    public String size = "";
    public String loanAmount;
    public MortgageApplicationBankAssignmentPO assignments;
    public String mortgage_lead_id;
    public String dateCreate;
    /*
    * Banker Details
    * */
    public List<Integer> selectedBanksId;
}
