/*
 * Mirrors the shortlist fields of ShopcartItemPO in a plain bean, but with different types: id is
 * a String, refType an Integer, numberSharedWith and agentConnectTagId boxed Integer, and isSaved
 * and shareInd primitive booleans. Copying from ShopcartItemPO therefore converts the id to text
 * and unboxes its Boolean flags, and a null flag throws NullPointerException during that unboxing.
 */
package sg.eldaza.mobile.domain;

public class ShortListPO {

	private String id;
	private String encryptedRefId;
	private Integer agentConnectTagId;
	/**
	 * Read through isSaved and written through setSaved, so the bean property name is saved.
	 */
	private boolean isSaved;
	private String notesLastUpdated;
	/**
	 * Boxed, so it stays null until set. Unboxing that null into the int field of ShopcartItemPO
	 * throws NullPointerException.
	 */
	private Integer numberSharedWith;
	private Integer refId;
	private HomeListingPO refListing;
	private Integer refType;
	private boolean shareInd;
	
	private AppointmentPO appointment;
	private InspectionPO inspection;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getEncryptedRefId() {
		return encryptedRefId;
	}
	public void setEncryptedRefId(String encryptedRefId) {
		this.encryptedRefId = encryptedRefId;
	}
	public Integer getAgentConnectTagId() {
		return agentConnectTagId;
	}
	public void setAgentConnectTagId(Integer agentConnectTagId) {
		this.agentConnectTagId = agentConnectTagId;
	}
	public boolean isSaved() {
		return isSaved;
	}
	public void setSaved(boolean isSaved) {
		this.isSaved = isSaved;
	}
	public String getNotesLastUpdated() {
		return notesLastUpdated;
	}
	public void setNotesLastUpdated(String notesLastUpdated) {
		this.notesLastUpdated = notesLastUpdated;
	}
	public Integer getNumberSharedWith() {
		return numberSharedWith;
	}
	public void setNumberSharedWith(Integer numberSharedWith) {
		this.numberSharedWith = numberSharedWith;
	}
	public Integer getRefId() {
		return refId;
	}
	public void setRefId(Integer refId) {
		this.refId = refId;
	}
	public HomeListingPO getRefListing() {
		return refListing;
	}
	public void setRefListing(HomeListingPO refListing) {
		this.refListing = refListing;
	}
	public Integer getRefType() {
		return refType;
	}
	public void setRefType(Integer refType) {
		this.refType = refType;
	}
	public boolean isShareInd() {
		return shareInd;
	}
	public void setShareInd(boolean shareInd) {
		this.shareInd = shareInd;
	}
	public AppointmentPO getAppointment() {
		return appointment;
	}
	public void setAppointment(AppointmentPO appointment) {
		this.appointment = appointment;
	}
	public InspectionPO getInspection() {
		return inspection;
	}
	public void setInspection(InspectionPO inspection) {
		this.inspection = inspection;
	}
}
