/*
 * Shows search results as two tabs, sale listings and rental listings, each held by its own
 * ViewByListingsFragment in the one container tinny_fragment1. The criteria come from the intent
 * with the radius forced to "0". A tab click sets isSale, then calls the matching show method,
 * which recolours both tabs, builds that tab's fragment on first use and adds, hides or shows
 * fragments in one transaction. Both sort controls open the popup menu of whichever fragment
 * isSale points at. setViews uses po, so getParametersFromIntent must have run before it.
 */
package sg.eldaza.mobile.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import sg.eldaza.mobile.domain.HomeSearchCriteriaPO;
import sg.eldaza.mobile.fragment.ViewByListingsFragment;

public class SearchTransactionsSalesRentalListingsActivity extends BaseActivity {

	/**
	 * Search criteria read from the intent; the sales fragment's bundle is given this object, with
	 * isSale set to "true".
	 */
	HomeSearchCriteriaPO po;
	
	/**
	 * Which tab is current; each tab handler sets it before calling its show method, and the sort
	 * controls read it to pick a fragment.
	 */
	private boolean isSale = true;

	private TextView salesTV;

	private TextView rentalTV;

	private FragmentManager fm;

	private ViewByListingsFragment salesListingsFragment;

	private ViewByListingsFragment rentalListingsFragment;

	@Override
	void getParametersFromIntent() {
		// The extras must hold a HomeSearchCriteriaPO under "searchCriteria"; with no such entry,
		// po is null and the next line throws NullPointerException.
		po = (HomeSearchCriteriaPO) getIntent().getExtras().get("searchCriteria");
		// Every search opened here runs with radius "0", whatever radius the caller sent.
		po.setRadiusInKm("0");
	}

	@Override
	void setViews() {
		fm = getFragmentManager();

		// -- Title Bar
		TextView titleBar = (TextView) findViewById(R.id.textView_title);
		titleBar.setText("Sale/Rental Listings");

		salesTV = (TextView) findViewById(R.id.textView_sales_listings1);
		rentalTV = (TextView) findViewById(R.id.textView_rental_listings1);

		salesTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSale = true;
				showSalesListings();
			}
		});
		rentalTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isSale = false;
				showRentalListings();
			}
		});

		ImageView imageView_back = (ImageView) findViewById(R.id.imageView_back);
		imageView_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView textViewSort = (TextView)findViewById(R.id.textViewSort);
		// Final so the anonymous listeners below can capture it; both sort controls anchor the
		// popup to this image.
		final ImageView imageViewSort = (ImageView)findViewById(R.id.titleBarAction);
		imageViewSort.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (isSale) {
					// A fragment is null only until its tab is first shown; sales is shown by
					// default, so rental stays null until the rental tab is clicked.
					if (salesListingsFragment != null) {
						salesListingsFragment.showPopupMenu(imageViewSort);
					}
				} else {
					if (rentalListingsFragment != null) {
						rentalListingsFragment.showPopupMenu(imageViewSort);
					}
				}
			}
		});
		textViewSort.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				if (isSale) {
					if (salesListingsFragment != null) {
						salesListingsFragment.showPopupMenu(imageViewSort);
					}
				} else {
					if (rentalListingsFragment != null) {
						rentalListingsFragment.showPopupMenu(imageViewSort);
					}
				}
			}
		});

		// by default
		showSalesListings();
	}

	private void showSalesListings() {

		System.out.println("research Sub Type "+po.getCdResearchSubTypes());
		salesTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
		salesTV.setTextColor(getResources().getColor(R.color.white));
		rentalTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
		rentalTV.setTextColor(getResources().getColor(R.color.textBlue));

		// The fragment and its arguments are created once; later calls reuse it. The rental tab
		// works on its own copy of po.
		if (salesListingsFragment == null) {
			salesListingsFragment = new ViewByListingsFragment();
			Bundle bundle = new Bundle();
			po.setIsSale("true");
			bundle.putSerializable("SearchCriteria", po);
			salesListingsFragment.setArguments(bundle);
		}
		FragmentTransaction ft =  fm.beginTransaction();
		// The container is empty only on the very first show, so the fragment is just added and
		// there is nothing to hide.
		if (fm.findFragmentById(R.id.tinny_fragment1) == null) {
			ft.add(R.id.tinny_fragment1, salesListingsFragment).commit();
		} else {
			// hide the other
			if (rentalListingsFragment != null && rentalListingsFragment.isAdded()) {
				ft.hide(rentalListingsFragment);
			}

			// show the one wanted
			if (!salesListingsFragment.isAdded()) {
				ft.add(R.id.tinny_fragment1, salesListingsFragment);
			} else {
				ft.show(salesListingsFragment);
			}
			ft.commit();
		}
	}
	private void showRentalListings() {
		rentalTV.setBackgroundColor(getResources().getColor(R.color.tab_blue));
		rentalTV.setTextColor(getResources().getColor(R.color.white));
		salesTV.setBackgroundColor(getResources().getColor(R.color.blueTransparent99));
		salesTV.setTextColor(getResources().getColor(R.color.textBlue));

		// Built once, like the sales fragment, and from a copy of po.
		if (rentalListingsFragment == null) {
			rentalListingsFragment = new ViewByListingsFragment();
			Bundle bundle = new Bundle();
			// The copy is taken before setIsSale("false"), so po, which went to the sales bundle,
			// keeps "true".
			HomeSearchCriteriaPO rentalPo = copyCriteria(po);
			rentalPo.setIsSale("false");
			bundle.putSerializable("SearchCriteria", rentalPo);
			rentalListingsFragment.setArguments(bundle);
		}
		FragmentTransaction ft =  fm.beginTransaction();
		if (fm.findFragmentById(R.id.tinny_fragment1) == null) {
			ft.add(R.id.tinny_fragment1, rentalListingsFragment).commit();
		} else {
			// hide the other
			if (salesListingsFragment != null && salesListingsFragment.isAdded()) {
				ft.hide(salesListingsFragment);
			}

			// show the one wanted
			if (!rentalListingsFragment.isAdded()) {
				ft.add(R.id.tinny_fragment1, rentalListingsFragment);
			} else {
				ft.show(rentalListingsFragment);
			}
			ft.commit();
		}
	}

	/**
	 * Deep-copies the criteria by a Java serialization round trip, so HomeSearchCriteriaPO and
	 * every object it holds must be Serializable; any IO or class error comes out as an unchecked
	 * RuntimeException.
	 */
	private HomeSearchCriteriaPO copyCriteria(HomeSearchCriteriaPO source) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(source);
			// Closing flushes the object stream's buffer into bos; reading toByteArray before that
			// could give incomplete bytes.
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
			return (HomeSearchCriteriaPO) in.readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	int getRootLayout() {
		return R.layout.transactions_sales_rental_listings;
	}
}
