/*
 * Opens an SMS choice dialog for a listing's seller, prefilled with an enquiry built from the
 * listing and from the signed-in user's name and agency. After the dialog is shown, it records the
 * SMS through TrackListingSMSAsyncTask and a lead through LeadGenerationTask. Without a listing,
 * the dialog opens with no number or text and nothing is recorded.
 */
package sg.eldaza.mobile.listener;

import android.content.Context;
import android.view.View;

import sg.eldaza.mobile.adapter.SmsChoiceAdapter;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.SimpleRowsDialog;
import sg.eldaza.mobile.domain.AgentPO;
import sg.eldaza.mobile.domain.HomeListingPO;
import sg.eldaza.mobile.tasks.LeadGenerationTask;
import sg.eldaza.mobile.tasks.TrackListingSMSAsyncTask;

public class SMSOnClickListener implements View.OnClickListener{

	private Context context;
	private HomeListingPO listingPO;
	private Integer position;

	public SMSOnClickListener(Context c, HomeListingPO listingPO, Integer position){
		this.listingPO = listingPO;
		this.context = c;
		this.position = position;
	}
	
	@Override
	public void onClick(View v) {
		
		if (this.listingPO != null){
			AgentPO agentPO = this.listingPO.getAgentPO();
			// A missing agent gives an empty name rather than the text "null" in the greeting.
			String agentName = (agentPO!=null)? agentPO.getName(): "";
			String typeOfListing = "";
			// Type "S" or "R", in any letter case, adds a sale or rent label; any other type adds
			// nothing.
			if("S".equalsIgnoreCase(this.listingPO.getType())){
				typeOfListing = "(Sale)";
			}else if("R".equalsIgnoreCase(this.listingPO.getType())){
				typeOfListing = "(Rent)";
			}
			String rooms = "";
			if(!StringUtil.isNullOrEmpty(this.listingPO.getRooms())){
				// Shortens the room text, so "3 bedroom" becomes "3 br".
				rooms = this.listingPO.getRooms().replace("bedroom", "br");
			}
			String myName = UserDao.getUserName(context);
			
			String myCompany;
			String companyName = UserDao.getAgencyName(context);
			if(!StringUtil.isNullOrEmpty(companyName)){
				myCompany = companyName;
			}else{
				myCompany = "";
			}
			
			
			
			// The listing link uses the id with every "A" removed, so "A123" gives "123". Null
			// fields, such as a missing address, appear as the text "null".
			String defaultText = "Hi "+agentName+", I am interested in your " + this.listingPO.getPropertyType() + " " + this.listingPO.getAddress() + typeOfListing + " "+rooms+"," +this.listingPO.getAskingPrice()+" on SRX.com.sg/l/"+this.listingPO.getId().replace("A", "")+". Please Sms/Call me back? Rgds,"+myName+ " " +myCompany;
			SimpleRowsDialog dialog = new SimpleRowsDialog(context, null, new SmsChoiceAdapter(context, this.listingPO.getSellerContact(),defaultText));
			dialog.show();
		}else{
			SimpleRowsDialog dialog = new SimpleRowsDialog(context, null, new SmsChoiceAdapter(context, null));
			dialog.show();
			// Returns early so that the tracking below, which reads listingPO, is skipped.
			return;
		}

		// the SMS is tracked as sent once the user opens the SMS choices
		
		
		
		boolean isExclusiveType = "Yes".equals(this.listingPO.getExclusive());
        boolean isAlmsOrUnique = "Yes".equals(this.listingPO.getAlmsUniqueListing()) || "Yes".equals(this.listingPO.getAlmsListing());

		// Tracking runs when the dialog opens, not when a message is sent. The lead uses the same
		// id split as calls, but with medium "1".
		new TrackListingSMSAsyncTask(context).execute(this.listingPO.getId(), String.valueOf(isExclusiveType), String.valueOf(isAlmsOrUnique));
		
		new LeadGenerationTask(context)
			.setCircleListingId(isAlmsOrUnique?this.listingPO.getEncryptedId():(isExclusiveType?this.listingPO.getEncryptedId():null))
			.setFeature("1")
			.setFromUserId(UserDao.getUserId(context))
			.setListingId(isExclusiveType || isAlmsOrUnique?null:this.listingPO.getEncryptedId())
			.setMedium("1")
			.setPosition(position!=null?position.toString():null)
			.setToUserId(this.listingPO.getSellerUserId())
			.run();
		
	}

}
