/*
 * Shows one property news article from a JSON list passed in the fragment arguments: the first
 * item is the article, and a second item, if present, is offered as a single "next article" row.
 * onCreate parses the list before any view exists, and onCreateView fills the title, date and
 * source with bundled fonts, wraps the article's HTML in a page that scales images, and loads it
 * into a WebView.
 */
package sg.eldaza.mobile.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.adapter.PropertyNewsListAdapter;
import sg.eldaza.mobile.component.ExpandableHeightListView;
import sg.eldaza.mobile.domain.PropertyNewsPO;

public class PropertyNewsDetailFragment extends Fragment
{
	PropertyNewsPO news = null;
	PropertyNewsPO nextArticle = null;
	View rootView = null;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = this.getArguments();
		// The arguments must be set and carry this key, otherwise the bundle is null or Gson gets
		// no text and the list below is unusable.
		String propNewsItemListJson = bundle.getString("newsItemList");
	    
	    Type listType = new TypeToken<ArrayList<PropertyNewsPO>>(){}.getType();
	    ArrayList<PropertyNewsPO> newsItems = new Gson().fromJson(propNewsItemListJson, listType);
	    
	    // The list needs at least one item or get(0) throws; items after the second are ignored.
	    news = newsItems.get(0);
	    if(newsItems.size()>1){
	    	nextArticle = newsItems.get(1);
	    }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.activity_property_news_detail, container, false);
        
        TextView title = (TextView) rootView.findViewById(R.id.titleTextView);
		TextView postDate = (TextView) rootView.findViewById(R.id.postDateTextView);
		TextView source = (TextView) rootView.findViewById(R.id.sourceTextView);
		TextView nextArticleText = (TextView) rootView.findViewById(R.id.nextArticleTextView);
		WebView webView = (WebView)rootView.findViewById(R.id.webView1);
		ExpandableHeightListView nextArticleList = (ExpandableHeightListView)rootView.findViewById(R.id.listView_nextArticle);
		
		// Both font files must be present in the app's assets; createFromAsset throws when an
		// asset is missing.
		Typeface regular = Typeface.createFromAsset(getActivity().getAssets(),"Roboto_Regular.ttf");
		Typeface bold = Typeface.createFromAsset(getActivity().getAssets(),"Roboto_Bold.ttf");
		
		title.setTypeface(bold);
		postDate.setTypeface(regular);
		source.setTypeface(regular);
		
		title.setText(news.getTitle());
		postDate.setText("Posted on " + news.getDatePosted());
		source.setText(news.getSource());
		
		webView.getSettings().setJavaScriptEnabled(true);
		
		String mimeType = "text/html";
		String encoding = "utf-8";
		// The style caps images at the view's width while keeping their aspect ratio, and the
		// transparent body lets the layout's background show through.
		String str = "<html><head><title></title><style>img{margin: auto; max-width:100%; height: auto}</style></head><body style=\"background:transparent;\">";
		str += news.getContent();
		str += "</body></html>";
		
		// With a null base URL the page has no site origin, so any images or links in the content
		// only load if they use absolute URLs.
		webView.loadDataWithBaseURL(null, str, mimeType, encoding, null);
		
		WebSettings ws = webView.getSettings();
		// These settings are applied after the load call; the serif family is mapped to monospace
		// and the default text size is 18.
		ws.setSerifFontFamily("monospace");
		ws.setDefaultFontSize(18);
		
		// The next-article header and list are shown or hidden together, based only on whether a
		// second item was parsed.
		if(nextArticle!=null){
			nextArticleText.setVisibility(View.VISIBLE);
			nextArticleList.setVisibility(View.VISIBLE);
			nextArticleList.setExpanded(true);
			ArrayList<PropertyNewsPO> nextArticles = new ArrayList<PropertyNewsPO>();
			nextArticles.add(nextArticle);
			nextArticleList.setAdapter(new PropertyNewsListAdapter(getActivity(), nextArticles, true));
			
		}
		else{
			nextArticleText.setVisibility(View.GONE);
			nextArticleList.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the list is hidden.
		nextArticleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Clicking the next article does nothing
			}
		});
		
		return rootView;
    }
}
