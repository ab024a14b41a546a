/*
 * Serializable residential address of one applicant, with public fields and no methods; int fields
 * read 0 when unset.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ApplicantAddressPO implements Serializable {

  public int id;
  public int postalCode;
  public String unitFloor;
  public String unitNo;
  public String model;
  public int lengthOfStay;
  public int cdResearchSubtype;
  public int ownership;
  public boolean sameAsNricInd;
  public String address;
  
}
