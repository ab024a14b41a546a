/*
 * Plays a YouTube video passed in as JSON through the launching Intent, shows its title, date,
 * view count and HTML body, and lists suggested videos from the same categories below it. onCreate
 * reads the extra and calls setViews, which parses it into videoItem, wires the player and
 * buttons, and starts a RetrievePropertyNews task. When that task finishes,
 * handlePropertyNewsResponse fills suggestedVideos with the results minus one entry and refreshes
 * the adapter. Tapping a suggestion replaces videoItem, loads it in the player and redraws the
 * text views; the suggestion list itself is not reloaded.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.XTVSuggestedListAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.component.ExpandableHeightListView;
import sg.eldaza.mobile.domain.PropertyNewsPO;
import sg.eldaza.mobile.infra.JSONHTTPPoster;

public class XTVVideoActivity extends YouTubeBaseActivity {

    /**
     * Passed to YouTubePlayerView.initialize in setViews.
     */
    public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";
    private PropertyNewsPO videoItem;
    private YouTubePlayer youtubePlayer;
    private ExpandableHeightListView suggestedListView;
    private ArrayList<PropertyNewsPO> suggestedVideos;
    private XTVSuggestedListAdapter adapter;
    private RelativeLayout divider;
    private TextView textView_Suggestion;
    private ScrollView scrollView;


    /**
     * setViews sets numPerPage to 5, or to 10 on large and xlarge screens, before the suggestion
     * request.
     */
    int currentPage = 0, numPerPage = 10;
    String[] categoryArray;
    /**
     * Shared with RetrievePropertyNews, which shows it only for requests that are not load-more;
     * handlePropertyNewsResponse dismisses it if it is showing.
     */
    ProgressDialog pDialog;
    /**
     * Raw JSON from the "videoItem" extra, kept here until setViews turns it into videoItem.
     */
    String videoItemJson;
    XTV_Listing_Activity.PropertyNews_Category currentCategory;
    /**
     * Every task started by receiveDataForPropertyNews is added here.
     */
    ArrayList<AsyncTask> tasks = new ArrayList<AsyncTask>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xtvvideo);

        getParametersFromIntent();
        setViews();
    }

    void getParametersFromIntent() {
        Intent intent = getIntent();
        videoItemJson = intent.getStringExtra("videoItem");
    }

    void setViews() {

        scrollView = (ScrollView) findViewById(R.id.scrollView1);
        textView_Suggestion = (TextView) findViewById(R.id.textView_suggestion);
        AutoChangeBackgroundButton backButton = (AutoChangeBackgroundButton) findViewById(R.id.backButton);
        AutoChangeBackgroundButton shareButton = (AutoChangeBackgroundButton) findViewById(R.id.shareButton);
        divider = (RelativeLayout) findViewById(R.id.divider);
        suggestedListView = (ExpandableHeightListView) findViewById(R.id.listView_suggestedVideo);


        // Initialize youtube player
        YouTubePlayerView youtubeView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        // Initialization is asynchronous, and the success callback reads videoItem, which is
        // assigned further down in setViews after this listener is registered.
        youtubeView.initialize(YOUTUBE_API_KEY, new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                youtubePlayer = youTubePlayer;
                // The flag is the wasRestored argument; the video is loaded only on a fresh
                // player, and its URL field is passed as the video ID.
                if (!b) {
                    System.out.println("videoID -!- " + videoItem.getUrl()); // URL
                    youtubePlayer.loadVideo(videoItem.getUrl());
                }
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                Log.e("xtvVideo fragment", "onInitializationfailure");
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Serializes the video currently shown, which changes after a suggestion is
                // tapped, and hands it to ShareActivity under "newsSharing".
                Gson gson = new Gson();
                String jsontemp = gson.toJson(videoItem);

                Intent newsSharing = new Intent(XTVVideoActivity.this, ShareActivity.class);
                newsSharing.putExtra("newsSharing", jsontemp);
                startActivity(newsSharing);
            }
        });


        // Set the suggested video list
        numPerPage = 5;
        if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            numPerPage = 10;
        } else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            numPerPage = 10;
        }
        suggestedVideos = new ArrayList<PropertyNewsPO>();
        // With a null or empty extra, videoItem is not assigned here.
        if (!StringUtil.isNullOrEmpty(videoItemJson)) {
            Type videoType = new TypeToken<PropertyNewsPO>() {
            }.getType();
            Gson gson = new Gson();
            videoItem = gson.fromJson(videoItemJson, videoType);
        }
        System.out.println("oncreate");
        adapter = new XTVSuggestedListAdapter(this, suggestedVideos);
        // One extra item, since the current video is removed from the results
        receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel.Channel_xTv, videoItem.getCategories(), numPerPage + 1, 0, true);

        // Init title and detail of video
        initVideoTitleViews();
        initVideoDetailViews();

        suggestedListView.setAdapter(adapter);
        // Expanded mode is set so the list can sit inside the ScrollView.
        suggestedListView.setExpanded(true);

        // On suggested listview click
        suggestedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {

                // position indexes suggestedVideos directly. The list is not refetched, so the
                // tapped video stays in it and the previous video is not added back.
                PropertyNewsPO videoPo = suggestedVideos.get(position);
                videoItem = videoPo;

                // Load new video
                youtubePlayer.loadVideo(videoItem.getUrl());

                // Update views
                initVideoTitleViews();
                initVideoDetailViews();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Other orientation values leave the fullscreen state unchanged.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            youtubePlayer.setFullscreen(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            youtubePlayer.setFullscreen(false);
        }
    }

    /**
     * Finds the views on each call, so it can run again after videoItem changes.
     */
    private void initVideoTitleViews() {
        // Set title, content view
        TextView textView_Title = (TextView) findViewById(R.id.textView_title);
        TextView textView_Date = (TextView) findViewById(R.id.textView_postDate);
        textView_Title.setText(videoItem.getTitle());
        textView_Date.setText(videoItem.getDatePosted());
        // A count of zero or less shows only the posted date; otherwise the count is formatted by
        // StringUtil.addCommasToNumber and appended after a middle dot.
        if (videoItem.getViews() > 0) {
            textView_Date.setText(videoItem.getDatePosted() + " · " +
                    StringUtil.addCommasToNumber(String.valueOf(videoItem.getViews())) + " views");
        } else {
            textView_Date.setText(videoItem.getDatePosted());
        }
    }

    private void initVideoDetailViews() {

        WebView contentWebview = (WebView) findViewById(R.id.webView_content);
        contentWebview.getSettings().setJavaScriptEnabled(true);
        // The inline CSS caps images at the WebView width and keeps their aspect ratio, sets the
        // body text colour, and leaves the background transparent.
        String startHTML = "<html><head><title></title><style>img{margin: auto; max-width:100%; height: auto} body{color: #666666;}</style></head><body style=\"background:transparent;\">";
        String endHTML = "</body></html>";
        String formattedHTML = startHTML + videoItem.getContent() + endHTML;
        // A null base URL and history URL are passed, so the content loads from the string alone.
        contentWebview.loadDataWithBaseURL(null, formattedHTML, "text/html", "utf-8", null);
        contentWebview.getSettings().setDefaultFontSize(13);
    }

    protected void receiveDataForPropertyNews(PropertyNewsPO.PropertyNews_Channel channel, int[] categories, int limit, int page, boolean isLoadMore) {

        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "loadOnlineCommunicationsWithOptionalSearch");
        // Turns the category array into a comma list with no spaces: {3, 7} gives "[3, 7]" and
        // then "3,7". A null array gives "null".
        String categoryString = Arrays.toString(categories).replace("[", "").replace("]", "").replace(" ", "");
        params.put("id", categoryString);
        System.out.println("Categories string - " + Arrays.toString(categories).replace("[", "").replace("]", ""));
        params.put("channel", PropertyNewsPO.PropertyNews_Channel.getChannelValue(channel));
        params.put("limit", String.valueOf(limit));
        params.put("page", String.valueOf(page));

        // The endpoint is the package's base URL joined with Constants.LOAD_PROPERTYNEWS. The form
        // fields are action, id, channel, limit and page.
        RetrievePropertyNews retrievePropertyNews = new RetrievePropertyNews(this, PackageUtil.getBaseUrl(this) + Constants.LOAD_PROPERTYNEWS, params, isLoadMore);
        AsyncTask<Void, Void, Void> myTask = retrievePropertyNews.execute();
        tasks.add(myTask);
    }

    /******************************
     * Retrieve property news
     ******************************/
    protected class RetrievePropertyNews extends AsyncTask<Void, Void, Void> {

        /**
         * Passed to JSONHTTPPoster.doPost; the progress dialog uses the enclosing activity
         * instead.
         */
        private Context context;
        private String url;
        private Map<String, String> parameters;
        private JSONObject json;
        private boolean isLoadMore; // true - no progress dialog is shown

        public RetrievePropertyNews(Context context, String url, Map<String, String> parameters, boolean isLoadMore) {
            this.context = context;
            this.url = url;
            this.parameters = parameters;
            this.isLoadMore = isLoadMore;
        }

        @Override
        protected void onPreExecute() {
            // Writes the activity's shared pDialog field, so the next response handled dismisses
            // it.
            if (!isLoadMore)
                pDialog = ProgressDialog.show(XTVVideoActivity.this, "Please wait...", "Retrieving data ...", false);
        }

        @Override
        protected Void doInBackground(Void... params) {

            // Any exception from the post is printed and leaves json null, which the response
            // handler treats as no data.
            try {
                this.json = JSONHTTPPoster.doPost(this.context, this.url, this.parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread, so the handler can touch views directly.
            handlePropertyNewsResponse(isLoadMore, json);
        }
    }

    /**
     * A null json hides the list but leaves suggestedVideos unchanged. A missing or non-string
     * "result" throws JSONException, which is printed, and the list is not updated.
     */
    protected void handlePropertyNewsResponse(boolean isLoadMore, JSONObject json) {
        try {
            if (json != null) {
                int index = -1;
                // Cleared and refilled in place, then notifyDataSetChanged is called.
                suggestedVideos.clear();
                Type videoType = new TypeToken<List<PropertyNewsPO>>() {
                }.getType();
                Gson gson = new Gson();
                ArrayList<PropertyNewsPO> videosTemp = gson.fromJson(json.getString("result"), videoType);
                System.out.println("suggested list count - " + videosTemp.size());
                for (int i = 0; i < videosTemp.size(); i++) {
                    System.out.println(i + " + " + videosTemp.get(i).getUrl() + " :: " + videoItem.getUrl());
                    // Searches for the video now playing by exact URL match and stops at the first
                    // one found.
                    if (videosTemp.get(i).getUrl().compareTo(videoItem.getUrl()) == 0) {
                        index = i;
                        break;
                    }
                }
                // With no match, the last result is dropped instead, so the count still ends one
                // below the limit. For six results with the current video at index 2, index 2 is
                // removed; with no match, index 5 is removed; either way five remain.
                if (index < 0)
                    index = videosTemp.size() - 1;
                System.out.println("delete item at : " + index);
                // An empty result keeps index at -1, so nothing is removed.
                if (index >= 0)
                    videosTemp.remove(index);
                suggestedVideos.addAll(videosTemp);
                // The header text, divider and list are shown or hidden together.
                if (suggestedVideos.size() > 0) {
                    textView_Suggestion.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                    suggestedListView.setVisibility(View.VISIBLE);
                } else {
                    textView_Suggestion.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                    suggestedListView.setVisibility(View.GONE);
                }
                // Reload adapter
                adapter.notifyDataSetChanged();
            } else {
                Log.e("OnPostExecute", "No json - RetrieveXTV");
                suggestedListView.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after both the null-json branch and a JSONException, so a dialog from a
            // non-load-more request is not left open.
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            tasks.remove(this);
        }
    }
}
