/*
 * Lists every circle with a checkbox whose state is read from the selected list. Each tap is
 * reported to a listener and the list is then redrawn. The adapter and dialog are built in the
 * constructor, and show() only displays them.
 */
package sg.eldaza.mobile.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.CirclePO;

public class CirclesPickerDialog {

	private BaseAdapter adapter;
	private Context context;
	private AlertDialog dialog;
	/**
	 * Held by reference, so each row reads the lists as they are at the time it is drawn.
	 */
	private List<CirclePO> circles, circlesSelected;
	private ActionsOnCircles listener;

	public CirclesPickerDialog(Context context, List<CirclePO> circles, List<CirclePO> circlesSelected, ActionsOnCircles listener) {

		this.context = context;
		this.circles = circles;
		this.circlesSelected = circlesSelected;
		this.listener = listener;

		ListView listView = new ListView(context);
		adapter = new CirclesAdapter();
		listView.setAdapter(adapter);

		// OK has no listener, so pressing it only closes the dialog.
		dialog = UIUtil.getAlertDialogBuilder(context).setView(listView).setNeutralButton(R.string.ok, null).create();
	}

	public void show() {
		dialog.show();
	}

	private class CirclesAdapter extends BaseAdapter {

		public int getCount() {
			return circles.size();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Rows are recycled, so the click listener and check state below are reset on every
			// call.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.circlespicker_dialog_row, null);
			}

			final CirclePO circle = circles.get(position);

			TextView textView_name = (TextView) convertView.findViewById(R.id.textView_name);
			textView_name.setText(circle.getName());

			CheckBox checkBox_selected = (CheckBox) convertView.findViewById(R.id.checkBox_selected);
			checkBox_selected.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The redraw below re-reads circlesSelected, so unless the listener adds or
					// removes the circle there, the box returns to its earlier state.
					listener.onCircleSelected(position, circle, ((CheckBox) v).isChecked());

					adapter.notifyDataSetChanged();
				}
			});
			// setChecked does not fire the click listener, so restoring the state does not notify
			// the listener; membership uses CirclePO's equals.
			checkBox_selected.setChecked(circlesSelected.contains(circle));

			return convertView;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}
	}

	public interface ActionsOnCircles {

		public void onCircleSelected(int position, CirclePO circle, boolean isSelected);
	}
}
