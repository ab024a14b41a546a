/*
 * Keeps an editable, in-memory list of CeaFormTermPO terms and shows each one as a label with a
 * delete button. Each bind stores the row's index as the tag of both views. Tapping the label
 * starts MyExclusivesNewTermActivity for a result, passing the term, its index and an update flag.
 * Tapping the button asks for confirmation and then removes that index. add, addAll, update and
 * removal refresh the list, but setItemList does not. The edit path casts the context to
 * MyExclusivesAdditionalTermsActivity, so that is the context it needs.
 */
package sg.eldaza.mobile.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.MyExclusivesAdditionalTermsActivity;
import sg.eldaza.mobile.activity.MyExclusivesNewTermActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.CeaFormTermPO;

public class MyExclusivesAdditionalTermsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * These are the extra keys put on the edit intent. They are protected so other code in this
     * package can read the same keys.
     */
    protected static final String PARAM_TERM_PO_POSITION_IN_LIST = "termPoPositionInList";
    protected static final String PARAM_UPDATE_EXISTING_TERM_PO = "updateExistingTermPo";
    protected static final String PARAM_TERM_PO = "termPo";

    private ArrayList<CeaFormTermPO> itemsArrayList;
    private Context context;
    /**
     * -1 leaves the button background as the layout defines it. The two-argument constructor
     * replaces it on every bind.
     */
    private int iconResource = -1;


    public MyExclusivesAdditionalTermsAdapter(Context context) {
        itemsArrayList = new ArrayList<CeaFormTermPO>();
        this.context = context;
    }

    public MyExclusivesAdditionalTermsAdapter(Context context, int iconResource) {
        this.context = context;
        itemsArrayList = new ArrayList<CeaFormTermPO>();
        this.iconResource = iconResource;
    }

    /**
     * This appends to the existing items rather than replacing them, and it does not notify the
     * list. Call it before the adapter is attached, or call notifyDataSetChanged afterwards.
     */
    public void setItemList(ArrayList<CeaFormTermPO> list) {
        for (CeaFormTermPO ceaFormTermPO : list) {
            itemsArrayList.add(ceaFormTermPO);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        if (row == null) {

            ViewHolder holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            // The label listener is attached once, when the row is created. It learns which row
            // was tapped from the label's tag, so one listener serves every later bind.
            ViewGroup parentView = (ViewGroup) inflater.inflate(R.layout.label_and_icon_layout, null);
            holder.labeltextView = (TextView) parentView.findViewById(R.id.TextViewNewTerm);
            holder.labeltextView.setClickable(true);
            holder.labeltextView.setOnClickListener(new EditTextOnClickListener());

            holder.iconButton = (Button) parentView.findViewById(R.id.ButtonDelete);

            parentView.setTag(holder);
            row = parentView;
        }

        ViewHolder holder = (ViewHolder) row.getTag();

        CeaFormTermPO currentItemObject = itemsArrayList.get(position);
        holder.labeltextView.setText(currentItemObject.getTerm());
        // The tag is reset on every bind, so a recycled label reports its current index rather
        // than the index of the row it showed before.
        holder.labeltextView.setTag(position);


        if (iconResource != -1) {
            holder.iconButton.setBackgroundResource(iconResource);
        }
        holder.iconButton.setVisibility(View.VISIBLE);
        // The adapter itself handles button clicks. onClick reads the index from the tag set just
        // below.
        holder.iconButton.setOnClickListener(this);
        holder.iconButton.setTag(position);

        return row;
    }

    private static class ViewHolder {
        private TextView labeltextView;
        private Button iconButton;
    }

    public void onClick(View v) {
        if (v instanceof Button) {
            Button currentButton = ((Button) v);
            // This is the index at the moment of the last bind. After a removal, rows are rebound
            // by notifyDataSetChanged, so the tags stay in step with the list.
            Integer positionOfStrToDelete = (Integer) currentButton.getTag();
            showConfirmationAlertBox(positionOfStrToDelete);
        }
    }

    public int getCount() {
        return itemsArrayList.size();
    }

    public Object getItem(int position) {
        return itemsArrayList.get(position);
    }

    public long getItemId(int position) {
        // The id is simply the position, so ids shift down when an earlier term is removed.
        return position;
    }

    public void add(CeaFormTermPO po) {
        itemsArrayList.add(po);
        notifyDataSetChanged();
    }

    public void addAll(List<CeaFormTermPO> poList) {
        itemsArrayList.addAll(poList);
        notifyDataSetChanged();
    }

    public void update(int positionInList, CeaFormTermPO updatedPo) {
        CeaFormTermPO existingPo = new CeaFormTermPO();
        // set replaces the term at that index in place. An index outside 0..size-1 throws
        // IndexOutOfBoundsException.
        itemsArrayList.set(positionInList, updatedPo);
        notifyDataSetChanged();
    }

    public ArrayList<CeaFormTermPO> getItemsList() {
        // Returns the live backing list, not a copy. Changes made through it skip
        // notifyDataSetChanged.
        return itemsArrayList;
    }

    private void showConfirmationAlertBox(final int positionOfStrToDelete) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        // Setting Dialog Message
        alertDialog.setMessage("Confirm Delete?");
        // The dialog cannot be dismissed by back or by an outside touch, so only Cancel or Confirm
        // close it. Cancel has no listener and just closes the dialog.
        alertDialog.setCancelable(false);
        alertDialog.setNegativeButton(R.string.cancel, null);

        // Setting Positive "Confirm" Button
        alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The argument is a primitive int, so this calls remove by index, not remove by
                // object. Later terms move down one place.
                itemsArrayList.remove(positionOfStrToDelete);
                notifyDataSetChanged();
            }
        });

        AlertDialog alert = alertDialog.create();

        alert.show();
    }

    private class EditTextOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
            if (v instanceof TextView) {
                // The tag was boxed as an Integer in getView and is unboxed here to index into the
                // list.
                int tag = (Integer) v.getTag();
                CeaFormTermPO clickedTermPo = itemsArrayList.get(tag);
                Intent intent = new Intent(context.getApplicationContext(), MyExclusivesNewTermActivity.class);
                intent.putExtra(PARAM_UPDATE_EXISTING_TERM_PO, true);
                intent.putExtra(PARAM_TERM_PO, clickedTermPo);
                intent.putExtra(PARAM_TERM_PO_POSITION_IN_LIST, tag);

                // The edit activity is started for a result with request code 1. A context that is
                // not a MyExclusivesAdditionalTermsActivity makes this cast throw
                // ClassCastException.
                final int ACTIVITY_REQUEST_CODE = 1;
                ((MyExclusivesAdditionalTermsActivity) context).startActivityForResult(intent, ACTIVITY_REQUEST_CODE);
            }
        }

    }
}
