/*
 * Lists customer enquiries, each row showing the sender's name and mobile, the last message, a
 * received time written relative to today, and bold styling when unread. An optional checkbox per
 * row keeps its checked state in a boolean array indexed by row position, so reused rows show the
 * right state. Each checkbox click updates that array and tells the activity to add or remove the
 * enquiry id and then re-check its select-all state.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.activity.CustomerEnquiryActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.domain.CustomerEnquiryPO;

public class CustomerEnquiryAdapter extends BaseAdapter {
	private List<CustomerEnquiryPO> enquiryList;
	private CustomerEnquiryActivity context;
    /**
     * One flag per row position, sized to the list at construction; setEnquiries does not resize
     * it, so a caller replacing the list needs to supply a matching array through
     * setCheckBoxState.
     */
    private boolean [] checkBoxState;
	private boolean showCheckBox = false;

	/**
	 * isUnread compares against this case-insensitively.
	 */
	private final static String CUSTOMER_ENQUIRY_IS_UNREAD = "1";
	private final static String CUSTOMER_ENQUIRY_IS_READ = "0";
	
	@Override
	public Object getItem(int index) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * The enquiry list must be non-null, since its size allocates the flags, which start all
	 * unchecked.
	 */
	public CustomerEnquiryAdapter(CustomerEnquiryActivity context, List<CustomerEnquiryPO> enquiryList, boolean showCheckBox){
		this.context = context;


        this.enquiryList = enquiryList;

		this.checkBoxState = new boolean[enquiryList.size()];

		this.showCheckBox = showCheckBox;
	}

	@Override
	public int getCount() {
		return enquiryList.size();
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder viewHolder;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.customer_enquiry_list_row, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.textViewName = (TextView) view.findViewById(R.id.textview_namePhone);
			viewHolder.textViewMessage = (TextView) view.findViewById(R.id.textview_lastMessage);
			viewHolder.textViewDate = (TextView) view.findViewById(R.id.textview_date);
	        viewHolder.checkBoxMessage = (CheckBox) view.findViewById(R.id.checkbox_customerEnquiry);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		final CustomerEnquiryPO enquiry = enquiryList.get(position);

		viewHolder.textViewName.setText(enquiry.getName() + " ("+enquiry.getMobileLocalNum()+")");
		viewHolder.textViewMessage.setText(enquiry.getMessage());


		// The second pattern is tried only when the first yields null; if both fail the date cell
		// stays empty.
		Date dateReceive = DateUtil.convert(enquiry.getDate(), "dd-MMM-yy HH:mm");

		if(dateReceive == null){

			dateReceive = DateUtil.convert(enquiry.getDate(), "yyyy-MM-dd HH:mm");
		}

		String strDateReceive = "";

		if(dateReceive != null) {
			Calendar cal = new GregorianCalendar();
            cal.setTime(dateReceive);
			try {
				// Times before midnight today show "yesterday" for a one-day difference, the
				// weekday for under seven days, for example three days ago, and dd/MM/yy beyond
				// that; today's times show as h:mm a.
				if (dateReceive.before(DateUtil.getSysdateWithoutTime())) {
					int differenceInDays = DateUtil.differenceInDays(cal, Calendar.getInstance());
					// yesterday
					if (differenceInDays == 1) {
						strDateReceive = context.getResources().getString(
								R.string.yesterday);
					} else if (differenceInDays < 7) {
						strDateReceive = DateUtil.convert(dateReceive, "EEE");

					} else {
						strDateReceive = DateUtil.convert(dateReceive, "dd/MM/yy");

					}
				} else {
					strDateReceive = DateUtil.convert(dateReceive, "h:mm a");
				}


			}catch(Exception e){

			}
		}


		
		// Any exception while formatting leaves whatever text was set before it, empty at worst.
		viewHolder.textViewDate.setText(strDateReceive);
		
		final String unreadInd = enquiry.getUnReadInd();
		
		// Every branch sets both typeface and colour because reused rows keep the previous row's
		// styling.
		if(StringUtil.isNullOrEmpty(unreadInd) == false){
			if(isUnread(unreadInd)){
				viewHolder.textViewMessage.setTypeface(null, Typeface.BOLD);
				viewHolder.textViewDate.setTextColor(context.getResources().getColor(R.color.ssm_blue_text));
				viewHolder.textViewDate.setTypeface(null, Typeface.BOLD);				
			}else{
				viewHolder.textViewMessage.setTypeface(null, Typeface.NORMAL);
				viewHolder.textViewDate.setTextColor(context.getResources().getColor(R.color.gray));
				viewHolder.textViewDate.setTypeface(null, Typeface.NORMAL);
			}					
		}else{
			viewHolder.textViewMessage.setTypeface(null, Typeface.NORMAL);
			viewHolder.textViewDate.setTextColor(context.getResources().getColor(R.color.gray));
			viewHolder.textViewDate.setTypeface(null, Typeface.NORMAL);
		}

		viewHolder.checkBoxMessage.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);

		// The anonymous listener needs a final reference to the holder.
		final ViewHolder viewHolderTemp = viewHolder;

		// Restored from the array, as a reused checkbox still shows the previous row's state.
		viewHolder.checkBoxMessage.setChecked(this.checkBoxState[position]);
		
		viewHolder.checkBoxMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {	
				// CheckBox toggles itself before onClick runs, so isChecked is already the new
				// state.
				if (viewHolderTemp.checkBoxMessage.isChecked()){
					CustomerEnquiryAdapter.this.checkBoxState[position]=true;
					context.addSelectedEnquiry(enquiry.getId());
				} else {
					CustomerEnquiryAdapter.this.checkBoxState[position]=false;
					context.removeSelectedEnquiry(enquiry.getId());
				}
				
				// Runs after every toggle, so the activity's select-all state follows each add or
				// remove.
				context.determineCheckAll();
			}
		});
        return view;
	}

	/**
	 * Returns the live array, so changes made through it affect what rows show on their next bind.
	 */
	public boolean[] getCheckBoxState(){
		return this.checkBoxState;
	}

    public void setCheckBoxState(boolean[] checkBoxState){
		this.checkBoxState=checkBoxState;
	}

	public void clearAllCheckbox(){
		// Clears flags only; visible rows keep their ticks until the list is redrawn.
		for(int i=0,len=enquiryList.size(); i<len; i++)
			this.checkBoxState[i]=false;
	}

	private static class ViewHolder {
		private CheckBox checkBoxMessage;
		private TextView textViewName;
		private TextView textViewMessage;
		private TextView textViewDate;
	}

	public boolean isShowCheckBox() {
		return showCheckBox;
	}

	public void setShowCheckBox(boolean showCheckBox) {
		this.showCheckBox = showCheckBox;
	}

	/**
	 * Ids are returned in list order.
	 */
	public List<String> getEnquiries(){
		List<String> enquiries = new ArrayList<>();
		for(CustomerEnquiryPO enquiryPO : enquiryList){
			enquiries.add(enquiryPO.getId());
		}

		return enquiries;
	}

	public void setEnquiries(List<CustomerEnquiryPO> enquiries){
		this.enquiryList = enquiries;
	}

	public boolean isUnread(String unReadInd){
		// A null indicator throws here, which is why getView checks for null or empty first.
		return unReadInd.equalsIgnoreCase(CUSTOMER_ENQUIRY_IS_UNREAD);
	}
}
