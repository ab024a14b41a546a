/*
 * One applicant's financial item: numeric category and type codes, an amount, and two yes/no
 * flags, as public fields.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ApplicantFinancialInfoPO implements Serializable {

  public int category;
  public int type;
  public double amount;
  public boolean guarantorInd;
  public boolean pledgedInd;
  
}
