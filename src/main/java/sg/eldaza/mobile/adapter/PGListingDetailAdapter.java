/*
 * Displays listing rows with optional selection checkboxes and a per-row import status, plus a
 * disclaimer row when the last item is flagged. The selection lives in checkBoxState, a boolean
 * array that runs parallel to pgListings by position. Checkbox clicks update that array and, when
 * the context is a PGImportActivity, ask the activity to refresh its import count and header
 * checkbox. getSelectedListings, checkedCount and getSelectedListingIndex read the same array.
 * notifyDataSetChanged replaces the array with a fresh one, so every change to the list size must
 * go through it, and doing so clears every selection.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.PGImportActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.PGListingPO;

public class PGListingDetailAdapter extends BaseAdapter {
    /**
     * Holds the list reference passed to the constructor, so changes the caller makes to that list
     * show up here after notifyDataSetChanged.
     */
    public List<PGListingPO> pgListings;

    public boolean showCheckBox = false;
    /**
     * Holds one flag per position. It is sized in the constructor and again in
     * notifyDataSetChanged, and it must stay as long as pgListings, or the indexing in getView and
     * in the click listener goes out of bounds.
     */
    public boolean[] checkBoxState;

    private Context context;

    private static final int VIEW_TYPE_PG_LISTING = 0;
    private static final int VIEW_TYPE_DISCLAIMER = 1;

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public PGListingPO getItem(int position) {
        return pgListings.get(position);
    }


    @Override
    public int getItemViewType(int position) {
        // Only the last position can use the disclaimer layout. A flagged item anywhere else, or a
        // null last item, is treated as a normal listing.
        if(position == pgListings.size()-1) {
            PGListingPO item = pgListings.get(position);
            if(item != null) {
                if(item.isDisclaimer) {
                    return VIEW_TYPE_DISCLAIMER;
                }
            }
        }
        return VIEW_TYPE_PG_LISTING;
    }

    @Override
    public int getCount() {
        return pgListings.size();
    }

    public PGListingDetailAdapter(Context context, List<PGListingPO> pgListings, boolean showCheckBox) {
        this.context = context;
        this.pgListings = pgListings;
        this.showCheckBox = showCheckBox;
        this.checkBoxState = new boolean[pgListings.size()];
    }

    @Override
    public View getView(final int position, View listItemView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_PG_LISTING) {
            // A new row is inflated on every call and the recycled view is ignored. Each row's
            // look therefore comes entirely from pgListing and checkBoxState.
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pg_listing_row, null);
            TextView headerText = viewGroup.findViewById(R.id.textViewHeader);
            TextView priceText = viewGroup.findViewById(R.id.textViewPrice);
            final CheckBox checkboxAction = viewGroup.findViewById(R.id.chkSelect);
            ImageView markImage = viewGroup.findViewById(R.id.imgViewMark);

            TextView errorMessageText = viewGroup.findViewById(R.id.textViewErrorMsg);

            PGListingPO pgListing = pgListings.get(position);

            // The header is type_code plus the property name, or the street name when the property
            // name is null or empty. For example, "T" with an empty property name gives "T - "
            // followed by the street name.
            String name = pgListing.type_code;
            if (!StringUtil.isNullOrEmpty(pgListing.property_name)) {
                name = name + " - " + pgListing.property_name;
            } else {
                name = name + " - " + pgListing.street_name;
            }
            headerText.setText(name);

            // Each part is added only when it is non-empty. For example, type code "A", price
            // "500000" and bedrooms "3" give "A: $500000" followed by the bedroom count. A
            // bedrooms value of "0" is left out.
            String price = "";
            if (!StringUtil.isNullOrEmpty(pgListing.property_type_code)) {
                price = pgListing.property_type_code + ":";
            }
            if (!StringUtil.isNullOrEmpty(pgListing.price)) {
                price = price + " $" + pgListing.price;
            }
            if (!StringUtil.isNullOrEmpty(pgListing.bedrooms) && !pgListing.bedrooms.equalsIgnoreCase("0")) {
                price = price + "       " + pgListing.bedrooms + " bedrooms";
            }


            if (!StringUtil.isNullOrEmpty(pgListing.srx_folder)) {
                price = price + "       " + pgListing.srx_folder;
            }

            priceText.setText(price);


            if (showCheckBox) {
                checkboxAction.setVisibility(View.VISIBLE);
            } else {
                // With checkboxes hidden, the error text is hidden here too, but a failed import
                // (status 2) below makes it visible again.
                checkboxAction.setVisibility(View.GONE);
                errorMessageText.setVisibility(View.GONE);
            }
            // The background is reset first, so only status 2 ends up with the error colour.
            viewGroup.setBackgroundColor(context.getResources().getColor(R.color.default_bg_color));
            // The row is freshly inflated, so its checked state is restored from the array.
            checkboxAction.setChecked(checkBoxState[position]);
            // The listener captures the final position, so each click updates that row's flag.
            // Unchecking clears the host's header checkbox. When every flag is true, the header is
            // checked and the count is refreshed again.
            checkboxAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkboxAction.isChecked()) {
                        checkBoxState[position] = true;
                        if (context instanceof PGImportActivity) {
                            ((PGImportActivity) context).changeImportCount();
                        }
                    } else {
                        checkBoxState[position] = false;
                        if (context instanceof PGImportActivity) {
                            ((PGImportActivity) context).checkHeaderCheckedBox(false);
                            ((PGImportActivity) context).changeImportCount();
                        }
                    }
                    if (isAllChecked() && (context instanceof PGImportActivity)) {
                        ((PGImportActivity) context).checkHeaderCheckedBox(true);
                        ((PGImportActivity) context).changeImportCount();
                    }
                }
            });


            // Status 1 shows the success mark. Status 2 shows the failure mark, the item's
            // errorMessage and a red background. Any other value hides both the mark and the
            // message.
            if (pgListing.isImportSucceed == 1) {
                errorMessageText.setVisibility(View.GONE);
                errorMessageText.setText("");
                markImage.setImageResource(R.drawable.correct_mark);
                markImage.setVisibility(View.VISIBLE);
            } else if (pgListing.isImportSucceed == 2) {
                errorMessageText.setVisibility(View.VISIBLE);
                errorMessageText.setText(pgListing.errorMessage);
                markImage.setImageResource(R.drawable.red_cross);
                markImage.setVisibility(View.VISIBLE);
                viewGroup.setBackgroundColor(((PGImportActivity) context).getResources().getColor(R.color.error_bg_red));
            } else {
                markImage.setVisibility(View.GONE);
                errorMessageText.setVisibility(View.GONE);
            }
            listItemView = viewGroup;
        } else if (getItemViewType(position) == VIEW_TYPE_DISCLAIMER) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.list_item_pg_disclaimer, null);
            listItemView = viewGroup;
        }
        return listItemView;
    }

    /**
     * Returns true for an empty array. Because it scans every position, the last slot also has to
     * be true.
     */
    private boolean isAllChecked() {
        for (int i = 0; i < checkBoxState.length; i++) {
            if (!checkBoxState[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects the checked items in ascending position order.
     */
    public ArrayList<PGListingPO> getSelectedListings() {
        ArrayList<PGListingPO> pos = new ArrayList<>();
        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                pos.add(pgListings.get(i));
            }
        }

        System.out.println("pos.size " + pos.size());

        return pos;
    }

    public int checkedCount() {
        int count = 0;

        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                count++;
            }
        }

        return count;
    }

    /**
     * Returns the checked positions in ascending order. They line up with the indexes of
     * pgListings.
     */
    public ArrayList<Integer> getSelectedListingIndex() {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < checkBoxState.length; i++) {
            if (checkBoxState[i]) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * The base notification runs first, then every selection is dropped and the array is resized
     * to the current list.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        checkBoxState = new boolean[pgListings.size()];
    }
}
