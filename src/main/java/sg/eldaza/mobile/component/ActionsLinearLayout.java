/*
 * Builds a bar of action cells, each with an icon, an optional badge icon and a label, from a list
 * of ActionItem values. Callers set colours, boldness and items through chained setters that only
 * store state. Nothing appears until drawActionBar runs: it discards the current children,
 * inflates one cell per visible item, splits the display width evenly between them and puts a
 * divider between neighbouring cells. ActionItem holds the per-cell data, and drawActionBar reads
 * its private fields directly.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.widget.R;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

public class ActionsLinearLayout extends LinearLayout {

    /**
     * Whether a divider view is inflated between consecutive cells; it is on by default and
     * changed only through setDrawDivider.
     */
    private boolean drawDivider = true;
    private List<ActionItem> actionItems;
    /**
     * Null makes drawActionBar fall back to the black colour resource; otherwise it is the colour
     * value passed to setBackgroundColor.
     */
    private Integer barColor;
    /**
     * Applied to every label when non-null; null keeps the text colour from the item layout.
     */
    private Integer labelColor;
    /**
     * Bar-wide bold flag; a label is bold if this flag or the item's own isLabelBold is set.
     */
    private boolean labelBold;

    public ActionsLinearLayout(Context context) { super(context); }

    public ActionsLinearLayout(Context context, AttributeSet attrs) { super(context, attrs); }

    /**
     * Like the other chained setters, this only stores the value and returns this; drawActionBar
     * must run afterwards for the change to show.
     */
    public ActionsLinearLayout setBarColor(Integer barColor) {
        this.barColor = barColor;
        return this;
    }

    public ActionsLinearLayout setLabelColor(Integer labelColor) {
        this.labelColor = labelColor;
        return this;
    }

    public ActionsLinearLayout setLabelBold(boolean labelBold) {
        this.labelBold = labelBold;
        return this;
    }

    /**
     * Returns the live list, so edits made through it show at the next drawActionBar.
     */
    public List<ActionItem> getActionItems() {
        return actionItems;
    }

    /**
     * Keeps the caller's list itself, not a copy, so clear and addActionItem then change that same
     * list.
     */
    public ActionsLinearLayout setActionItems(List<ActionItem> actionItems) {
        this.actionItems = actionItems;
        return this;
    }

    /**
     * Empties the list in place and keeps the list object; views already on screen stay until
     * drawActionBar runs again.
     */
    public ActionsLinearLayout clear() {
        if(actionItems != null) actionItems.clear();
        return this;
    }

    /**
     * Creates the list on first use and silently skips a null item.
     */
    public ActionsLinearLayout addActionItem(ActionItem actionItem) {
        if(actionItems == null) actionItems = new ArrayList<ActionItem>();
        if(actionItem != null) actionItems.add(actionItem);
        return this;
    }

    /**
     * Rebuilds all child views from actionItems, so it must be called again after any setter or
     * item change. While this layout is not VISIBLE it does nothing at all, not even removing old
     * views.
     */
    public void drawActionBar() {
        // if invisible, end right here
        if(this.getVisibility() != View.VISIBLE)
            return;

        // clear all
        removeAllViews();

        // if no items are present, end right here
        if(actionItems == null || actionItems.size() == 0) return;

        // get only the visible ones
        List<ActionItem> visibleActionItems = new ArrayList<ActionItem>();
        // Hidden items get no cell and no share of the width; the visible flag is read only here,
        // so toggling it needs a redraw.
        for(ActionItem actionItem : actionItems) if(actionItem.visible) visibleActionItems.add(actionItem);

        // action bar
        this.setGravity(Gravity.CENTER);
        // 45 dp converted to pixels for the current screen density.
        this.setMinimumHeight((int)UIUtil.getPxFromDp(getContext(), 45));
        if(barColor == null) this.setBackgroundColor(getResources().getColor(R.color.black));
        else this.setBackgroundColor(barColor);
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // nothing visible to lay out
        if(visibleActionItems.isEmpty()) return;

        // Cell width comes from the whole default display width, not from this view's measured
        // width.
        Display d = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = d.getWidth();
        // Subtracts count + 1 pixels, then divides by the count with integer truncation; for a
        // 1080 px display and 3 visible items, (1080 - 3 - 1) / 3 = 358 px per cell.
        int eachWidth = (width - visibleActionItems.size() - 1) / visibleActionItems.size();
        for(int i=0; i<visibleActionItems.size(); i++) {

            // form
            ActionItem actionItem = visibleActionItems.get(i);
            // The parent is passed only for layout parameters and the cell is not attached here;
            // addView at the end of the loop attaches it after any divider, giving cell, divider,
            // cell order.
            LinearLayout formView = (LinearLayout)inflater.inflate(
                    sg.eldaza.mobile.activity.R.layout.actions_linearlayout_item, this, false);
            formView.setLayoutParams(new LinearLayout.LayoutParams(eachWidth,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            // A null listener leaves the cell with no click action.
            formView.setOnClickListener(actionItem.onClickListener);

            // icon
            ImageView iconView = (ImageView)formView.findViewById(sg.eldaza.mobile.activity.R.id.imageView_icon);
            // Each cell is freshly inflated, so hiding the icon needs no matching reset to
            // visible.
            if(actionItem.iconResource == null) iconView.setVisibility(View.GONE);
            else iconView.setImageResource(actionItem.iconResource);

            // icon new
            ImageView iconNewView = (ImageView)formView.findViewById(sg.eldaza.mobile.activity.R.id.imageView_new);
            // The badge has a value only when the constructor taking iconNewResource was used.
            if(actionItem.iconNewResource == null) {
                iconNewView.setVisibility(View.GONE);
            } else {
                iconNewView.setImageResource(actionItem.iconNewResource);
                iconNewView.setVisibility(View.VISIBLE);
            }

            // label
            TextView tv = (TextView)formView.findViewById(sg.eldaza.mobile.activity.R.id.textView_label);
            // A null or empty label hides the text view, but the colour and bold settings below
            // are still applied to it.
            if(StringUtil.isNullOrEmpty(actionItem.label)) tv.setVisibility(View.GONE);
            else {
                tv.setText(actionItem.label);
                tv.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if(labelColor != null) tv.setTextColor(labelColor);
            if(labelBold) tv.setTypeface(null, Typeface.BOLD);
            // The item-level flag can only add bold; it cannot undo the bar-wide setting.
            if(actionItem.isLabelBold) tv.setTypeface(null, Typeface.BOLD);

            // divider
            if(i >= 1)
                if(drawDivider) inflater.inflate(sg.eldaza.mobile.activity.R.layout.actions_linearlayout_divider, this, true);

            // sum up
            this.addView(formView);
        }
    }

    /**
     * Takes effect at the next drawActionBar; unlike the other setters it returns nothing, so it
     * cannot be chained.
     */
    public void setDrawDivider(boolean drawDivider) {
        this.drawDivider = drawDivider;
    }

    /**
     * Per-cell data: icon and badge resource IDs (null for none), label, visibility and click
     * listener. The badge and the per-item bold flag can only be set through constructors, since
     * neither has a setter or getter.
     */
    public static class ActionItem {

        private Integer iconResource;
        private String label;
        private boolean visible;
        private OnClickListener onClickListener;
        private Integer iconNewResource;
        private boolean isLabelBold;

        /**
         * Leaves iconNewResource null, so no badge is shown.
         */
        public ActionItem(
                Integer iconResource,
                String label,
                boolean visible,
                OnClickListener onClickListener
        ) {
            super();
            this.iconResource = iconResource;
            this.label = label;
            this.visible = visible;
            this.onClickListener = onClickListener;
            this.isLabelBold = false;
        }

        public ActionItem(
                Integer iconResource,
                String label,
                boolean visible,
                OnClickListener onClickListener,
                Integer iconNewResource
        ) {
            super();
            this.iconResource = iconResource;
            this.label = label;
            this.visible = visible;
            this.onClickListener = onClickListener;
            this.isLabelBold = false;
            this.iconNewResource = iconNewResource;
        }

        /**
         * The only constructor that sets a per-item bold label; it leaves iconNewResource null.
         */
        public ActionItem(
                Integer iconResource,
                String label,
                boolean visible,
                OnClickListener onClickListener,
                boolean isLabelBold
        ) {
            super();
            this.iconResource = iconResource;
            this.label = label;
            this.visible = visible;
            this.onClickListener = onClickListener;
            this.isLabelBold = isLabelBold;
        }

        public Integer getIconResource() {
            return iconResource;
        }
        public void setIconResource(Integer iconResource) {
            this.iconResource = iconResource;
        }
        public String getLabel() {
            return label;
        }
        public void setLabel(String label) {
            this.label = label;
        }
        public boolean isVisible() {
            return visible;
        }
        public void setVisible(boolean visible) {
            this.visible = visible;
        }
        public OnClickListener getOnClickListener() {
            return onClickListener;
        }
        public void setOnClickListener(OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }
    }

}
