/*
 * Shared string codes for mortgage document types and application types, held as public static
 * fields that callers compare against stored values.
 */
package sg.eldaza.mobile.domain;

public class Mortgage_Document {
  /**
   * Document type codes are numbered strings, with separate codes for the front and back of an IC
   * and letter codes for signed bank forms.
   */
  public static String Current_HDB_Type = "4";
  public static String IC_Passport_Type = "1";
  public static String CPF_Type = "5";
  public static String Secured_Loans_Type = "6";
  public static String Unsecured_Loans_Type = "7";
  public static String Other_Docs_Type = "9";
  public static String Three_Months_Payslip_Type = "3";
  public static String IRAS_Type = "2";
  public static String Signed_Application_Form_UOB_Type = "AFU";
  public static String Signed_Application_Form_OCBS_Type = "AFO";
  public static String Signed_Application_Form_DBS_Type = "AFD";
  public static String OTP = "8";
  public static String SaleAndPurchaseAgreement = "10";
  /**
   * Application type codes for principal approval and letter of offer.
   */
  public static String APPLICATION_TYPE_PRINCIPAL_APPROVAL = "IPA";
  public static String APPLICATION_TYPE_LETTER_OF_OFFER = "LO";
  public static String IC_TYPE_FRONT = "1A";
  public static String IC_TYPE_BACK = "1B";
  /**
   * These keys reuse "1" and "2", which are also document type codes, so compare them only with
   * values from the field they describe.
   */
  public static String LO_KEY = "2";
  public static String IPA_APP_KEY = "1";

}
