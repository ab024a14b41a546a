/*
 * Serializable record of a business tied to an application: its registration, address, operating
 * details and a contact person, all as public fields with no logic.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ApplicationBusinessPO implements Serializable {
  
  public String name;
  public String regNo;
  public String address;
  public boolean addressSameAsAcraInd;
  public int yearsInBusiness;
  public int countryOfOperation;
  public String activities;
  public String contactName;
  public int contactSalutation;
  public String contactDesignation;
  public String contactPhoneNum;
  public String contactEmail;
  
}
