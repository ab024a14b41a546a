/*
 * Shows the client's home viewing appointments in a list, with the client's available date and
 * time range above it. onCreateView wires a HomeViewingListingAdapter to the list and then loads
 * data for clientUserId, so the host must set that id before the view is created. The response
 * fills the two range labels and gives the adapter its appointment date, appointment list and
 * client id before asking it to redraw.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.HomeViewingListingAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.domain.AvailabilityPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class HomeViewingFragment extends Fragment {

    private ListView listingListView;
    private View rootView;
    private String clientUserId;
    /**
     * Adapter shared between the list view and the load callback, which fills it with data.
     */
    private HomeViewingListingAdapter listingDetailsAdapter;

    public static HomeViewingFragment newInstance() {
        return new HomeViewingFragment();
    }

    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.home_viewing_fragment, container, false);

        listingListView = (ListView) rootView.findViewById(R.id.homeViewList);

        listingDetailsAdapter = new HomeViewingListingAdapter(this.getActivity(), this);
        listingListView.setAdapter(listingDetailsAdapter);
        loadAppointmentsAndAvailbility(this.clientUserId);
        return rootView;
    }



    /**
     * Requests appointments and availability for the given client; the callback passes this
     * parameter, not the field, to the adapter as the client id.
     */
    public void loadAppointmentsAndAvailbility(String clientUserId) {
        Map<String, String> requestMap = new HashMap<String, String>();
        requestMap.put("action", "loadClientAppointmentsAndAvailability");
        requestMap.put("clientUserId", clientUserId);
        SimpleRequestResponseTask loadAppointmentsAndAvailbility = new SimpleRequestResponseTask(
                this.getActivity(), PackageUtil.getBaseUrl(this
                .getActivity()) + Constants.consumerServicing,
                requestMap, "clientAvailability",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject toHandle) throws Exception {

                        // Availability is optional: a missing or null clientAvailability leaves
                        // the labels and appointment date unchanged, while the appointments are
                        // still loaded.
                        if (!toHandle.isNull("clientAvailability")) {
                            // Availability is parsed with the Jackson mapper from Constants, while
                            // the appointments below are parsed with Gson.
                            AvailabilityPO availabilityPO = Constants.getJacksonObjMapper()
                                    .readValue(toHandle.getJSONObject("clientAvailability").toString(),
                                            AvailabilityPO.class);
                            if (availabilityPO != null) {
                                ((TextView) rootView.findViewById(R.id.availableDates)).setText(availabilityPO.getAvailableDateFrom() +
                                        " - " + availabilityPO.getAvailableDateTo());
                                ((TextView) rootView.findViewById(R.id.availableTime)).setText(availabilityPO.getAvailableTimeFrom() +
                                        " - " + availabilityPO.getAvailableTimeTo());
                                // The appointment date joins the start date and start time with
                                // one space, so a from date D and from time T give "D T".
                                HomeViewingFragment.this.listingDetailsAdapter.setAppointmentDate(availabilityPO.getAvailableDateFrom()+" "+availabilityPO.getAvailableTimeFrom());
                            }
                        }

                        // A TypeToken subclass keeps the generic List element type, which Gson
                        // needs to build ShopcartItemPO objects for each entry.
                        Type type = new TypeToken<List<ShopcartItemPO>>() {
                        }.getType();
                        List<ShopcartItemPO> shopcartPOs = new Gson().fromJson(toHandle.getString("appointments"),
                                type);
                        HomeViewingFragment.this.listingDetailsAdapter.setShortLists(shopcartPOs);
                        HomeViewingFragment.this.listingDetailsAdapter.setClientUserId(clientUserId);
                        // Called after all the adapter setters so the list redraws once with the
                        // new data.
                        HomeViewingFragment.this.listingDetailsAdapter.notifyDataSetChanged();
                    }
                });
        loadAppointmentsAndAvailbility.setCheckResponse(true).setCloseWhenError(false)
                .execute();
    }

}
