package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.ClearableAutoCompleteTextView;
import sg.eldaza.mobile.custom_interface.ItemTouchHelperViewHolder;
import sg.eldaza.mobile.domain.CustomizeMainMenuPO;
import sg.eldaza.mobile.listener.OnCustomizeMenuChangedListener;
import sg.eldaza.mobile.listener.OnStartDragListener;

/**
 * Adapter for the {@link RecyclerView}
 * of the Customize Main Menu Screen
 */

public class CustomizeMainMenuListAdapter
extends RecyclerView.Adapter<RecyclerView.ViewHolder>
implements ItemTouchHelperAdapter
{
    // arraylist object for storing the list values
    private final ArrayList<CustomizeMainMenuPO> lst;
    // onstarting the drag n drop - object
    private OnStartDragListener mDragStartListener;
    // onstarting the list in customize main menu - object
    private OnCustomizeMenuChangedListener mListChangedListener;

    // context for passing the activity
    Context context;
    // layout inflater
    LayoutInflater inflater;
    // boolean for showing check box
    boolean showCheckBox = false;
    // boolean for showing header box
    boolean showHeaderBox = false;
    // boolean for showing drag and drop icon
    boolean showDragAndDropIcon = false;

    /**
     * Constructor for CustomizeMainMenuListAdapter
     * @param lst - ArrayList of PO {@link CustomizeMainMenuPO} Objects
     * @param context - The Activity
     * @param dragListener - OnDraglistener object {@link OnStartDragListener}
     * @param mListChangedListener - the interface -
     * {@link OnCustomizeMenuChangedListener}
     */

    public CustomizeMainMenuListAdapter(ArrayList<CustomizeMainMenuPO> lst, Context context, OnStartDragListener dragListener, OnCustomizeMenuChangedListener mListChangedListener)
    {
        this.lst = lst;
        this.context = context;
        this.mDragStartListener = dragListener;
        this.mListChangedListener = mListChangedListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates the view for the holder
     * Holder can be ListViewHolder or HeaderViewHolder {@link HeaderViewHolder#HeaderViewHolder(View, customEditTextListener)}
     */

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewInflating;
        // Replaces the inflater taken in the constructor with one from the RecyclerView's context.
        // The inflate calls below build their own inflater anyway.
        inflater = LayoutInflater.from(parent.getContext());

        // If the viewType is 0 then proceed to Header View Holder
        // else proceed to List View Holder

        if (viewType == 0) {

            // Header rows must get a HeaderViewHolder, because onBindViewHolder casts by the same
            // view type.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_custom_session_header, parent, false);
            // Each header holder owns its own TextWatcher. A recycled holder therefore edits
            // whichever item it was last bound to, and configureViewHolderHeader updates that
            // position on every bind.
            customEditTextListener mEditTextListener = new customEditTextListener();
            viewInflating =  new HeaderViewHolder(view, mEditTextListener);

        } else
        {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_custom_single_list, parent, false);
            viewInflating =  new ListViewHolder(view);

        }
        return viewInflating;
    }

    /**
     * View type 0 is for headers and 1 is for data
     * A header item is one which displays a String and not a menu
     */

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // View types are only ever 0 or 1. The casts below hold only while onCreateViewHolder maps
        // the same types to the same holder classes.
        int viewType = getItemViewType(position);

        // If the viewType is 0 then proceed to Header View Holder
        // else proceed to List View Holder

        if (viewType == 0) {

            configureViewHolderHeader((HeaderViewHolder) holder, position);
        } else if (viewType == 1) {

            configureViewHolderList((ListViewHolder) holder, position);
        }
    }

    /**
     * configures the view for HeaderViewHolder
     * @param holder - holder object of HeaderViewHolder
     * @param position - position in the list
     */

    private void configureViewHolderHeader(HeaderViewHolder holder, int position)
    {
        CustomizeMainMenuPO item = getItem(position);

        // title is set to the header
        holder.header.setText(item.getMenuTitle());

        // tells the text listener which item it edits
        holder.mEditTextListener.updatePosition(holder.getAdapterPosition());

        // Header Text is passed
        holder.clearableAutoCompleteTextView.setText(lst.get(holder.getAdapterPosition()).getMenuTitle());

        // If the Menu title is SRX Staff, Inactive Menu , Super Logout then it cannot be edited
        if ((item.getMenuTitle().equalsIgnoreCase("SRX Staff")) || (item.getMenuTitle().equalsIgnoreCase("Inactive Menu")) ||
                (item.getMenuTitle().equalsIgnoreCase("SuperLogout")))
        {
            // The flag stored on the item is read again below, and only while showHeaderBox is
            // set. Headers that cannot be edited keep the title bar and hide the edit field.
            lst.get(position).setShowHeaderOrNot(true);
            holder.imageViewMenuEdit.setVisibility(View.GONE);
        } else
        {
            lst.get(position).setShowHeaderOrNot(false);
            holder.imageViewMenuEdit.setVisibility(View.VISIBLE);
        }

        // Shows the header box and title box is made hidden

        if (showHeaderBox)
        {
            if (lst.get(position).isShowHeaderOrNot()){
                holder.clearableAutoCompleteTextView.setVisibility(View.GONE);
                holder.layoutMenuTitleBar.setVisibility(View.VISIBLE);
            } else {
                holder.clearableAutoCompleteTextView.setVisibility(View.VISIBLE);
                holder.layoutMenuTitleBar.setVisibility(View.GONE);
            }
            // In edit mode the SuperLogout header shows neither the edit field nor the title bar.
            if(item.getMenuTitle().equalsIgnoreCase("SuperLogout") ){
                holder.layoutMenuTitleBar.setVisibility(View.GONE);
            }
        } else {
            // Outside edit mode, the Inactive Menu and SuperLogout headers hide their title bar,
            // and every other header shows it.
            if (item.getMenuTitle().equalsIgnoreCase("Inactive Menu") || (item.getMenuTitle().equalsIgnoreCase("SuperLogout"))) {
                holder.layoutMenuTitleBar.setVisibility(View.GONE);
            } else {
                holder.layoutMenuTitleBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the inactive menu position
     * @return position of the Inactive Menu header in the recycler view, or 0 if none
     */

    private int getInactiveMenuPosition()
    {
        // The header is matched by title together with a null description, so a menu row with the
        // same title is skipped.
        for (int i = 0; i < lst.size(); i++) {
            if ((lst.get(i).getMenuTitle().equalsIgnoreCase("Inactive Menu")) && (lst.get(i).getMenuDescription() == null)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Checks whether the checkbox at that position should be checked or not
     * @param po - PO object of the list
     * @param fromPosition - from Position in the Recycler View
     * @param toPosition - to Position of the Recycler View
     * @return boolean state
     */

    private boolean checkTheCheckBox(CustomizeMainMenuPO po, int fromPosition, int toPosition) {
        // Example with the Inactive Menu header at 5: a drag from 7 to 3 checks the item, a drag
        // from 2 to 3 keeps its current state, and any drop at 5 or later gives false. With no
        // header the position is 0, so the result is always false.
        int menuInactivePosition = getInactiveMenuPosition();
        if( (toPosition < menuInactivePosition) && (fromPosition >= menuInactivePosition)){
            return true;
        } else if ( (toPosition < menuInactivePosition ) && ( fromPosition < menuInactivePosition) && po.isCheckOrNot()){
            return true;
        }
        return false;
    }

    /**
     * Configure the View for the List View Holder
     * @param holder - The List View Holder
     * @param position - Position in the list
     */

    private void configureViewHolderList(final ListViewHolder holder, int position)
    {
        CustomizeMainMenuPO item = getItem(position);
        holder.description.setText(item.getMenuDescription());
        // sets the image resource value to the Main Menu Icons
        holder.imageMainMenuIcon.setImageResource(item.getIconName());
        // Cleared first, so setting the recycled checkbox's state does not fire the listener from
        // this holder's previous binding and write into another item.
        holder.chkCheckList.setOnCheckedChangeListener(null);
        holder.chkCheckList.setChecked(item.isCheckOrNot());
        holder.chkCheckList.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the checkbox is true then the value in the arraylist is true
                if(isChecked) {
                    // The position is read at click time rather than captured at bind, since drag
                    // and drop can move the row after binding.
                    lst.get(holder.getAdapterPosition()).setCheckOrNot(true);
                } else {
                    lst.get(holder.getAdapterPosition()).setCheckOrNot(false);
                }
                // The whole list is passed on after every toggle.
                mListChangedListener.onNoteListChanged(lst);
            }
        });
        // The Inactive Menu row is hidden unless drag and drop is shown
        if (!showDragAndDropIcon && item.getMenuTitle().equalsIgnoreCase("Inactive Menu"))
        {
            holder.layoutList.setVisibility(View.GONE);
        } else if (showDragAndDropIcon && item.getMenuTitle().equalsIgnoreCase("Inactive Menu")){
            holder.layoutList.setVisibility(View.VISIBLE);
        } else {
            holder.layoutList.setVisibility(View.VISIBLE);
        }

        // Drag and drop image made visible or gone - if the menu is SRX Staff / SuperLogout
        if(showDragAndDropIcon) {
            if ((item.getMenuTitle().equalsIgnoreCase("SRX Staff")
                    || (item.getMenuTitle().equalsIgnoreCase("SuperLogout")))) {
                // In drag mode the SRX Staff and SuperLogout rows get no drag handle and no
                // checkbox. Every other row swaps its icon and arrow for the handle and the
                // checkbox.
                holder.imageViewDragAndDrop.setVisibility(View.GONE);
                holder.imageViewArrow.setVisibility(View.VISIBLE);
                holder.imageMainMenuIcon.setVisibility(View.VISIBLE);
                holder.chkCheckList.setVisibility(View.GONE);
            } else {
                holder.imageViewDragAndDrop.setVisibility(View.VISIBLE);
                holder.imageViewArrow.setVisibility(View.GONE);
                holder.imageMainMenuIcon.setVisibility(View.GONE);
                holder.chkCheckList.setVisibility(View.VISIBLE);
            }
        }

        holder.imageViewDragAndDrop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    // Only the drag handle passes its holder; the row and header touch listeners
                    // pass null.
                    mDragStartListener.onStartDrag(holder);
                }
                // Returning false leaves the event unconsumed, so click handling still runs.
                return false;
            }
        });


        if (!showHeaderBox)
        {
            // Outside edit mode, the row of an unchecked item is disabled.
            holder.itemView.setEnabled(lst.get(position).isCheckOrNot());

            // If the P&G new is present make them visible
            if (item.getMenuID().equalsIgnoreCase("1")){
                holder.imagePgNew.setVisibility(View.VISIBLE);
            } else {
                holder.imagePgNew.setVisibility(View.GONE);
            }
            // Signup now - of, v360 and classified views - made visible or gone
            if (!item.getMenuID().equalsIgnoreCase("5")) {
                holder.imageSignUp.setVisibility(View.GONE);
            }

            if (!item.getMenuID().equalsIgnoreCase("17")) {
                holder.imageCustomizeNow.setVisibility(View.GONE);
            }


            if (item.getMenuID().equalsIgnoreCase("20")){
                holder.imageV360.setVisibility(View.VISIBLE);
            } else {
                holder.imageV360.setVisibility(View.GONE);
            }

            if (item.getMenuID().equalsIgnoreCase("21")){
                holder.imageClassified.setVisibility(View.VISIBLE);
            } else {
                holder.imageClassified.setVisibility(View.GONE);
            }
        } else {
            // In edit mode every marker and badge on the row is hidden.
            holder.imagePgNew.setVisibility(View.GONE);
            holder.imageSignUp.setVisibility(View.GONE);
            holder.imageCustomizeNow.setVisibility(View.GONE);
            holder.imageV360.setVisibility(View.GONE);
            holder.imageClassified.setVisibility(View.GONE);
            holder.ssmBadgeTV.setVisibility(View.GONE);
            holder.customerEnquiryBadgeTV.setVisibility(View.GONE);
            holder.alertBadgeTV.setVisibility(View.GONE);
            holder.myClientTV.setVisibility(View.GONE);
        }
    }

    /**
     * True when the menu ID is one of a fixed set of values. IDs are compared as text, ignoring
     * case.
     */
    public boolean getXApp(int position){
        CustomizeMainMenuPO item = getItem(position);
        if(item.getMenuID().equalsIgnoreCase("2")|| item.getMenuID().equalsIgnoreCase("7")
                || item.getMenuID().equalsIgnoreCase("29") || item.getMenuID().equalsIgnoreCase("22")|| item.getMenuID().equalsIgnoreCase("17")
                || item.getMenuID().equalsIgnoreCase("19") || item.getMenuID().equalsIgnoreCase("23")|| item.getMenuID().equalsIgnoreCase("24")
                || item.getMenuID().equalsIgnoreCase("25") || item.getMenuID().equalsIgnoreCase("8")|| item.getMenuID().equalsIgnoreCase("26")
                || item.getMenuID().equalsIgnoreCase("16") || item.getMenuID().equalsIgnoreCase("27")){
            return true;
        } else {
            return false;
        }
    }

    /**
     *
     * @return size of the arraylist
     */

    @Override
    public int getItemCount()
    {
        return lst.size();
    }

    /**
     * defines header view type
     * 0 is for headers and 1 is for data
     * A header item is one which displays a String and not a menu
     */

    @Override
    public int getItemViewType(int position)
    {
        // Section headers map to type 0 and menu rows to 1. onCreateViewHolder and
        // onBindViewHolder rely on exactly these two values.
        if (getItem(position).isSectionHeader())
        return 0;
        return 1;
    }

    /**
     * Swipe dismiss is not handled
     */

    @Override
    public void onItemDismiss(int position) {

    }

    /**
     *
     * @param position - position of the list
     * @return PO object of the List
     */

    public CustomizeMainMenuPO getItem(int position)
    {
        return lst.get(position);
    }

    /**
     * Function to get positon of the SRX Staff Menu
     * @return position of the SRX Staff header, or 0 if none
     */

    @SuppressWarnings("unused")
    private int getSRXStaffPosition()
    {
        for (int i = 0; i < lst.size(); i++) {
            if ((lst.get(i).getMenuTitle().equalsIgnoreCase("SRX Staff")) && (lst.get(i).getMenuDescription() == null)){
                return i;
            }
        }
        return 0;
    }

    /**
     * Moving items is not handled here
     */

    @Override
    public void onItemMove(int fromPosition, int toPosition)
    {

    }

    /**
     * Function to manipulate on ArrayList object after move operation using drag n drop is done
     * @param fromPosition - from position of the drag
     * @param toPosition - to position of the drop
     */

    @Override
    public void onDrop(int fromPosition, int toPosition)
    {
        // Reads the item at toPosition, so the list must already hold the dragged item there when
        // onDrop runs. onItemMove in this adapter leaves the list unchanged.
        CustomizeMainMenuPO poFrom = getItem(toPosition);

        // If the checklist menu is routed to Inactive menu while drag and drop then automatically made checklist as false
        if (checkTheCheckBox(poFrom, fromPosition, toPosition)){
            poFrom.setCheckOrNot(true);
        } else {
            if(poFrom.getMenuTitle().equalsIgnoreCase("SRX Staff") ||
                    poFrom.getMenuTitle().equalsIgnoreCase("SuperLogout") ){
                // SRX Staff and SuperLogout keep their check state
            } else {
                poFrom.setCheckOrNot(false);
            }
        }
        // Full rebind, so checkbox, visibility and enabled states follow the new order.
        notifyDataSetChanged();
    }

    // ViewHolder for list
    public class ListViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder
    {
        // relative layout list
        public RelativeLayout layoutList;
        // textview for menu title
        public TextView description;
        // imageview for menu icon
        public ImageView imageMainMenuIcon;
        // image view for arrow Marked
        public ImageView imageViewArrow;
        // image view for drag and drop
        public ImageView imageViewDragAndDrop;
        // checkbox object
        public CheckBox chkCheckList;

        public ImageView imagePgNew;
        public ImageView imageSignUp;
        public ImageView imageCustomizeNow;
        public ImageView imageV360;
        public ImageView imageClassified;
        // Badge View
        public TextView ssmBadgeTV;
        public TextView customerEnquiryBadgeTV;
        public TextView alertBadgeTV;
        public TextView myClientTV;

        /**
         * Constructor for the List View Holder
         * @param itemView - itemView is passed along
         */

        public ListViewHolder(View itemView) {
            super(itemView);
            // assigns the widget values for each components
            layoutList = (RelativeLayout) itemView.findViewById(R.id.layout_customMenuSingle);
            imageMainMenuIcon = (ImageView) itemView.findViewById(R.id.imageView_menu_icon);
            description = (TextView) itemView.findViewById(R.id.textView_menu_text);
            imageViewArrow = (ImageView) itemView.findViewById(R.id.imageview_menu_arrow);
            chkCheckList = (CheckBox) itemView.findViewById(R.id.checkBox_main_menu);
            imageViewDragAndDrop = (ImageView) itemView.findViewById(R.id.imageView_drag_drop_icon);
            imagePgNew = (ImageView)itemView.findViewById(R.id.image_pg_new);
            imageSignUp = (ImageView)itemView.findViewById(R.id.image_signUp);
            imageCustomizeNow = (ImageView) itemView.findViewById(R.id.image_customiseNow);
            imageV360 = (ImageView) itemView.findViewById(R.id.image_bookv360);
            imageClassified = (ImageView) itemView.findViewById(R.id.image_classified);
            ssmBadgeTV = (TextView) itemView.findViewById(R.id.textView_ssmBadge);
            alertBadgeTV = (TextView) itemView.findViewById(R.id.textView_alertsBadge);
            myClientTV = (TextView) itemView.findViewById(R.id.textView_myClientBadge);
            customerEnquiryBadgeTV = (TextView) itemView.findViewById(R.id.textView_customerEnquiryBadge);

            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        // Touching the row itself reports a drag start with null instead of this
                        // holder.
                        mDragStartListener.onStartDrag(null);
                    }
                    return false;
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (showHeaderBox) {
                        // While the headers are in edit mode, a row click only shows this message.
                        Toast.makeText(context,"Click Done First",Toast.LENGTH_LONG).show();

                    }
                }
            });
        }

        // item selected overrides the item selected in itemtouchhelper view
        // to make it glow
        @Override
        public void onItemSelected()
        {
            itemView.setBackgroundResource(R.drawable.horizontal_row_background);
        }

        // item clear overrides the item clear in itemtouchhelper view
        // to make it come back to regular view
        @Override
        public void onItemClear()
        {
            // Colour 0 is fully transparent, which clears the highlight set in onItemSelected.
            itemView.setBackgroundColor(0);
        }
    }

    // HeaderViewHolder for Header
    public class HeaderViewHolder
    extends RecyclerView.ViewHolder
    implements ItemTouchHelperViewHolder ,View.OnClickListener
    {

        // textview for header
        public TextView header;
        // image view for edit icon
        public ImageView imageViewMenuEdit;
        // ClearableEditText - for editing the Heading title
        public ClearableAutoCompleteTextView clearableAutoCompleteTextView;
        // layout for Heading Edit and Title
        public RelativeLayout layoutMenuTitleBar;
        // reference for customEditTextListener
        public customEditTextListener mEditTextListener;

        /**
         * Constructor of the HeaderViewHolder
         * @param v - itemView
         * @param editTextListener - customEdit TextListener
         */

        public HeaderViewHolder(View v, customEditTextListener editTextListener)
        {
            super(v);
            // assigns the widget values for each components
            header = (TextView) v.findViewById(R.id.main_menu_title_section);
            imageViewMenuEdit = (ImageView) v.findViewById(R.id.imageview_Edit_Section);
            clearableAutoCompleteTextView = (ClearableAutoCompleteTextView) v.findViewById(R.id.textViewClearableAutoComplete);
            layoutMenuTitleBar = (RelativeLayout) v.findViewById(R.id.relativeLayoutMenuTitleBar);
            imageViewMenuEdit.setOnClickListener(this);
            this.mEditTextListener = editTextListener;
            clearableAutoCompleteTextView.addTextChangedListener(mEditTextListener);
            v.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(null);
                    }
                    return false;
                }
            });
        }

        /**
         * Click Listener on the image - Header View Holder
         * @param v - item clicked
         */

        @Override
        public void onClick(View v) {
            // Edit mode covers the whole adapter: both flags are set together and every row
            // rebinds. Nothing in this class sets them back to false.
            showHeaderBox = true;
            showDragAndDropIcon = true;
            notifyDataSetChanged();
        }
        @Override
        public void onItemSelected()
        {
            itemView.setBackgroundColor(Color.WHITE);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }

    private class customEditTextListener implements TextWatcher
    {
        /**
         * Stays 0 until the first bind calls updatePosition.
         */
        private int position;

        public void updatePosition(int position)
        {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Edits made while offline are not written to the list.
            if (PackageUtil.isNetworkAvailable(context))
            {
                // empty titles and the Inactive Menu title are not saved
                if(s.toString().contains("Inactive Menu") || s.toString().equalsIgnoreCase("")){

                } else {
                    // Writes into the item at the last bound position, so it relies on
                    // updatePosition having run for the current bind.
                    lst.get(position).setMenuTitle(s.toString());
                    mListChangedListener.onNoteListChanged(lst);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    }
}
