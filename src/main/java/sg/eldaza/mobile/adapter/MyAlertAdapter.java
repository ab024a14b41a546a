/*
 * Binds each AgentConnectUserNetworkPO alert from the list into a recycled row that shows the
 * alert's network name, search type, price, psf, built-up and bedroom ranges, an unread marker,
 * and a rental block for rent alerts. Tapping the preview image opens MyAlertViewAlertsActivity
 * with the alert and the listing array taken from the same index of jsonArray. The delete button
 * hands the alert id back to the owning MyAlertActivity. All rows share expandedPosition and
 * previousExpandedView, which together keep at most one row's extra-info section open through the
 * adapter's own toggles. The showDelete flag swaps the preview image for the delete panel on the
 * next bind.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.activity.MyAlertActivity;
import sg.eldaza.mobile.activity.MyAlertViewAlertsActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.AgentConnectUserNetworkPO;

public class MyAlertAdapter extends BaseAdapter {
    /**
     * Read by index in parallel with alerts: tapping row i's preview reads entry i, so both must
     * keep the same order and length.
     */
    private JSONArray jsonArray;
    private MyAlertActivity context;
    private List<AgentConnectUserNetworkPO> alerts;
    private boolean showDelete;
    /**
     * The additional-info view last opened from a different row. Because row views are recycled,
     * this holds a view object, not a position.
     */
    private View previousExpandedView = null;
    /**
     * -1 means no row has been expanded yet. getView compares this with each bound position to
     * restore the right visibility on recycled rows.
     */
    private int expandedPosition = -1;

    public MyAlertAdapter(MyAlertActivity context, List<AgentConnectUserNetworkPO> alerts, JSONArray jsonArray) {
        this.context = context;
        this.alerts = alerts;
        this.jsonArray = jsonArray;
        showDelete = false;
    }

    public int getCount() {
        // The row count comes only from alerts. jsonArray is not consulted here, so a shorter
        // jsonArray only fails later, on a preview tap.
        return alerts.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // The inflater is looked up on every bind, but it is used only when no recycled view is
        // supplied.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row looks up its child views once and caches them in a holder stored as the
        // view's tag. A recycled row gets that holder back from getTag.
        if (view == null) {
            view = inflater.inflate(R.layout.my_alert_row, viewGroup, false);
            holder = new ViewHolder();
            holder.textViewAlertTitle = (TextView) view.findViewById(R.id.TextView_AlertTitle);
            holder.textViewNew = (TextView) view.findViewById(R.id.TextView_New);
            holder.textViewNetwork = (TextView) view.findViewById(R.id.TextView_Network);
            holder.textViewPropertyType = (TextView) view.findViewById(R.id.TextView_PropertyType);
            holder.textViewDateAdded = (TextView) view.findViewById(R.id.TextView_DateAdded);
            holder.textViewAsking = (TextView) view.findViewById(R.id.TextView_Asking);
            holder.textViewAskingMax = (TextView) view.findViewById(R.id.TextView_AskingMax);
            holder.textViewPsf = (TextView) view.findViewById(R.id.TextView_Psf);
            holder.textViewPsfMax = (TextView) view.findViewById(R.id.TextView_PsfMax);
            holder.textViewBuilt = (TextView) view.findViewById(R.id.TextView_Built);
            holder.textViewBuiltMax = (TextView) view.findViewById(R.id.TextView_BuiltMax);
            holder.textViewBedrooms = (TextView) view.findViewById(R.id.TextView_Bedrooms);
            holder.textViewBedroomsMax = (TextView) view.findViewById(R.id.TextView_BedroomsMax);

            holder.linearLayoutBasicInfo = (LinearLayout) view.findViewById(R.id.LinearLayout_basicInfo);
            holder.linearLayoutAdditionalInfo = (LinearLayout) view.findViewById(R.id.LinearLayout_AdditionalInfo);

            holder.linearLayoutDelete = (LinearLayout) view.findViewById(R.id.LinearLayout_delete);

            holder.imageViewPreview = (ImageView) view.findViewById(R.id.ImageView_Preview);
            holder.deleteButton = (Button) view.findViewById(R.id.button_delete);
            holder.textViewTenure = (TextView) view.findViewById(R.id.TextView_Tenure);
            holder.textViewTypeOfArea = (TextView) view.findViewById(R.id.TextView_TypeOfArea);
            holder.textViewTypeOfRental = (TextView) view.findViewById(R.id.TextView_TypeOfRental);
            holder.linearlayoutRentalInfo = (LinearLayout) view.findViewById(R.id.LinearLayout_RentalInfo);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final AgentConnectUserNetworkPO alertPO = alerts.get(position);
        if (StringUtil.isNullOrEmpty(alertPO.getNetworkName())) {
            // INVISIBLE keeps the title's space in the layout, so rows with and without a network
            // name keep the same shape.
            holder.textViewAlertTitle.setVisibility(View.INVISIBLE);
        } else {
            holder.textViewAlertTitle.setText(alertPO.getNetworkName());
            holder.textViewAlertTitle.setVisibility(View.VISIBLE);
        }
        holder.textViewNetwork.setText(alertPO.getSearchType());
        holder.textViewPropertyType.setText(alertPO.getCdResearchSubtypes());
        holder.textViewDateAdded.setText(alertPO.getDateUpd());
        // equalsIgnoreCase on a literal returns false for null, so a missing unread value hides
        // the marker.
        if ("YES".equalsIgnoreCase(alertPO.getUnread())) {
            holder.textViewNew.setVisibility(View.VISIBLE);
        } else {
            holder.textViewNew.setVisibility(View.INVISIBLE);
        }

        holder.textViewAsking.setText(alertPO.getAsking());
        holder.textViewAskingMax.setText(alertPO.getAskingMax());
        holder.textViewPsf.setText(alertPO.getPsf());
        holder.textViewPsfMax.setText(alertPO.getPsfMax());
        holder.textViewBuilt.setText(alertPO.getBuilt());
        holder.textViewBuiltMax.setText(alertPO.getBuiltMax());
        holder.textViewBedrooms.setText(alertPO.getBedrooms());
        holder.textViewBedroomsMax.setText(alertPO.getBedroomsMax());

        holder.textViewTenure.setText(alertPO.getTenureType());
        holder.textViewTypeOfArea.setText(alertPO.getTypeOfArea());
        // The rental section is shown only when the type equals "Rent", ignoring case. The rental
        // text is still set in every case, so a recycled row never keeps the previous alert's
        // value.
        if ("Rent".equalsIgnoreCase(alertPO.getType())) {
            holder.linearlayoutRentalInfo.setVisibility(View.VISIBLE);
        } else {
            holder.linearlayoutRentalInfo.setVisibility(View.GONE);
        }
        holder.textViewTypeOfRental.setText(alertPO.getRoomRental());

        // The listener is replaced on each bind so that the captured alertPO and position belong
        // to the row now shown, not to the one this recycled view displayed before.
        holder.imageViewPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(context, MyAlertViewAlertsActivity.class);
                i.putExtra("AgentConnectUserNetworkPO", alertPO);
                try {
                    JSONObject jObj = jsonArray.getJSONObject(position);
                    JSONArray jsonArrayListingNotificationPOs = (JSONArray) jObj.get("listingNotificationPOsRevised");
                    i.putExtra("listingJSONArray", jsonArrayListingNotificationPOs.toString());
                } catch (Exception e) {
                    new ExceptionHandler(context, e).run();
                }
                context.startActivity(i);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                context.deleteAlertAction(alertPO.getId());
            }
        });

        // In delete mode the preview image is GONE, so a row cannot open the alert details until
        // the mode is turned off and the row is rebound.
        if (isShowDelete()) {
            holder.linearLayoutDelete.setVisibility(View.VISIBLE);
            holder.imageViewPreview.setVisibility(View.GONE);
        } else {
            holder.linearLayoutDelete.setVisibility(View.GONE);
            holder.imageViewPreview.setVisibility(View.VISIBLE);
        }

        // This runs after every field is bound, and it resets this view's dropdown for the current
        // position.
        handleActionDropdown(position, view, holder);

        return view;
    }

    private void handleActionDropdown(final int position, View view, MyAlertAdapter.ViewHolder holder) {
        final View viewDropDown = holder.linearLayoutAdditionalInfo;
        holder.linearLayoutBasicInfo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The previously recorded dropdown is collapsed first. Example: tapping row 2
                // records row 2's dropdown and expands it. Tapping row 5 then collapses row 2's
                // dropdown, records row 5's, sets expandedPosition to 5 and expands row 5.
                if (previousExpandedView != null)
                    UIUtil.collapse(previousExpandedView);

                // The recorded view changes only when a different position is tapped.
                // expandedPosition below is updated on every tap, whether that tap expands or
                // collapses.
                if (expandedPosition != position)
                    previousExpandedView = viewDropDown;

                expandedPosition = position;
                if (viewDropDown != null) {
                    if (viewDropDown.getVisibility() == View.GONE) {
                        UIUtil.expand(viewDropDown);
                    } else {
                        UIUtil.collapse(viewDropDown);
                    }
                }

            }
        });

        // The visibility is set directly, without animation, so a recycled view does not carry
        // over the open or closed state of the row it showed before.
        if (expandedPosition == position)
            viewDropDown.setVisibility(View.VISIBLE);
        else
            viewDropDown.setVisibility(View.GONE);
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    /**
     * The flag does not refresh the list. Rows change only when getView runs again, for example
     * after notifyDataSetChanged.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    /**
     * Caches the child views of one row so getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        private TextView textViewAlertTitle;
        private TextView textViewNew;
        private TextView textViewNetwork;
        private TextView textViewPropertyType;
        private TextView textViewDateAdded;

        private TextView textViewAsking;
        private TextView textViewAskingMax;
        private TextView textViewPsf;
        private TextView textViewPsfMax;
        private TextView textViewBuilt;
        private TextView textViewBuiltMax;
        private TextView textViewBedrooms;
        private TextView textViewBedroomsMax;

        private LinearLayout linearLayoutBasicInfo;
        private LinearLayout linearLayoutAdditionalInfo;

        private LinearLayout linearLayoutDelete;

        private ImageView imageViewPreview;
        private Button deleteButton;

        private TextView textViewTenure;
        private TextView textViewTypeOfArea;
        private TextView textViewTypeOfRental;
        private LinearLayout linearlayoutRentalInfo;
    }
}
