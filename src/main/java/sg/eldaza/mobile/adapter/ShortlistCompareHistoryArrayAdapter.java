/*
 * Lists saved shortlist comparisons, one row per comparison, with a title built from the compared
 * listings and the creation date shown as day/month/year. Tapping a row opens
 * ShortListComparisonResult for that comparison, and the row's button asks the server for a PDF of
 * it and opens the URL that comes back. Both click listeners are replaced on every bind, so each
 * one captures the comparison at the current position rather than the one the recycled view first
 * showed.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.activity.ShortListComparisonResult;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.ListUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.PdfUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ShopcartComparisonPO;
import sg.eldaza.mobile.domain.ShopcartItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ShortlistCompareHistoryArrayAdapter extends ArrayAdapter<ShopcartComparisonPO>{
	private final Context context;
	private final List<ShopcartComparisonPO> objects;
	/**
	 * The client user id is passed to the result screen and to the PDF request for every row.
	 */
	private String clientUserId;

	public ShortlistCompareHistoryArrayAdapter(Context context, int textViewResourceId, List<ShopcartComparisonPO> objects, String clientUserId) {
		super(context, textViewResourceId, objects);
		this.context = context;
		this.objects = objects;
		this.clientUserId = clientUserId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder = new Viewholder();
		ShopcartComparisonPO shopcartComparisonPO = objects.get(position);
		// The title stays empty when the comparison has no items; otherwise two items named A
		// (district X) and B give "(2)A.X, B", since only the first item adds its district and no
		// space follows the count.
		String title = "";
		if(convertView == null){
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.shortlist_comparison_log, parent, false);
			holder.wholelayout = (RelativeLayout) convertView.findViewById(R.id.comparisonLogContainer);
			holder.textViewTitle = (TextView) convertView.findViewById(R.id.textView_title);
			holder.textViewDate = (TextView) convertView.findViewById(R.id.textView_date);
			holder.buttonSavePdf = (Button) convertView.findViewById(R.id.button_savePDF);
			convertView.setTag(holder);
		}else{
			holder = (Viewholder) convertView.getTag();
		}
		
		// title
		if(!ListUtil.isNullOrEmpty(shopcartComparisonPO.getItems())) {
			title = "(" + shopcartComparisonPO.getItems().size() + ")";
		}
		if(!ListUtil.isNullOrEmpty(shopcartComparisonPO.getItems())) {
			for(int i = 0;i < shopcartComparisonPO.getItems().size(); i++) {
				ShopcartItemPO item = shopcartComparisonPO.getItems().get(i);
				if(i == 0) {
					title = title + item.getRefListing().getName();
					if(!StringUtil.isNullOrEmpty(item.getRefListing().getDistrict())) {
						title = title + "." + item.getRefListing().getDistrict();
					}
				} else {
					title = title + ", " + item.getRefListing().getName();
				}
			}
		}
		holder.textViewTitle.setText(title);
		
		// date
		if(!StringUtil.isNullOrEmpty(shopcartComparisonPO.getDateCreate())) {
			// The stored date is parsed with the pattern "dd-MMM-yyyy HH:mm" and shown as
			// "dd/MM/yyyy", dropping the time.
			Date dateTime = DateUtil.convert(shopcartComparisonPO.getDateCreate(), "dd-MMM-yyyy HH:mm");
			holder.textViewDate.setText(DateUtil.convert(dateTime, "dd/MM/yyyy"));
		}
		
		// handler
		holder.wholelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ShortListComparisonResult.class);
				// FLAG_ACTIVITY_NEW_TASK lets startActivity work from the adapter's context even
				// when that context is not an Activity.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				i.putExtra("clientUserId", clientUserId);
				// A single comparison id is sent, as a string, under the plural key the result
				// screen reads.
				i.putExtra("shortlistComparisonIds", String.valueOf(shopcartComparisonPO.getId()));
				context.startActivity(i);
			}
		});
		holder.buttonSavePdf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveShortlistComparisonPdf(String.valueOf(shopcartComparisonPO.getId()));
			}
		});
		return convertView;
	}
	
	/**
	 * Sends the action name, the signed-in user's id and email from UserDao, the client id and the
	 * comparison id to the consumer servicing endpoint; the response's "result" string is handed
	 * to PdfUtil as a URL to download and display.
	 */
	public void saveShortlistComparisonPdf(String shortlistComparisonId) {
		Map<String,String> params = new HashMap<String,String>();
		params.put("action", "saveShortlistComparisonPdf");
		params.put("userId", UserDao.getUserId(context)); 
		params.put("username", UserDao.getUserEmail(context));
		params.put("clientUserId", clientUserId); 
		params.put("shortlistComparisonId", String.valueOf(shortlistComparisonId)); 
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(context, 
				PackageUtil.getBaseUrl(context) + Constants.consumerServicing, params, "result", true, new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
			
			@Override
			public void handleResponse(JSONObject response) throws Exception {
				// A null response is ignored, so nothing is downloaded and no error is raised
				// here.
				if(response!=null){
					PdfUtil.DownloadFileFromUrlAndShow(response.getString("result"),context);
				}	
			}
		});
		task.setCloseWhenError(false).execute();
	}
	
	/**
	 * Caches one comparison row's container, title, date and PDF button; attached as the row's
	 * tag.
	 */
	static class Viewholder{
		int position;
		RelativeLayout wholelayout;
		TextView textViewTitle;
		TextView textViewDate;
		Button buttonSavePdf;
	}
	 
}
