/*
 * Builds the list-item view for a form row whose value is shown as a toggle, using one
 * CeaFormRowPO held for the object's lifetime. getView inflates the layout only when it has no
 * view to recycle and caches the three child views in a ViewHolder stored as the view's tag. A
 * recycled view reuses that holder. Each call then copies the row's title and boolean value into
 * the views.
 */
package sg.eldaza.mobile.domain;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import sg.eldaza.mobile.activity.R;

/**
 * Provides a toggle button row with a help info icon for the CEA form list.
 */
public class CeaFormToggleButtonRow implements CEAFormRowInterface {
    /**
     * Holds the child views found once at inflation, so recycled views skip the findViewById
     * lookups.
     */
    private static class ViewHolder {
        final ImageView imageView;
        final TextView titleView;
        final ToggleButton toggleButton;

        private ViewHolder(ImageView imageView, TextView titleView, ToggleButton toggleButton) {
            this.imageView = imageView;
            this.titleView = titleView;
            this.toggleButton = toggleButton;
        }
    }

    private final CeaFormRowPO ceaFormRowPO;

    private final LayoutInflater inflater;

    public CeaFormToggleButtonRow(final Context context, final CeaFormRowPO ceaFormRowPO) {
        this.ceaFormRowPO = ceaFormRowPO;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, final View inputView, final ViewGroup parent) {
        final ViewHolder viewHolder;
        final View view;

        if (inputView == null) {
            final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.my_exclusives_cea_form_row_layout, null);
            viewHolder = new ViewHolder(
                    (ImageView) viewGroup.findViewById(R.id.ImageViewHelpInfo),
                    (TextView) viewGroup.findViewById(R.id.TextViewCEAFormRowTitle),
                    (ToggleButton) viewGroup.findViewById(R.id.ToggleButtonCEAFormToggleButton));
            // The toggle is tagged with the current position on both paths, because a recycled
            // view may last have shown another position.
            viewHolder.toggleButton.setTag(position);
            viewGroup.setTag(viewHolder);
            view = viewGroup;
        }
        else {
            viewHolder = (ViewHolder) inputView.getTag();
            viewHolder.toggleButton.setTag(position);
            view = inputView;
        }

        viewHolder.imageView.setImageResource(R.drawable.help_icon);
        viewHolder.titleView.setText(ceaFormRowPO.getRowTitle());
        // Boolean.parseBoolean checks the toggle only for "true" in any letter case; "" or null
        // leave it unchecked.
        viewHolder.toggleButton.setChecked(Boolean.parseBoolean(ceaFormRowPO.getRowValue()));
        viewHolder.toggleButton.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public int getRowType() {
        // Returns the toggle code no matter what rowType the wrapped CeaFormRowPO holds.
        return CeaFormRowPO.ROW_TYPE_TOGGLE;
    }

}
