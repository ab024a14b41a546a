/*
 * Describes one image the app shows or edits: where it comes from (imageItemType plus resource),
 * how it is shown (thumbnail, angle, and watermark text and style settings), and which record it
 * belongs to. Each constructor links the item to one kind of record only, either a PhotoPO, a
 * mortgage application document or a valuation photograph, and leaves the other links null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ImageItem  implements Serializable {

	public Boolean selectedToEdit = false;
	public  char selectedType = 'N';
	public  char selectedColor = 'W';// B=black, W=white
	public  String selectedFont = "Ser";// Ser=serif Sans= sans serif
	public  char selectedStyle = 'P';// P=plain I=italics B=bold
	public  String waterMarkText = "homes.example";
	public String resource;// url or file path or resource id
	public String thumbnail;// display url
	public ImageItemType imageItemType;
	/**
	 * Starts true, but every constructor overwrites it: the first constructor sets it to false and
	 * the others copy the uploaded argument.
	 */
	public boolean isUploaded = true;
	public Boolean isCoverPhoto = false;

	public MortgageApplicationDocumentPO applicationDocumentPO;
	public SvePhotographPO srxValautionPhotoPO;
	public  char photoType;
	public  String caption;
	public  String size;

	// mortgage document
	public  String mortgage_document_type;

	// research PDS Photos
	public String blk;
	public String unitNo;
	public String floorNo;
	public String pesSize;
	public String unitType;

	// CRUNCH_RESEARCH
	public String url;
	public String  crunchResearchHdbFloorPlansId;
	public String crunchResearchProjectPhotosId;

	public PhotoPO photoPo;

	public Boolean isCaptionChanged = false;
	/**
	 * Copied as given by every constructor; it is not reduced to any range.
	 */
	public int angle;

	/**
	 * Always marks the item as not uploaded, whatever its source; the caption and cover-photo flag
	 * come from the arguments.
	 */
	public ImageItem(ImageItemType imageItemType, String resource, String caption, PhotoPO photoPo, int angle, String thumbnail, Boolean isCoverPhoto) {
		this.imageItemType = imageItemType;
		this.resource = resource;
		this.caption = caption;
		this.photoPo = photoPo;
		isUploaded = false;
		this.angle = angle;
		this.thumbnail = thumbnail;
		this.isCoverPhoto = isCoverPhoto;

	}

	public ImageItem(ImageItemType imageItemType, String resource, String caption, PhotoPO photoPo, int angle, String thumbnail, Boolean uploaded, Boolean isCoverPhoto) {
		this.imageItemType = imageItemType;
		this.resource = resource;
		this.caption = caption;
		this.photoPo = photoPo;
		// The Boolean argument is unboxed into a primitive here, so passing null throws
		// NullPointerException.
		isUploaded = uploaded;
		this.angle = angle;
		this.thumbnail = thumbnail;
		this.isCoverPhoto = isCoverPhoto;

	}

	/**
	 * Mortgage-document variant: caption and isCoverPhoto are not set, so caption stays null and
	 * isCoverPhoto keeps its default false.
	 */
	public ImageItem(ImageItemType imageItemType, String resource, MortgageApplicationDocumentPO applicationDocumentPO, int angle, String thumbnail, Boolean uploaded) {
		this.imageItemType = imageItemType;
		this.resource = resource;
		isUploaded = uploaded;
		this.angle = angle;
		this.thumbnail = thumbnail;
		this.applicationDocumentPO = applicationDocumentPO;
	}

	/**
	 * Valuation-photo variant: photoPo and applicationDocumentPO stay null, and caption is not
	 * set.
	 */
	public ImageItem(ImageItemType imageItemType, String resource, SvePhotographPO srxValautionPhotoPO, int angle, String thumbnail, Boolean uploaded) {
		this.imageItemType = imageItemType;
		this.resource = resource;
		isUploaded = uploaded;
		this.angle = angle;
		this.thumbnail = thumbnail;
		this.srxValautionPhotoPO = srxValautionPhotoPO;
	}

}
