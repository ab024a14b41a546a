/*
 * Builds the rows of a list of valuation requests. Each row has a header showing the submission
 * date, photo, address, property type, size and X-Value, plus a bottom container that starts
 * collapsed. Tapping the header expands that row and collapses any other expanded visible row.
 * getView rebuilds the bottom container on every call, with sale and rent buttons that open the
 * similar-transactions screen. The AdapterInterface callback receives deletes, decides whether
 * delete buttons show, and can name one request to expand once when its row is next bound.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import sg.eldaza.mobile.activity.ProjectPhotoActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ValuationViewSimilarTransactionsActivity;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ViewState;
import sg.eldaza.mobile.domain.ProjectPO;
import sg.eldaza.mobile.domain.ValuationRequestPo;
import sg.eldaza.mobile.image.ImageLoader;

public class ValuationRequestsAdapter extends BaseAdapter {

    // ------------------------------------------------------------------------------------
    //
    // AdapterInterface.java
    //
    // ------------------------------------------------------------------------------------

    public interface AdapterInterface {
        /**
         * Called with the row's request id when that row's delete button is tapped.
         */
        void onDeleteRequest(String id);

        /**
         * Read on every getView call: ViewState.DELETE shows the row's delete button, and any
         * other state hides it.
         */
        ViewState getViewState();

        /**
         * Compared with each bound row's request id; a match expands that row.
         */
        String getRequestIdSelected();

        /**
         * Called right after a matching row expands, so later binds of that row stay collapsed.
         */
        void clearRequestIdSelected();
    }


    // ------------------------------------------------------------------------------------
    //
    // Constructor
    //
    // ------------------------------------------------------------------------------------

    private Context context;
    /**
     * Holds the caller's list itself, not a copy; a null list gives a count of zero, and items are
     * read by position in getView.
     */
    private List<ValuationRequestPo> requests;
    private AdapterInterface callBack;
    private ImageLoader imageLoader;

    public ValuationRequestsAdapter(Context context, List<ValuationRequestPo> requests, AdapterInterface callBack) {
        this.context = context;
        this.requests = requests;
        this.callBack = callBack;
        imageLoader = new ImageLoader(context, "listing");
    }


    // ------------------------------------------------------------------------------------
    //
    // Adapter implementation
    //
    // ------------------------------------------------------------------------------------

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of throwing.
        return requests == null ? 0 : requests.size();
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
    public View getView(final int position, View view, final ViewGroup parent) {

        // Inner view control/widget for top container.
        RelativeLayout layout;

        // Outer view for request.
        View rowView;
        // Rows are inflated only when the list has no recycled view to hand back, so every field
        // below is reset or overwritten on each bind.
        if (view == null) {
            // Inflate view if null
            rowView = View.inflate(context, R.layout.valuation_requests_row_common, null);
        } else {
            // Reuse if not null. NOTE : When there is an onClick defined in the previous use, onClick()
            // has to be set to null, otherwise onClick() still refer to the old object's.
            rowView = view;
        }
        rowView.setOnClickListener(null);

        final View finalRowView = rowView;
        final ValuationRequestPo request = requests.get(position);

        // Expand/Collapse detail
        layout = (RelativeLayout) rowView.findViewById(R.id.relativeLayout_topContainer);
        // The header background is set again on every bind, so recycled rows look the same as new
        // ones.
        layout.setBackgroundColor(ContextCompat.getColor(context, R.color.tab_background_selected));
        // The listener looks up the containers through the row each time it runs, so it always
        // acts on the current contents of finalRowView.
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expand/Collapse detail
                View bottomContainer = finalRowView.findViewById(R.id.linearLayout_bottomContainer);
                ImageView arrowIndicator = (ImageView) finalRowView.findViewById(R.id.imageView_arrowIndicator);
                // GONE is the collapsed state set at bind time; any other visibility is treated as
                // expanded and gets collapsed.
                if (bottomContainer.getVisibility() == View.GONE) {
                    UIUtil.expand(bottomContainer);
                    arrowIndicator.setImageResource(R.drawable.indicator_down);
                } else {
                    UIUtil.collapse(bottomContainer);
                    arrowIndicator.setImageResource(R.drawable.indicator_detail);
                }

                // Make sure other rows are not expanded.
                ListView listView = (ListView) parent;
                // The parent must be a ListView, or the cast above throws ClassCastException.
                // Children are indexed from the first visible row: with positions 5 to 9 on
                // screen, the loop reads children 0 to 4.
                for (int index = listView.getFirstVisiblePosition(); index <= listView.getLastVisiblePosition(); index++) {
                    View otherBottomContainer = listView.getChildAt(index - listView.getFirstVisiblePosition()).findViewById(R.id.linearLayout_bottomContainer);
                    ImageView otherArrowIndicator = (ImageView) listView.getChildAt(index - listView.getFirstVisiblePosition()).findViewById(R.id.imageView_arrowIndicator);
                    // The row that was tapped is skipped, and so is any child without a bottom
                    // container, where findViewById returns null.
                    if (bottomContainer != otherBottomContainer && otherBottomContainer != null) {
                        if (otherBottomContainer.getVisibility() == View.VISIBLE) {
                            UIUtil.collapse(otherBottomContainer);
                            otherArrowIndicator.setImageResource(R.drawable.indicator_detail);
                        }
                    }
                }
            }
        });

        // Date
        TextView textView = (TextView) rowView.findViewById(R.id.textView_requestDate);
        // getDate().getTime() is parsed as epoch milliseconds for java.util.Date; a non-numeric
        // value throws NumberFormatException and the row fails to bind.
        textView.setText(context.getString(R.string.valuationReqeusts_dateSubmitted) + ": " +
                DateUtil.convert(new Date(Long.parseLong(request.getDate().getTime())), "dd/MM/yyyy"));

        // Photo
        ImageView imageView = (ImageView) rowView.findViewById(R.id.imageView_project);
        // With no photo URL the placeholder image is shown and the click listener is removed, so a
        // recycled row cannot open the previous row's photos.
        if (StringUtil.isNullOrEmpty(request.getPhotoUrl())) {
            imageView.setOnClickListener(null);
            imageView.setImageResource(R.drawable.srx);
            imageLoader.cancelLoadImage(imageView);
        } else {
            // A tap opens the photo screen with a ProjectPO built from the address and street id.
            // HDB requests also pass photoType "hdb", the block and the encrypted project id.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjectPO project = new ProjectPO();
                    project.setName(request.getAddress());
                    project.setCrunchResearchStreetId(request.getStreetId());
                    Intent intent = new Intent(context, ProjectPhotoActivity.class);
                    intent.putExtra("ProjectPO", project);
                    if (request.isHdb()) {
                        intent.putExtra("photoType", "hdb");
                        intent.putExtra("block", request.getBlock());
                        intent.putExtra("encryptedProjectId", request.getEncryptedProjectId());
                    }
                    context.startActivity(intent);
                }
            });
            // Only spaces are escaped, as %20; the rest of the URL is passed through unchanged.
            imageLoader.DisplayImage(request.getPhotoUrl().replaceAll(" ", "%20"), imageView);
        }

        // Address
        textView = (TextView) rowView.findViewById(R.id.textView_address);
        String address = request.getAddress();
        // The text is cleared as well as hidden, so a recycled row never keeps an earlier
        // request's address.
        if (StringUtil.isNullOrEmpty(address)) {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(address);
            textView.setVisibility(View.VISIBLE);
        }

        // Property type
        textView = (TextView) rowView.findViewById(R.id.textView_propertyType);
        String type = request.getType();
        if (StringUtil.isNullOrEmpty(type)) {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(type);
            textView.setVisibility(View.VISIBLE);
        }
        // HDB requests are coloured yellow and all others aqua; the X-Value line below uses the
        // same rule.
        if (request.isHdb()) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.aqua));
        }

        // Size
        textView = (TextView) rowView.findViewById(R.id.textView_size);
        String size = request.getSize();
        if (StringUtil.isNullOrEmpty(size)) {
            textView.setText(null);
            textView.setVisibility(View.GONE);
        } else {
            // The raw size string is shown as square feet. The converted area is formatted with
            // "###,###", which rounds to a whole number and groups thousands: 1234.6 sqm shows as
            // "1,235". A non-numeric size throws NumberFormatException.
            double sqft = Double.parseDouble(size);
            double sqm = StringUtil.sqftToSqm(sqft);
            DecimalFormat format = new DecimalFormat("###,###");
            textView.setText(size + " " + context.getString(R.string.sqft) + " / " + format.format(sqm) + " " + context.getString(R.string.sqm));
            textView.setVisibility(View.VISIBLE);
        }

        // X-Value
        textView = (TextView) rowView.findViewById(R.id.textView_systemValuation);
        if (request.isHdb()) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.yellow));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.aqua));
        }

        String xValuePriceText = "";
        // An empty value or "0" counts as no sale estimate. For example, "850000" becomes
        // "$850,000" followed by the sale label.
        if (!StringUtil.isNullOrEmpty(request.getAutoPrice()) && !request.getAutoPrice().equals("0")) {
            DecimalFormat format = new DecimalFormat("$###,###");

            xValuePriceText = format.format(Double.parseDouble(request.getAutoPrice())) + " (" + context.getString(R.string.sale) + ")";
        }

        String xValueRentText = "";
        // Same rule as the sale price: an empty value or "0" leaves the rent text empty.
        if (!StringUtil.isNullOrEmpty(request.getAutoRent()) && !request.getAutoRent().equals("0")) {
            DecimalFormat format = new DecimalFormat("$###,###");
            xValueRentText = format.format(Double.parseDouble(request.getAutoRent())) + " (" + context.getString(R.string.rent) + ")";
        }

        // Complete statement of x-value text.
        String xValueText = "<u>" + context.getString(R.string.xValue) + "</u>*:";

        // Possible results are "not available", the sale text only, the rent text only, or both
        // joined as "$850,000 (sale) / $3,200 (rent)".
        if (StringUtil.isNullOrEmpty(xValuePriceText) && StringUtil.isNullOrEmpty(xValueRentText)) {
            xValueText += " " + context.getString(R.string.notAvailable);
        } else {
            if (!StringUtil.isNullOrEmpty(xValuePriceText)) {
                xValueText += " " + xValuePriceText;
            }
            if (!StringUtil.isNullOrEmpty(xValueRentText)) {
                // Finding "$" shows that a sale amount was already appended, so " / " separates
                // the two amounts; otherwise the rent follows the label after a single space.
                xValueText += (xValueText.contains("$") ? " / " : " ") + xValueRentText;
            }
        }

        // Html.fromHtml renders the underline markup around the label.
        textView.setText(Html.fromHtml(xValueText));

        // Show dialog for definition of x-value
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtil.getAlertDialogBuilder(context)
                        .setTitle(R.string.xValueTm)
                        .setMessage(R.string.valuationRequests_xValueDefinition)
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
            }
        });

        // Show dialog for disclaimer of x-value
        textView = (TextView) rowView.findViewById(R.id.textView_disclaimer);
        textView.setText(Html.fromHtml("<u>" + context.getString(R.string.disclaimer) + "</u>"));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIUtil.getAlertDialogBuilder(context)
                        .setTitle(R.string.disclaimer)
                        .setMessage(R.string.valuationRequests_xValueDisclaimer)
                        .setPositiveButton(R.string.ok, null)
                        .create()
                        .show();
            }
        });

        // Delete
        Button button = (Button) rowView.findViewById(R.id.button_delete);
        // The listener holds this bind's request, so a recycled row deletes the request it
        // currently shows.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.onDeleteRequest(request.getId());
            }
        });
        if (callBack.getViewState() == ViewState.DELETE) {
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        // Arrow (expand/collapse)
        ImageView expandCollapseIndicator = (ImageView) rowView.findViewById(R.id.imageView_arrowIndicator);
        // The arrow is reset to the collapsed icon because the bottom container below is reset to
        // GONE.
        expandCollapseIndicator.setImageResource(R.drawable.indicator_detail);
        expandCollapseIndicator.setVisibility(View.VISIBLE);

        // Bottom
        LinearLayout bottomContainer = (LinearLayout) rowView.findViewById(R.id.linearLayout_bottomContainer);
        bottomContainer.setVisibility(View.GONE); // Start collapsed
        // Old children are removed before setViewForStatusPending inflates new ones into the
        // container; without this, each rebind of a recycled row would stack another copy.
        bottomContainer.removeAllViews();
        bottomContainer.setTag(null);
        setViewForStatusPending(rowView, request);

        // If the request id is specified to be expanded in this row
        if (!StringUtil.isNullOrEmpty(callBack.getRequestIdSelected()) && callBack.getRequestIdSelected().equals(request.getId())) {
            // performClick runs the header listener above, which toggles this freshly collapsed
            // row open and collapses other visible expanded rows.
            layout.performClick(); // Expand this row and collapse other expanded rows (if any)
            callBack.clearRequestIdSelected(); // Clear the request id so the row isn't expanded again.
        }

        return rowView;
    }


    // ------------------------------------------------------------------------------------
    //
    // Internal implementation (for bottom container display)
    //
    // ------------------------------------------------------------------------------------

    // Create and add the view for pending.
    private void setViewForStatusPending(final View rowView, final ValuationRequestPo request) {
        // Create view
        ViewGroup bottomContainer = (ViewGroup) rowView.findViewById(R.id.linearLayout_bottomContainer);
        // Because a root is given, the layout is attached to bottomContainer and the container
        // itself is returned, so the lookups below search the whole container.
        View child = View.inflate(context, R.layout.valuation_requests_row_pending_not_submitted, bottomContainer);

        // View Sale
        View button = child.findViewById(R.id.button_viewSale);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is checked again when tapped; if there is no sale estimate, a "not
                // available" alert opens instead of the transactions screen.
                if (!StringUtil.isNullOrEmpty(request.getAutoPrice()) && !request.getAutoPrice().equals("0")) {
                    goToViewSimilarTransactions(request, true);
                } else {
                    UIUtil.getAlertDialog(context, context.getString(com.android.widget.R.string.app_name), context.getString(R.string.notAvailable)).show();
                }
            }
        });
        if (StringUtil.isNullOrEmpty(request.getAutoPrice()) || request.getAutoPrice().equals("0")) {
            // INVISIBLE rather than GONE keeps the button's space, so the rent button stays in the
            // same place whether or not a sale estimate exists.
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }

        // View Rent
        button = child.findViewById(R.id.button_viewRent);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtil.isNullOrEmpty(request.getAutoRent()) && !request.getAutoRent().equals("0")) {
                    goToViewSimilarTransactions(request, false);
                } else {
                    UIUtil.getAlertDialog(context, context.getString(com.android.widget.R.string.app_name), context.getString(R.string.notAvailable)).show();
                }
            }
        });
        if (StringUtil.isNullOrEmpty(request.getAutoRent()) || request.getAutoRent().equals("0")) {
            button.setVisibility(View.INVISIBLE);
        } else {
            button.setVisibility(View.VISIBLE);
        }
    }

    // View similar transactions
    private void goToViewSimilarTransactions(ValuationRequestPo request, boolean isSale) {
        Intent intent = new Intent(context, ValuationViewSimilarTransactionsActivity.class);
        intent.putExtra("valuationId", request.getId());
        intent.putExtra("address", request.getAddress());
        // isSale chooses which estimate is sent as valuationPrice: the sale price when true, the
        // rent when false.
        intent.putExtra("valuationPrice", isSale ? request.getAutoPrice() : request.getAutoRent());
        intent.putExtra("size", request.getSize());
        intent.putExtra("streetId", request.getStreetId());
        intent.putExtra("pesSize", request.getPesSize());
        // Only a case-insensitive "YES" gives true; any other value, including null, gives false.
        intent.putExtra("includePes", "YES".equalsIgnoreCase(request.getIncludePES()));
        intent.putExtra("isHdb", request.isHdb());
        intent.putExtra("leaseCommence", request.getLeaseCommence());
        intent.putExtra("isSale", isSale);
        intent.putExtra("rentId", request.getRentId());
        context.startActivity(intent);
    }
}
