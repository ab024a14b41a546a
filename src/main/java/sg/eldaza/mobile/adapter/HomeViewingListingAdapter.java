/*
 * Binds each shortlist item to a list row showing the referenced listing, its appointment time and
 * an availability toggle, and sends availability changes to the consumer servicing endpoint. The
 * caller supplies the items, the client user id and the availability data through setters before
 * the list renders, and getView reads all three on every bind. Marking a property unavailable goes
 * through a confirmation dialog, while marking it available posts at once and then opens the
 * availability screen. After either update succeeds, the owning fragment reloads appointments and
 * availability for the same client.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ShortListStatesBarView;
import sg.eldaza.mobile.activity.SubmitAvailabilityActivity;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.dialog.MarkUnavailableDialog;
import sg.eldaza.mobile.domain.AppointmentPO;
import sg.eldaza.mobile.domain.AvailabilityPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.fragment.HomeViewingFragment;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class HomeViewingListingAdapter extends BaseAdapter {

	private Context context;
	private List<ShopcartItemPO> shortLists = new ArrayList<>();
	private ShortListStatesBarView shortlistBar;
    /**
     * Passed unchanged to every row's state bar on each bind, so it should be set before the list
     * is shown or refreshed.
     */
    private AvailabilityPO availabilityPO;
    /**
     * Sent as a request parameter or intent extra by every action a row starts.
     */
    String clientUserId;
    String appointmentDate, appointmentStatus;
	/**
	 * Used to reload the client's appointments and availability after a successful update.
	 */
	private HomeViewingFragment fragment;

    public HomeViewingListingAdapter(Context c, HomeViewingFragment fragment) {
		context = c;
		this.fragment = fragment;

	}

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public List<ShopcartItemPO> getShortLists() {
		return shortLists;
	}

	public void setShortLists(List<ShopcartItemPO> shopListings) {
		this.shortLists = shopListings;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		// Rows are recycled: a new row inflates the layout and caches its views in a holder stored
		// as the tag, while a reused row takes the holder back from the tag.
		ViewHolder view_holder;
		if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.home_viewing_listing_row, null);
			view_holder = new ViewHolder();
			// The state bar is created and appended only when the row is first inflated, so a
			// recycled row does not gain a second bar.
			view_holder.statesBar =new ShortListStatesBarView(context);
			view_holder.statesBar.showViewingIcon(false);
		    ((LinearLayout)view).addView(view_holder.statesBar);
			view_holder.projectName = (TextView) view.findViewById(R.id.projectName);
			view_holder.address = (TextView) view.findViewById(R.id.address);
			view_holder.price = (TextView) view.findViewById(R.id.price);
			view_holder.bedrooms = (TextView) view.findViewById(R.id.bedrooms);
            view_holder.appointmentDate = (TextView) view.findViewById(R.id.appointmentDate);
            view_holder.appointmentRemarks = (TextView) view.findViewById(R.id.appointmentRemarks);
            view_holder.editAppointment = (TextView) view.findViewById(R.id.editAppointment);
			view_holder.checklistImg = (ImageView) view.findViewById(R.id.checklistImg);
            view_holder.btnScheduleAppointment = (TextView) view.findViewById(R.id.btnScheduleAppointment);
            view_holder.btnAvailable = (TextView) view.findViewById(R.id.btnAvailable);
            view_holder.btnUnAvailable = (TextView) view.findViewById(R.id.btnUnAvailable);
			view.setTag(view_holder);
		} else {
			view_holder = (ViewHolder) view.getTag();
		}


		final ShopcartItemPO shortListPO = shortLists.get(position);

		final HomeListingPO refListing = shortListPO.getRefListing();
        final AppointmentPO appointmentPO = shortListPO.getAppointment();
		// Called on every bind, because a recycled row's bar still shows the previous item's
		// states.
		view_holder.statesBar.updateStates(shortListPO, availabilityPO);
        view_holder.statesBar.setClientUserId(clientUserId);
		if(refListing != null){
			String distr = "";
			if(!StringUtil.isNullOrEmpty(refListing.getDistrict()))
				distr = "  •  D" + refListing.getDistrict();

			view_holder.projectName.setText(refListing.getName()+distr);

			view_holder.address.setText(refListing.getAddress());
			view_holder.price.setText(refListing.getAskingPrice());

			String bedroom = refListing.getRooms();
			if(!StringUtil.isNullOrEmpty(bedroom))
				bedroom = bedroom.replaceAll("bedroom", "");
			view_holder.bedrooms.setText(bedroom);


            // Only an appointment in the set state shows its time and the edit link; every other
            // status clears both.
            if(appointmentPO.getAppointmentStatus()==AppointmentPO.APPOINTMENT_STATUS_APPT_SET){
				String appointmentDateTxt = appointmentPO.getAppointmentDatetime();
                // Parses the stored text with one pattern and reformats it with another that has
                // no year, so the shown value loses the hyphens and the two-digit year.
                Date date = DateUtil.convert(appointmentDateTxt, "dd-MMM-yy HH:mm a");
                view_holder.appointmentDate.setText(DateUtil.convert(date, "dd MMM, HH:mm a"));
                // With no stored appointment text there is nothing to edit, so the link stays
                // hidden.
                if(StringUtil.isNullOrEmpty(appointmentDateTxt))
                    view_holder.editAppointment.setVisibility(View.GONE);
                else {
					view_holder.editAppointment.setVisibility(View.VISIBLE);
					view_holder.editAppointment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the availability screen prefilled with this item's current
							// appointment values.
							goToScheduleAppointment(shortListPO,appointmentPO);

						}
					});
				}
            } else{
                view_holder.editAppointment.setVisibility(View.GONE);
                view_holder.appointmentDate.setText("");
            }
            // The two buttons swap: an unavailable property shows only btnUnAvailable and a red
            // remark, and any other status shows only btnAvailable and the appointment's own
            // remarks.
            if(appointmentPO.getAppointmentStatus()==AppointmentPO.APPOINTMENT_STATUS_UNAVAILABLE){
                view_holder.btnAvailable.setVisibility(View.GONE);
                view_holder.btnUnAvailable.setVisibility(View.VISIBLE);
                view_holder.appointmentRemarks.setText("Property is unavailable for viewing.");
                view_holder.appointmentRemarks.setTextColor(context.getResources().getColor(R.color.red1));
            }else {
                view_holder.btnUnAvailable.setVisibility(View.GONE);
                view_holder.btnAvailable.setVisibility(View.VISIBLE);
                view_holder.appointmentRemarks.setText(appointmentPO.getRemarks());
            }

		} else{
			// An item without a listing is still bound, so every field is blanked to clear text
			// left from the row's previous use.
			view_holder.projectName.setText("");
			view_holder.address.setText("");
			view_holder.price.setText("");
			view_holder.bedrooms.setText("");
            view_holder.appointmentDate.setText("");
            view_holder.editAppointment.setText("");
            view_holder.btnUnAvailable.setVisibility(View.GONE);
            view_holder.btnAvailable.setVisibility(View.GONE);
            view_holder.appointmentRemarks.setText("");

		}


		// Tapping the row itself only writes a line to standard output.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
                System.out.println("Request for viewing");
			}
		});

        // view_holder is assigned on both branches above and so is not effectively final; this
        // final copy lets the response handler below reach the row's buttons.
        final ViewHolder viewholder=view_holder;
        view_holder.btnAvailable.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				// btnAvailable is the control that marks the property unavailable, and it asks for
				// confirmation first.
				new MarkUnavailableDialog(context) {
					public void doConfirm() {
                        // The request is sent only from the confirm handler, after the dialog's
                        // own confirm logic runs.
                        super.doConfirm();
						Map<String, String> params = new HashMap<>();
                        params.put("action", "scheduleAppointment");
                        params.put("shortlistId", shortListPO.getId() + "");
                        params.put("clientUserId", clientUserId);
						// Same action as the opposite button, told apart only by this flag.
						params.put("setAsUnavailable", "true");
						new SimpleRequestResponseTask(context,
								PackageUtil.getBaseUrl(context)
                                        + Constants.consumerServicing, params,
								"result",
								new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
									public void handleResponse(
											JSONObject jsonObject)
                                            throws Exception {
                                        UIUtil.showToastBottom(context, "Availability update successfully.");
										// Asks the fragment to reload the client's appointments
										// and availability.
										fragment.loadAppointmentsAndAvailbility(clientUserId);
									}
								}).setCheckResponse(true).setCloseWhenError(false).execute();
					}
				}.show();

			}
		});

        // btnUnAvailable is shown while the property is unavailable; tapping it makes the property
        // available again without a dialog.
        view_holder.btnUnAvailable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, String> params = new HashMap<>();
                params.put("action", "scheduleAppointment");
                params.put("shortlistId", shortListPO.getId() + "");
                params.put("clientUserId", clientUserId);
                params.put("setAsAvailable", "true");
                new SimpleRequestResponseTask(context,
                        PackageUtil.getBaseUrl(context)
                                + Constants.consumerServicing, params,
                        "result",
                        new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                            public void handleResponse(
                                    JSONObject jsonObject)
                                    throws Exception {
                                UIUtil.showToastBottom(context, "Availability update successfully.");
                                // Swaps the buttons on this row at once, before the reload
                                // returns.
                                viewholder.btnUnAvailable.setVisibility(View.GONE);
                                viewholder.btnAvailable.setVisibility(View.VISIBLE);
                                fragment.loadAppointmentsAndAvailbility(clientUserId);
                                // After becoming available, the user is taken straight to the
                                // availability screen for this shortlist item.
                                goToScheduleAppointment(shortListPO,appointmentPO);
                            }
                        }).setCheckResponse(true).setCloseWhenError(false).execute();
            }
        });

		return view;
	}

	@Override
	public int getCount() {
		// Reads the list last passed to setShortLists; an empty list shows no rows.
		return shortLists.size();
	}
	@Override
	public Object getItem(int index) {
		return shortLists.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

    public AvailabilityPO getAvailabilityPO() {
        return availabilityPO;
    }

    public void setAvailabilityPO(AvailabilityPO availabilityPO) {
        this.availabilityPO = availabilityPO;
    }

    /**
     * Caches one row's child views so recycled rows skip repeated findViewById lookups.
     */
    private static class ViewHolder {

		private ShortListStatesBarView  statesBar;
		private TextView projectName;
		private TextView address;
		private TextView price;
		private TextView bedrooms;
		private TextView editAppointment;
		private TextView appointmentDate;
        private TextView appointmentRemarks;
		private ImageView checklistImg;
		private TextView btnScheduleAppointment;
        private TextView btnAvailable;
        private TextView btnUnAvailable;

	}

    /**
     * Every extra is a string: the shortlist id is turned into text by concatenation and the
     * status by String.valueOf of its int value, so the receiving activity must read them as
     * strings.
     */
    private void goToScheduleAppointment(ShopcartItemPO shopcartItemPO,AppointmentPO appointmentPO){
        Intent in = new Intent(context, SubmitAvailabilityActivity.class);
        in.putExtra("shortlistId",shopcartItemPO.getId()+"");
        in.putExtra("clientUserId",clientUserId);
        in.putExtra("appointmentDatetime",appointmentPO.getAppointmentDatetime());
		in.putExtra("appointmentStatus",String.valueOf(appointmentPO.getAppointmentStatus().intValue()));
		in.putExtra("remarks",appointmentPO.getRemarks());
        context.startActivity(in);
    }

    /**
     * Posts loadClientAppointmentsAndAvailability for the given client and parses the
     * "appointments" field of the response.
     */
    private void loadAppointment(String clientUserId){
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadClientAppointmentsAndAvailability");
        params.put("clientUserId", clientUserId);
        String BASE_URL = PackageUtil.getBaseUrl(context);
        String url = BASE_URL
                + Constants.consumerServicing;
        new SimpleRequestResponseTask(context, url, params, "appointments", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            public void handleResponse(final JSONObject jsonObject) throws Exception {

                // The anonymous TypeToken subclass keeps the generic type List<ShopcartItemPO>,
                // which a class literal cannot express, so Gson builds ShopcartItemPO elements
                // instead of generic maps.
                Type collectionType = new TypeToken<List<ShopcartItemPO>>() {
                }.getType();
                List<ShopcartItemPO> shopcartItemPOs = new Gson().fromJson(jsonObject.getString("appointments"), collectionType);

            }
        }).execute();
    }
}
