/*
 * Pairs an integer key with a label; toString returns the label.
 */
package sg.eldaza.mobile.domain;

public class CategoryInfo {

	public int key;
	public String value;

	@Override
	public String toString() {
		return value.toString();
	}
		

}
