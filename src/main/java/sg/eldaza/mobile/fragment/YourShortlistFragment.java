/*
 * Shows the shortlist screen: it inflates the layout, wires one button to the home-compare
 * activity and another to the custom-shortlist activity, then calls loadShortList. The client user
 * id is held through plain accessors.
 */
package sg.eldaza.mobile.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import sg.eldaza.mobile.activity.CreateCustomShortlist;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.SelectHomeForCompareActivity;
import sg.eldaza.mobile.adapter.ListingSearchResultAdapter;

public class YourShortlistFragment extends Fragment {
    private ListView shortlistListView;

    private ListingSearchResultAdapter listingDetailsAdapter;
    private String clientUserId;


    public String getClientUserId() {
        return clientUserId;
    }

    public void setClientUserId(String clientUserId) {
        this.clientUserId = clientUserId;
    }

    /**
     * Returns a fragment with no arguments, so clientUserId stays null until setClientUserId is
     * called.
     */
    public static YourShortlistFragment newInstance() {

        return new YourShortlistFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View layout = inflater.inflate(R.layout.your_shortlist_fragment, container, false);
        shortlistListView = (ListView) layout.findViewById(R.id.shortlistListView);
        layout.findViewById(R.id.compareListing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCompareListing();
            }
        });
        layout.findViewById(R.id.createCustomListing).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCreateCustomListing();
            }
        });
        // Called on every onCreateView, after the buttons are wired, so the list is loaded again
        // each time the view is recreated.
        loadShortList();
        return layout;
    }

    private void goToCreateCustomListing(){
        // Started without extras, so neither target activity receives clientUserId or any listing
        // from this fragment.
        startActivity(new Intent(getActivity(), CreateCustomShortlist.class));
    }

    private void goToCompareListing(){
        startActivity(new Intent(getActivity(), SelectHomeForCompareActivity.class));
    }


    private void loadShortList() {

    }

    private void loadAppointmentsAndAvailbility(){

    }


}
