/*
 * Public-field record of one uploaded application document. selectedInd is boxed and may be null,
 * while the int ids default to 0.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationDocumentPO implements Serializable{
  public String agentID;
  public Boolean selectedInd;
  public String applicationId;
  /**
   * Compared against the type codes declared in Mortgage_Document.
   */
  public String documentType;
  public String createdDate;
  public int id;
  public int portfolioItemId;
  public int portfolioId;
  public String url;
}
