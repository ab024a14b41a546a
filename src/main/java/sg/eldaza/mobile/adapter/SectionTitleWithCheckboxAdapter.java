/*
 * Single-row adapter that draws a section title with an optional checkbox. Checked state comes
 * from a boolean array the caller supplies, read at the row's position; since there is one row,
 * only element 0 is used. Checkbox clicks go to the caller's listener. The adapter never writes
 * the array, so a new checked state only survives rebinding if the caller's side updates the
 * array.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;

public class SectionTitleWithCheckboxAdapter extends BaseAdapter{
    protected Context context;
    protected View.OnClickListener checkBoxOnClickListener;
    protected int index;
    protected String title;
    protected boolean showCheckBox = false;
    protected boolean allSectionsHeader;
    /**
     * Held by reference, not copied; it must have at least one element, because getView reads
     * index 0.
     */
    protected boolean [] checkBoxState;

    public SectionTitleWithCheckboxAdapter(Context context, int index, String title, boolean showCheckBox,
                                           boolean allSectionsHeader, View.OnClickListener checkBoxOnClickListener, boolean [] checkBoxState) {
        this.context = context;
        this.index = index;
        this.title = title;
        this.showCheckBox = showCheckBox;
        this.allSectionsHeader = allSectionsHeader;
        this.checkBoxState = checkBoxState;
        this.checkBoxOnClickListener = checkBoxOnClickListener;
    }

    @Override
    public int getCount() {
        // Exactly one row, so getView always receives position 0.
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if(row == null) {
            LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.section_title_with_checkbox, parent, false);
        }

        TextView textView_row = (TextView)row.findViewById(R.id.textView_row);
        textView_row.setText(this.title);

        CheckBox checkBox_check = (CheckBox)row.findViewById(R.id.checkBox_check);
        
        // GONE rather than INVISIBLE, so the hidden checkbox takes no space in the row.
        if(this.showCheckBox){
            checkBox_check.setVisibility(View.VISIBLE);
        }else{
            checkBox_check.setVisibility(View.GONE);
        }
        checkBox_check.setOnClickListener(this.checkBoxOnClickListener);
        // State is re-applied from the array on every bind. setChecked does not fire the click
        // listener set above, so this causes no callback.
        checkBox_check.setChecked(checkBoxState[position]);

        return row;
    }

    public boolean[] getCheckBoxState() {
        return checkBoxState;
    }

    /**
     * Only swaps the reference; the view picks it up on the next getView, since nothing here asks
     * for a redraw.
     */
    public void setCheckBoxState(boolean[] checkBoxState) {
        this.checkBoxState = checkBoxState;
    }

    public boolean isShowCheckBox() {
        return showCheckBox;
    }

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public boolean isAllSectionsHeader() {
        return allSectionsHeader;
    }

    public void setAllSectionsHeader(boolean allSectionsHeader) {
        this.allSectionsHeader = allSectionsHeader;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
