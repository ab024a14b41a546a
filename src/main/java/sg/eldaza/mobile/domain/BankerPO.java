/*
 * Serializable banker record in which every public field is a String, including the active and
 * leave flags and the leave dates, none of which is parsed.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class BankerPO implements Serializable {

  public String id;
  public String name;
  public String contact;
  public String email;
  public String userId;
  public String bankerPhotoUrl;
  public String bankId;
  public String bankPhotoUrl;
  public String activeInd;
  public String revealProfileLevel;
  public String leaveStatus;
  public String leaveFrom;
  public String leaveTo;
  
}
