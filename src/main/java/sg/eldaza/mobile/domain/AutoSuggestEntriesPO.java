package sg.eldaza.mobile.domain;

/**
 * Represents an auto-suggest entry for the search box
 */
public class AutoSuggestEntriesPO {
  
  public int id;
  public String type;
  //What will be displayed in search box upon suggestion
  public String displayText;
  /**
   * propertyType is a String here, not a number.
   */
  public String propertyType;

}
