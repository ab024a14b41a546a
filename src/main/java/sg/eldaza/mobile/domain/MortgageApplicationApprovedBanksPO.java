package sg.eldaza.mobile.domain;

public class MortgageApplicationApprovedBanksPO {
  /**
   * id is a primitive int, so an unset id reads as 0.
   */
  public int id;
  public String name;
  public String shortName;
  public String logoUrl;
  public String activeInd;
}
