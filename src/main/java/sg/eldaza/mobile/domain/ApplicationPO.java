/*
 * Serializable record of one loan application built as a tree of public fields: loan terms, the
 * property's address and type, status flags, and nested objects for the banker, the chosen rate
 * package, the valuation request, the title deed, the requestor, the business and the current
 * financier. Lists of applicants and progress items hang off it. No constructor sets anything, so
 * every reference starts null and every int starts 0 until it is filled.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class ApplicationPO implements Serializable {

  public int id;
  public int applicationType;
  public int purchaseFrom;
  public int paymentMethod;
  public int packagePropertyType;
  public String dateLease;
  public String dateComplete;
  public int purpose;
  public int mas632Option;
  public int loanAmount;
  public int loanTenure;
  public int cpfDownpayment;
  public int cashDownpayment;
  public String dateSubmission;
  public int purchasePrice;
  public int purchasePropertyType;
  public int monthlyRent;
  public String monthlyRentExpiry;
  public int packageVersion;
  public int sveValuationRequestId;
  public String model;
  public int cdResearchSubtype;
  public int crunchResearchStreetId;
  public int postalCode;
  public String blk;
  public String unitFloor;
  public String unitNo;
  public String address;
  public boolean submitted;
  public boolean mas632Ind;
  public boolean commercialInd;
  public int bankerStatus;
  public BankerPO mortgageBanker;
  public int tenure;
  public int tenureYears;
  public int packageBuilt;
  public int xValue;
  public int country;
  public MortgageRatePo mortgageRateBankPackage;
  public SrxValuationRequestPO valuationRequest;
  public int size;
  public String landType;
  public int landSize;
  public TitleDeedPO titleDeed;
  public int titleDeedStatus;
  public int titleDeedId;
  public String remoteSigningUrl;
  public boolean signaturesComplete;
  public String otpDate;
  public String topDate;
  public int progress;
  public String bankerNote;
  public boolean bankerReadInd;
  public String bankerValidUntil;
  public List<ApplicantPO> applicants;
  public AgentPO requestor;
  /**
   * documents is a raw int array. Anyone holding this object can change its elements in place, and
   * its length is fixed once the array is created.
   */
  public int[] documents;
  public int applicationMode;
  public List<MortgageProgress> progressItems;
  public int clientPortfolioConsentId;
  public int clientPortfolioItemId;
  public String propertyTypeOther;
  public ApplicationBusinessPO business;
  public CurrentFinancierPO currentFinancier;
}
