/*
 * Shows a single section-title row whose text is the title, with an optional information icon and
 * an optional price-filter bar, depending on which views the chosen layout contains. The
 * constructors pick the layout and fill the optional fields. getView then binds the title and sets
 * up whichever optional views exist. Tapping the icon opens an alert. Tapping the price bar calls
 * back into SearchTransactionsResultProjectsActivity with isSale, but only when that activity is
 * the adapter's context.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SearchTransactionsResultProjectsActivity;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;

public class SimpleSectionTitleAdapter extends BaseAdapter {

    /**
     * Fallback layout for null or 0 layout ids; any layout used must contain textView_row, which
     * getView uses without a null check, while informationIcon, pricefilterLayout and
     * textViewPriceFilter may be absent.
     */
    public static final int DEFAULT_SECTION_TITLE_LAYOUT = R.layout.simplesectiontitle;

    private Context context;
    private String title;
    private int layout;
    private String iconRentOrSaleInfo;
    /**
     * Stays false unless the five-argument constructor sets it; its only use is as the argument to
     * selectAskingPriceRange when the price bar is tapped.
     */
    private Boolean isSale = false ;
    /**
     * Only the five-argument constructor replaces this default; a null or empty value leaves
     * whatever text the layout's textViewPriceFilter already holds.
     */
    public String priceFilter = "Any to Any";

    public SimpleSectionTitleAdapter(Context context, String title, Integer layout) {
        this.context = context;
        this.title = title;
        // Example: layout null or 0 gives DEFAULT_SECTION_TITLE_LAYOUT, while any other id such as
        // a custom row layout is kept as is.
        this.layout = layout != null && layout != 0 ? layout : DEFAULT_SECTION_TITLE_LAYOUT;
    }

    public SimpleSectionTitleAdapter(Context context, String title, Integer layout, Boolean isSale ,String priceFilter) {
        this.context       = context;
        this.title         = title;
        // Reassigns the parameter before copying it into the field, giving the same null-or-0
        // fallback as the other constructors.
        layout             = layout != null && layout != 0 ? layout : DEFAULT_SECTION_TITLE_LAYOUT;
        this.isSale        = isSale;
        this.layout        = layout;
        this.priceFilter   = priceFilter;
    }

    public SimpleSectionTitleAdapter(Context context, String title, Integer layout, String iconRentOrSaleInfo) {
        this.context = context;
        this.title = title;
        this.layout = layout != null && layout != 0 ? layout : DEFAULT_SECTION_TITLE_LAYOUT;
        // Only tested for emptiness in getView: non-empty shows the information icon, but the
        // string's own content is never displayed.
        this.iconRentOrSaleInfo = iconRentOrSaleInfo;
    }

    public SimpleSectionTitleAdapter(Context context, String title) {
        // Passes the default id explicitly, so the fallback in the three-argument constructor is
        // never needed on this path.
        this(context, title, DEFAULT_SECTION_TITLE_LAYOUT);
    }

    @Override
    public int getCount() {
        // At most one row: a null or "" title yields 0 rows so the section disappears, and any
        // other title yields exactly 1.
        return StringUtil.isNullOrEmpty(title) ? 0 : 1;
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
    public View getView(int position, View orginalView, ViewGroup parent) {
        View view = orginalView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view  = inflater.inflate(layout, parent, false);
        }
        TextView textView = (TextView) view.findViewById(R.id.textView_row);
        textView.setText(title);


        // The null check lets layouts without the icon work; visibility is set in both branches
        // because a recycled view may still show the earlier state.
        ImageView imageView = (ImageView) view.findViewById(R.id.informationIcon);
        if (imageView != null) {
            if (!StringUtil.isNullOrEmpty(iconRentOrSaleInfo)) {
                imageView.setVisibility(View.VISIBLE);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog always shows the soldOrRentTransactions string with no title,
                        // whatever iconRentOrSaleInfo holds.
                        UIUtil.getAlertDialog(context, null, context.getString(R.string.soldOrRentTransactions)).show();

                    }
                });

            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        ViewGroup linearLayoutpriceFilter = (ViewGroup) view.findViewById(R.id.pricefilterLayout);
        // When present, the price bar is always made visible and gets a new click listener on each
        // bind.
        if (linearLayoutpriceFilter != null) {
            linearLayoutpriceFilter.setVisibility(View.VISIBLE);
            linearLayoutpriceFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("context " + context.getApplicationInfo());
                    // Only that activity receives the callback; in any other context the tap just
                    // logs the application info.
                    if (context instanceof SearchTransactionsResultProjectsActivity) {
                        ((SearchTransactionsResultProjectsActivity) context).selectAskingPriceRange(isSale);
                    }
                }
            });

            TextView filterAppliedTextView = (TextView) view.findViewById(R.id.textViewPriceFilter);
            if( filterAppliedTextView != null && !StringUtil.isNullOrEmpty(priceFilter)) {
                filterAppliedTextView.setText(priceFilter);
            }
        }
        return view;
    }

    @Override
    public int getItemViewType(int position) {
        return 0; // Currently, this is a homogeneous list.
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
