/*
 * Describes one testimonial on an agent profile: the client name, text, label, a photo link with a
 * temporary photo id, and separate deleted flags for the testimonial and its photo.
 */
package sg.eldaza.mobile.domain;

public class SrxAgentCvTestimonialPO {

	private int id;
	/**
	 * A primitive int, so an unset temporary photo id reads 0.
	 */
	private int tempPhotoId;
	private String clientName;
	private String photoUrl;
	private String testimonial;
	private boolean deleted;
	private String testimonialWriteupLabel;
	private boolean photoDeleted;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTempPhotoId() {
		return tempPhotoId;
	}
	public void setTempPhotoId(int tempPhotoId) {
		this.tempPhotoId = tempPhotoId;
	}
	public String getClientName() {
		return clientName;
	}
	public void setClientName(String clientName) {
		this.clientName = clientName;
	}
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	public String getTestimonial() {
		return testimonial;
	}
	public void setTestimonial(String testimonial) {
		this.testimonial = testimonial;
	}
	/**
	 * Named getDeleted rather than isDeleted. JavaBeans introspection accepts either form for a
	 * primitive boolean, so the property is still called deleted.
	 */
	public boolean getDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	public String getTestimonialWriteupLabel() {
		return testimonialWriteupLabel;
	}
	public void setTestimonialWriteupLabel(String testimonialWriteupLabel) {
		this.testimonialWriteupLabel = testimonialWriteupLabel;
	}
	public boolean isPhotoDeleted() {
		return photoDeleted;
	}
	public void setPhotoDeleted(boolean photoDeleted) {
		this.photoDeleted = photoDeleted;
	}
}
