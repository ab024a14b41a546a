/*
 * Read-only holder with no setters, so its fields stay null unless filled reflectively.
 */
package sg.eldaza.mobile.domain;

public class SveProjectPO {

	private String block;
	private Double size;
	private Double gfa;

	public String getBlock() {
		return block;
	}

	public Double getSize() {
		return size;
	}

	public Double getGfa() {
		return gfa;
	}
}
