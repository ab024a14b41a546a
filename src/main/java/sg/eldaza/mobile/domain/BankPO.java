/*
 * Serializable bank record whose only constructor takes a short name and sets name and id to empty
 * Strings rather than null; the other fields stay null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class BankPO implements Serializable {

  public String name;
  public String id;
  public String shortName;
  public String logoUrl;
  public String activeInd;
  public String showBankerInd;

  public BankPO(String shortName) {
    super();
    this.shortName = shortName;
    this.name = "";
    this.id = "";
  }
  
}
