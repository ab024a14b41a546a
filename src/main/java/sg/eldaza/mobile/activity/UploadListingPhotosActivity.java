/*
 * Lets the user build a listing's photo set and a YouTube video, then saves both to the server. On
 * start it loads the listing's existing photos into imageItems, which keeps a placeholder item
 * last that opens PhotoPickerDialog. Camera, library and Dropbox picks come back through
 * onActivityResult and are inserted before the placeholder. The grid adapter draws each item by
 * its ImageItemType and lets the user caption, rotate, delete or promote a photo to first place.
 * The done button calls saveVideos, whose reply starts uploadPhotos, which sends unsent photos one
 * at a time in grid order and then asks the server to finalise the listing.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.chooser.android.DbxChooser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.comparator.ComparatorCustom;
import sg.eldaza.mobile.component.AfterTextWatcher;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleHIIPRequest;
import sg.eldaza.mobile.tasks.SimpleHIIPRequest.SimpleHIIPRequestTaskInterface;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask.SimpleRequestResponseTaskInterface;
import sg.eldaza.mobile.tasks.SimpleTask;

public class UploadListingPhotosActivity extends BaseActivity implements
		PhotoPickerDialog.ActionsListener {

	/**
	 * Where an ImageItem came from. It decides how the thumbnail is drawn, which row controls
	 * appear, whether a delete is local or goes to the server, and whether an upload sends image
	 * bytes or an existing photo id.
	 */
	private static enum ImageItemType {
		FROM_CAMERA, FROM_LIBRARY, FROM_RESOURCE, FROM_SERVER,FROM_DROPOX
	}
	
	/**
	 * One grid cell. resource holds a file path for camera and library items, the drawable id
	 * written as decimal text for the placeholder, the server's thumbnail link for server items
	 * and the Dropbox link for Dropbox items. thumbnail is filled only for Dropbox items, angle is
	 * a rotation in degrees, and isUploaded starts false for every item, including those loaded
	 * from the server.
	 */
	private class ImageItem {
		public ImageItemType imageItemType;
		public String resource;
		public String caption;
		/**
		 * Set only for server photos; uploadPhotos sends its id instead of image bytes when it is
		 * present.
		 */
		public PhotoPO photoPo;
		public int angle;
		public boolean isUploaded;
		public String thumbnail;
		
		public ImageItem(ImageItemType imageItemType,String resource, String caption,PhotoPO photoPo,int angle,String thumbnail) {
			this.imageItemType = imageItemType;
			this.resource = resource;
			this.caption = caption;
			this.photoPo=photoPo;
			this.isUploaded = false;
			this.angle = angle;
			this.thumbnail = thumbnail;
		}
		
	}

	private GridView gridViewPhotos;
	private BaseAdapter adapterPhotos;
	private ImageLoader imageLoader;
	
	private String listingId;
	private String encryptedId;
	private String currentImagePath;
	/**
	 * Records which item each grid ImageView was last bound to, so a background thumbnail is shown
	 * only if its view still belongs to the same item. Weak keys let discarded views be collected.
	 */
	private Map<ImageView,ImageItem> imageMaps = Collections.synchronizedMap(new WeakHashMap<ImageView,ImageItem>());
	/**
	 * Grid model in display order. Index 0 is the main photo, and the upload position sent for
	 * each item is its index plus one.
	 */
	private final List<ImageItem> imageItems = new ArrayList<ImageItem>();
	/**
	 * Thumbnails of camera and library files, keyed by file path. Entries are dropped on rotation
	 * so they are rebuilt at the new angle.
	 */
	private final MemoryCache memoryCache = new MemoryCache();
	
	private Button btnPhoto, btnVideo, btnEmbed;
	private LinearLayout videoLayout;
	/**
	 * True while the photo tab is shown; showHideView reads it to choose between the grid and the
	 * video panel.
	 */
	private Boolean isPhoto = true;
	private ListView listViewYouTubeVideo;
	/**
	 * Videos shown in the video list. Each YouTube API reply clears it before adding, so it holds
	 * at most one entry.
	 */
	private List<YouTubeVideo> youtubeVideos = new ArrayList<YouTubeVideo>();
	private EditText textViewVideoUrl;
	private BaseAdapter adapterVideos;
	/**
	 * Existing videos passed in by the caller. The first one supplies the id, and the url as a
	 * last fallback, when the video list is saved.
	 */
	private List<videoPO> videos;
	
	/**
	 * Reads the listing ids and existing videos from the launching intent. The listing id gets an
	 * 'A' prefix unless it already contains an 'A' anywhere: '12345' becomes 'A12345', while
	 * 'A12345' stays as it is.
	 */
	@Override
	void getParametersFromIntent() {
			listingId = getIntent().getStringExtra("listingId");
			encryptedId = getIntent().getStringExtra("encryptedId");
			if(!listingId.contains("A")){
				listingId = "A" + listingId;
			}
			// Null when the extra is absent; every later use of videos checks for null first.
			videos = (List<videoPO>)getIntent().getExtras().getSerializable("videos");
	}

	/**
	 * Builds the screen and starts two asynchronous loads: the listing's photos from the server,
	 * and details for any videos from the intent. Relies on listingId already being set by
	 * getParametersFromIntent. Both adapters are created by the first refreshViews call.
	 */
	@SuppressWarnings("unchecked")
	@Override
	void setViews() {
		textViewTitleGlobal.setText(getString(R.string.uploadListingsPhoto_title));
		imageLoader = new ImageLoader(this, "listing");
		gridViewPhotos = (GridView) findViewById(R.id.gridView_photos);
		findViewById(R.id.textView_done).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// More than one item means at least one real photo besides the trailing
				// placeholder; a linked video alone is also enough to save.
				if (imageItems.size() > 1 || youtubeVideos.size() > 0) {
					saveVideos();
				}else{
					UIUtil.getAlertDialogWithoutTitle(
							UploadListingPhotosActivity.this,
							getString(R.string.uploadListingsPhoto_pleaseAddAPhotoToUpload))
							.show();
				}
			}
		});
		findViewById(R.id.textView_dismiss).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports cancellation and then goes through onBackPressed, which still asks for
				// confirmation while any photo is unsent.
				setResult(Activity.RESULT_CANCELED);
				onBackPressed();
			}
		});
		
		
		// Request for the listing's current photos. Only listingPropertyId varies; the other flags
		// are fixed.
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "loadListingPhotos");
		parameters.put("almsListing", "Yes");
		parameters.put("exclusive", "No");
		parameters.put("isIncludeOneMapPhoto", "false");
		parameters.put("isIncludeProjectPhotos", "false");
		parameters.put("isMapOrStreetView", "false");
		parameters.put("listingPropertyId",listingId);

		SimpleRequestResponseTaskInterface simpleRequestResponseTaskInterface = new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				// Resets the list to just the placeholder, so the server result replaces what was
				// shown instead of adding to it.
				clearPhotos();
				Type type = new TypeToken<List<PhotoPO>>() {
				}.getType();
				// listingImageLinks arrives as a JSON string inside data and is parsed a second
				// time, with Gson, into PhotoPO objects.
				List<PhotoPO> photos = new Gson().fromJson(json.getJSONObject("data").getString("listingImageLinks"), type);
				if (photos != null) {
					// Orders by the PhotoPO 'position' property using ComparatorNullBottom, so the
					// grid opens in the saved order. Each photo then goes in before the
					// placeholder with angle 0 and its thumbnail link as resource.
					Collections.sort(photos, new ComparatorCustom.ComparatorNullBottom("position", true));
					for(PhotoPO photo : photos){
						insertImage(new ImageItem(ImageItemType.FROM_SERVER,photo.getThumbnailUrl(),photo.getCaption(),photo,0,""));
					}
				}
				refreshViews();
			}
		};
		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "data", simpleRequestResponseTaskInterface).execute();
		
		
		
		btnPhoto = (Button)findViewById(R.id.btnPhoto);
		btnVideo = (Button)findViewById(R.id.btnVideo);
		btnEmbed = (Button)findViewById(R.id.btnEmbed);
		
		// Initial tab styling matches isPhoto being true: the photo button is filled and the video
		// button is outlined.
		btnPhoto.setTextColor(Color.WHITE);
		btnPhoto.setBackgroundColor(getResources().getColor(R.color.lightBluePurple));
		btnVideo.setTextColor(getResources().getColor(R.color.lightBluePurple));
		btnVideo.setBackgroundColor(getResources().getColor(R.color.white));
		
		videoLayout = (LinearLayout)findViewById(R.id.videoLayout);
		listViewYouTubeVideo = (ListView)findViewById(R.id.listViewYouTubeVideo);
		textViewVideoUrl = (EditText)findViewById(R.id.editTextVideoURL);
		
		
		
		// Requests details for each video from the intent; the replies arrive later and call
		// refreshViews.
		getYoutubeVideosInfo();
		listViewYouTubeVideo.setAdapter(adapterVideos);
		
		btnPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto = true;
				showHideView();
				btnPhoto.setTextColor(Color.WHITE);
				btnPhoto.setBackgroundColor(getResources().getColor(R.color.lightBluePurple));
				btnVideo.setTextColor(getResources().getColor(R.color.lightBluePurple));
				btnVideo.setBackgroundColor(getResources().getColor(R.color.white));
			}
		});
		
		btnVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isPhoto = false;
				showHideView();
				btnVideo.setTextColor(Color.WHITE);
				btnVideo.setBackgroundColor(getResources().getColor(R.color.lightBluePurple));
				btnPhoto.setTextColor(getResources().getColor(R.color.lightBluePurple));
				btnPhoto.setBackgroundColor(getResources().getColor(R.color.white));
			}
		});
		
		
		btnEmbed.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = textViewVideoUrl.getText().toString().trim();
			
				if (!StringUtil.isNullOrEmpty(url) || url.length() > 0) {
					
					String videoId = url;
				    // Finds the id that follows 'v/' or 'V/', 'be/', '?v=' or '&v=', or 'embed/',
				    // and stops at the first character that is not a word character or hyphen.
				    // Text ending in 'watch?v=ab_1-2&t=5' yields 'ab_1-2', and text ending in
				    // 'be/xyz9' yields 'xyz9'. The full text is kept as the video's url.
				    Pattern compiledPattern=Pattern.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
				    Matcher matcher=compiledPattern.matcher(videoId);
				    if(matcher.find())
				    {
				    	videoId= matcher.group();
				     
					    if(!StringUtil.isNullOrEmpty(videoId)){
					    	getYouTubeURLInfo(videoId,url);
					    }else{
					    	Toast.makeText(
					    			UploadListingPhotosActivity.this, "Invalid URL",
				    					Toast.LENGTH_LONG).show();
				    	   
					    }
				    	
				    }else{
				    	Toast.makeText(
				    			UploadListingPhotosActivity.this, "Invalid URL",
			    					Toast.LENGTH_LONG).show();
			    	   
				    }
				}
				
			}
		});
		
		
	}
	
	/**
	 * Runs the same id extraction as the embed button over each video from the intent and requests
	 * details for every id found. A url with no recognisable id shows an 'Invalid URL' toast
	 * instead.
	 */
	public void getYoutubeVideosInfo(){
		
		
		 if(videos!=null &&  videos.size()>0){
	    	for(int i=0;i<videos.size();i++){
	    		String videoUrl=videos.get(i).getUrl();
	    		if (!StringUtil.isNullOrEmpty(videoUrl) || videoUrl.length() > 0) {
					
					String videoId = videoUrl;
				    Pattern compiledPattern=Pattern.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
				    Matcher matcher=compiledPattern.matcher(videoId);
				    if(matcher.find())
				    {
				    	videoId= matcher.group();
				     
					    if(!StringUtil.isNullOrEmpty(videoId)){
					    	getYouTubeURLInfo(videoId,videoUrl);
					    }else{
					    	Toast.makeText(
					    			UploadListingPhotosActivity.this, "Invalid URL",
				    					Toast.LENGTH_LONG).show();
				    	   
					    }
				    	
				    }else{
				    	Toast.makeText(
				    			UploadListingPhotosActivity.this, "Invalid URL",
			    					Toast.LENGTH_LONG).show();
			    	   
				    }
				}
	    	}
	    }
		
		 
	}
	
	
	/**
	 * Asks the YouTube Data API videos endpoint for the snippet, content details, statistics and
	 * status of one id, asynchronously through SimpleHIIPRequest. url is the text the id came from
	 * and is stored on the result.
	 */
	public void getYouTubeURLInfo(String videoId,String url) {
		String apiKey= "YOUR_YOUTUBE_API_KEY";
		String youtubeAPIURL = "https://www.googleapis.com/youtube/v3/videos?id="+videoId+"&key="+apiKey+"&part=snippet,contentDetails,statistics,status";
		
		SimpleHIIPRequestTaskInterface simpleHIIPRequestTaskInterface = new SimpleHIIPRequestTaskInterface() {
			@Override
			public void handleResponse(final JSONObject json) throws Exception {
				
				// A reply without an 'items' key, or with an empty items array, changes nothing.
				// Only the first item is read.
				if(json.has("items")){
					 YouTubeVideo oneVideo=null;
					  JSONArray jsonFeed = json.getJSONArray("items");
					  if(jsonFeed.length()>0){
						  JSONObject itemJSONObject = jsonFeed.getJSONObject(0);
					  String id= itemJSONObject.getString("id");
					  
					  
					  JSONObject snippet =itemJSONObject.getJSONObject("snippet");
					  JSONObject thumbnails =snippet.getJSONObject("thumbnails");
					  
					  JSONObject contentDetailsTag =itemJSONObject.getJSONObject("contentDetails");
					  // duration is in ISO 8601 form, such as 'PT4M13S'; getDuration turns it into
					  // clock form when the row is drawn.
					  String duration= contentDetailsTag.getString("duration");
					  
					  String sqDefault=thumbnails.getJSONObject("default").getString("url");
					  String title=snippet.getString("title");
					  String uploader =snippet.getString("channelTitle");
					  
					  JSONObject statisticsTag=itemJSONObject.getJSONObject("statistics");
					  String viewCount= statisticsTag.getString("viewCount");
					  
					 
					  // Clearing before adding keeps a single video. When several intent videos
					  // are looked up, the reply that arrives last is the one left.
					  youtubeVideos.clear();
					  oneVideo = new YouTubeVideo(id);
					  oneVideo.setId(id);
					  oneVideo.setTitle(title);
					  oneVideo.setViewCount(viewCount);
					  oneVideo.setSqDefault(sqDefault);
					  oneVideo.setUploader(uploader);
					  oneVideo.setUrl(url);
					  
					  oneVideo.setDuration(duration);
					  youtubeVideos.add(oneVideo);
					  
					
					  // Puts the video's url in the field, which generateCommonListingParameters
					  // prefers as the url to save.
					  textViewVideoUrl.setText(oneVideo.getUrl());
					  
					  refreshViews();
					  }
				}
				
			}
		};
		
		new SimpleHIIPRequest(youtubeAPIURL,simpleHIIPRequestTaskInterface).execute();
	}
	
	
	/**
	 * Converts an ISO 8601 duration to clock text. First, each lone digit between non-digits is
	 * padded to two digits, so 'PT4M13S' becomes 'PT04M13S' and 'PT1H2M3S' becomes 'PT01H02M03S'.
	 * Then the pattern that matches the whole string rewrites it, giving '04:13' and '01:02:03';
	 * 'PT45S' gives '00:45'. Anything else, such as a three-digit field or a days part, prints to
	 * standard output and returns null.
	 */
	private String getDuration(final String isoDateInMinute){
		
		HashMap<String, String> regexp = new HashMap<String, String>();
		    regexp.put("PT(\\d\\d)S", "00:$1");
		    regexp.put("PT(\\d\\d)M", "$1:00");
		    regexp.put("PT(\\d\\d)H", "$1:00:00");
		    regexp.put("PT(\\d\\d)M(\\d\\d)S", "$1:$2");
		    regexp.put("PT(\\d\\d)H(\\d\\d)S", "$1:00:$2");
		    regexp.put("PT(\\d\\d)H(\\d\\d)M", "$1:$2:00");
		    regexp.put("PT(\\d\\d)H(\\d\\d)M(\\d\\d)S", "$1:$2:$3");
		
		 String s = isoDateInMinute.replaceAll("(?<=[^\\d])(\\d)(?=[^\\d])", "0$1");
		    
		        
		        // test and execute a regex to the string s
		 String regexp_found = getRegex(s, regexp);
		        if (null == regexp_found) {
		            System.out.println(s + ": invalid");
		            return null;
		        }
		        // The key has already matched the entire string, so replaceAll rewrites all of it
		        // using that key's $1 to $3 groups.
		        String s1 = s.replaceAll(regexp_found, regexp.get(regexp_found));
		        System.out.println(isoDateInMinute + " : " + s1);
		    
		    return s1;
		
	}
	

	// Test a string with a list (HashMap) of regex.
	private static String getRegex(final String s, final HashMap<String, String> regexp) {
	    // Returns the first key that matches the entire string, or null. HashMap iteration order
	    // does not change the result, because each key requires a different sequence of unit
	    // letters, so at most one can match.
	    for (String regex : regexp.keySet()) {
	        if (Pattern.matches(regex, s)) {
	            return(regex);
	        }
	    }
	    return(null);
	}

	
	
	
	/**
	 * Shows exactly one of the two views: the photo grid or the video panel.
	 */
	public void showHideView() {
		if (isPhoto) {
			gridViewPhotos.setVisibility(View.VISIBLE);
			videoLayout.setVisibility(View.GONE);
		} else {
			gridViewPhotos.setVisibility(View.GONE);
			videoLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Creates each adapter on first use and attaches it, then notifies both. Call it after any
	 * change to imageItems or youtubeVideos to redraw the grid and the video list.
	 */
	private void refreshViews(){
		if (adapterPhotos == null) {
			adapterPhotos = new SimpleBaseAdapter() {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Rows are recycled, so every view property, listener and tag below is reset
					// for the current item, not only set when shown.
					if (convertView == null) {
						convertView = View.inflate(UploadListingPhotosActivity.this, R.layout.upload_listing_photos_row, null);
					}
					final ImageItem imageItem = imageItems.get(position);
					
					TextView textView_mainImageIndicator = (TextView)convertView.findViewById(R.id.textView_mainImageIndicator);
					// The main-photo label goes on the first cell only, and never on the
					// placeholder, which is first when there are no photos.
					textView_mainImageIndicator.setVisibility((position == 0 && imageItem.imageItemType != ImageItemType.FROM_RESOURCE) ? View.VISIBLE : View.GONE);
					
					ImageView imageView_delete = (ImageView)convertView.findViewById(R.id.imageView_delete);
					imageView_delete.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.GONE);
					imageView_delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Photos not yet on the server are dropped locally. A server photo is
							// deleted by request first and leaves the grid only when the reply
							// handler runs.
							if(imageItem.imageItemType==ImageItemType.FROM_LIBRARY ||
							imageItem.imageItemType==ImageItemType.FROM_CAMERA ||
							imageItem.imageItemType==ImageItemType.FROM_DROPOX){
								imageItems.remove(imageItem);
								refreshViews();
							}else if(imageItem.imageItemType==ImageItemType.FROM_SERVER)
							{
								Map<String, String> parameters = new HashMap<String, String>();
								parameters.put("action", "deleteSRXPhoto");
								parameters.put("listingId", listingId);
								// The photo id sent is the PhotoPO type followed directly by its
								// id, with no separator.
								parameters.put("photoId", imageItem.photoPo.getType()+imageItem.photoPo.getId());
								new SimpleRequestResponseTask(UploadListingPhotosActivity.this, PackageUtil.getBaseUrl(UploadListingPhotosActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, null, new SimpleRequestResponseTaskInterface() {

									@Override
									public void handleResponse(JSONObject json) throws Exception {
										imageItems.remove(imageItem);
										refreshViews();
									}
								}).setCloseWhenError(false).execute();
									
							}else if(imageItem.imageItemType==ImageItemType.FROM_RESOURCE){
								UIUtil.showToast(UploadListingPhotosActivity.this, "Error");
							}
							
						}
					});
					
					ImageView imageView_rotate = (ImageView)convertView.findViewById(R.id.imageView_rotate);
					// Rotation is offered only for local files, whose pixels are rotated both for
					// the thumbnail and before upload.
					imageView_rotate.setVisibility(imageItem.imageItemType == ImageItemType.FROM_CAMERA||imageItem.imageItemType == ImageItemType.FROM_LIBRARY  ? View.VISIBLE : View.GONE);
					imageView_rotate.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tap adds 90 degrees and drops the cached thumbnail, so the next
							// bind rebuilds it at the new angle.
							imageItem.angle = imageItem.angle+90; 
							memoryCache.remove(imageItem.resource);
							refreshViews();
						}
					});
					
					TextView textView_position = (TextView)convertView.findViewById(R.id.textView_position);
					// Shows the 1-based position, which is the same number sent as 'position' when
					// uploading.
					textView_position.setText((position+1)+"");
					textView_position.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.GONE);
					
					EditText editText_caption = (EditText)convertView.findViewById(R.id.editText_caption);
					editText_caption.setVisibility(imageItem.imageItemType != ImageItemType.FROM_RESOURCE ? View.VISIBLE : View.INVISIBLE);
					{
						// The current watcher is kept in the EditText tag. Without removing it,
						// setText and later typing would write into the caption of the item this
						// recycled view showed before.
						TextWatcher previousTextWatcher = (TextWatcher)editText_caption.getTag();
						if(previousTextWatcher != null) { // drop the watcher left on a recycled view
							editText_caption.removeTextChangedListener(previousTextWatcher); 
						}
					}
					// setText runs before the new watcher is attached, so loading the caption does
					// not write it back.
					editText_caption.setText(imageItem.caption);
					AfterTextWatcher currentTextWatcher = new AfterTextWatcher() {
						@Override
						public void afterTextChanged(Editable s) {
							imageItem.caption = s.toString();
						}
					};
					editText_caption.addTextChangedListener(currentTextWatcher);
					editText_caption.setTag(currentTextWatcher);
					
					
					ImageView imageView_photo = (ImageView)convertView.findViewById(R.id.imageView_photo);
					
					// Binding order matters: record the item for this view, clear the old click
					// handler, show the default drawable, and cancel any load still pending for a
					// previous item before a new one starts.
					imageMaps.put(imageView_photo, imageItem);
					imageView_photo.setOnClickListener(null);
					imageView_photo.setImageResource(R.drawable.srx);
					imageLoader.cancelLoadImage(imageView_photo);
					// The tag carries the position that the main-photo click handlers read.
					imageView_photo.setTag(position);
					if (imageItem.imageItemType == ImageItemType.FROM_CAMERA || imageItem.imageItemType == ImageItemType.FROM_LIBRARY) {
						// On a cache miss, a 145 by 100 dp thumbnail is built in a SimpleTask,
						// rotated by the item's angle and cached by path. It is displayed only if
						// imageMaps still maps this view to the same item.
						Bitmap bitmap = memoryCache.get(imageItem.resource);
						if (bitmap == null) {
							new SimpleTask(UploadListingPhotosActivity.this) {
								private Bitmap bitmap;
								@Override
								protected void inTask() throws Exception {
									bitmap = ImageUtil.getThumbnailFromFile((int)PackageUtil.dpToPixels(UploadListingPhotosActivity.this, 145), (int)PackageUtil.dpToPixels(UploadListingPhotosActivity.this, 100), imageItem.resource);
									bitmap = ImageUtil.RotateBitmap(bitmap, imageItem.angle);
									memoryCache.put(imageItem.resource, bitmap);
								}
								@Override
								protected void afterTask() throws Exception {
									if (imageView_photo != null && imageMaps.containsKey(imageView_photo)) {
										if(imageItem == imageMaps.get(imageView_photo))
										imageView_photo.setImageBitmap(bitmap);
									}
								}
							}.setShowProgressBar(false).execute();
							// Tapping a photo swaps it with the item at index 0, making it the
							// main photo. Tapping the third cell (tag 2) exchanges items 0 and 2
							// and leaves the rest in place.
							imageView_photo.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// make the tapped photo the main (first) one
									String indexString = v.getTag().toString();
									int mainIndex = 0;
									ImageItem valueAtindexString = imageItems.get(Integer.parseInt(indexString));
									ImageItem valueAtmainIndex = imageItems.get(mainIndex);
									
									imageItems.set(mainIndex, valueAtindexString);
									imageItems.set(Integer.parseInt(indexString), valueAtmainIndex);
									
									adapterPhotos.notifyDataSetChanged();
								}
							});
						} else {
							imageView_photo.setImageBitmap(bitmap);
							imageView_photo.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// make the tapped photo the main (first) one
									
									String indexString = v.getTag().toString();
									int mainIndex = 0;
									ImageItem valueAtindexString = imageItems.get(Integer.parseInt(indexString));
									ImageItem valueAtmainIndex = imageItems.get(mainIndex);
									
									imageItems.set(mainIndex, valueAtindexString);
									imageItems.set(Integer.parseInt(indexString), valueAtmainIndex);
									
									adapterPhotos.notifyDataSetChanged();
								}
							});
						}
					} else if (imageItem.imageItemType == ImageItemType.FROM_RESOURCE) {
						// The placeholder stores its drawable id as text. Tapping it opens the
						// picker only when external storage reports 'mounted'; otherwise an error
						// dialog appears.
						imageView_photo.setImageResource(Integer.parseInt(imageItem.resource));
						imageView_photo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								if(!"mounted".equalsIgnoreCase(Environment.getExternalStorageState())){
									UIUtil.getAlertDialog(
											UploadListingPhotosActivity.this,
											getString(R.string.error),
											getString(R.string.externalStorageNotMounted))
											.show();
								}else{
								new PhotoPickerDialog(UploadListingPhotosActivity.this, UploadListingPhotosActivity.this).show();
								}
							}
						});
					}else if (imageItem.imageItemType == ImageItemType.FROM_DROPOX) {
						// Dropbox items display the 200x200 thumbnail link with spaces encoded as
						// %20. The link in resource is used for upload and duplicate checks.
						imageLoader.DisplayImage(imageItem.thumbnail.replaceAll(" ", "%20"), imageView_photo);
						imageView_photo.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// make the tapped photo the main (first) one
								String indexString = v.getTag().toString();
								int mainIndex = 0;
								ImageItem valueAtindexString = imageItems.get(Integer.parseInt(indexString));
								ImageItem valueAtmainIndex = imageItems.get(mainIndex);
								
								imageItems.set(mainIndex, valueAtindexString);
								imageItems.set(Integer.parseInt(indexString), valueAtmainIndex);
								
								adapterPhotos.notifyDataSetChanged();
							}
						});
					} else if (imageItem.imageItemType == ImageItemType.FROM_SERVER) {
						Bitmap bitmap = memoryCache.get(imageItem.resource);
						if (bitmap == null) {
							if(imageItem.resource.startsWith("http://")){
								imageLoader.DisplayImage(imageItem.resource.replaceAll(" ", "%20"), imageView_photo);
							}else{
								imageLoader.DisplayImage(PackageUtil.getBaseUrl(UploadListingPhotosActivity.this)+imageItem.resource.replaceAll(" ", "%20"), imageView_photo);
							}
							imageView_photo.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// make the tapped photo the main (first) one
									String indexString = v.getTag().toString();
									int mainIndex = 0;
									ImageItem valueAtindexString = imageItems.get(Integer.parseInt(indexString));
									ImageItem valueAtmainIndex = imageItems.get(mainIndex);
									
									imageItems.set(mainIndex, valueAtindexString);
									imageItems.set(Integer.parseInt(indexString), valueAtmainIndex);
									
									adapterPhotos.notifyDataSetChanged();
								}
							});
						} else {
							imageView_photo.setImageBitmap(bitmap);
							imageView_photo.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// make the tapped photo the main (first) one
									String indexString = v.getTag().toString();
									int mainIndex = 0;
									ImageItem valueAtindexString = imageItems.get(Integer.parseInt(indexString));
									ImageItem valueAtmainIndex = imageItems.get(mainIndex);
									
									imageItems.set(mainIndex, valueAtindexString);
									imageItems.set(Integer.parseInt(indexString), valueAtmainIndex);
									
									adapterPhotos.notifyDataSetChanged();
								}
							});
						}
					} 
					
					return convertView;
				}

				@Override
				public int getCount() {
					return imageItems.size();
				}
				
				@Override
				public void notifyDataSetChanged() {
					// Hides the keyboard and clears focus before every redraw, so no caption field
					// stays in edit while rows are rebound to other items.
					UIUtil.hideKeyboardAndFocus(UploadListingPhotosActivity.this);
					super.notifyDataSetChanged();
				}
			};
			gridViewPhotos.setAdapter(adapterPhotos);
		}
		adapterPhotos.notifyDataSetChanged();
		
		// The video list adapter reads youtubeVideos directly. It is built once, like the photo
		// adapter, and refreshed on every refreshViews call.
		if (adapterVideos == null) {
			adapterVideos = new SimpleBaseAdapter() {
				@Override
				public View getView(final int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = View.inflate(UploadListingPhotosActivity.this,
								R.layout.srxcirclesposteditlisting_page6_video_row, null);
					}
					
					final YouTubeVideo youtubeVideo = youtubeVideos.get(position);
					TextView textViewTitle = (TextView)convertView.findViewById(R.id.textViewTitle);
					textViewTitle.setText(youtubeVideo.getTitle());
					
					TextView textViewChannel =(TextView)convertView.findViewById(R.id.textViewChannel);
					textViewChannel.setText("by "+ youtubeVideo.getUploader());
					
					TextView textViewViewsCount =(TextView)convertView.findViewById(R.id.textViewViewsCount);
					textViewViewsCount.setText(youtubeVideo.getViewCount()+" views");
					
					ImageView imgYoutubeVideo = (ImageView)convertView.findViewById(R.id.imgYoutubeVideo);
					imageLoader.DisplayImage(youtubeVideo.getSqDefault(), imgYoutubeVideo, true);
					
					final TextView textViewDuration = (TextView)convertView.findViewById(R.id.textViewDuration);
					// getDuration can be called twice per bind. The duration label is shown only
					// when the API value converts, and hidden otherwise.
					if(!StringUtil.isNullOrEmpty(youtubeVideo.getDuration())){
					if(!StringUtil.isNullOrEmpty(getDuration(youtubeVideo.getDuration()))){
					textViewDuration.setText(getDuration(youtubeVideo.getDuration()));
					textViewDuration.setVisibility(View.VISIBLE);
					}else{
						textViewDuration.setVisibility(View.GONE);
					}
					}else{
						textViewDuration.setVisibility(View.GONE);
					}
					
					Button btnRemoveVideo = (Button)convertView.findViewById(R.id.btnRemoveVideo);
					// Remove reads the position from the tag, then clears the url field so the
					// removed link is not saved from there.
					btnRemoveVideo.setTag(position);
					btnRemoveVideo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Integer id = (Integer)v.getTag();
							youtubeVideos.remove((int)id);
							textViewVideoUrl.setText("");
							notifyDataSetChanged();
						}
					});
					
					FrameLayout layout_videoPlayer = (FrameLayout)convertView.findViewById(R.id.layout_videoPlayer);
					layout_videoPlayer.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Opens VideoPlayerActivity with the YouTube id, or shows a toast if
							// the id was never set.
							if (!StringUtil.isNullOrEmpty(youtubeVideo.id)) {
								Intent intent = new Intent(UploadListingPhotosActivity.this, VideoPlayerActivity.class);
								intent.putExtra("videoID", youtubeVideo.id);
								startActivity(intent);
							}else{
								Toast.makeText(UploadListingPhotosActivity.this,
										"Invalid Video", Toast.LENGTH_LONG).show();
							}
						}
					});
					return convertView;
				}

				@Override
				public int getCount() {
					return youtubeVideos.size();
				}
					
			};
			listViewYouTubeVideo.setAdapter(adapterVideos);
		}
		adapterVideos.notifyDataSetChanged();
	}
	
	/**
	 * Leaves only the placeholder item. Its resource is the upload drawable id as text, which
	 * getView parses back.
	 */
	private void clearPhotos(){
		imageItems.clear();
		imageItems.add(new ImageItem(ImageItemType.FROM_RESOURCE,String.valueOf(R.drawable.upload_new_photo),"",null,0,""));
	}
	
	/**
	 * Inserts just before the last item, keeping the placeholder last. At least the placeholder
	 * must be present: on an empty list the index is -1 and add throws IndexOutOfBoundsException.
	 */
	private void insertImage(ImageItem imageItem){
		imageItems.add(imageItems.size()-1, imageItem);
	}

	/**
	 * Handles three picker sources. A camera result uses the path stored by onClickCamera, with
	 * the rotation from ImageUtil.getAngleForImage, or 0 when that returns null. The cached
	 * thumbnail for that path is dropped so an earlier image at the same path is not shown.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PhotoPickerDialog.REQUEST_FROM_CAMERA) {
			if (resultCode == RESULT_OK ) {
				Integer angle = ImageUtil.getAngleForImage(currentImagePath);
				if (angle == null){
					angle = 0;
				}
				
				insertImage(new ImageItem(ImageItemType.FROM_CAMERA, currentImagePath,null,null,angle,""));
				memoryCache.remove(currentImagePath);
				refreshViews();
			}
		} else if (requestCode == PhotoPickerDialog.DBX_CHOOSER_REQUEST){
			if (resultCode == RESULT_OK) {
				// For a Dropbox pick, a link already present as a library or Dropbox item is
				// skipped and a toast reports it. Otherwise the link is kept as resource and the
				// 200x200 thumbnail link is used for display.
				DbxChooser.Result result = new DbxChooser.Result(data);
				Log.d("main", "Link to selected file: " + result.getLink());
				boolean isDuplicate = false;
				if(isDuplicationFile(result.getLink().toString())){
					isDuplicate = true;
				}else {
					 Map<String, Uri> thumbnailLinks = result.getThumbnails();
					 insertImage(new ImageItem(ImageItemType.FROM_DROPOX, result.getLink().toString(),null,null,0,thumbnailLinks.get("200x200").toString()));
				}
				if(isDuplicate)
				UIUtil.showToast(UploadListingPhotosActivity.this, getString(R.string.duplicationOfPhotosAreRemoved));
				refreshViews();
			}
		} else if (requestCode == PhotoPickerDialog.REQUEST_FROM_PHOTO_LIBRARY) {
			if (resultCode == RESULT_OK) {

				// Library picks are read as a JSON string array of file paths from the shared
				// preference 'tempData'. Each path not already present is inserted with its own
				// rotation, and a single toast reports any skipped duplicates.
				String tempData = PackageUtil.getValueByKeyFromSharedPreference(UploadListingPhotosActivity.this, null, "tempData", null);
				Type type = new TypeToken<List<String>>() {}.getType();
				
				List<String> mPhotoList = new Gson().fromJson(tempData, type);
				
				boolean isDuplicate = false;
				for(String url : mPhotoList){
					if(isDuplicationFile(url)){
						isDuplicate = true;
					}else{
						Integer angle = ImageUtil.getAngleForImage(url);
						if (angle == null) {
							angle = 0;
						}
						insertImage(new ImageItem(ImageItemType.FROM_LIBRARY, url, null, null, angle, ""));
					}
				}
				if(isDuplicate)
				UIUtil.showToast(UploadListingPhotosActivity.this, getString(R.string.duplicationOfPhotosAreRemoved));
				refreshViews();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Sends one photo per call and calls itself again from each success reply, so photos go up one
	 * at a time in grid order. When nothing is left, it shows a success dialog that cannot be
	 * cancelled and posts finaliseListingChanges in the background, with exceptions suppressed and
	 * the reply unchecked.
	 */
	private void uploadPhotos() {
		final ImageItem imageToUpload = findImageToUpload();
		if (imageToUpload == null) {
			Dialog dialog = UIUtil.getAlertDialogAndClose(UploadListingPhotosActivity.this, null, getString(R.string.uploadListingsPhoto_uploadedSuccessfully));
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			

			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("action", "finaliseListingChanges");
			parameters.put("encryptedId", encryptedId);
			// runs in the background; its result is not needed
			new SimpleRequestResponseTask(UploadListingPhotosActivity.this, PackageUtil.getBaseUrl(UploadListingPhotosActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", parameters, "Success", new SimpleRequestResponseTaskInterface() {
				@Override
				public void handleResponse(JSONObject json) throws Exception {
				}
			}).setCloseWhenError(false).setShowProgressBar(false).setSuppressException(true).setCheckResponse(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return;
		} 
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "uploadSRXPhoto");
		parameters.put("listingId", listingId);
		parameters.put("caption", imageToUpload.caption);
		// position is the 1-based grid index, so reordering photos in the grid before saving sets
		// the saved order.
		parameters.put("position", String.valueOf(imageItems.indexOf(imageToUpload)+1));
		new SimpleRequestResponseTask(UploadListingPhotosActivity.this, PackageUtil.getBaseUrl(UploadListingPhotosActivity.this) + "/mobile/cobroke/postCobrokeListing2.cobroke", parameters, "photo", new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				imageToUpload.isUploaded = true;
				uploadPhotos();
			}
		}) {
			@Override
			protected void doInBackgroundBeforePost(Context bContext, Map<String, String> parameters) {
				if(imageToUpload.photoPo!=null){
					parameters.put("listingPhotoId",imageToUpload.photoPo.getId());
				}else{
					parameters.put("listingPhoto", ImageUtil.encodeImage(generateAndHandleImage(imageToUpload)));
				}
				
				super.doInBackgroundBeforePost(bContext, parameters);
			}
		}
		.setCloseWhenError(false)
		.setLoadingTitleMessage(null, getString(R.string.uploadingPhoto) + " " + (imageItems.indexOf(imageToUpload)+1))
		.execute();
		
	}
	
	/**
	 * First step of saving: posts the listing with its videos via createUpdateALMSListing. Only
	 * its reply starts the photo uploads and sets RESULT_OK.
	 */
	private void saveVideos() {
		Map<String, String> parameters = generateCommonListingParameters(true);
		
		parameters.put("action", "createUpdateALMSListing");
		parameters.put("finaliseChanges", "true");
		new SimpleRequestResponseTask(UploadListingPhotosActivity.this, PackageUtil.getBaseUrl(UploadListingPhotosActivity.this) + "/mobile/cobroke/postAlmsServices.cobroke", parameters, "encryptedId", new SimpleRequestResponseTaskInterface() {
			@Override
			public void handleResponse(JSONObject json) throws Exception {
				uploadPhotos();
				setResult(Activity.RESULT_OK);
			}
		}).setCloseWhenError(false).setLoadingTitleMessage(getString(R.string.saving), getString(R.string.pleaseWait)).execute();
	}
	
	/**
	 * Builds the encryptedId and 'videos' parameters. Each entry's url comes from the url field if
	 * it has text, otherwise from the YouTubeVideo. When the intent supplied videos, the first
	 * one's id is added to the entry, and its url is used if both other sources are empty. With no
	 * videos the array is '[]'.
	 */
	private Map<String, String> generateCommonListingParameters(boolean isOverwrite) {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("encryptedId", encryptedId);
		
		JSONArray tempJSONArray = new JSONArray();
		if(youtubeVideos.size() > 0){
			for(int i=0;i<youtubeVideos.size();i++){
				YouTubeVideo youtubeVideo = youtubeVideos.get(i);
				String videoLink=textViewVideoUrl.getText().toString().trim();
				try {
					JSONObject jsonObjVideo = new JSONObject();
					
					if(videos!=null){
						if(videos.size()>0){
							videoPO vPo=videos.get(0);
							if(vPo!=null){
								jsonObjVideo.put("id", vPo.getId());
							}
							
							if(!StringUtil.isNullOrEmpty(videoLink)){
								jsonObjVideo.put("url", videoLink);
							}
							else if(!StringUtil.isNullOrEmpty(youtubeVideo.getUrl())){
								jsonObjVideo.put("url", youtubeVideo.getUrl());
							}else{
								jsonObjVideo.put("url", vPo.getUrl());
							}
						}
						else if(!StringUtil.isNullOrEmpty(videoLink)){
							jsonObjVideo.put("url", videoLink);
						}else{
							jsonObjVideo.put("url", youtubeVideo.getUrl());
						}
					}else if(!StringUtil.isNullOrEmpty(videoLink)){
						jsonObjVideo.put("url", videoLink);
					}else{
						jsonObjVideo.put("url", youtubeVideo.getUrl());
					}
					
					tempJSONArray.put(jsonObjVideo);
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	
		parameters.put("videos", tempJSONArray.toString());
		return parameters;
	}


	/**
	 * Produces the bitmap to upload. Camera and library files are decoded through
	 * ImageUtil.decodeFile with 2000 by 2000 as its bounds, then rotated by angle; Dropbox items
	 * are fetched through imageLoader from their link. Other types return null, and uploadPhotos
	 * calls this only for items without a PhotoPO.
	 */
	private Bitmap generateAndHandleImage(ImageItem image){
		Bitmap bitmap = null;
		if (image.imageItemType == ImageItemType.FROM_CAMERA || image.imageItemType == ImageItemType.FROM_LIBRARY) {
			bitmap = ImageUtil.decodeFile(new File(image.resource), UploadListingPhotosActivity.this, 2000,2000);
			bitmap = ImageUtil.RotateBitmap(bitmap, image.angle);
		} else if(image.imageItemType == ImageItemType.FROM_DROPOX){
			bitmap = imageLoader.getBitmap(image.resource);
			if(bitmap==null){
				Log.e("IMAGE_ERROR", "Imagelodater get bitmap not working");
			}
		}
		return bitmap;
	}
	
	/**
	 * Returns the first item in grid order that is not the placeholder and has not been uploaded,
	 * or null when none is left. Both uploadPhotos and onBackPressed depend on it.
	 */
	private ImageItem findImageToUpload(){
		if (imageItems != null) {
			for (ImageItem imageItem : imageItems) {
				if (imageItem.imageItemType != ImageItemType.FROM_RESOURCE && imageItem.isUploaded == false) {
					return imageItem;
				}
			}
		}
		return null;
	}

	@Override
	int getRootLayout() {
		return R.layout.upload_listing_photos;
	}

	/**
	 * PhotoPickerDialog listener callback. Stores the camera image path for onActivityResult to
	 * read when the camera result arrives.
	 */
	@Override
	public void onClickCamera(String imagePath) {
		currentImagePath = imagePath;
	}

	/**
	 * Leaves directly only when findImageToUpload finds nothing; otherwise it asks for
	 * confirmation. Server photos start with isUploaded false, so it also asks when the grid holds
	 * only photos loaded from the server.
	 */
	@Override
	public void onBackPressed() {
		if (findImageToUpload() == null) {
			super.onBackPressed();
		} else {
			UIUtil.getAlertDialogBuilder(UploadListingPhotosActivity.this)
					.setTitle(R.string.confirmation)
					.setMessage(R.string.exitWithoutSaving)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UploadListingPhotosActivity.super.onBackPressed();
						}
					})
					.setNegativeButton(R.string.cancel, null)
					.create()
					.show();
		}
	}
	
	/**
	 * True when the text equals the resource of a library or Dropbox item. Camera, server and
	 * placeholder items are never compared, and null never counts as a duplicate.
	 */
	private boolean isDuplicationFile(String filePathUrl){
		boolean isDuplicate = false;
		for (ImageItem imageItem : imageItems) {
			if(imageItem.imageItemType == ImageItemType.FROM_LIBRARY){
				if(filePathUrl != null&&filePathUrl.equals(imageItem.resource)){
					isDuplicate = true;
					break;
				}
			}else if(imageItem.imageItemType == ImageItemType.FROM_DROPOX){
				if(filePathUrl != null && filePathUrl.equals(imageItem.resource)){
					isDuplicate = true;
					break;
				}
			}
		}
		return isDuplicate;
	
		
	}
	
	
	/**
	 * Details of one YouTube video, shown in the video list and saved by
	 * generateCommonListingParameters.
	 */
	private class YouTubeVideo {
		
		private String id;
		private String title;
		private String sqDefault;
		private String duration;
		private String viewCount;
		private String uploader;
		private String url;
		
		/**
		 * Stores nothing; getYouTubeURLInfo fills every field, including id, through the setters.
		 */
		public YouTubeVideo(String id) {
			
		}
		
		/**
		 * Sets every field except url.
		 */
		public YouTubeVideo(String id,String title,String sqDefault,String duration,String viewCount,String uploader){
			this.setId(id);
			this.setTitle(title);
			this.setSqDefault(sqDefault);
			this.setDuration(duration);
			this.setViewCount(viewCount);
			this.uploader = uploader;
		}
		
		public String getUrl() {
			return url;
		}
		
		public void setUrl(String url) {
			this.url = url;
		}
		
		public String getUploader() {
			return uploader;
		}

		public void setUploader(String uploader) {
			this.uploader = uploader;
		}
		

		public String getSqDefault() {
			return sqDefault;
		}

		public void setSqDefault(String sqDefault) {
			this.sqDefault = sqDefault;
		}

		public String getDuration() {
			return duration;
		}

		public void setDuration(String duration) {
			this.duration = duration;
		}

		public String getViewCount() {
			return viewCount;
		}

		public void setViewCount(String viewCount) {
			this.viewCount = viewCount;
		}
		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}


	}
}
