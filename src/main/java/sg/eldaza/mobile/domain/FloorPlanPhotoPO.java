/*
 * Describes one floor plan or project photo by block, floor, unit, URLs, file details and research
 * ids, with a flag marking it selected for editing.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class FloorPlanPhotoPO implements Serializable{
	public String blk;
	public String pesSize;
	public String url;
	public String urlThumbnail;
	public String floorNo;
	public String unitNo;
	public String siteMapOrElevationCharts;
	public String fileType;
	public String size;
	public String unitType;
	public String crunchResearchHdbFloorPlansId;
	public String crunchResearchProjectPhotosId;
	public String crunchResearchProjectPhotosUnitFloorplanId;
	public boolean selectedToEdit;

	public FloorPlanPhotoPO(String fileType,String siteMapOrElevationCharts,String size){
		this.siteMapOrElevationCharts = fileType;
		this.fileType = siteMapOrElevationCharts;
		this.size = size;
	}

	/**
	 * Sets only floor and unit; every other field stays null and selectedToEdit stays false.
	 */
	public FloorPlanPhotoPO(String floorNo,String unitNo){
		this.floorNo = floorNo;
		this.unitNo = unitNo;
	}
}
