/*
 * Starts a phone call when a view is tapped, either to a listing's seller or to a plain number.
 * With a listing, onClick first records a lead through LeadGenerationTask and a call count through
 * TrackListingCalledAsyncTask, then dials the seller contact. Without a listing, it dials the
 * stored number and records nothing. The call starts only if CALL_PHONE is already granted;
 * otherwise the permission is requested and this tap dials nothing.
 */
package sg.eldaza.mobile.listener;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import androidx.core.app.ActivityCompat;

import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.TrackListingCalledAsyncTask;

public class CallOnClickListener implements View.OnClickListener{

	private Context context;
	private HomeListingPO listingPO;
	/**
	 * Optional list position, sent to the lead as text; it stays null with the two-argument
	 * constructors.
	 */
	private Integer position;
	private String number;

	public CallOnClickListener(Context c, HomeListingPO listingPO){
		this.listingPO = listingPO;
		this.context = c;		
	}
	
	public CallOnClickListener(Context c, HomeListingPO listingPO, Integer position){
		this.listingPO = listingPO;
		this.context = c;
		this.position = position;
	}

	/**
	 * With this constructor listingPO stays null, so onClick takes the branch that dials this
	 * number.
	 */
	public CallOnClickListener(Context c, String number){
		this.number = number;
		this.context = c;

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(android.content.Intent.ACTION_CALL);
		
		// make call for listing
		if (this.listingPO != null){
            boolean isExclusiveType = "Yes".equals(this.listingPO.getExclusive());
            boolean isAlmsOrUnique = "Yes".equals(this.listingPO.getAlmsUniqueListing()) || "Yes".equals(this.listingPO.getAlmsListing());
			
			// A listing flagged exclusive or ALMS sends its encrypted id as the circle id and null
			// as the listing id. Any other listing does the reverse. Here the medium is "3".
			new LeadGenerationTask(context)
				.setCircleListingId(isAlmsOrUnique?this.listingPO.getEncryptedId():(isExclusiveType?this.listingPO.getEncryptedId():null))
				.setFeature("1")
				.setFromUserId(UserDao.getUserId(context))
				.setListingId(isExclusiveType || isAlmsOrUnique?null:this.listingPO.getEncryptedId())
				.setMedium("3")
				.setPosition(position!=null?position.toString():null)
				.setToUserId(this.listingPO.getSellerUserId())
				.run();
			
	
			// Track the number of times seller contact called
			new TrackListingCalledAsyncTask(context).execute(this.listingPO.getId(), String.valueOf(isExclusiveType), String.valueOf(isAlmsOrUnique));


			intent.setData(Uri.parse("tel:" + this.listingPO.getSellerContact()));
		}
		// make call for alerts
		else{
			intent.setData(Uri.parse("tel:" + this.number));
		}

		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
			// This cast requires the context to be an Activity; request code 15000 is handed to
			// that activity's permission callback.
			ActivityCompat.requestPermissions(((Activity)context),
					new String[]{Manifest.permission.CALL_PHONE},
					15000);
		}else{
			context.startActivity(intent);
		}



	}

}
