/*
 * Public fields describing a building or project, all text including built year and unit count;
 * the class is not Serializable.
 */
package sg.eldaza.mobile.domain;

public class FloorPlanPO
{
  public String blk;
  public String builtYear;
  public String cdResearchSubtype;
  public String crunchResearchStreetId;
  public String district;
  public String numUnits;
  public String postalCode;
  public String projectName;
  public String streetName;
  public String tenureCode;
  public String thumbnailUrl;
}
