/*
 * Serializable applicant record with public fields: identity, marital, education and employment
 * details, contact data, one nested ApplicantAddressPO and a list of ApplicantFinancialInfoPO
 * entries. Nothing is copied or checked, and the list and the address stay null until assigned.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class ApplicantPO implements Serializable {

  public int id;
  public boolean mainApplicantInd;
  public String dob;
  public String nric;
  public String givenName;
  public String surname;
  public int maritalStatus;
  public String maritalStatusOther;
  public int highestEducation;
  public int employmentStatus;
  public String company;
  public String designation;
  public int employmentDuration;
  public String phoneNum;
  public String email;
  public String signatureUrl;
  public int salutation;
  public ApplicantAddressPO residentialAddress;
  public List<ApplicantFinancialInfoPO> financialInfo;
  
}
