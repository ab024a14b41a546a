/*
 * Shows the elements of a JSON array as description/data rows. Each bind converts one element into
 * a KeyValueMap with the activity's Jackson mapper, shows the key as the description and the value
 * as text, and hides the description when it is empty. Any failure while binding goes to the app's
 * ExceptionHandler.
 */
package sg.eldaza.mobile.adapter;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.codehaus.jackson.JsonNode;

import sg.eldaza.mobile.activity.BaseActivity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.ExceptionHandler;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.KeyValueMap;

public class GeneralInfoExtraInfoAdapter extends BaseAdapter{

	private BaseActivity context;
	private JsonNode node;
	
	public GeneralInfoExtraInfoAdapter(BaseActivity context, JsonNode node){
		this.context = context;
		this.node = node;
	}
	
	@Override
	public int getCount() {
		// size() counts the array elements; getView reads them with node.get(position).
		return node.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view == null){
			LayoutInflater inflater = LayoutInflater.from(context);
			view = (ViewGroup)inflater.inflate(R.layout.search_transactions_general_extra_info_row, null);
		}
		
		try{
			// The element is converted again on every bind; a value that is not a String fails the
			// cast below and is handled by the catch.
			KeyValueMap kvMap = context.getJacksonObjMapper().readValue(node.get(position), KeyValueMap.class);
			String description = kvMap.getKey();
			String data = (String)kvMap.getValue();
			
			TextView descriptionView = (TextView) view.findViewById(R.id.TextView_Description);
			TextView dataView = (TextView) view.findViewById(R.id.TextView_Data);
			
			dataView.setText(data);
			if(!StringUtil.isNullOrEmpty(description)){
				descriptionView.setVisibility(View.VISIBLE);
				descriptionView.setText(description);
			}
			else{
				// With no description, the data text takes the full row, left-aligned with a
				// 10-pixel left inset.
				descriptionView.setVisibility(View.GONE);
				dataView.setGravity(Gravity.LEFT);
				dataView.setPadding(10, 0, 0, 0);
			}
		}
		catch(Exception e){
			// The handler runs, and the row is still returned so the list keeps one view per
			// position.
			new ExceptionHandler(context,e).run();
		}
		
		return view;
	}

}
