/*
 * Callback that receives the RecyclerView view holder a drag should start on.
 */
package sg.eldaza.mobile.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnStartDragListener {

	abstract void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
