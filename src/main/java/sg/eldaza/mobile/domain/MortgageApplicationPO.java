/*
 * Serializable mortgage application record with public fields: ids for the requestor, package and
 * banker, linked banker, rate, bank and agent objects, property details, and applicant contact
 * details. Amounts, prices and dates are held as strings, and nothing here checks their format.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationPO implements Serializable{
  public String id;
  public String requestorUserId;
  public String bankPackageId;
  public String applicationType;
  /**
   * A string id kept alongside bankerPO; no code here keeps the two consistent.
   */
  public String bankerId;
  public BankerPO bankerPO;
  public MortgageRatePo ratePO;
  public BankPO bankPO;
  public AgentPO agentPO;
  public String cdResearchSubtype;
  public String fullAddress;
  public String postalCode;
  public String size;
  public String model;
  public String unitNo;
  public String unitFloor;
  public String address;
  public String dateCreate;
  public String name;
  public String contact;
  public String email;
  public String amount;
  public String bankerStatus;
  public String purchasePrice;
}
