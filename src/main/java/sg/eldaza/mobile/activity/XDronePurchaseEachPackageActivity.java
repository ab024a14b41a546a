/*
 * Shows one X-Drone package's payment options in a list and, once the terms-of-sale box is ticked,
 * forwards the tapped option to XDroneCreditPaymentActivity. The package and a "page" string
 * arrive as intent extras, and the package's payment options are copied into paymentOptionsList,
 * which backs the adapter built in setViews. A tap packs the package, the chosen option, the
 * current referral code text and the page string into the next intent. The terms link opens the
 * site's terms-of-sale page.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.adapter.XDronePackageDetailAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.DroneViewPackagePO;
import sg.eldaza.mobile.domain.DroneViewPackagePaymentOptionPO;
import sg.eldaza.mobile.image.ImageLoader;

public class XDronePurchaseEachPackageActivity extends BaseActivity {

	private CheckBox checkBoxTermsOfSale;
	private ListView listViewOptionsPayment;
	private TextView xDronePackage,textViewTermsOfSale;
	private XDronePackageDetailAdapter paymentOptionsAdapter;
	/**
	 * Backing list shared with the adapter, filled from the package's payment options when the
	 * intent is read.
	 */
	private List<DroneViewPackagePaymentOptionPO> paymentOptionsList = new ArrayList<DroneViewPackagePaymentOptionPO>();
	final ImageLoader imageLoader = new ImageLoader(this, "projectlist");
	/**
	 * Value of the incoming "page" extra, passed on unchanged to the payment screen.
	 */
	private String checkString = "";
	private DroneViewPackagePO droneViewPackagePO = null;
	private ImageView imageViewBack;
	private EditText editTextReferralCode;
	/**
	 * Referral code text, captured when the field is clicked and read again when an option is
	 * tapped.
	 */
	private String editTextCode;

	@Override
	void getParametersFromIntent() {
		// The package extra must be present, because the next line reads its payment options
		// without a null check.
		droneViewPackagePO = (DroneViewPackagePO) getIntent().getSerializableExtra("droneViewPackagePO");
		checkString=getIntent().getStringExtra("page");
		// addAll appends, so the list holds exactly the package's options only if it was empty
		// before.
		paymentOptionsList.addAll(droneViewPackagePO.getPaymentOptions());
	}

    @Override
    int getRootLayout() {
        return R.layout.activity_book_xdrone_each_package_credits;
    }

    @Override
	void setViews() {
		xDronePackage = (TextView) findViewById(R.id.textView_XDronePackage);
		editTextReferralCode = (EditText) findViewById(R.id.editTextReferralCode);
		imageViewBack = (ImageView) findViewById(R.id.imageView_back);
		listViewOptionsPayment = (ListView) findViewById(R.id.listView_eachPaymentOptions);
		checkBoxTermsOfSale = (CheckBox) findViewById(R.id.checkBoxTermsOfSale);
		textViewTermsOfSale = (TextView) findViewById(R.id.textViewTermsOfSaleLink);
		// The adapter gets this same list instance, so it shows the options copied in
		// getParametersFromIntent.
		paymentOptionsAdapter = new XDronePackageDetailAdapter(this, paymentOptionsList, droneViewPackagePO);
		showDronePackageInformation();
		
		editTextReferralCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				editTextCode = editTextReferralCode.getText().toString();
			}
		});
		
		imageViewBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				XDronePurchaseEachPackageActivity.this.finish();
			}
		});

		listViewOptionsPayment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Payment only goes ahead with the box ticked; otherwise an alert asks the user to
				// acknowledge first.
				if(checkBoxTermsOfSale.isChecked()){
					DroneViewPackagePaymentOptionPO item = (DroneViewPackagePaymentOptionPO) paymentOptionsAdapter.getItem(position);
					
					Intent intent = new Intent(XDronePurchaseEachPackageActivity.this, XDroneCreditPaymentActivity.class);
					intent.putExtra("droneViewPackagePO", droneViewPackagePO);
					intent.putExtra("droneViewPackagePaymentPO", item);
					// Read at tap time so the code reflects whatever was typed, even if the field
					// was never clicked.
					editTextCode = editTextReferralCode.getText().toString();
					intent.putExtra("referralCode",editTextCode);
					intent.putExtra("page", checkString);
					startActivity(intent);	
				}else{
					UIUtil.getAlertDialog(XDronePurchaseEachPackageActivity.this, "", "Please acknowledge the message before you proceed to make payment").show();
				}
				
			}
		});
		
		textViewTermsOfSale.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The link is the configured base URL plus "/terms-of-sale"; ACTION_VIEW lets the
				// system choose an app to open it.
				String url = PackageUtil.getBaseUrl(getApplicationContext())+"/terms-of-sale";
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(i);			
			}
		});
	}
	private void showDronePackageInformation(){
		
		// With no package, the heading stays unset and the list gets no adapter.
		if(droneViewPackagePO!=null){
			// For example, a package named "Gold" shows "X-Drone Package - (Gold)".
			xDronePackage.setText("X-Drone Package - ("+droneViewPackagePO.getName()+")");
			listViewOptionsPayment.setAdapter(paymentOptionsAdapter);
			paymentOptionsAdapter.notifyDataSetChanged();
		}
		
	}
	public void onBackPressed() {
		super.onBackPressed();
	}

}
