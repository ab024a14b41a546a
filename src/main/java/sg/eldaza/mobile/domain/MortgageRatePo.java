package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Public-field record of a bank rate package, with its bankers, features and yearly rates.
 * Property and built types appear both as raw strings and as lists.
 */
public class MortgageRatePo implements Serializable {
  public String id;
  public String version;
  /**
   * Held next to propertyTypesAsList, and nothing here derives one from the other, so updating one
   * does not change the other.
   */
  public String propertyTypes;
  public ArrayList<String> propertyTypesAsList;
  public List<BankerPO> bankers;
  public BankPO bankPO;
  public String bankId;
  public String builts;
  public ArrayList<String> builtTypesAsList;
  public String rateType;
  public String packageName;
  public String lockInPeriod;
  public List<FeaturePO> features;
  public List<YearlyRatePO> yearlyRates;
}
