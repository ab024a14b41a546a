package sg.eldaza.mobile.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.com.evnefen.xvaluewidget.XValueWidget;
import sg.eldaza.mobile.R;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.DateUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.SimpleBaseAdapter;
import sg.eldaza.mobile.component.TitleBar2;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.dialog.EditListingDialog;
import sg.eldaza.mobile.domain.AmenitiesPO;
import sg.eldaza.mobile.domain.CirclePO;
import sg.eldaza.mobile.domain.DroneViewPO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.videoPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleHIIPRequest;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Shows the full details of one listing, from price and property facts to media gallery, agent
 * contact, amenities, map and X-Value. It also reacts to options chosen in EditListingDialog.
 */
public class ListingDetailViewActivity extends BaseActivity implements EditListingDialog.OnOptionClickListener {

	private TitleBar2 t2;

	private TextView textViewPriceLabel;
	private TextView textViewPrice;

	RelativeLayout listingQualityLayout;

	ProgressBar progressBarQuality;

	ScrollView scrollViewDetail;

	private TextView textViewListingID;

	private ViewGroup listingDetailActionLayout;
	private TextView textViewListingHeader;
	private TextView textViewProject;
	private TextView textViewAddress;
	private TextView textViewXValue;
	private ImageView imageViewXListingPrice;
	private TextView textViewType;
	private TextView textViewModel;
	private ViewGroup viewGroupModel;
	private TextView textViewhdpTown;
	private TextView textViewDistrict;
	private ViewGroup viewGroupDistrictContainer;
	private TextView textViewBedroom;
	private ViewGroup viewGroupBedroomContainer;
	private TextView textViewBathroom;
	private ViewGroup viewGroupBathroomContainer;
	private TextView textViewSize;
	private TextView textViewPsf;
	private ViewGroup viewGroupPsfContainer;
	private TextView textViewTenure;
	private TextView textViewBuiltYear;
	private ViewGroup viewGroupBuiltContainer;
	private TextView textViewMessage;

	private ImageView imageViewAgentPhoto;
	private TextView textViewAgentName;
	private TextView textViewAgentCea;
	private TextView textViewAgentAgency;
	private TextView textViewDateListed;
	private TextView textViewRoomType;
	private ImageView imageViewAgencyPhoto;
	private ImageView imageViewCall;
	private TextView textViewPhoneNumber;
	private ImageView imageViewSms;
	private ImageView imageViewAnalyzer;
	private ImageView imageView_alsdvision;
	private ViewGroup viewGroupRoomTypeContainer;
	private TextView textViewOwnerType;
	private ViewGroup viewGroupOwnerTypeContainer;
	private TextView textViewAvailableFrom;
	private ViewGroup viewGroupAvailableFromContainer;
	private TextView textViewLeaseTerm;
	private ViewGroup viewGroupLeaseTermContainer;
	private TextView textViewUtilitiesCost;
	TextView textViewQuality;
	private ViewGroup viewGroupDateListedContainer;

	private TextView textViewSpecialFeatureIndicator;
	private Spinner spinnerEthnic;
	private Spinner spinnerCitizenship;
	private TextView lblTextViewFurnish;
	private TextView textViewFurnish;
	private ViewGroup viewGroupFurnishContainer;
	private ViewGroup viewGroupFacilitiesAndAmenitiesBar;
	private ViewGroup viewGroupFacilitiesAndAmenitiesContainer;
	private TextView textViewFacilitiesAndAmenitiesIndicator;
	private ViewGroup viewGroupSPRQuotaBar;
	private TextView viewGroupSPRQuotaIndicator;
	private ViewGroup viewGroupSPRQuotaContainer;
	private ViewGroup viewGroupDescriptionBar;
	private TextView textViewDescriptionIndicator;
	private TextView textViewDescription;
	private TextView textViewSpecialMessageToAgentsIndicator;
	private TextView textViewSpecialMessageToAgents;
	private TextView textViewXTrendIndicator;
	private ViewGroup viewGroupOtherInfraBar;
	private TextView textViewOtherInfraIndicator;
	private ViewGroup viewGroupOtherInfraContainer;
	private ViewGroup viewGroupDeveloperBar;
	private TextView textViewDeveloperIndicator;
	private TextView textViewDeveloper;
	private ViewGroup viewGroupFacilitiesBar;
	private TextView textViewFacilitiesIndicator;
	private ViewGroup viewGroupFacilitiesContainer;
	private ViewGroup viewGroupMrtBar;
	private TextView textViewMrtIndicator;
	private ViewGroup viewGroupMrtContainer;
	private ViewGroup viewGroupBusStopBar;
	private TextView textViewBusStopIndicator;
	private ViewGroup viewGroupBusStopContainer;
	private TextView textViewSchoolsIndicator;
	private ViewGroup viewGroupGroceriesBar;
	private TextView textViewGroceriesIndicator;
	private ViewGroup viewGroupGroceriesContainer;
	private ViewGroup viewGroupMallsBar;
	private TextView textViewMallsIndicator;
	private ViewGroup viewGroupMallsContainer;
	private ViewGroup viewGroupClassifiedsContainer;
	private TextView textViewPcCode;
	private TextView textViewPcCodePublishing;
	private Gallery galleryBigView;
	private Gallery gallerySmallView;
	private TextView textViewCurrentNumber;
	private TextView textViewTotalNumber;

	private List<String> districtValueArray;

	private GoogleMap googleMap;

	private ImageLoader imageLoader;

	private String listingType;
	private JSONObject jsonListingSource;

	private JSONArray jsonSPRQuotaArray;
	private ActionsLinearLayout actionBar;
	private String encryptedId;
	private String fromType;
	private BaseAdapter adapterSmallView;
	private BaseAdapter adapterBigView;
	private Double fuzzyLatitude;
	private Double fuzzyLongitude;

	/**
	 * Loads the listing once and then renders it. While jsonListingSource is null, both gallery
	 * adapters are dropped and the full details are fetched. Once it is set, later calls only
	 * re-render from the cached JSON.
	 */
	private void refreshViews() {
		if (jsonListingSource == null) {
			adapterBigView = null;
			adapterSmallView = null;
			Map<String, String> map = new HashMap<String, String>();
			map.put("action", "loadFullListingDetails");
			map.put("encryptedListingRefId", encryptedId);
			map.put("loadXValueCache", "Y");

			// refType is sent only when a listing type is known; otherwise the request carries
			// just the encrypted id.
			if (!StringUtil.isNullOrEmpty(listingType)) {
				map.put("refType", listingType);
			}

			new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(this) + "/mobile/cobroke/postCobrokeListing2.cobroke", map, "listing",
					new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

						@Override
						public void handleResponse(JSONObject jsonObject) throws Exception {
							// A null response leaves jsonListingSource null and the screen
							// unchanged, so the next refreshViews call fetches again.
							if (jsonObject != null) {
								jsonListingSource = jsonObject.getJSONObject("listing");
								refreshViewsAfterDataSource();
							}
						}

					}).execute();
		} else {
			refreshViewsAfterDataSource();
		}
	}

	/**
	 * Renders every section from jsonListingSource. The whole body sits in one try, so the first
	 * exception (a missing JSON key, a number that does not parse, a null property type) stops
	 * rendering at that point. Every section after it keeps whatever it showed before.
	 */
	private void refreshViewsAfterDataSource() {
		try {
			final JSONObject jsonAgent = jsonListingSource.getJSONObject("agentPO");
			final JSONObject jsonDetail = jsonListingSource.getJSONObject("listingDetailPO");
			// eligibility is optional and may be JSON null. getJSONObject would throw on either
			// case, which would abort the whole render.
			if (jsonDetail.has("eligibility") && !jsonDetail.isNull("eligibility")) {
				JSONObject jsonObject = jsonDetail.getJSONObject("eligibility");
				if (jsonObject != null)
					jsonSPRQuotaArray = jsonObject.getJSONArray("sellerBuyerEligibility");
			}
			
			ListingPO listingPo = new Gson().fromJson(jsonDetail.getString("listingPO"), ListingPO.class);
			// Kept in listingForDetail because the X-Trend click handler reads it long after this
			// method returns.
			listingForDetail = listingPo;
			JSONObject jsonPhoto = jsonListingSource.getJSONObject("listingPhotoPO");
			final List<PhotoPO> photos = new Gson().fromJson(jsonPhoto.getString("listingImageLinks"), new TypeToken<List<PhotoPO>>() {
			}.getType());
			final List<videoPO> videos = listingPo.getVideoPOs();
			droneViewPOList.clear();
			// Drone views are read from the raw listingPO JSON object, not from the ListingPO
			// parsed just above.
			droneViewPOList = new Gson().fromJson(jsonDetail.getJSONObject("listingPO").getString("droneViews"),
					new TypeToken<ArrayList<DroneViewPO>>() {
					}.getType());

			// The marketing-circle badge shows only when the user's circle id matches one of the
			// listing's circle values, compared without case, and listingPO.alsInd is set. The
			// loop breaks on the first match so VISIBLE survives. When the listing has no circles
			// at all, the badge keeps its previous visibility.
			String circleId = UserDao.getAlsCircleId(ListingDetailViewActivity.this);
			if (!StringUtil.isNullOrEmpty(circleId)) {

				if (listingPo.marketingCirclePOs != null && listingPo.marketingCirclePOs.size() > 0) {
					for (CirclePO circlePO : listingPo.marketingCirclePOs) {
						if (circlePO.getValue() == null) {
							imageView_alsdvision.setVisibility(View.GONE);
							continue;
						} else {
							if (circleId.equalsIgnoreCase(circlePO.getValue().toString())) {
								imageView_alsdvision.setVisibility(View.VISIBLE);
								break;
							} else {
								imageView_alsdvision.setVisibility(View.GONE);
							}
						}

					}

					if (imageView_alsdvision.getVisibility() == View.VISIBLE) {
						// This reads the listingPO field, not the local listingPo parsed from this
						// response.
						if (!StringUtil.isNullOrEmpty(circleId) && listingPO.alsInd) {
							imageView_alsdvision.setVisibility(View.VISIBLE);
							// The badge image name is the trimmed circle id plus ".png".
							String url = "http://static.example/Marketing_Circle/" + circleId.trim() + ".png";
							imageLoader.DisplayImage(url, imageView_alsdvision);
						} else {
							imageView_alsdvision.setVisibility(View.GONE);
						}
					}

				}
			} else {
				imageView_alsdvision.setVisibility(View.GONE);
			}

			// Only propertyClassification "3" counts as commercial. That flag switches the owner
			// type, furnish wording and the commercial facilities and special-feature sections.
			if (listingPo != null &&!StringUtil.isNullOrEmpty(listingPo.propertyClassification) ) {
				if (listingPo.propertyClassification.equals("3")) {
					isCommercial = true;
				} else {
					isCommercial = false;
				}
			} else{
				isCommercial = false;
				
			}

			// The quality value must be an integer string; anything else throws and ends
			// rendering. Colours: 100 and above green, 50 to 99 orange, below 50 red, so "75"
			// shows "75%" in orange.
			if (!StringUtil.isNullOrEmpty(listingPo.getQuality())) {
				textViewQuality.setText(listingPo.getQuality() + "%");
				progressBarQuality.setProgress(Integer.parseInt(listingPo.getQuality()));

				Integer quality = Integer.parseInt(listingPo.getQuality());
				if (quality >= 100) {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.green), android.graphics.PorterDuff.Mode.DARKEN);
				} else if (quality <= 99 && quality >= 50) {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.orange), android.graphics.PorterDuff.Mode.DARKEN);
				} else {
					progressBarQuality.getProgressDrawable().setColorFilter(getResources().getColor(R.color.red), android.graphics.PorterDuff.Mode.DARKEN);
				}
			} else {
				listingQualityLayout.setVisibility(View.GONE);
			}
			if (videos.size() > 0) {
				videoPO video = videos.get(0);
				// Extracts the YouTube video id from the video URL
				Pattern compiledPattern = Pattern.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
				// For a URL ending in "?v=ab_c-1", the match is "ab_c-1". The same pattern also
				// accepts an id after "v/", "V/", "be/", "&v=" or "embed/". The possessive [\w-]++
				// stops at the first character that is not a word character or "-".
				Matcher matcher = compiledPattern.matcher(video.getUrl());
				final String url = video.getUrl();
				if (matcher.find()) {
					final String id = matcher.group();
					if (!StringUtil.isNullOrEmpty(id)) {

						String shortUrl = "https://www.googleapis.com/youtube/v3/videos?id=" + id + "&" +

						"key=YOUR_YOUTUBE_API_KEY&part=snippet,contentDetails,statistics,status";
						// The YouTube Data API call runs in the background and fills youtubeVideos
						// with at most one item. The pre-N tap handler reads that list, so a tap
						// before the response arrives falls back to parsing the video URL itself.
						new SimpleHIIPRequest(shortUrl, new SimpleHIIPRequest.SimpleHIIPRequestTaskInterface() {
							@Override
							public void handleResponse(JSONObject json) throws Exception {
								if (json.has("items")) {
									JSONArray jsonitems = json.getJSONArray("items");
									if (jsonitems.length() > 0) {
										JSONObject jo = jsonitems.getJSONObject(0);
										String id = jo.getString("id");
										JSONObject jo2 = jo.getJSONObject("snippet");
										JSONObject jo3 = jo2.getJSONObject("thumbnails");
										JSONObject jo2C = jo.getJSONObject("contentDetails");
										String duration = jo2C.getString("duration");
										String sqDefault = jo3.getJSONObject("default").getString("url");
										String title = jo2.getString("title");
										String channelTitle = jo2.getString("channelTitle");
										JSONObject jo4 = jo.getJSONObject("statistics");
										String viewCount = jo4.getString("viewCount");
										// Cleared first so the list holds only the video of the
										// current listing, however often the response handler
										// runs.
										youtubeVideos.clear();
										YouTubeVideo item = new YouTubeVideo(id);
										item.setId(id);
										item.setTitle(title);
										item.setViewCount(viewCount);
										item.setSqDefault(sqDefault);
										item.setUploader(channelTitle);
										item.setUrl(url);
										item.setDuration(duration);
										youtubeVideos.add(item);
									}
								}
							}
						}).execute();

						// These thumbnail URLs are built from the id alone. "/0.jpg" feeds the big
						// gallery row and "/default.jpg" the small strip, so no API response is
						// needed to draw the entry.
						final String thumbNail = "http://img.youtube.com/vi/" + id + "/0" + ".jpg";
						final String icon = "http://img.youtube.com/vi/" + id + "/default" + ".jpg";
						PhotoPO p = new PhotoPO();
						p.setUrl(thumbNail);
						p.setThumbnailUrl(icon);
						p.setType("youtube");
						p.setFullScreen(false);
						p.setVirtualUrl(video.getUrl());
						// The video goes to the front of the gallery. The virtual tour and drone
						// views that follow are also put at the front, so they end up ahead of it.
						if (photos.size() > 0) {
							photos.add(0, p);
						} else {
							photos.add(p);
						}

					} else {
						Toast.makeText(ListingDetailViewActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(ListingDetailViewActivity.this, "Invalid URL", Toast.LENGTH_LONG).show();
				}

			}

			VirtualTourPO virtualTourPo = listingPo.getVirtualTour();
			if (virtualTourPo != null && !StringUtil.isNullOrEmpty(virtualTourPo.getUrl())) {
				final PhotoPO pv = new PhotoPO();
				pv.setVirtualUrl(virtualTourPo.getUrl());
				String imagePath = virtualTourPo.getThumbnailUrl();
				pv.setThumbnailUrl(imagePath);
				pv.setType("v360");
				pv.setUrl(imagePath);
				pv.setFullScreen(false);
				// Inserted at 0 after the YouTube entry, so the 360 tour comes before the video in
				// the gallery.
				if (photos.size() > 0) {
					photos.add(0, pv);
				} else {
					photos.add(pv);
				}
			}

			// Each drone view is inserted at its own index i, after the virtual tour and video
			// were placed at the front. With two drones, one 360 tour, one video and photos P1,
			// P2, the final order is drone0, drone1, v360, youtube, P1, P2. A drone with an empty
			// URL is skipped, but the ones after it still use their own index.
			for (int i = 0; i < droneViewPOList.size(); i++) {

				DroneViewPO droneViewPo = droneViewPOList.get(i);
				if (!StringUtil.isNullOrEmpty(droneViewPo.getUrl())) {
					final PhotoPO pvD = new PhotoPO();
					pvD.setVirtualUrl(droneViewPo.getUrl());
					String imagePath = droneViewPo.getThumbnailUrl();
					pvD.setThumbnailUrl(imagePath);
					pvD.setType("xDrone");
					pvD.setSubType(Integer.toString(droneViewPo.getType()));
					pvD.setUrl(imagePath);
					pvD.setFullScreen(false);
					if (photos.size() > 0) {
						photos.add(i, pvD);
					} else {
						photos.add(pvD);
					}
				}
			}

			// getString throws if either key is missing. If either value is empty, both fuzzy
			// coordinates fall back to 0.0. The locals shadow the fields, hence the explicit this.
			if (!StringUtil.isNullOrEmpty(jsonDetail.getString("fuzzyLatitude")) && !StringUtil.isNullOrEmpty(jsonDetail.getString("fuzzyLongitude"))) {
				Double fuzzyLatitude = jsonDetail.getDouble("fuzzyLatitude");
				Double fuzzLong = jsonDetail.getDouble("fuzzyLongitude");

				this.fuzzyLatitude = fuzzyLatitude;
				this.fuzzyLongitude = fuzzLong;

			} else {
				fuzzyLatitude = 0.0;
				fuzzyLongitude = 0.0;
			}

			adapterBigView = new SimpleBaseAdapter() {
				@Override
				public int getCount() {
					return photos == null ? 0 : photos.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					final int pos = position;
					if (convertView == null) {
						convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listing_detail_view_row_big_view, parent, false);
					}
					final PhotoPO photo = photos.get(position);
					if (photo.getType().equals("youtube")) {
						if (!StringUtil.isNullOrEmpty(photo.getVirtualUrl())) {
							// From API 24 (N), media entries play inline in a WebView. On older
							// versions, the row shows the static thumbnail with an overlay icon
							// that opens a player or an external viewer.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
								String uRl = photo.getVirtualUrl();
								String id = "";
								Pattern compiledPattern = Pattern.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
								Matcher matcher = compiledPattern.matcher(uRl);
								if (matcher.find()) {
									id = (matcher.group());
								}

								RelativeLayout vXdrone = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_xDrone));
								WebView webViewXDrone = ((WebView) convertView.findViewById(R.id.webView_xDrone));
								vXdrone.setVisibility(View.VISIBLE);

								String fqUrl = "https://www.youtube.com/embed/" + id;
								showInWebView(webViewXDrone, fqUrl);
								// Asks the enclosing ScrollView not to steal the gesture so the
								// WebView can be dragged. It returns false so the WebView still
								// receives and handles the event itself.
								webViewXDrone.setOnTouchListener(new View.OnTouchListener() {
									@Override
									public boolean onTouch(View p_v, MotionEvent p_event) {
										scrollViewDetail.requestDisallowInterceptTouchEvent(true);
										return false;
									}
								});

							} else {
								ImageView imageView = (ImageView) convertView.findViewById(R.id.imgYoutubeVideo);
								imageView.setVisibility(View.VISIBLE);
								ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageView_row);
								imageLoader.cancelLoadImage(imageViewRow);
								// Absolute URLs are used as they are, and anything else is treated
								// as a path on the app's base URL. Only spaces are escaped:
								// "/img/a b.jpg" becomes base + "/img/a%20b.jpg".
								String imageUrl = URLUtil.isValidUrl(photo.getUrl()) ?
										photo.getUrl() :
										PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
								imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageViewRow);

								imageView.setOnClickListener(new OnClickListener() {
									@Override public void onClick(View p_v) {
										// The id returned by the YouTube API is preferred. If that
										// request has not filled the list yet, the id is pulled
										// from the first video URL with the same pattern.
										if (youtubeVideos.size() > 0) {
											YouTubeVideo video = youtubeVideos.get(0);
											if (!StringUtil.isNullOrEmpty(video.id)) {
												Intent intent = new Intent(ListingDetailViewActivity.this, VideoPlayerActivity.class);
												intent.putExtra("videoID", video.id);
												startActivity(intent);

											} else {
												Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
											}
										} else {
											if (videos.size() > 0) {
												videoPO video = videos.get(0);
												if (!StringUtil.isNullOrEmpty(video.getUrl())) {
													Pattern compiledPattern = Pattern.compile(
															"((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
													Matcher matcher = compiledPattern.matcher(video.getUrl());
													if (matcher.find()) {
														final String id = matcher.group();
														if (!StringUtil.isNullOrEmpty(id)) {

															Intent intent = new Intent(ListingDetailViewActivity.this, VideoPlayerActivity.class);
															intent.putExtra("videoID", id);
															startActivity(intent);

														} else {
															Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG)
																	.show();
														}
													} else {
														Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
													}
												} else {
													Toast.makeText(ListingDetailViewActivity.this, "Invalid Video", Toast.LENGTH_LONG).show();
												}
											}
										}

									}
								});
							}
						}
					} else if (photo.getType().equals("v360")) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							RelativeLayout vXdrone = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_xDrone));
							WebView webViewXDrone = ((WebView) convertView.findViewById(R.id.webView_xDrone));
							vXdrone.setVisibility(View.VISIBLE);

							String fqUrl = photo.getVirtualUrl();
							showInWebView(webViewXDrone, fqUrl);
							webViewXDrone.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View p_v, MotionEvent p_event) {
									scrollViewDetail.requestDisallowInterceptTouchEvent(true);
									return false;
								}
							});
						} else {
							ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_row);
							ImageView zoomIcon = (ImageView) convertView.findViewById(R.id.imgYoutubeVideo);
							imageLoader.cancelLoadImage(imageView);
							String imageUrl = URLUtil.isValidUrl(photo.getUrl()) ?
									photo.getUrl() :
									PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
							imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);
							zoomIcon.setVisibility(View.VISIBLE);
							zoomIcon.setImageResource(R.drawable.icon_360);
							zoomIcon.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// ActivityNotFoundException is thrown when no installed app
									// can open the URL. Both catches only log, so the tap does
									// nothing visible.
									try {
										Intent i = new Intent(Intent.ACTION_VIEW);
										i.setData(Uri.parse(photo.getVirtualUrl()));
										activity.startActivity(i);
									} catch (ActivityNotFoundException e) {
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

						}
					} else if (photo.getType().equals("xDrone")) {

						RelativeLayout vXdrone = ((RelativeLayout) convertView.findViewById(R.id.relativeLayout_xDrone));
						WebView webViewXDrone = ((WebView) convertView.findViewById(R.id.webView_xDrone));

						ImageView zoomIcon = (ImageView) convertView.findViewById(R.id.imgYoutubeVideo);
						ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_row);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							vXdrone.setVisibility(View.VISIBLE);
							String fqUrl = photo.getVirtualUrl();
							showInWebView(webViewXDrone, fqUrl);
							webViewXDrone.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View p_v, MotionEvent p_event) {
									scrollViewDetail.requestDisallowInterceptTouchEvent(true);
									return false;
								}
							});
						} else {
							imageLoader.cancelLoadImage(imageView);
							String imageUrl = URLUtil.isValidUrl(photo.getUrl()) ?
									photo.getUrl() :
									PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
							imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);
							if (photo.getSubType().equals("1")) {
								zoomIcon.setVisibility(View.VISIBLE);
								zoomIcon.setImageResource(R.drawable.ico_listing_xdrone);

							} else if (photo.getSubType().equals("2")) {
								zoomIcon.setVisibility(View.VISIBLE);
								zoomIcon.setImageResource(R.drawable.ico_listing_levels);
							} else if (photo.getSubType().equals("3")) {
								zoomIcon.setVisibility(View.VISIBLE);
								zoomIcon.setImageResource(R.drawable.ico_listing_dronevideo);
							}
						}

						zoomIcon.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(photo.getVirtualUrl()));
									activity.startActivity(i);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					} else {
						ImageView imageViewRow = (ImageView) convertView.findViewById(R.id.imageView_row);
						imageLoader.cancelLoadImage(imageViewRow);
						String imageUrl = URLUtil.isValidUrl(photo.getUrl()) ?
								photo.getUrl() :
								PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getUrl();
						imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageViewRow);
						imageViewRow.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The full-screen viewer receives the whole list, including video,
								// 360 and drone entries, as JSON, with the tapped position sent as
								// a string.
								if (photos.size() != 0) {
									Intent i = new Intent(ListingDetailViewActivity.this, ViewListingBigPhotosActivity.class);
									i.putExtra("photos", new Gson().toJson(photos));
									i.putExtra("position", "" + pos);
									startActivityForResult(i, 15555);
								}
							}
						});
					}
					return convertView;
				}
			};

			galleryBigView.setAdapter(adapterBigView);
			adapterBigView.notifyDataSetChanged();
			galleryBigView.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> p_parent, View p_view, int p_position, long p_id) {
					// Gallery positions are 0-based, and the counter shows them 1-based: position
					// 0 reads "1".
					textViewCurrentNumber.setText(String.valueOf(p_position + 1));
				}

				@Override
				public void onNothingSelected(AdapterView<?> p_parent) {
				}
			});
			textViewCurrentNumber.setText(String.valueOf(galleryBigView.getSelectedItemPosition() + 1));
			textViewTotalNumber.setText(String.valueOf(photos == null ? 0 : photos.size()));

			adapterSmallView = new SimpleBaseAdapter() {
				@Override
				public int getCount() {
					return photos == null ? 0 : photos.size();
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null) {
						convertView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.listing_detail_view_row_small_view, parent,
								false);
					}
					final PhotoPO photo = photos.get(position);
					ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_row);
					imageLoader.cancelLoadImage(imageView);
					String imageUrl = URLUtil.isValidUrl(photo.getThumbnailUrl()) ?
							photo.getThumbnailUrl() :
							PackageUtil.getBaseUrl(ListingDetailViewActivity.this) + photo.getThumbnailUrl();
					imageView.setScaleType(ImageView.ScaleType.CENTER);
					imageLoader.DisplayImage(imageUrl.replaceAll(" ", "%20"), imageView);
					ImageView img360 = (ImageView) convertView.findViewById(R.id.img360Photo);
					// imageFullScreen and layoutFullScreen are fields reassigned for every row
					// bound. They refer to the row in this getView call only until the next row is
					// bound.
					imageFullScreen = (ImageView) convertView.findViewById(R.id.icoFullScreen);
					layoutFullScreen = (RelativeLayout) convertView.findViewById(R.id.iconFullScreenLayout);
					if (photo.getType().equals("youtube")) {
						img360.setVisibility(View.VISIBLE);
						img360.setImageResource(R.drawable.youtubeplayericon);
						showFulLScreen(photo.isFullScreen());
					} else if (photo.getType().equals("v360")) {
						img360.setVisibility(View.VISIBLE);
						img360.setImageResource(R.drawable.icon_360);
						showFulLScreen(photo.isFullScreen());
					} else if (photo.getType().equals("xDrone")) {
						if (photo.getSubType().equals("1")) {
							img360.setVisibility(View.VISIBLE);
							img360.setImageResource(R.drawable.ico_listing_xdrone);
						} else if (photo.getSubType().equals("2")) {
							img360.setVisibility(View.VISIBLE);
							img360.setImageResource(R.drawable.ico_listing_levels);
						} else if (photo.getSubType().equals("3")) {
							img360.setVisibility(View.VISIBLE);
							img360.setImageResource(R.drawable.ico_listing_dronevideo);
						}
						showFulLScreen(photo.isFullScreen());
					} else {
						img360.setVisibility(View.GONE);
						imageFullScreen.setVisibility(View.GONE);
					}
					imageFullScreen.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View p_v) {
							// Java precedence groups this as (xDrone with subtype "3") or youtube.
							// Both go to the in-app player with an id parsed from the virtual URL,
							// and nothing happens if the pattern finds no id.
							if (photo.getType().equals("xDrone") && (photo.getSubType().equals("3")) || photo.getType().equals("youtube")) {
								if (!StringUtil.isNullOrEmpty(photo.getUrl())) {
									Pattern compiledPattern = Pattern
											.compile("((?<=(v|V)/)|(?<=be/)|(?<=(\\?|\\&)v=)|(?<=embed/))([\\w-]++)");
									Matcher matcher = compiledPattern.matcher(photo.getVirtualUrl());
									if (matcher.find()) {
										String id = matcher.group();
										Intent intent = new Intent(ListingDetailViewActivity.this, VideoPlayerActivity.class);
										intent.putExtra("videoID", id);
										startActivity(intent);
									}
								}
							} else {
								// Every other media type opens its virtual URL in whatever app
								// handles ACTION_VIEW; unlike the big-view icons, this call has no
								// catch around it.
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(photo.getVirtualUrl()));
								activity.startActivity(i);
							}
						}
					});

					return convertView;
				}
			};
			gallerySmallView.setAdapter(adapterSmallView);
			adapterSmallView.notifyDataSetChanged();
			gallerySmallView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
					galleryBigView.setSelection(position, true);
				}
			});

			gallerySmallView.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> p_parent, View p_view, int position, long p_id) {
					// Selecting a video, 360 or drone thumbnail marks only that entry as
					// full-screen. Selecting a plain photo clears the flag on all entries. The
					// adapter is then refreshed so the icons redraw, and the big gallery follows
					// the selection.
					if (photos.get(position).getType().equals("xDrone") || photos.get(position).getType().equals("v360") || photos.get(position).getType()
							.equals("youtube")) {
						photos.get(position).setFullScreen(true);

						for (int i = 0; i < photos.size(); i++) {
							if (position != i) {
								photos.get(i).setFullScreen(false);
							}
						}
					} else {
						for (int i = 0; i < photos.size(); i++) {
							photos.get(i).setFullScreen(false);
						}
					}
					adapterSmallView.notifyDataSetChanged();
					galleryBigView.setSelection(position, true);
				}

				@Override
				public void onNothingSelected(AdapterView<?> p_parent) {
				}
			});

			String project = listingPo.getName();

			project = StringUtil.isNullOrEmpty(project) ? listingPo.getAddress() : project;
			textViewProject.setText(project);
			String header = listingPo.getListingHeader();
			textViewListingHeader.setText(header);
			textViewListingHeader.setVisibility(StringUtil.isNullOrEmpty(header) ? View.GONE : View.VISIBLE);
			t2.setTitle(StringUtil.isNullOrEmpty(project) ? listingPo.getAddress() : project);

			String address = jsonDetail.getString("fullAddress");
			textViewAddress.setText(address);

			String askingPrice = listingPo.getAskingPrice();

			String transactionType = listingPo.getType();
			if ("S".equalsIgnoreCase(transactionType)) {
				textViewPriceLabel.setText(getString(R.string.forSale));
			} else {
				textViewPriceLabel.setText(getString(R.string.forRent));
			}
			if ("agentCvTransaction".equals(fromType)) {
				textViewPriceLabel.setVisibility(View.GONE);
			}
			// Without a usable price the label reads "view to offer". Otherwise the "$" is
			// stripped, the value parsed and reformatted: "$1200000" shows as "$1,200,000",
			// followed by " ( model )" when an asking-price model exists.
			if (!StringUtil.whetherHasPrice(askingPrice)) {
				textViewPrice.setText(R.string.viewToOffer);
			} else {
				DecimalFormat formatter = new DecimalFormat("$###,###");
				String moeryWithoutDollar = askingPrice.replace("$", "");
				String finaldollar = formatter.format(StringUtil.parseSimpleMoneyString(moeryWithoutDollar));
				if (!StringUtil.isNullOrEmpty(listingPo.getAskingPriceModel()))
					textViewPrice.setText(finaldollar + " ( " + listingPo.getAskingPriceModel() + " )");
				else {
					DecimalFormat formatter_temp = new DecimalFormat("$###,###");
					String moeryWithoutDollar_temp = askingPrice.replace("$", "");
					String finaldollar_temp = formatter_temp.format(StringUtil.parseSimpleMoneyString(moeryWithoutDollar_temp));
					textViewPrice.setText(finaldollar_temp);
				}
			}
			if ("agentCvTransaction".equals(fromType)) {
				textViewPrice.setVisibility(View.GONE);
			}
			textViewListingID.setText("Listing ID :" + listingPo.getId());

			showXValue = listingPo.getxValueDisplayInd();
			if (!StringUtil.isNullOrEmpty(showXValue)) {
				// An xValueDisplayInd of "0", or none at all, hides the X-Value row. An empty or
				// "0" xValue keeps the row but blanks the text. "850000" shows as "$850,000".
				if (showXValue.equals("0")) {
					viewGroupXValueContainer.setVisibility(View.GONE);
				} else {
					if (!StringUtil.isNullOrEmpty(xValue) && !"0".equals(xValue)) {
						DecimalFormat formatter = new DecimalFormat("$###,###");
						String moeryWithoutDollar = xValue;
						String finaldollar = formatter.format(Double.parseDouble(moeryWithoutDollar));
						textViewXValue.setText(finaldollar);
					} else {
						textViewXValue.setText(null);
					}
				}
			} else {
				viewGroupXValueContainer.setVisibility(View.GONE);
			}
			if ("agentCvTransaction".equals(fromType)) {
				viewGroupXValueContainer.setVisibility(View.GONE);
				imageViewXListingPrice.setVisibility(View.GONE);
			}
			if (listingPo != null && listingPo.xListingInd) {
				imageViewXListingPrice.setVisibility(View.VISIBLE);
			} else {
				imageViewXListingPrice.setVisibility(View.GONE);
			}
			if (StringUtil.isNullOrEmpty(listingPo.getPropertyType())) {
				textViewType.setText(null);
				viewGroupTypeContainer.setVisibility(View.GONE);
			} else {
				textViewType.setText(listingPo.getPropertyType());
				viewGroupTypeContainer.setVisibility(View.VISIBLE);
			}
			String typeListing = listingPo.getPropertyType();

			String towns = "";
			if (!StringUtil.isNullOrEmpty(listingPo.postalHdbTownId) && !listingPo.postalHdbTownId.equals("0")) {
				String[] hdbTownValue = getResources().getStringArray(R.array.hdbValue);
				String[] hdbTownKey = getResources().getStringArray(R.array.hdbKey);
				List<String> hdbTownKeyList = Arrays.asList(hdbTownKey);

				// hdbKey and hdbValue are parallel arrays, so the index of the town id in the keys
				// picks the town name. Both arrays must keep the same order and length.
				towns = hdbTownValue[StringUtil.getIndexFromList(hdbTownKeyList, listingPo.postalHdbTownId)];

			}
			if (!StringUtil.isNullOrEmpty(listingPo.getModel())) {
				textViewModel.setText(listingPo.getModel());
				viewGroupModel.setVisibility(View.VISIBLE);
			} else {
				viewGroupModel.setVisibility(View.GONE);
			}
			// The HDB town is shown only for "HDB Shop House", which in turn hides the district
			// row below.
			if (typeListing.equals("HDB Shop House")) {
				textViewhdpTown.setText(towns);
				viewGrouphdpTownContainer.setVisibility(View.VISIBLE);
			} else {
				textViewhdpTown.setText(null);
				viewGrouphdpTownContainer.setVisibility(View.GONE);
			}

			if (StringUtil.isNullOrEmpty(listingPo.getDistrict()) || typeListing.equals("HDB Shop House")) {
				textViewDistrict.setText(null);
				viewGroupDistrictContainer.setVisibility(View.GONE);
			} else {
				// District value
				viewGroupDistrictContainer.setVisibility(View.VISIBLE);
				try {
					// District codes are 1-based: "5" reads entry 4 of districtValueArray. A code
					// that is not numeric or is out of range shows the raw code instead.
					textViewDistrict.setText(districtValueArray.get(Integer.parseInt(listingPo.getDistrict()) - 1));
				} catch (Exception e) {
					textViewDistrict.setText(listingPo.getDistrict());
				}
			}

			if (StringUtil.isNullOrEmpty(listingPo.getRooms())) {
				textViewBedroom.setText(null);
				viewGroupBedroomContainer.setVisibility(View.GONE);
			} else {
				// "3 bedroom" is shown as "3".
				textViewBedroom.setText(listingPo.getRooms().replace("bedroom", "").trim());
				viewGroupBedroomContainer.setVisibility(View.VISIBLE);
			}

			// A bathroom count of "0" is treated as absent.
			if (StringUtil.isNullOrEmpty(listingPo.getBathroom()) || "0".equals(listingPo.getBathroom())) {
				textViewBathroom.setText(null);
				viewGroupBathroomContainer.setVisibility(View.GONE);
			} else {
				textViewBathroom.setText(listingPo.getBathroom());
				viewGroupBathroomContainer.setVisibility(View.VISIBLE);
			}
			// cdResearchSubType must parse as an integer. Commercial listings show built and size
			// together as "built sqft / size sqm", and only when both are present.
			if (CommonUtil.isCommercial(Integer.parseInt(listingPo.cdResearchSubType))) {
				DecimalFormat builtUpformatter = new DecimalFormat("$#,###");
				if (!StringUtil.isNullOrEmpty(listingPo.getBuilt()) && !StringUtil.isNullOrEmpty(listingPo.getSize())) {
					String final_sizeProperty = "";
					String built = "";
					if (NumberUtil.isNumbericString(listingPo.getBuilt())) {
						built = builtUpformatter.format(Double.parseDouble(listingPo.getBuilt().trim())) + " sqft";
					} else
						built = listingPo.getBuilt();

					String size = "";
					if (NumberUtil.isNumbericString(listingPo.getSize())) {
						size = builtUpformatter.format(Double.parseDouble(listingPo.getSize().trim())) + " sqm";
						final_sizeProperty = built + " / " + size;
					} else {
						size = listingPo.getSize();
						final_sizeProperty = built + " / " + size;

					}
					textViewSize.setText(final_sizeProperty);
					viewGroupSizeContainer.setVisibility(View.VISIBLE);
				}else {
					textViewSize.setText(null);
					// INVISIBLE keeps the row's space in the layout, unlike the GONE used for
					// non-commercial listings.
					viewGroupSizeContainer.setVisibility(View.INVISIBLE);
				}
				
			} else {

				if (StringUtil.isNullOrEmpty(listingPo.getSize())) {
					textViewSize.setText(null);
					viewGroupSizeContainer.setVisibility(View.GONE);
				} else {
					textViewSize.setText(listingPo.getSize().trim());
					viewGroupSizeContainer.setVisibility(View.VISIBLE);
				}

			}
			if (StringUtil.isNullOrEmpty(listingPo.getPsf())) {
				textViewPsf.setText(null);
				viewGroupPsfContainer.setVisibility(View.GONE);
			} else {
				textViewPsf.setText(listingPo.getPsf());
				viewGroupPsfContainer.setVisibility(View.VISIBLE);
			}

			if (StringUtil.isNullOrEmpty(listingPo.getTenure())) {
				textViewTenure.setText(null);
				viewGroupTenureContainer.setVisibility(View.GONE);
			} else {
				textViewTenure.setText(listingPo.getTenure());
				viewGroupTenureContainer.setVisibility(View.VISIBLE);
			}

			if (isCommercial) {
				// Owner type labels come from parallel key and value arrays, so both must stay
				// aligned.
				String[] ownerTypeValue = getResources().getStringArray(R.array.srxPostCommercialListing_ownerType);
				String[] ownerTypeKey = getResources().getStringArray(R.array.srxPostCommercialListing_ownerTypeKey);
				List<String> ownerTypeKeyList = Arrays.asList(ownerTypeKey);

				String value = ownerTypeValue[StringUtil.getIndexFromList(ownerTypeKeyList, listingPo.ownerType)];

				if (StringUtil.isNullOrEmpty(listingPo.ownerType)) {
					textViewOwnerType.setText(null);
					viewGroupOwnerTypeContainer.setVisibility(View.GONE);
				} else {
					textViewOwnerType.setText(value);
					viewGroupOwnerTypeContainer.setVisibility(View.VISIBLE);
				}
			} else {
				viewGroupOwnerTypeContainer.setVisibility(View.GONE);
			}
			if (StringUtil.isNullOrEmpty(listingPo.getBuiltYear())) {
				viewGroupBuiltContainer.setVisibility(View.GONE);
			} else {
				textViewBuiltYear.setText(listingPo.getBuiltYear());
				viewGroupBuiltContainer.setVisibility(View.VISIBLE);
			}
			// Any of the three "Yes" flags (exclusive, unique or plain listing) gives the first
			// ListingType value. Every other case, including an unknown source, ends as "P". Only
			// rentals with the first value show the room type row below.
			if (listingPO != null) {
				if ("Yes".equalsIgnoreCase(listingPO.getExclusive())) {
					listingPO.ListingType = "SRX";
				} else if ("Yes".equalsIgnoreCase(listingPO.getAlmsUniqueListing())) {
					listingPO.ListingType = "SRX";
				} else if ("Yes".equalsIgnoreCase(listingPO.getAlmsListing())) {
					listingPO.ListingType = "SRX";
				} else if ("P".equalsIgnoreCase(listingPO.getSource())||"X".equalsIgnoreCase(listingPO.getSource())) {
					listingPO.ListingType ="P";
				}else{
					listingPO.ListingType ="P";
				}
			}

			if ("R".equalsIgnoreCase(listingPo.getType()) && "SRX".equalsIgnoreCase(listingPO.ListingType)) {
				viewGroupRoomTypeContainer.setVisibility(View.VISIBLE);
				if (CommonUtil.isCommercial(Integer.parseInt(listingPo.cdResearchSubType))) {
					TextView textViewLabelRentalType = (TextView) findViewById(R.id.textViewRoomTypeLabel);
					textViewLabelRentalType.setText("Rental Type");

					if ("true".equals(listingPo.getRoomRental()) && listingPo.getRoomType() != null) {
						textViewRoomType.setText("Sublet");
					} else {
						textViewRoomType.setText(R.string.listingDetailView_wholeUnit);
					}
				} else {
					if ("true".equals(listingPo.getRoomRental()) && listingPo.getRoomType() != null) {
						// Room type 0 is a master room; any other value is a common room.
						textViewRoomType.setText(listingPo.getRoomType().intValue() == 0 ?
								R.string.masterRoom :
								R.string.commonRoom);
					} else {
						textViewRoomType.setText(R.string.listingDetailView_wholeUnit);
					}
				}
			} else {
				viewGroupRoomTypeContainer.setVisibility(View.GONE);
			}

			if (isCommercial) {
				// 0 = Not Applicable
				// 1 = Bare
				// 2 = Partially Fitted
				// 3 = Full fitted
				String furnishLevel = listingPo.furnishLevel;
				// Codes outside 0 to 3 keep whatever furnish text was there before, but the row is
				// still shown.
				if (!StringUtil.isNullOrEmpty(furnishLevel)) {
					if (furnishLevel.equals("0")) {
						textViewFurnish.setText("N.A");
					} else if (furnishLevel.equals("1")) {
						textViewFurnish.setText("Bare");
					} else if (furnishLevel.equals("2")) {
						textViewFurnish.setText("Partially Fitted");
					} else if (furnishLevel.equals("3")) {
						textViewFurnish.setText("Fully Fitted");
					}
					viewGroupFurnishContainer.setVisibility(View.VISIBLE);
					lblTextViewFurnish.setText("Condition");
				} else {
					viewGroupFurnishContainer.setVisibility(View.GONE);
				}

			} else {
				String furnish = listingPo.getFurnish();
				if (!StringUtil.isNullOrEmpty(furnish)) {
					if (furnish.equals("FULL")) {
						textViewFurnish.setText("Fully Furnished");
					} else if (furnish.equals("HALF")) {
						textViewFurnish.setText("Half Furnished");
					} else if (furnish.equals("NOT")) {
						textViewFurnish.setText("Not Furnished");
					} else {
						// Values other than FULL, HALF and NOT are shown as they came.
						textViewFurnish.setText(furnish);
					}
					viewGroupFurnishContainer.setVisibility(View.VISIBLE);
					lblTextViewFurnish.setText("Furnish");
				} else {
					viewGroupFurnishContainer.setVisibility(View.GONE);
				}

			}
			if ("true".equals(listingPo.getRoomRental()) && listingPo.getDateAvailableFrom() != null && !StringUtil
					.isNullOrEmpty(listingPo.getDateAvailableFrom().getTime())) {
				// The available-from time is an epoch milliseconds string and must parse as a
				// long; it is shown as "dd MMM yyyy".
				textViewAvailableFrom.setText(DateUtil.convert(new Date(Long.parseLong(listingPo.getDateAvailableFrom().getTime())), "dd MMM yyyy"));
				viewGroupAvailableFromContainer.setVisibility(View.VISIBLE);
			} else {
				textViewAvailableFrom.setText(null);
				viewGroupAvailableFromContainer.setVisibility(View.GONE);
			}

			// Lease term applies only to rentals whose listing type is V, A or X. A missing or
			// zero term reads "Flexible". Otherwise the term is looked up in parallel key and
			// value arrays.
			if ((listingPo.getListingType().equalsIgnoreCase("V") || listingPo.getListingType().equalsIgnoreCase("A") || listingPo.getListingType()
					.equalsIgnoreCase("X")) && listingPo.getType().equalsIgnoreCase("R")) {
				if (listingPo.getLeaseTerm() != null && listingPo.getLeaseTerm().intValue() > 0) {

					String[] companyProjectType = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermValue);
					String[] companyType = getResources().getStringArray(R.array.srxCirclesPostEditListing_leaseTermKey);
					List<String> companyTypeList = Arrays.asList(companyType);
					String value = companyProjectType[StringUtil.findIndexFromList(companyTypeList, String.valueOf(listingPo.getLeaseTerm()))];

					textViewLeaseTerm.setText(value);
					viewGroupLeaseTermContainer.setVisibility(View.VISIBLE);
				} else {
					if(listingPo.getType().equalsIgnoreCase("S")) {					
						textViewLeaseTerm.setText("");
						viewGroupLeaseTermContainer.setVisibility(View.GONE);
					}else {
						textViewLeaseTerm.setText("Flexible");
						viewGroupLeaseTermContainer.setVisibility(View.VISIBLE);
					}
					
				}
			} else {
				viewGroupLeaseTermContainer.setVisibility(View.GONE);
			}

			// Utilities cost shows only for room rentals with a non-zero amount, formatted like
			// 350 to "$350".
			if ("true".equals(listingPo.getRoomRental()) && listingPo.getMonthlyUtilitiesCost() != null && listingPo.getMonthlyUtilitiesCost()
					.intValue() != 0) {
				DecimalFormat formatter = new DecimalFormat("$###,###");
				textViewUtilitiesCost.setText(formatter.format(listingPo.getMonthlyUtilitiesCost()));
				viewGroupUtilitiesCostContainer.setVisibility(View.VISIBLE);
			} else {
				textViewUtilitiesCost.setText(null);
				viewGroupUtilitiesCostContainer.setVisibility(View.GONE);
			}
			if (StringUtil.isNullOrEmpty(listingPo.getActualDatePosted())) {
				textViewDateListed.setText(null);
				viewGroupDateListedContainer.setVisibility(View.GONE);
			} else {
				textViewDateListed.setText(listingPo.getActualDatePosted());
				viewGroupDateListedContainer.setVisibility(View.VISIBLE);
			}

			String photo = jsonAgent.getString("photo");

			// Any pending load is cancelled and the stub set first so an earlier photo cannot
			// appear on this screen. The stub also stays when the agent has no photo.
			imageLoader.cancelLoadImage(imageViewAgentPhoto);
			imageViewAgentPhoto.setImageResource(R.drawable.agent_stub);
			if (!StringUtil.isNullOrEmpty(photo)) {
				// Photo paths that are not http or https are treated as relative to the base URL.
				if (URLUtil.isHttpUrl(photo) || URLUtil.isHttpsUrl(photo)) {
					imageLoader.DisplayImage(photo.replaceAll(" ", "%20"), imageViewAgentPhoto);
				} else {
					imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + photo.replaceAll(" ", "%20"), imageViewAgentPhoto);
				}
			}
			final String agentName = jsonAgent.getString("name");
			textViewAgentName.setText(agentName);
			final String agentCea = jsonAgent.getString("ceaRegNo");
			textViewAgentCea.setText(agentCea);
			final String agencyName = jsonAgent.getString("agencyName");
			textViewAgentAgency.setText(agencyName);
			String agencyLogo = jsonAgent.getString("agencyLogo");
			if (!StringUtil.isNullOrEmpty(agencyLogo)) {
				imageLoader.cancelLoadImage(imageViewAgencyPhoto);
				// The agency logo is always taken as a path relative to the base URL.
				imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + agencyLogo.replaceAll(" ", "%20"), imageViewAgencyPhoto);
			}
			String subscprtion = jsonAgent.getString("subscription");
			if (!StringUtil.isNullOrEmpty(subscprtion)) {
				// The analyzer icon shows only for the "expert" subscription, compared without
				// case.
				if (subscprtion.toLowerCase().equals("expert")) {
					imageViewAnalyzer.setVisibility(View.VISIBLE);
				} else {
					imageViewAnalyzer.setVisibility(View.GONE);
				}
			} else {
				imageViewAnalyzer.setVisibility(View.GONE);
			}

			final String agentNumber = jsonAgent.getString("mobile");

			imageViewCall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					generateCallDialog(agentName, agentNumber).show();

				}
			});
			textViewPhoneNumber.setText(agentNumber);
			textViewPhoneNumber.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					generateCallDialog(agentName, agentNumber).show();
				}
			});

			String propertyType = listingPo.getPropertyType();
			final String typeHeader = ("S".equalsIgnoreCase(transactionType)) ? "Sale" : "Rent";
			final String price = listingPo.getAskingPrice();
			final String smsString = "Hi " + jsonAgent.getString("name") + ", I am interested in your " +propertyType + " " +project + "(" +typeHeader+") "+ listingPo.getRooms() + " on " +price;
String finalSmsText = "";
			// Only listing types V, A and E get the public listing link appended. Every message
			// ends with the user's name and agency.
			if (listingPo.getListingType().equalsIgnoreCase("V") || listingPo.getListingType().equalsIgnoreCase("A") || listingPo.getListingType()
					.equalsIgnoreCase("E")) {
				finalSmsText = smsString + " on listings.example/l/" + listingPo.getId();
				finalSmsText = finalSmsText + ". Please Sms/Call me? Regards "+UserDao.getUserName(ListingDetailViewActivity.this)+" "+UserDao.getAgencyName(ListingDetailViewActivity.this);
			} else {

				finalSmsText = smsString;
				finalSmsText = finalSmsText + ". Please Sms/Call me? Regards "+UserDao.getUserName(ListingDetailViewActivity.this)+" "+UserDao.getAgencyName(ListingDetailViewActivity.this);
			}
			// Stored in a field that the click handlers read when tapped, not when they are
			// created.
			publicMessageWhatsApp = finalSmsText;

			imageViewSms.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					generateSmsDialog(agentName, agentNumber, publicMessageWhatsApp).show();

					// The warning dialog is shown after the SMS dialog so it appears on top of it.
					Dialog alertDialog = UIUtil
							.getAlertDialog(ListingDetailViewActivity.this, "Warning", getString(R.string.searchAgentSendSMSWarning));
					alertDialog.setCancelable(true);
					alertDialog.setCanceledOnTouchOutside(true);
					alertDialog.show();
				}
			});
			textViewMessage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					generateSmsDialog(agentName, agentNumber, publicMessageWhatsApp).show();
				}
			});

			String remarks = listingPo.getRemarks();

			if (isCommercial) {
				textViewFacilitiesAndAmenitiesIndicator.setText("+");

				String[] electricitySupplyValue = getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupply);
				String[] electricitySupplyKey = getResources().getStringArray(R.array.srxPostCommercialListing_electricitySupplyKey);
				List<String> electricitySupplyKeyList = Arrays.asList(electricitySupplyKey);

				String electricalSupplyUnit_P = electricitySupplyValue[StringUtil
						.getIndexFromList(electricitySupplyKeyList, listingPo.electricalSupplyUnit)];

				String[] electricalSupplyPhaseValue = getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhase);
				String[] electricalSupplyPhaseKey = getResources().getStringArray(R.array.srxPostCommercialListing_electricityPhaseKey);
				List<String> electricalSupplyPhaseKeyList = Arrays.asList(electricalSupplyPhaseKey);

				String electricalSupplyPhase_P = electricalSupplyPhaseValue[StringUtil
						.getIndexFromList(electricalSupplyPhaseKeyList, listingPo.electricalSupplyPhase)];

				String[] maxCapacityValue = getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacity);
				String[] maxCapacityKey = getResources().getStringArray(R.array.srxPostCommercialListing_maxLiftCapacityKey);
				List<String> maxCapacityKeyList = Arrays.asList(maxCapacityKey);

				String cargoLiftCapacityUnit = maxCapacityValue[StringUtil.getIndexFromList(maxCapacityKeyList, listingPo.cargoLiftCapacityUnit)];

				String[] airConValue = getResources().getStringArray(R.array.srxPostCommercialListing_airCon);
				String[] airConKey = getResources().getStringArray(R.array.srxPostCommercialListing_airConKey);
				List<String> airConKeyList = Arrays.asList(airConKey);

				String airConValues = airConValue[StringUtil.getIndexFromList(airConKeyList, listingPo.airconType)];
				viewGroupFacilitiesAndAmenitiesContainer.setVisibility(View.GONE);
				viewGroupFacilitiesAndAmenitiesContainer.removeAllViews();
				// Stays true while no facility row is shown; the bar is then hidden
				boolean isFaciltyAndAmenitityGreaterThanC = true;
				// Runs once, so all commercial facility fields go into a single inflated row.
				for (int i = 0; i < 1; i++) {
					View child = View.inflate(this, R.layout.commercial_listing_detail_view_row_facilities, null);
					if (!StringUtil.isNullOrEmpty(listingPo.electricalSupplyUnit) && !listingPo.electricalSupplyUnit.equals("0")) {
						child.findViewById(R.id.electricitySupplyLayout).setVisibility(View.VISIBLE);

						TextView textView_electricitySupply = (TextView) child.findViewById(R.id.textView_electricitySupply);
						textView_electricitySupply.setText(listingPo.electricalSupplyUnit + " " + electricalSupplyUnit_P);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.electricitySupplyLayout).setVisibility(View.GONE);
						// This is the first field checked, so resetting to true here matches the
						// starting value.
						isFaciltyAndAmenitityGreaterThanC = true;
					}

					if (!StringUtil.isNullOrEmpty(electricalSupplyPhase_P) && !electricalSupplyPhase_P.equals("N.A.")) {
						child.findViewById(R.id.electricityPhaseLayout).setVisibility(View.VISIBLE);

						TextView textView_electricityPhase = (TextView) child.findViewById(R.id.textView_electricityPhase);
						textView_electricityPhase.setText(electricalSupplyPhase_P);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.electricityPhaseLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.ceilingHeight) && !listingPo.ceilingHeight.equals("0")) {
						child.findViewById(R.id.cellingHeighLayout).setVisibility(View.VISIBLE);

						TextView textView_ceilingHeight = (TextView) child.findViewById(R.id.textView_ceilingHeight);
						textView_ceilingHeight.setText(listingPo.ceilingHeight);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.cellingHeighLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.floorLoading) && !listingPo.floorLoading.equals("0")) {
						child.findViewById(R.id.floorLayout).setVisibility(View.VISIBLE);
						TextView textView_floorLoading = (TextView) child.findViewById(R.id.textView_floorLoading);
						textView_floorLoading.setText(listingPo.floorLoading);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.floorLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.numParkingLot) && !listingPo.numParkingLot.equals("0")) {
						child.findViewById(R.id.parkingLotLayout).setVisibility(View.VISIBLE);
						TextView textView_noOfParkingLots = (TextView) child.findViewById(R.id.textView_noOfParkingLots);
						textView_noOfParkingLots.setText(listingPo.numParkingLot);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.parkingLotLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.parkingFees) && !listingPo.parkingFees.equals("0")) {
						child.findViewById(R.id.parkingFeesLayout).setVisibility(View.VISIBLE);
						child.findViewById(R.id.parkingFeesDetail).setVisibility(View.VISIBLE);

						TextView textView_parkingFees = (TextView) child.findViewById(R.id.textView_parkingFees);
						textView_parkingFees.setText(listingPo.parkingFees);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.parkingFeesLayout).setVisibility(View.GONE);
						child.findViewById(R.id.parkingFeesDetail).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.numPassengerLifts) && !listingPo.numPassengerLifts.equals("0")) {
						child.findViewById(R.id.passengerLiftsLayout).setVisibility(View.VISIBLE);
						TextView textView_noOfPassengerLifts = (TextView) child.findViewById(R.id.textView_noOfPassengerLifts);
						textView_noOfPassengerLifts.setText(listingPo.numPassengerLifts);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.passengerLiftsLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.numCargoLifts) && !listingPo.numCargoLifts.equals("0")) {
						child.findViewById(R.id.cargoLiftsLayout).setVisibility(View.VISIBLE);
						TextView textView_noOfCargoLifts = (TextView) child.findViewById(R.id.textView_noOfCargoLifts);
						textView_noOfCargoLifts.setText(listingPo.numCargoLifts);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.cargoLiftsLayout).setVisibility(View.GONE);
					}

					if (!StringUtil.isNullOrEmpty(listingPo.cargoLiftCapacity) && !listingPo.cargoLiftCapacity.equals("0")) {
						child.findViewById(R.id.maxLiftCapicityLayout).setVisibility(View.VISIBLE);
						TextView textView_maxLiftCapacity = (TextView) child.findViewById(R.id.textView_maxLiftCapacity);
						textView_maxLiftCapacity.setText(listingPo.cargoLiftCapacity + " " + cargoLiftCapacityUnit);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.maxLiftCapicityLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(airConValues) && !airConValues.equals("N.A")) {
						child.findViewById(R.id.airconditioningLayout).setVisibility(View.VISIBLE);
						TextView textView_airConditioning = (TextView) child.findViewById(R.id.textView_airConditioning);
						textView_airConditioning.setText(airConValues);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.airconditioningLayout).setVisibility(View.GONE);
					}
					if (!StringUtil.isNullOrEmpty(listingPo.airconOperatingHours) && !listingPo.airconOperatingHours.equals("0")) {
						child.findViewById(R.id.airconditioningLabelLayout).setVisibility(View.VISIBLE);
						child.findViewById(R.id.airconditioningOperationHoursLayout).setVisibility(View.VISIBLE);
						TextView textView_airConditioningOperatingHours = (TextView) child.findViewById(R.id.textView_airConditioningOperatingHours);
						textView_airConditioningOperatingHours.setText(listingPo.airconOperatingHours);
						isFaciltyAndAmenitityGreaterThanC = false;

					} else {
						child.findViewById(R.id.airconditioningLabelLayout).setVisibility(View.GONE);
						child.findViewById(R.id.airconditioningOperationHoursLayout).setVisibility(View.GONE);
					}

					viewGroupFacilitiesAndAmenitiesContainer.addView(child);
				}

				// The facilities bar is hidden when every field was empty or zero.
				if (isFaciltyAndAmenitityGreaterThanC) {
					viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.GONE);
				} else {
					viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.VISIBLE);
					viewGroupFacilitiesAndAmenitiesBar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View p_v) {
							if (viewGroupFacilitiesAndAmenitiesContainer.getVisibility() == View.VISIBLE) {
								UIUtil.collapse(viewGroupFacilitiesAndAmenitiesContainer);
								textViewFacilitiesAndAmenitiesIndicator.setText("+");
							} else {
								UIUtil.expand(viewGroupFacilitiesAndAmenitiesContainer);
								textViewFacilitiesAndAmenitiesIndicator.setText("-");
							}
						}
					});
				}

				String[] specialFeatureValue = getResources().getStringArray(R.array.srxPostCommercialListing_specialFeaturesValue);
				String[] specialFeatureKey = getResources().getStringArray(R.array.srxPostCommercialListing_specialFeaturesKey);

				// Special Feature : Begin

				String[] specialFeatureList = new String[listingPo.getFeatures().length];
				// specialFeatureList has one slot per feature key. A key missing from the resource
				// keys leaves a null slot, which becomes a hidden row below.
				String[] ed = listingPo.getFeatures();

				for (int ip = 0; ip < ed.length; ip++) {
					String sf_p = ed[ip];
					for (int i = 0; i < specialFeatureKey.length; i++) {

						if (sf_p.equals(specialFeatureKey[i]))
						{
							specialFeatureList[ip] = specialFeatureValue[i];
						}

					}

				}
				if (specialFeatureList.length > 0) {
					viewGroupSpecialFeatureBar.setVisibility(View.VISIBLE);
				} else {
					viewGroupSpecialFeatureBar.setVisibility(View.GONE);
				}

				viewGroupSpecialFeatureBar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View p_v) {
						if (viewGroupSpecialFeatureContainer.getVisibility() == View.VISIBLE) {
							UIUtil.collapse(viewGroupSpecialFeatureContainer);
							textViewSpecialFeatureIndicator.setText("+");
						} else {
							UIUtil.expand(viewGroupSpecialFeatureContainer);
							textViewSpecialFeatureIndicator.setText("-");
						}

					}
				});

				textViewSpecialFeatureIndicator.setText("+");

				viewGroupSpecialFeatureContainer.setVisibility(View.GONE);
				viewGroupSpecialFeatureContainer.removeAllViews();
				// This flag stays true until a non-empty feature is found; while it is true, the
				// bar is hidden after each row.
				boolean hasSpecialFaeture = true;
				for (int i = 0; i < specialFeatureList.length; i++) {
					String specialFeature = specialFeatureList[i];

					View layoutSpecialFeature = View.inflate(this, R.layout.commercial_listing_special_feature_view, null);
					TextView textView_specialFeature = (TextView) layoutSpecialFeature.findViewById(R.id.textView_specialFeature);
					if (StringUtil.isNullOrEmpty(specialFeature)) {
						layoutSpecialFeature.setVisibility(View.GONE);
					} else {
						layoutSpecialFeature.setVisibility(View.VISIBLE);
						textView_specialFeature.setText(specialFeature);
						hasSpecialFaeture = false;
					}

					viewGroupSpecialFeatureContainer.addView(layoutSpecialFeature);

					if (hasSpecialFaeture) {
						viewGroupSpecialFeatureBar.setVisibility(View.GONE);
					}
				}

			}

			else {
				viewGroupFacilitiesAndAmenitiesBar.setVisibility(View.GONE);
				viewGroupSpecialFeatureBar.setVisibility(View.GONE);
			}

			// The description bar shows only for non-empty remarks. The text is set every time,
			// but it always starts collapsed.
			if (StringUtil.isNullOrEmpty(remarks)) {
				viewGroupDescriptionBar.setVisibility(View.GONE);
			} else {
				viewGroupDescriptionBar.setVisibility(View.VISIBLE);
			}
			viewGroupDescriptionBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (textViewDescription.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(textViewDescription);
						textViewDescriptionIndicator.setText("+");
					} else {
						UIUtil.expand(textViewDescription);
						textViewDescriptionIndicator.setText("-");
					}
				}
			});
			textViewDescriptionIndicator.setText("+");
			textViewDescription.setVisibility(View.GONE);
			textViewDescription.setText(remarks);

			String remarksAgent = listingPo.getRemarksAgent();
			if (StringUtil.isNullOrEmpty(remarksAgent)) {
				viewGroupSpecialMessageToAgents.setVisibility(View.GONE);
				textViewSpecialMessageToAgentsIndicator.setText("+");
			} else {
				viewGroupSpecialMessageToAgents.setVisibility(View.VISIBLE);
			}
			textViewSpecialMessageToAgents.setVisibility(View.GONE);
			textViewSpecialMessageToAgents.setText(remarksAgent);
			viewGroupSpecialMessageToAgents.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (textViewSpecialMessageToAgents.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(textViewSpecialMessageToAgents);
						textViewSpecialMessageToAgentsIndicator.setText("+");
					} else {
						UIUtil.expand(textViewSpecialMessageToAgents);
						textViewSpecialMessageToAgentsIndicator.setText("-");
					}
				}
			});

			// With xListingValueDisplayInd set, the X-Trend bar toggles the X-Valuation view
			// instead of the widget container. The value is rounded to a whole number before
			// formatting.
			if (listingForDetail.xListingValueDisplayInd) {
				xValueTitle.setText("X-Valuation\u2122 Price");
			}
			viewGroupXTrendBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupXTrendContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupXTrendContainer);
						textViewXTrendIndicator.setText("+");
					} else {
						if (listingForDetail.xListingValueDisplayInd) {
							if (viewXvaluation.getVisibility() == View.VISIBLE) {
								viewXvaluation.setVisibility(View.GONE);
								textViewXTrendIndicator.setText("+");
							} else {
								viewXvaluation.setVisibility(View.VISIBLE);
								String xvaluation = formatter.format(Math.round(Double.parseDouble(listingForDetail.getxListingValue())));

								xValuationValue.setText(xvaluation);
								xValuationLastUpdate.setText(listingForDetail.xListingValueLastUpdate);
								textViewXTrendIndicator.setText("-");
							}
						} else {
							UIUtil.expand(viewGroupXTrendContainer);
							textViewXTrendIndicator.setText("-");
						}

					}
				}
			});

			if ("agentCvTransaction".equals(fromType)) {
				viewGroupXTrendBar.setVisibility(View.GONE);
			}
			textViewXTrendIndicator.setText("+");
			// The X-Value widget is created once and reused on later renders. The built size is
			// converted from sqft to sqm and formatted with no decimals. Floor and unit numbers
			// that are not plain integers are sent as empty strings.
			if (xValueWidgetView == null) {
				String size = "0";
				String strMeasurement = listingPo.getBuilt();
				if (!StringUtil.isNullOrEmpty(strMeasurement)) {
					DecimalFormat format = new DecimalFormat("###");
					size = format.format(StringUtil.sqftToSqm(Double.parseDouble(strMeasurement)));
				}
				String floorNoTemp = listingPo.getUnitFloor();

				try {
					Integer.parseInt(floorNoTemp);
				} catch (Exception e) {
					floorNoTemp = "";
				}

				String unitNoTemp = listingPo.getUnitNumber();

				try {
					Integer.parseInt(unitNoTemp);
				} catch (Exception e) {
					unitNoTemp = "";
				}

				// "activeSrx" uses the overload with an extra trailing false argument.
				if (fromType.equals("activeSrx")) {
					xValueWidgetView = XValueWidget.getXValue(this, listingPo.getPostalCode(), listingPo.getSubtype(), floorNoTemp, unitNoTemp,
							Integer.valueOf(size), listingPo.getType(), false, listingPo.getId(), listingPo.getListingType(), false);
				} else {
					xValueWidgetView = XValueWidget.getXValue(this, listingPo.getPostalCode(), listingPo.getSubtype(), floorNoTemp, unitNoTemp,
							Integer.valueOf(size), listingPo.getType(), false, listingPo.getId(), listingPo.getListingType());
				}
				viewGroupXTrendContainer.addView(xValueWidgetView);
			}
			viewGroupXTrendContainer.setVisibility(View.GONE);
			String galleryTitle = listingPo.getPropertyType();
			if (!StringUtil.isNullOrEmpty(galleryTitle)) {
				// The SPR quota section applies only to HDB property types for which the response
				// carried eligibility data.
				if (galleryTitle.contains("HDB") && jsonSPRQuotaArray != null) {
					String blockUnit = "";
					if (!StringUtil.isNullOrEmpty(listingPo.getBlock())) {
						blockUnit = blockUnit + listingPo.getBlock();
					}
					if (!StringUtil.isNullOrEmpty(listingPo.getAddress())) {
						blockUnit = blockUnit + " " + listingPo.getAddress();
					}
					viewGroupSPRQuotaBar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View p_v) {
							if (viewGroupSPRQuotaContainer.getVisibility() == View.VISIBLE) {
								UIUtil.collapse(viewGroupSPRQuotaContainer);
								viewGroupSPRQuotaIndicator.setText("+");
							} else {
								UIUtil.expand(viewGroupSPRQuotaContainer);
								viewGroupSPRQuotaIndicator.setText("-");
							}
						}
					});

					spinnerEthnic.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							int citizenshippos = spinnerCitizenship.getSelectedItemPosition();
							// The combo id is the ethnic position followed by the citizenship
							// position: positions 2 and 1 give "21". Any combo containing a "0"
							// position is skipped.
							String comboId = String.valueOf(arg2) + String.valueOf(citizenshippos);

							if (!comboId.contains("0")) {
								generateSPRQuotaTableView(comboId, false, "");
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							// Spinner is
							// empty
						}
					});
					spinnerCitizenship.setOnItemSelectedListener(new OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							int ethnicpos = spinnerEthnic.getSelectedItemPosition();
							String comboId = String.valueOf(ethnicpos) + String.valueOf(arg2);
							if (!comboId.contains("0")) {
								generateSPRQuotaTableView(comboId, false, "");
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {
							// Spinner is
							// empty
						}
					});

					String ownerRaceType = listingPo.hdbOwnerRaceType;
					String ownerCitizenshipType = listingPo.hdbOwnerCitizenshipType;

					if (StringUtil.isNullOrEmpty(ownerRaceType) || StringUtil.isNullOrEmpty(ownerCitizenshipType)) {
						spinnerCitizenship.setSelection(1);
						spinnerEthnic.setSelection(1);
						setSellerDetail("", "", blockUnit);

						generateSPRQuotaTableView("12", false, blockUnit);
					} else {
						// The owner race and citizenship codes form a two-digit combo that is used
						// only between 12 and 32. "2" and "1" give 21, which is accepted. "4" and
						// "1" give 41, which falls back to the default table.
						String comboId = ownerRaceType + ownerCitizenshipType;
						int id = Integer.parseInt(comboId);
						if (id > 11 && id < 33) {
							setSellerDetail(ownerRaceType, ownerCitizenshipType, blockUnit);
							generateSPRQuotaTableView(comboId, true, blockUnit);

						} else {
							setSellerDetail("", "", blockUnit);
							spinnerCitizenship.setSelection(1);
							spinnerEthnic.setSelection(1);
							generateSPRQuotaTableView("12", false, blockUnit);

						}
					}
				} else {
					viewGroupSPRQuotaBar.setVisibility(View.GONE);
				}
			} else {
				viewGroupSPRQuotaBar.setVisibility(View.GONE);
			}
			viewGroupOtherInfraBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupOtherInfraContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupOtherInfraContainer);
						textViewOtherInfraIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupOtherInfraContainer);
						textViewOtherInfraIndicator.setText("-");
					}
				}
			});
			textViewOtherInfraIndicator.setText("+");
			viewGroupOtherInfraContainer.setVisibility(View.GONE);

			String developer = jsonDetail.getString("developer");

			if (StringUtil.isNullOrEmpty(developer)) {
				viewGroupDeveloperBar.setVisibility(View.GONE);
			} else {
				viewGroupDeveloperBar.setVisibility(View.VISIBLE);
			}
			viewGroupDeveloperBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (textViewDeveloper.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(textViewDeveloper);
						textViewDeveloperIndicator.setText("+");
					} else {
						UIUtil.expand(textViewDeveloper);
						textViewDeveloperIndicator.setText("-");
					}
				}
			});
			textViewDeveloperIndicator.setText("+");
			textViewDeveloper.setVisibility(View.GONE);
			textViewDeveloper.setText(developer);

			List<String> facilities = new ArrayList<String>();
			JSONArray jsonFacilities = jsonDetail.getJSONArray("facilities");
			if (jsonFacilities != null && jsonFacilities.length() != 0) {
				for (int i = 0; i < jsonFacilities.length(); i++) {
					JSONObject jsonItem = jsonFacilities.getJSONObject(i);
					if (jsonItem != null) {
						String name = jsonItem.getString("name");
						if (!StringUtil.isNullOrEmpty(name)) {
							facilities.add(name);
						}
					}
				}
			}
			if (facilities.size() == 0) {
				viewGroupFacilitiesBar.setVisibility(View.GONE);
			} else {
				viewGroupFacilitiesBar.setVisibility(View.VISIBLE);
			}
			viewGroupFacilitiesBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupFacilitiesContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupFacilitiesContainer);
						textViewFacilitiesIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupFacilitiesContainer);
						textViewFacilitiesIndicator.setText("-");
					}
				}
			});
			textViewFacilitiesIndicator.setText("+");
			viewGroupFacilitiesContainer.setVisibility(View.GONE);
			viewGroupFacilitiesContainer.removeAllViews();
			if (facilities.size() != 0) {
				for (String facility : facilities) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(facility);
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setVisibility(View.GONE);
					viewGroupFacilitiesContainer.addView(child);
				}
			}

			List<AmenitiesPO> mrts = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> busStops = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> schools = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> groceries = new ArrayList<AmenitiesPO>();
			List<AmenitiesPO> malls = new ArrayList<AmenitiesPO>();
			JSONArray jsonPrimaryAmenitiesGroups = jsonDetail.getJSONArray("primaryAmenitiesGroups");
			if (jsonPrimaryAmenitiesGroups != null && jsonPrimaryAmenitiesGroups.length() != 0) {
				for (int i = 0; i < jsonPrimaryAmenitiesGroups.length(); i++) {
					JSONObject jsonItem = jsonPrimaryAmenitiesGroups.getJSONObject(i);
					if (jsonItem != null) {
						String category = jsonItem.getString("category");
						List<AmenitiesPO> amenities = new Gson()
								.fromJson(jsonItem.getString("amenities"), new TypeToken<List<AmenitiesPO>>() {
								}.getType());
						if (!StringUtil.isNullOrEmpty(category) && amenities != null && amenities.size() != 0) {
							// Categories are matched by substring, first match wins, in the order
							// trains, schools, groceries, bus stops, malls. Categories matching
							// none of them are dropped.
							if (category.contains("Trains")) {
								mrts.addAll(amenities);
							} else if (category.contains("Schools")) {
								schools.addAll(amenities);
							} else if (category.contains("Groceries")) {
								groceries.addAll(amenities);
							} else if (category.contains("Bus Stops")) {
								busStops.addAll(amenities);
							} else if (category.contains("Malls")) {
								malls.addAll(amenities);
							}
						}
					}
				}
			}

			if (mrts.size() == 0) {
				viewGroupMrtBar.setVisibility(View.GONE);
			} else {
				viewGroupMrtBar.setVisibility(View.VISIBLE);
			}
			viewGroupMrtBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupMrtContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupMrtContainer);
						textViewMrtIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupMrtContainer);
						textViewMrtIndicator.setText("-");
					}
				}
			});
			textViewMrtIndicator.setText("+");
			viewGroupMrtContainer.setVisibility(View.GONE);
			// Cleared before filling so repeated renders do not duplicate rows. The same applies
			// to every amenity section below.
			viewGroupMrtContainer.removeAllViews();
			if (mrts.size() != 0) {
				for (AmenitiesPO amenities : mrts) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupMrtContainer.addView(child);
				}
			}

			if (busStops.size() == 0) {
				viewGroupBusStopBar.setVisibility(View.GONE);
			} else {
				viewGroupBusStopBar.setVisibility(View.VISIBLE);
			}
			viewGroupBusStopBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupBusStopContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupBusStopContainer);
						textViewBusStopIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupBusStopContainer);
						textViewBusStopIndicator.setText("-");
					}
				}
			});
			textViewBusStopIndicator.setText("+");
			viewGroupBusStopContainer.setVisibility(View.GONE);
			viewGroupBusStopContainer.removeAllViews();
			if (busStops.size() != 0) {
				for (AmenitiesPO amenities : busStops) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupBusStopContainer.addView(child);
				}
			}

			if (schools.size() == 0) {
				viewGroupSchoolsBar.setVisibility(View.GONE);
			} else {
				viewGroupSchoolsBar.setVisibility(View.VISIBLE);
			}
			viewGroupSchoolsBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupSchoolsContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupSchoolsContainer);
						textViewSchoolsIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupSchoolsContainer);
						textViewSchoolsIndicator.setText("-");
					}
				}
			});
			textViewSchoolsIndicator.setText("+");
			viewGroupSchoolsContainer.setVisibility(View.GONE);
			viewGroupSchoolsContainer.removeAllViews();
			if (schools.size() != 0) {
				for (AmenitiesPO amenities : schools) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupSchoolsContainer.addView(child);
				}
			}
			if (groceries.size() == 0) {
				viewGroupGroceriesBar.setVisibility(View.GONE);
			} else {
				viewGroupGroceriesBar.setVisibility(View.VISIBLE);
			}
			viewGroupGroceriesBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupGroceriesContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupGroceriesContainer);
						textViewGroceriesIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupGroceriesContainer);
						textViewGroceriesIndicator.setText("-");
					}
				}
			});
			textViewGroceriesIndicator.setText("+");
			viewGroupGroceriesContainer.setVisibility(View.GONE);
			viewGroupGroceriesContainer.removeAllViews();
			if (groceries.size() != 0) {
				for (AmenitiesPO amenities : groceries) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupGroceriesContainer.addView(child);
				}
			}

			if (malls.size() == 0) {
				viewGroupMallsBar.setVisibility(View.GONE);
			} else {
				viewGroupMallsBar.setVisibility(View.VISIBLE);
			}
			viewGroupMallsBar.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View p_v) {
					if (viewGroupMallsContainer.getVisibility() == View.VISIBLE) {
						UIUtil.collapse(viewGroupMallsContainer);
						textViewMallsIndicator.setText("+");
					} else {
						UIUtil.expand(viewGroupMallsContainer);
						textViewMallsIndicator.setText("-");
					}
				}
			});
			textViewMallsIndicator.setText("+");
			viewGroupMallsContainer.setVisibility(View.GONE);
			viewGroupMallsContainer.removeAllViews();
			if (malls.size() != 0) {
				for (AmenitiesPO amenities : malls) {
					View child = View.inflate(this, R.layout.listing_detail_view_row_facilities, null);
					TextView textViewName = (TextView) child.findViewById(R.id.textView_name);
					textViewName.setText(amenities.getName());
					TextView textViewDistance = (TextView) child.findViewById(R.id.textView_distance);
					textViewDistance.setText(amenities.getDistance());
					viewGroupMallsContainer.addView(child);
				}
			}

			// The exact coordinates must parse as doubles; otherwise rendering stops here.
			final double lat = Double.parseDouble(listingPo.getLatitude());
			final double lng = Double.parseDouble(listingPo.getLongitude());
			// Copied into finals for the map callback. The callback runs later, after this method
			// has returned.
			final double fuzzLat = fuzzyLatitude;
			final double fuzzLong = fuzzyLongitude;

			// The map is obtained and its marker added only on the first render. Later refreshes
			// leave the existing marker and camera alone. The camera zooms to level 15 on the
			// chosen point.
			if (googleMap == null) {
				MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.fragment_map);
				final String mapTitle = project;
				mapFragment.getMapAsync(new OnMapReadyCallback() {
					@Override
					public void onMapReady(GoogleMap googleMap) {
						try {
							ListingDetailViewActivity.this.googleMap = googleMap;
							if (ListingDetailViewActivity.this.googleMap != null) {
								String propertyType = listingPo.getPropertyType();

								// Landed properties are shown at their fuzzy location
								if (propertyType.equals("Semi-Detached") || propertyType.equals("Terrace")
										|| propertyType.equals("Detached")) {
									LatLng latLng = new LatLng(fuzzLat, fuzzLong);
									ListingDetailViewActivity.this.googleMap
											.addMarker(new MarkerOptions().position(latLng).title(mapTitle));
									ListingDetailViewActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
								} else {
									LatLng latLng = new LatLng(lat, lng);
									ListingDetailViewActivity.this.googleMap
											.addMarker(new MarkerOptions().position(latLng).title(mapTitle));
									ListingDetailViewActivity.this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15f));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

			viewMapCover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ListingDetailViewActivity.this, GoogleMapActivity.class);

					String propertyType = listingPo.getPropertyType();

					// Landed properties open the full map at the fuzzy postal code, or at the
					// fuzzy coordinates when there is none. The extras are keyed "fuzzyLatitude"
					// and "fuzzLong", so the receiving screen must read those names.
					if (propertyType.equals("Semi-Detached") || propertyType.equals("Terrace")
							|| propertyType.equals("Detached")) {
						if (StringUtil.isNullOrEmpty(listingPo.getFuzzyPostalCode())) {
							intent.putExtra("fuzzyLatitude", fuzzyLatitude);
							intent.putExtra("fuzzLong", fuzzLong);
						} else {
							intent.putExtra("postalCode", listingPo.getFuzzyPostalCode());
						}

					} else {
						intent.putExtra("postalCode", listingPo.getPostalCode());
					}
					intent.putExtra("projectName", listingPo.getName());
					startActivity(intent);
				}
			});

			if (!StringUtil.isNullOrEmpty(listingPo.getPcCode())) {
				viewGroupClassifiedsContainer.setVisibility(View.VISIBLE);
				textViewPcCode.setText(listingPo.getPcCode());
				if (!StringUtil.isNullOrEmpty(listingPo.getPcCodePublishing())) {
					Date date = DateUtil.convert(listingPo.getPcCodePublishing(), "yyyy-MM-dd");
					Date now = new Date();
					// The publishing date is shown only if it is less than 30 whole days old. Nine
					// and a half days truncates to 9 and is shown as "dd MMM (EEE)". A future date
					// gives a negative count and is also shown.
					long diff = now.getTime() - date.getTime();
					long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
					if (days < 30) {
						textViewPcCodePublishing.setVisibility(View.VISIBLE);
						textViewPcCodePublishing.setText(DateUtil.convert(date, "dd MMM (EEE)"));
					} else {
						textViewPcCodePublishing.setVisibility(View.GONE);
					}
				}
			} else {
				viewGroupClassifiedsContainer.setVisibility(View.GONE);
			}

			// The action area depends on where the screen was opened from. Agent CV screens hide
			// all actions, search results build the detail action layout, and every other caller
			// gets the action bar.
			if ("agentCvListing".equals(fromType) || "agentCvTransaction".equals(fromType)) {
				actionBar.setVisibility(View.GONE);
				listingDetailActionLayout.setVisibility(View.GONE);
			}
			else if(fromType.equals("SearchResultListingDetailsAdapter")) {
				actionBar.setVisibility(View.GONE);
				generateActionLayoutForListingDetail();
			}
			else {
				actionBar.setVisibility(View.VISIBLE);
				actionBar.setActionItems(generateActionBarItems());
				actionBar.drawActionBar();
			}
		} catch (Exception e) {
			// Failures are only logged; the sections not reached keep their earlier content.
			e.printStackTrace();
		}
	}

}
