/*
 * Holds one customer enquiry as a mutable bean: the enquirer's contact details, the listing or
 * project it concerns, the agents involved and the message, each read and written through a plain
 * getter and setter pair. No setter validates, trims or converts its argument, so every field is
 * null until set and keeps whatever a caller passes. Because the class implements Serializable,
 * Java serialization also writes the nested agentPO and succeeds only if that object is
 * serializable too.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class CustomerEnquiryPO implements Serializable
{
  /**
   * The only field that is not a string; it is held by reference, so changes made to the agent
   * object after setAgentPO are seen through getAgentPO.
   */
  private AgentPO agentPO;
  /**
   * Kept as raw text and never parsed or checked here, so any date arithmetic or ordering must
   * parse it first.
   */
  private String date;
  private String email;
  /**
   * Stored independently of id; setting one never updates the other, so callers must keep the pair
   * consistent themselves.
   */
  private String encryptedId;

  /**
   * Like encryptedId, held apart from listingId with no link between the two.
   */
  private String encryptedListingId;
  private String enquirerSubType;
  private String enquirerType;
  private String id;
  /**
   * Text even though it reads as a position, so a caller needing a number must parse it and handle
   * null or non-numeric values.
   */
  private String listPosition;
  private String listingId;
  private String listingType;
  private String message;
  private String mobileLocalNum;
  private String modeOfContact;
  private String name;
  /**
   * Each agent string has a separate option string beside it, and the two are set and read
   * independently.
   */
  private String primaryAgent;
  private String primaryAgentOption;
  private String projectName;
  private String projectUrl;
  private String secondaryAgent;
  private String secondaryAgentOption;
  private String siteUrl;
  private String source;
  /**
   * An indicator kept as a string rather than a boolean, so callers compare its text directly; it
   * is null until set.
   */
  private String unReadInd;
  
  public String getUnReadInd() {
      return unReadInd;
  }
  public void setUnReadInd(String unReadInd) {
      this.unReadInd = unReadInd;
  }
  public AgentPO getAgentPO()
  {
    return agentPO;  
  }
  
  public void setAgentPO(AgentPO agentPO)
  {
    this.agentPO = agentPO;
  }

  public String getDate()
  {
    return date;
  }

  public void setDate(String date)
  {
    this.date = date;
  }

  public String getEmail()
  {
    return email;
  }

  public void setEmail(String email)
  {
    this.email = email;
  }

  public String getEncryptedId()
  {
    return encryptedId;
  }

  public void setEncryptedId(String encryptedId)
  {
    this.encryptedId = encryptedId;
  }
  
  public String getEncryptedListingId()
  {
    return encryptedListingId;
  }

  public void setEncryptedListingId(String encryptedListingId)
  {
    this.encryptedListingId = encryptedListingId;
  }


  public String getEnquirerSubType()
  {
    return enquirerSubType;
  }

  public void setEnquirerSubType(String enquirerSubType)
  {
    this.enquirerSubType = enquirerSubType;
  }

  public String getEnquirerType()
  {
    return enquirerType;
  }

  public void setEnquirerType(String enquirerType)
  {
    this.enquirerType = enquirerType;
  }

  public String getId()
  {
    return id;
  }

  public void setId(String id)
  {
    this.id = id;
  }

  public String getListPosition()
  {
    return listPosition;
  }

  public void setListPosition(String listPosition)
  {
    this.listPosition = listPosition;
  }

  public String getListingId()
  {
    return listingId;
  }

  public void setListingId(String listingId)
  {
    this.listingId = listingId;
  }
  
  public String getListingType()
  {
    return listingType;
  }

  public void setListingType(String listingType)
  {
    this.listingType = listingType;
  }

  public String getMessage()
  {
    return message;
  }

  public void setMessage(String message)
  {
    this.message = message;
  }

  public String getMobileLocalNum()
  {
    return mobileLocalNum;
  }

  public void setMobileLocalNum(String mobileLocalNum)
  {
    this.mobileLocalNum = mobileLocalNum;
  }

  public String getModeOfContact()
  {
    return modeOfContact;
  }

  public void setModeOfContact(String modeOfContact)
  {
    this.modeOfContact = modeOfContact;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getPrimaryAgent()
  {
    return primaryAgent;
  }

  public void setPrimaryAgent(String primaryAgent)
  {
    this.primaryAgent = primaryAgent;
  }

  public String getPrimaryAgentOption()
  {
    return primaryAgentOption;
  }

  public void setPrimaryAgentOption(String primaryAgentOption)
  {
    this.primaryAgentOption = primaryAgentOption;
  }

  public String getProjectName()
  {
    return projectName;
  }

  public void setProjectName(String projectName)
  {
    this.projectName = projectName;
  }

  public String getProjectUrl()
  {
    return projectUrl;
  }

  public void setProjectUrl(String projectUrl)
  {
    this.projectUrl = projectUrl;
  }

  public String getSecondaryAgent()
  {
    return secondaryAgent;
  }

  public void setSecondaryAgent(String secondaryAgent)
  {
    this.secondaryAgent = secondaryAgent;
  }

  public String getSecondaryAgentOption()
  {
    return secondaryAgentOption;
  }

  public void setSecondaryAgentOption(String secondaryAgentOption)
  {
    this.secondaryAgentOption = secondaryAgentOption;
  }

  public String getSiteUrl()
  {
    return siteUrl;
  }

  public void setSiteUrl(String siteUrl)
  {
    this.siteUrl = siteUrl;
  }
  
  public String getSource() {
      return source;
  }
  public void setSource(String source) {
      this.source = source;
  }
}
