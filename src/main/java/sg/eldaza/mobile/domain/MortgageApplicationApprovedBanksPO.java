/*
 * Public-field record of a bank: numeric id, full and short names, logo URL and a string active
 * flag.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationApprovedBanksPO implements Serializable {
  public int id;
  public String name;
  public String shortName;
  public String logoUrl;
  public String activeInd;
}
