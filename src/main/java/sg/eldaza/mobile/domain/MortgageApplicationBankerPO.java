/*
 * Public-field banker record: name, bank id as a string, a string active flag and contact details.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationBankerPO implements Serializable {

  public String name;
  public String bankId;
  public String activeInd;
  public String contact;
  public String email;
}
