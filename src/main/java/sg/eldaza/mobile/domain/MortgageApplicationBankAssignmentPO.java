/*
 * Links an integer application id to a bank, an acceptance flag and the assigned banker, all as
 * public fields.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class MortgageApplicationBankAssignmentPO implements Serializable {

  public int applicationId;
  public MortgageApplicationApprovedBanksPO bank;
  public boolean acceptedInd;
  public MortgageApplicationBankerPO assignedBanker;
}
