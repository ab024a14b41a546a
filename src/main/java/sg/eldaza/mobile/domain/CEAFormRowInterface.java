/*
 * Contract for a form row that reports its type and builds its Android view.
 */
package sg.eldaza.mobile.domain;

import android.view.View;
import android.view.ViewGroup;

public interface CEAFormRowInterface {
	public int getRowType();
	public View getView(int positionInt, View convertView, ViewGroup parent);
	
}
