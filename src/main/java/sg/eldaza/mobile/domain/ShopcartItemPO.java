/*
 * Holds one saved item in a shopping cart view. It records the referenced listing by id, encrypted
 * id, type and loaded HomeListingPO, along with its sharing and notes details and integer states
 * for messaging, sharing, appointment, inspection and offer. It is a plain serializable bean with
 * no logic, so whatever code fills it decides what each state value means. Flags use boxed Boolean
 * and can be null as well as true or false, while the int counts and states default to 0.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ShopcartItemPO implements Serializable {

	private Integer id;
	private Integer refId;
	private String encryptedRefId;
	/**
	 * This is a Short here but an Integer in ShortListPO, so copying between the two needs a
	 * widening or narrowing step.
	 */
	private Short refType;
	private HomeListingPO refListing;
	private Boolean shareInd;
	private String notesLastUpdated;
	private String newNotesAdded;
	/**
	 * A primitive, so an item that was never shared reads 0 rather than null.
	 */
	private int numberSharedWith;
	/**
	 * Exposed as getSaved and setSaved, so bean tools see a property named saved, not isSaved.
	 * Unboxing a null value into a boolean throws NullPointerException.
	 */
	private Boolean isSaved;

	private Boolean hasNotesLatest;
	private int agentConnectTagId;

	private int messagingState;
	private int sharingState;
	private int appointmentState;
	private int inspectionState;
	private int offerState;
	/**
	 * Held apart from offerState, and nothing here ties the two together.
	 */
	private int offerStatus;
	
	/**
	 * Both references stay null until set, and nothing checks them against appointmentState or
	 * inspectionState.
	 */
	private AppointmentPO appointment;
	private InspectionPO inspection;
	
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	
	
	public Boolean getSaved() {
		return isSaved;
	}
	public void setSaved(Boolean isSaved) {
		this.isSaved = isSaved;
	}
	public Boolean getHasNotesLatest() {
		return hasNotesLatest;
	}
	public void setHasNotesLatest(Boolean hasNotesLatest) {
		this.hasNotesLatest = hasNotesLatest;
	}
	public AppointmentPO getAppointment() {
		return appointment;
	}
	public void setAppointment(AppointmentPO appointment) {
		this.appointment = appointment;
	}
	public Short getRefType() {
		return refType;
	}
	public void setRefType(Short refType) {
		this.refType = refType;
	}
	public Integer getRefId() {
		return refId;
	}
	public void setRefId(Integer refId) {
		this.refId = refId;
	}
	public String getEncryptedRefId() {
		return encryptedRefId;
	}
	public void setEncryptedRefId(String encryptedRefId) {
		this.encryptedRefId = encryptedRefId;
	}
	public HomeListingPO getRefListing() {
		return refListing;
	}
	public void setRefListing(HomeListingPO refListing) {
		this.refListing = refListing;
	}
	public Boolean getShareInd() {
		return shareInd;
	}
	public void setShareInd(Boolean shareInd) {
		this.shareInd = shareInd;
	}
	public String getNotesLastUpdated() {
		return notesLastUpdated;
	}
	public void setNotesLastUpdated(String notesLastUpdated) {
		this.notesLastUpdated = notesLastUpdated;
	}
	public String getNewNotesAdded() {
		return newNotesAdded;
	}
	public void setNewNotesAdded(String newNotesAdded) {
		this.newNotesAdded = newNotesAdded;
	}
	public int getNumberSharedWith() {
		return numberSharedWith;
	}
	public void setNumberSharedWith(int numberSharedWith) {
		this.numberSharedWith = numberSharedWith;
	}
	public int getAgentConnectTagId() {
		return agentConnectTagId;
	}
	public void setAgentConnectTagId(int agentConnectTagId) {
		this.agentConnectTagId = agentConnectTagId;
	}
	public InspectionPO getInspection() {
		return inspection;
	}
	public void setInspection(InspectionPO inspection) {
		this.inspection = inspection;
	}
	public int getMessagingState() {
		return messagingState;
	}
	public void setMessagingState(int messagingState) {
		this.messagingState = messagingState;
	}
	public int getSharingState() {
		return sharingState;
	}
	public void setSharingState(int sharingState) {
		this.sharingState = sharingState;
	}
	public int getAppointmentState() {
		return appointmentState;
	}
	public void setAppointmentState(int appointmentState) {
		this.appointmentState = appointmentState;
	}
	public int getInspectionState() {
		return inspectionState;
	}
	public void setInspectionState(int inspectionState) {
		this.inspectionState = inspectionState;
	}
	public int getOfferState() {
		return offerState;
	}
	public void setOfferState(int offerState) {
		this.offerState = offerState;
	}
	public int getOfferStatus() {
		return offerStatus;
	}
	public void setOfferStatus(int offerStatus) {
		this.offerStatus = offerStatus;
	}

	
}
