/*
 * Holds an agent's public profile data. This covers visibility flags for the profile, listings and
 * transactions, free-text about and awards sections, testimonials, and the HDB towns, districts,
 * DGP regions and area specializations the agent covers. Every accessor stores or returns the
 * reference it is given, so the arrays and testimonial list are shared with callers. Changes made
 * through one reference show in the other.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class SrxAgentCvPO {

	private String encryptedId;
	/**
	 * This is a String, unlike the AppointmentPO objects held by ShopcartItemPO and ShortListPO.
	 */
	private String appointment;
	private String publicProfileUrl;
	/**
	 * The three show flags and changedPublicUrlInd are primitives and read false until set.
	 */
	private boolean showProfile;
	private boolean showListings;
	private boolean showTransactions;
	private boolean changedPublicUrlInd;
	private String aboutMe;
	private String credentialAwards;
	
	/**
	 * No initialiser, so this list and the four arrays below are null, not empty, on a new
	 * instance. Callers must check them before iterating.
	 */
	private List<SrxAgentCvTestimonialPO> testimonials;
	/**
	 * Each set of covered areas is an array in its own field, and nothing here keeps them
	 * consistent with one another or removes duplicates.
	 */
	private String[] hdbTownsCovered;
	private String[] districtsCovered;
	private String[] dgpRegionsCovered;
	private String[] areaSpecializationsCovered;
	
	public String getEncryptedId() {
		return encryptedId;
	}
	public void setEncryptedId(String encryptedId) {
		this.encryptedId = encryptedId;
	}
	public String getAppointment() {
		return appointment;
	}
	public void setAppointment(String appointment) {
		this.appointment = appointment;
	}
	public String getPublicProfileUrl() {
		return publicProfileUrl;
	}
	public void setPublicProfileUrl(String publicProfileUrl) {
		this.publicProfileUrl = publicProfileUrl;
	}
	public boolean isShowProfile() {
		return showProfile;
	}
	public void setShowProfile(boolean showProfile) {
		this.showProfile = showProfile;
	}
	public boolean isShowListings() {
		return showListings;
	}
	public void setShowListings(boolean showListings) {
		this.showListings = showListings;
	}
	public boolean isShowTransactions() {
		return showTransactions;
	}
	public void setShowTransactions(boolean showTransactions) {
		this.showTransactions = showTransactions;
	}
	public boolean isChangedPublicUrlInd() {
		return changedPublicUrlInd;
	}
	public void setChangedPublicUrlInd(boolean changedPublicUrlInd) {
		this.changedPublicUrlInd = changedPublicUrlInd;
	}
	public List<SrxAgentCvTestimonialPO> getTestimonials() {
		return testimonials;
	}
	public void setTestimonials(List<SrxAgentCvTestimonialPO> testimonials) {
		this.testimonials = testimonials;
	}
	public String getCredentialAwards() {
		return credentialAwards;
	}
	public void setCredentialAwards(String credentialAwards) {
		this.credentialAwards = credentialAwards;
	}
	public String getAboutMe() {
		return aboutMe;
	}
	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}
	public String[] getAreaSpecializationsCovered() {
		return areaSpecializationsCovered;
	}
	public void setAreaSpecializationsCovered(String[] areaSpecializationsCovered) {
		this.areaSpecializationsCovered = areaSpecializationsCovered;
	}
	public String[] getDgpRegionsCovered() {
		return dgpRegionsCovered;
	}
	public void setDgpRegionsCovered(String[] dgpRegionsCovered) {
		this.dgpRegionsCovered = dgpRegionsCovered;
	}
	public String[] getDistrictsCovered() {
		return districtsCovered;
	}
	public void setDistrictsCovered(String[] districtsCovered) {
		this.districtsCovered = districtsCovered;
	}
	public String[] getHdbTownsCovered() {
		return hdbTownsCovered;
	}
	public void setHdbTownsCovered(String[] hdbTownsCovered) {
		this.hdbTownsCovered = hdbTownsCovered;
	}	
}
