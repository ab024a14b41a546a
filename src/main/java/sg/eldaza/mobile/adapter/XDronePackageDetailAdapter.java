/*
 * Lists the payment options for one drone-view package, one row per option from the given list.
 * Each row shows the option name, a bank logo if one is set, and a price worked out from the
 * package amount shared by all rows.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.DroneViewPackagePO;
import sg.eldaza.mobile.domain.DroneViewPackagePaymentOptionPO;
import sg.eldaza.mobile.image.ImageLoader;

public class XDronePackageDetailAdapter extends BaseAdapter{

	private List<DroneViewPackagePaymentOptionPO> paymentOptionsList = null;
	private ImageLoader imageLoader = null;
	private DroneViewPackagePO droneViewPackagePO = null;

	private static LayoutInflater inflater;
	private Context context;
	
	/**
	 * The package is shared by every row: its amount feeds each row's price, while each option
	 * supplies only its name, logo and instalment count.
	 */
	public XDronePackageDetailAdapter(Context context, List<DroneViewPackagePaymentOptionPO> paymentOptionsList, DroneViewPackagePO droneViewPackagePO) {
		super();
		this.context = context;
		this.paymentOptionsList = paymentOptionsList;
		this.inflater = LayoutInflater.from(context);
		this.droneViewPackagePO = droneViewPackagePO;
		this.imageLoader = new ImageLoader(context, "projectlist");
	}

	@Override
	public int getCount() {
		return this.paymentOptionsList.size();
	}

	@Override
	public Object getItem(int index) {
		return this.paymentOptionsList.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are inflated only when no recycled view is given, so the text and logo are set
		// again on each bind.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_book_xdrone_each_package_payment_options, null);
		}
		
		DroneViewPackagePaymentOptionPO droneViewPackagePaymentOptionPO = (DroneViewPackagePaymentOptionPO)this.getItem(position); 
	
		TextView paymentOption = (TextView)convertView.findViewById(R.id.lbl_each_paymentOptions);
		ImageView bankLogo = (ImageView)convertView.findViewById(R.id.imageView_each_paymentOption_bankIcon);
		TextView payment = (TextView)convertView.findViewById(R.id.textView_each_paymentOptions_amount);
		
		paymentOption.setText(droneViewPackagePaymentOptionPO.getName());
		// An empty logo value hides the image. Otherwise any pending load for this view is
		// cancelled before the new logo is requested.
		if (!StringUtil.isNullOrEmpty(droneViewPackagePaymentOptionPO.getBankLogo())) {
			imageLoader.cancelLoadImage(bankLogo);

			String logoUrl = "";

			// A value that is already a valid URL is used as it is; anything else is treated as a
			// path and appended to PackageUtil.getBaseUrl.
			if (URLUtil.isValidUrl(droneViewPackagePaymentOptionPO.getBankLogo())) {
				logoUrl = droneViewPackagePaymentOptionPO.getBankLogo();
			} else {
				logoUrl = PackageUtil.getBaseUrl(context);
				logoUrl += droneViewPackagePaymentOptionPO.getBankLogo();
			}
			imageLoader.DisplayImage(logoUrl.replaceAll(" ", "%20"), bankLogo);
		} else {
			bankLogo.setVisibility(View.GONE);
		}
		
		// A non-zero instalment count divides the amount into a monthly price: an amount of 1200
		// over 12 months shows "$100.00/mth". A count of zero shows the full amount with two
		// decimals.
		if(droneViewPackagePaymentOptionPO.getInstallmentMonths() != 0) {
			payment.setText("$" + String.format("%.2f", (droneViewPackagePO.getAmount()/ droneViewPackagePaymentOptionPO.getInstallmentMonths())) + "/mth");
		} else {
			payment.setText("$" + String.format("%.2f", (droneViewPackagePO.getAmount())));
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
