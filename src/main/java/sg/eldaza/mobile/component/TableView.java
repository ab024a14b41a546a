/*
 * Generic sortable table: a horizontal scroll container holds a vertical stack of a head row, a
 * ListView body and an optional foot. Callers register columns with addColumn (title, bean
 * property name, optional sorter and cell renderer), then set the data list and the foot. They
 * then call notifyDataSetChangedAndRedrawTable, which sorts, redraws the head cells, refreshes the
 * body and redraws the foot, in that order. Body cells read each bean's value through
 * StringUtil.getValueByPublicPropertyName. Clicking a head cell updates the shared sort column and
 * direction and runs the same redraw.
 */
package sg.eldaza.mobile.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.common.StringUtil;

public class TableView extends LinearLayout {
    /**
     * Raw list of row beans. The body adapter and the sorter both use this same list, so a sorter
     * must reorder it in place for the new order to show.
     */
    private List dataSource = new ArrayList();
    private List<TableColumn> tableColumns = new ArrayList<TableColumn>();
    private HorizontalScrollViewOnScroll horizontalScrollViewOnScrollOutsideContainer;
    private LinearLayout linearLayoutTableHead;
    private ListView listViewTableContent;
    private TableViewContentAdapter tableViewContentAdapter;
    private LinearLayout linearLayoutTableFoot;

    private TableFootView tableFootView;

    /**
     * Property name of the column currently sorted; null or empty means no sort. Together with
     * isCurrentSortAsending it is read by sortData and drawTableHead and changed only by head
     * clicks.
     */
    private String currentSortAttributeName;
    private boolean isCurrentSortAsending = true;

    public interface TableColumnSort {
        public void sortColumn(List dataSource, String attributeName, boolean isAscending);
    }

    public interface TableColumnView {
        /**
         * On later redraws, renderers get their earlier view back as convertView and must update
         * it in place. The table keeps only the view returned the first time for each index.
         */
        public View getHeadCell(Context context, View convertView, String title, boolean isSelected, boolean isAscending, ViewGroup parentViewGroup);

        public View getContentCell(Context context, View convertView, Object bean, String value, ViewGroup parentViewGroup);
    }

    public interface TableFootView {
        public View getFootView(Context context, View convertView, ViewGroup parentViewGroup);
    }

    private class TableColumn {
        private String title;
        private String attributeName;
        private TableColumnSort tableColumnSort;
        private TableColumnView tableColumnView;

        public TableColumn(String title, String attributeName, TableColumnSort tableColumnSort, TableColumnView tableColumnView) {
            this.title = title;
            this.attributeName = attributeName;
            this.tableColumnSort = tableColumnSort;
            this.tableColumnView = tableColumnView;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAttributeName() {
            return attributeName;
        }

        public void setAttributeName(String attributeName) {
            this.attributeName = attributeName;
        }

        public TableColumnSort getTableColumnSort() {
            return tableColumnSort;
        }

        public void setTableColumnSort(TableColumnSort tableColumnSort) {
            this.tableColumnSort = tableColumnSort;
        }

        public TableColumnView getTableColumnView() {
            return tableColumnView;
        }

        public void setTableColumnView(TableColumnView tableColumnView) {
            this.tableColumnView = tableColumnView;
        }
    }

    public TableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * The list is kept as given, not copied, and nothing redraws until
     * notifyDataSetChangedAndRedrawTable is called.
     */
    public void setDataSource(List dataSource) {
        this.dataSource = dataSource;
    }

    public void setTableFootView(TableFootView tableFootView) {
        this.tableFootView = tableFootView;
    }

    /**
     * Sorting first means the head indicators and the body both show the same order and direction.
     */
    public void notifyDataSetChangedAndRedrawTable() {
        sortData();
        drawTableHead();
        drawTableContent();
        drawTableFoot();
    }

    /**
     * Columns are drawn in the order they are added. A column added after the first draw gets a
     * head cell on the next redraw, and rows rebuilt by getView gain the extra cell at the end.
     */
    public void addColumn(String title, String attributeName, TableColumnSort tableColumnSort, TableColumnView tableColumnView) {
        tableColumns.add(new TableColumn(title, attributeName, tableColumnSort, tableColumnView));
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding of scroll changes.
     */
    public void setHorizontalScrollAnimation(OnHorizontalScrollChangedAnimationLisener listener) {
        horizontalScrollViewOnScrollOutsideContainer.listener = listener;
    }

    /**
     * Both widths are measured values, so they are 0 until the view has been measured.
     */
    public int getActualWidth() {
        return listViewTableContent.getMeasuredWidth();
    }

    public int getVisibleWidth() {
        return horizontalScrollViewOnScrollOutsideContainer.getMeasuredWidth();
    }

    public void scrollToLeft() {
        horizontalScrollViewOnScrollOutsideContainer.scrollTo(0, 0);
    }

    public void scrollToRight() {
        // Scrolls by the part of the table that overflows the viewport. For example, a 1200px
        // table in an 800px viewport scrolls to x = 400.
        horizontalScrollViewOnScrollOutsideContainer.scrollTo(getActualWidth() - getVisibleWidth(), 0);
    }

    private void drawTableHead() {
        for (int i = 0; i < tableColumns.size(); i++) {
            final TableColumn columnFinal = tableColumns.get(i);

            boolean isCurrentSortColumn = false;
            if (!StringUtil.isNullOrEmpty(currentSortAttributeName) && currentSortAttributeName.equals(columnFinal.getAttributeName())) {
                isCurrentSortColumn = true;
            }
            // getChildAt returns null for an index past the existing children. So the first draw
            // creates and adds each head cell, and later draws reuse it by position.
            View cell = linearLayoutTableHead.getChildAt(i);

            if (cell == null) {
                cell = columnFinal.getTableColumnView().getHeadCell(getContext(), cell, columnFinal.getTitle(), isCurrentSortColumn, isCurrentSortAsending, linearLayoutTableHead);
                linearLayoutTableHead.addView(cell);
            } else {
                cell = columnFinal.getTableColumnView().getHeadCell(getContext(), cell, columnFinal.getTitle(), isCurrentSortColumn, isCurrentSortAsending, linearLayoutTableHead);
            }

            // The listener is replaced on every redraw; it captures this column so the click knows
            // which attribute to sort by.
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with no sort, clicking Price sorts Price ascending, and clicking
                    // Price again flips it to descending. Clicking Name then sorts Name ascending.
                    if (StringUtil.isNullOrEmpty(currentSortAttributeName)) {
                        isCurrentSortAsending = true;
                    } else if (currentSortAttributeName.equals(columnFinal.getAttributeName())) {
                        isCurrentSortAsending = !isCurrentSortAsending;
                    } else {
                        isCurrentSortAsending = true;
                    }
                    currentSortAttributeName = columnFinal.getAttributeName();
                    notifyDataSetChangedAndRedrawTable();
                }
            });
        }
    }

    private void drawTableContent() {
        // The ListView asks the adapter again, and getView rebuilds the visible rows from the
        // current dataSource.
        tableViewContentAdapter.notifyDataSetChanged();
    }

    private void drawTableFoot() {
        // With no foot view set, the foot container stays empty. Otherwise only its first child is
        // created, and later redraws reuse it.
        if (tableFootView != null) {
            View cell = linearLayoutTableFoot.getChildAt(0);
            if (cell == null) {
                cell = tableFootView.getFootView(getContext(), cell, linearLayoutTableFoot);
                linearLayoutTableFoot.addView(cell);
            } else {
                cell = tableFootView.getFootView(getContext(), cell, linearLayoutTableFoot);
            }
        }
    }

    private void initialize() {
        // The scroll container is the only direct child. So head, body and foot scroll sideways
        // together, while only the ListView scrolls vertically.
        horizontalScrollViewOnScrollOutsideContainer = new HorizontalScrollViewOnScroll(getContext());
        horizontalScrollViewOnScrollOutsideContainer.setPadding(0, 0, 0, 0);
        addView(horizontalScrollViewOnScrollOutsideContainer);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(VERTICAL);
        horizontalScrollViewOnScrollOutsideContainer.addView(layout);

        // Init Head
        linearLayoutTableHead = new LinearLayout(getContext());
        layout.addView(linearLayoutTableHead);

        // Init Content
        listViewTableContent = new ListView(getContext());
        // Height 0 with weight 1 makes the list take the vertical space left over after the head
        // and foot in the stacked layout.
        listViewTableContent.setLayoutParams(new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        listViewTableContent.setDividerHeight(0);
        listViewTableContent.setPadding(0, 0, 0, 0);
        listViewTableContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        tableViewContentAdapter = new TableViewContentAdapter();
        listViewTableContent.setAdapter(tableViewContentAdapter);
        layout.addView(listViewTableContent);

        // Init Footer
        linearLayoutTableFoot = new LinearLayout(getContext());
        layout.addView(linearLayoutTableFoot);
    }

    private void sortData() {
        if (!StringUtil.isNullOrEmpty(currentSortAttributeName)) {
            TableColumn column = findColumnByAttributeName(currentSortAttributeName);
            // A column without a sorter, or a sort name that matches no column, leaves the data in
            // its current order. The head still shows the chosen column and direction.
            if (column != null && column.getTableColumnSort() != null) {
                column.getTableColumnSort().sortColumn(dataSource, column.getAttributeName(), isCurrentSortAsending);
            }
        }
    }

    private class TableViewContentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return dataSource.size();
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
            // Recycled rows keep their cells from an earlier bind; each column's cell is reused at
            // its index and given the new bean and value.
            if (convertView == null) {
                convertView = new LinearLayout(getContext());
            }

            Object bean = dataSource.get(position);

            ViewGroup linearLayoutRowInBody = (ViewGroup) convertView;
            linearLayoutRowInBody.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
            for (int cellCount = 0; cellCount < tableColumns.size(); cellCount++) {
                final TableColumn columnFinal = tableColumns.get(cellCount);
                Object valueObject = StringUtil.getValueByPublicPropertyName(bean, columnFinal.getAttributeName());
                // Missing values become an empty string, so renderers always receive a non-null
                // value; other values are passed as their toString().
                if (valueObject == null) {
                    valueObject = "";
                }

                View cell = linearLayoutRowInBody.getChildAt(cellCount);
                if (cell == null) {
                    cell = columnFinal.getTableColumnView().getContentCell(getContext(), cell, bean, valueObject.toString(), linearLayoutRowInBody);
                    linearLayoutRowInBody.addView(cell);
                } else {
                    cell = columnFinal.getTableColumnView().getContentCell(getContext(), cell, bean, valueObject.toString(), linearLayoutRowInBody);
                }
            }
            return convertView;
        }
    }

    /**
     * Returns the first column with that name, or null for an empty name or no match.
     */
    private TableColumn findColumnByAttributeName(String attributeName) {
        if (!StringUtil.isNullOrEmpty(attributeName)) {
            for (TableColumn column : tableColumns) {
                if (attributeName.equals(column.getAttributeName())) {
                    return column;
                }
            }
        }
        return null;
    }

    private class HorizontalScrollViewOnScroll extends HorizontalScrollView {
        private OnHorizontalScrollChangedAnimationLisener listener;

        public HorizontalScrollViewOnScroll(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int currentX, int currentY, int oldCurrentX, int oldCurrentY) {
            super.onScrollChanged(currentX, currentY, oldCurrentX, oldCurrentY);
            if (listener != null) {
                listener.onHorizontalScrollChangedAnimation(currentX, currentY, oldCurrentX, oldCurrentY);
            }
        }
    }

    public interface OnHorizontalScrollChangedAnimationLisener {
        public void onHorizontalScrollChangedAnimation(int currentX, int currentY, int oldCurrentX, int oldCurrentY);
    }
}
