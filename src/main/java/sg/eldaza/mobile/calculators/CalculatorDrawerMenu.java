/*
 * Base Activity that wraps each subclass screen in a shared navigation drawer. onCreate calls
 * createNavDrawer, which sets the common drawer layout, swaps its placeholder content frame for
 * the layout returned by getRootView, and fills the drawer list from a string array. Tapping a row
 * goes through DrawerItemClickListener to selectItem, which sets the title and starts the
 * calculator activity matching that row's position.
 */
package sg.eldaza.mobile.calculators;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import sg.eldaza.mobile.activity.ABSDCalculatorActivity;
import sg.eldaza.mobile.activity.CapitalGainCalculatorActivity;
import sg.eldaza.mobile.activity.MortgageAffordabilityCalculator;
import sg.eldaza.mobile.activity.MortgageServicingRatioCalculatorActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.RentalYieldGainCalculatorActivity;
import sg.eldaza.mobile.activity.SimpleCalculatorActivity;
import sg.eldaza.mobile.activity.TotalDebtServiceRatioCalculatorActivity;

public abstract class CalculatorDrawerMenu extends Activity {

	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;

	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	private String[] actTitles;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createNavDrawer(savedInstanceState);

	}

	protected void createNavDrawer(Bundle savedInstanceState) {
		// Must come first, since the content frame, drawer layout and drawer list are all looked
		// up from this layout.
		setContentView(R.layout.common_drawer_layout);
		// Replace the placeholder content frame with the subclass layout
		View contentFrame = findViewById(R.id.content_frame);
		// The inflated subclass layout goes into the frame's old parent at the same child index,
		// so it keeps the frame's place among its siblings; inflate gets false so the view is
		// attached only once, by addView.
		ViewGroup parent = (ViewGroup) contentFrame.getParent();
		int index = parent.indexOfChild(contentFrame);
		parent.removeView(contentFrame);
		contentFrame = getLayoutInflater().inflate(getRootView(), parent,
				false);
		parent.addView(contentFrame, index);

		mTitle = mDrawerTitle = "SRX Calculators";
		actTitles = getResources().getStringArray(R.array.calculators_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);


		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);
		mDrawerList.setAdapter(new ArrayAdapter<String>(this,
				R.layout.drawer_list_item, actTitles));
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
	}
	
	/**
	 * Works only after createNavDrawer has assigned mDrawerLayout and mDrawerList; called earlier
	 * it throws a NullPointerException.
	 */
	protected void openDrawer(){
		mDrawerLayout.openDrawer(mDrawerList);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.calculator_actionbar, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		mDrawerLayout.isDrawerOpen(mDrawerList);
		return super.onPrepareOptionsMenu(menu);
	}

	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			selectItem(position);
		}
	}

	/**
	 * The same array backs the adapter, so a clicked position always indexes actTitles within
	 * range.
	 */
	private void selectItem(int position) {

		setTitle(actTitles[position]);
		// Positions 0 to 6 follow the order of the calculators array; any other position only
		// changes the title. FLAG_ACTIVITY_CLEAR_TOP makes an already running instance of the
		// target in this task come to the front with the activities above it finished, instead of
		// stacking another copy.
		switch (position) {
		case 0:
			Intent i = new Intent(this, SimpleCalculatorActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			System.out.println("Intent started!!!!!");
			break;
		case 1:
			Intent i1 = new Intent(this, MortgageServicingRatioCalculatorActivity.class);
			i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i1);
			break;
		case 2:
			Intent i2 = new Intent(this, TotalDebtServiceRatioCalculatorActivity.class);
			i2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i2);
			break;
		case 3:
			Intent i3 = new Intent(this, CapitalGainCalculatorActivity.class);
			i3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i3);
			break;
		case 4:
			Intent i4 = new Intent(this, RentalYieldGainCalculatorActivity.class);
			i4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i4);
			break;
		case 5:
			Intent i5 = new Intent(this, ABSDCalculatorActivity.class);
			i5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i5);
			break;
		case 6:
			Intent i6 = new Intent(this, MortgageAffordabilityCalculator.class);
			i6.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i6);
			break;
		}
	}

	/**
	 * Supplies the layout resource id that replaces the content frame; it is called from onCreate,
	 * before subclass code that runs after super.onCreate.
	 */
	protected abstract int getRootView();

}
