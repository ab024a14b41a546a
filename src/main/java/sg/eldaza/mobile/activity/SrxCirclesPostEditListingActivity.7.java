package sg.eldaza.mobile.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.adapter.PackagesAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.dialog.PhotoPickerDialog;
import sg.eldaza.mobile.domain.DroneViewPackagePO;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.VirtualTourNewProjectPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class SrxCirclesPostEditListingActivity extends BaseActivity implements PhotoPickerDialog.ActionsListener {

	private ListingPO listingPoSource;
	private TextView textViewTitle;
	private TextView textView_stepHeader;
	private ImageView imageViewSave;
	private RelativeLayout relativeProgressBarLayout;
	private TextView textViewQualityInfoForMoreLead;
	private CustomViewPager viewPager;
	private String fromType = "";
	private WebView webViewV360;
	private Spinner spinner_project_level;
	private TextView textView_fullScreen,textViewRequestHere;
	private TextView textView_projectName;
	private VirtualTourPO vtourPO;
	private ImageView imageViewV360Icon;
	private ListView listViewV360Packages;
	private PackagesAdapter packagesAdapter;
	private ImageView imageViewVirtualTour;
	private Button btnRemoveV360Virtual;
	private String selectedRoomType;
	private String listingPropertyId;

	private List<DroneViewPackagePO> v360PackagePOList;
	private DroneViewPackagePO selectedPackagePO;
	private boolean isRequestedV360,isPage14;
	private List<VirtualTourNewProjectPO> v360NewProjectLists;
	private String  requestv360URL,virtualTourNewProjectId;

	// 列表
	private final List<View> pages;

	/**
	 * Builds the package-chooser page ("Step 1 of 2"). Tapping a package stores it and moves one
	 * page forward.
	 */
	private View initialPurchasPackage() {
		ViewGroup pageV360 = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this,
				R.layout.vtour_package_chooser, null);

		listViewV360Packages = (ListView) pageV360.findViewById(R.id.listViewV360Packages);
		PageDataViewHandler shouldPhoto = new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				try {
					//页面title
					textViewTitle.setText(getString(R.string.vTourTitle));

					textView_stepHeader.setText("Step 1 of 2");
					
					//底下left leads 信息
					relativeProgressBarLayout.setVisibility(ViewGroup.GONE);
					textViewQualityInfoForMoreLead.setVisibility(ViewGroup.GONE);
					getLoadV360Packages();
					listViewV360Packages.setOnItemClickListener(new AdapterView.OnItemClickListener(){

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Taps are ignored until packages have loaded and the list is
							// non-empty. The position maps into v360PackagePOList because the
							// adapter was built from it.
							if (v360PackagePOList != null && v360PackagePOList instanceof List
									&& v360PackagePOList.size() > 0) {

								int currentPage = viewPager.getCurrentItem();
								// The current page must validate (null or empty message) before
								// moving on. Otherwise the message is shown as an alert.
								String msg = getPageDataViewHandler(currentPage).validateData();
								if (StringUtil.isNullOrEmpty(msg)) {
									// The package is only chosen and the pager only advanced when
									// a later page exists.
									if(currentPage < pages.size()-1) {
										selectedPackagePO=v360PackagePOList.get(position);
										viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
									}
								} else {
									UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, msg).show();
								}
							}
						}
					});
					refreshRestViewsExceptViewPager();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public String validateData() {				
				return null;
			}

			@Override
			public void afterPageLoaded() {
				// The flag is set to "NO" before the dialog is shown, so the advertisement appears
				// at most once per stored flag.
				String v360_advertisement=readFromSharePrefernce();
				if(v360_advertisement.equals("YES"))
				{
					savedInSharePreference("NO");
					final Dialog dialog = new Dialog(SrxCirclesPostEditListingActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
					// setting custom layout to dialog
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.v360_advertisment_layout);
					// The window attributes are copied first and then forced to full width and
					// height. Only the size changes.
					WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			        lp.copyFrom(dialog.getWindow().getAttributes());
			        lp.width  = WindowManager.LayoutParams.MATCH_PARENT;
			        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			        dialog.getWindow().setAttributes(lp);
					
	
					//激活button
					Button btnStart = (Button) dialog.findViewById(R.id.btnStart);
					btnStart.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
	
					dialog.show();
				}
				// Runs even when no advertisement is shown, so the package list reloads on every
				// visit.
				refreshPage();
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}
			
			private void getLoadV360Packages() {
				Map<String, String> data = new HashMap<String, String>();
				data.put("action", "loadVirtualTourViewPackages");				
				String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this)+ "/mobile/cobroke/postCobrokeListing3.cobroke";
				SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, data, "result",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

									@Override
									public void handleResponse(JSONObject s)
											throws Exception {
										if (s != null) {
											if (s.has( "result")) {
												// Replaces the whole package list and adapter on
												// each response rather than appending.
												v360PackagePOList=new Gson().fromJson( s.getString("result"), new TypeToken<List<DroneViewPackagePO>>() {}.getType());

												packagesAdapter = new PackagesAdapter(SrxCirclesPostEditListingActivity.this,v360PackagePOList,false);
												listViewV360Packages.setAdapter(packagesAdapter);
												packagesAdapter.notifyDataSetChanged();
											}
										}										
									}
								});
				task.setCloseWhenError(false).setShowProgressBar(true).execute();
			}
		};
		// Each page view carries its handler under this tag key.
		pageV360.setTag(R.id.viewPager_pages, shouldPhoto);
		return pageV360;
	}
	
	/**
	 * Loads every link inside the same WebView. Returning true marks the URL as handled, so no
	 * external browser is opened.
	 */
	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
	
	private void tagVirtualTourNewProjectToListing(){
		String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/static/v360/virtualTour.srx";
		Map<String, String> data = new HashMap<String, String>();
		data.put("action", "tagVirtualTourNewProjectToListing");		
		// New, copied and print-classified listings use listingPropertyId; any other fromType uses
		// the source listing's id.
		if (fromType.equals("COPY") || fromType.equals("CREATE")|| fromType.equals("createPrintClassifieds")) {
			data.put("listingId",listingPropertyId);
		}else{
			data.put("listingId",listingPoSource.getId());
		}
		// The project id is sent only once a room type with a URL has been picked.
		if (!StringUtil.isNullOrEmpty(virtualTourNewProjectId)) {
			data.put("virtualTourNewProjectId", String.valueOf(virtualTourNewProjectId));
		}
		SimpleRequestResponseTask task = new SimpleRequestResponseTask(this, url, data, "Success",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject s)
							throws Exception {
						if (s != null) {
							if (s.has("Success")) {								
								// Page index 6 is a fixed position in pages, so reordering the
								// pages changes where this lands.
								viewPager.setCurrentItem(6, false);
							}
						}
					}
				});
		task.setCloseWhenError(false).execute();
	}
	
	/**
	 * Builds the sample-tour page. It fetches new-project tours for the listing and lists their
	 * room types; with no projects it redirects to page 14.
	 */
	private View initialGetVirtualTourNewProjects() {
		ViewGroup pageV360 = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this,
				R.layout.book_v360_view_sample, null);
		webViewV360 = (WebView) pageV360.findViewById(R.id.webViewV360);
		textView_fullScreen = (TextView) pageV360.findViewById(R.id.textView_fullScreen);
		textView_projectName=(TextView)pageV360.findViewById(R.id.textView_projectName);
		spinner_project_level=(Spinner)pageV360.findViewById(R.id.spinner_project_level);
		textViewRequestHere = (TextView) pageV360.findViewById(R.id.textViewRequestHere);
		PageDataViewHandler shouldPhoto = new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				int currentPage = viewPager.getCurrentItem();
				String msg = getPageDataViewHandler(currentPage).validateData();
				//页面title
				textViewTitle.setText("Book a video");

				textView_stepHeader.setText("");
				
				//右边的 svae
				imageViewSave.setVisibility(ImageView.GONE);
				
				//底下left leads 信息
				relativeProgressBarLayout.setVisibility(ViewGroup.GONE);
				textViewQualityInfoForMoreLead.setVisibility(ViewGroup.GONE);

				List<String> spinnerArray =  new ArrayList<String>(); 
				// All branches below run only when validation passes. A message shows an alert
				// instead.
				if(StringUtil.isNullOrEmpty(msg)) {
					// If currentPage is not below pages.size(), the page jumps to index 6.
					if (currentPage < pages.size()){
						if (v360NewProjectLists.size()!=0) {
							textView_projectName.setText(String.valueOf(v360NewProjectLists.get(0).getProjectName()));
							for (int i = 0; i <v360NewProjectLists.size(); i++) {
								spinnerArray.add(v360NewProjectLists.get(i).getRoomType());
							}
							if (spinnerArray.size() != 0) {
								ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(SrxCirclesPostEditListingActivity.this, android.R.layout.simple_spinner_item,spinnerArray);
								spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
								spinner_project_level.setAdapter(spinnerArrayAdapter);
							}
							spinner_project_level.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
									// The spinner entries were added in the same order as
									// v360NewProjectLists, one per project, so the position
									// indexes the list directly.
									String v360URL=v360NewProjectLists.get(position).getUrl();
									selectedRoomType=v360NewProjectLists.get(position).getRoomType();
									// Only a room type with a non-empty URL updates the stored URL
									// and project id. Selecting one without a URL keeps the
									// previous tour.
									if (!StringUtil.isNullOrEmpty(v360URL)) {
										requestv360URL=v360URL;
										virtualTourNewProjectId=v360NewProjectLists.get(position).getId();
										showInWebView(v360URL);
										refreshRestViewsExceptViewPager();
									}
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {
								}
							});
							textViewRequestHere.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Marks that page 14 was reached by the user's request rather
									// than by an empty project list.
									isRequestedV360=true;
									viewPager.setCurrentItem(14, false);
								}
							});
							textView_fullScreen.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Full screen works only after a room type with a URL has been
									// selected.
									if (!StringUtil.isNullOrEmpty(requestv360URL)) {
										Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(requestv360URL) );
										startActivity( browse );
									}
								}
							});
						}else{
							// An empty project list skips the sample page and goes straight to
							// page index 14, with the flag recording why.
							isPage14=true;
							viewPager.setCurrentItem(14, false);
						}
					}else{
						viewPager.setCurrentItem(6, false);
					}
				} else {
					UIUtil.getAlertDialogWithoutTitle(SrxCirclesPostEditListingActivity.this, msg).show();
				}
				refreshRestViewsExceptViewPager();
			}

			@Override
			public String validateData() {
				return null;
			}

			@Override
			public void afterPageLoaded() {
				getVirtualTourNewProjects();
			}
			
			private void getVirtualTourNewProjects(){
				String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this) + "/static/v360/virtualTour.srx";
				Map<String, String> data = new HashMap<String, String>();
				data.put("action", "getVirtualTourNewProjects");				
				// Same listingId rule as when tagging: new, copied and print-classified listings
				// use listingPropertyId.
				if (fromType.equals("COPY") || fromType.equals("CREATE")|| fromType.equals("createPrintClassifieds")) {
					data.put("listingId",listingPropertyId);
				}else{
					data.put("listingId",listingPoSource.getId());
				}
				data.put("includeWatermark", String.valueOf(true));
				SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, data, "virtualTourNewProjects",
						new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
							
							@Override
							public void handleResponse(JSONObject s)
									throws Exception {
								if (s != null) {									
									if (s.has("virtualTourNewProjects")) {
										JSONObject resultsObj=s.getJSONObject("virtualTourNewProjects");
										v360NewProjectLists = new Gson().fromJson(resultsObj.getString("results"), new TypeToken<List<VirtualTourNewProjectPO>>() {}.getType());
									}
								}
								// Runs on every handled response, so the page refreshes even when
								// the key is missing.
								refreshPage();
							}
						});
				task.setCloseWhenError(false).execute();
			}
			
			@SuppressLint("SetJavaScriptEnabled")
			private void showInWebView(String url){
				// Embeds the tour URL in a full-size iframe
				if(!StringUtil.isNullOrEmpty(url)){
					// Builds a full-window iframe around the tour URL. The URL is HTML-encoded so
					// quotes or angle brackets in it cannot break out of the src attribute.
					String html="<iframe src=\"" +TextUtils.htmlEncode(url)+"\" style='position:fixed; top:0px; left:0px; bottom:0px; right:0px; width:100%; height:100%; border:none; margin:0; padding:0; overflow:hidden; z-index:999999;'/ >";
					webViewV360.getSettings().setJavaScriptEnabled(true);
				    webViewV360.getSettings().setAllowFileAccess(true);
					webViewV360.setSoundEffectsEnabled(true);
					
					webViewV360.setWebChromeClient(new WebChromeClient());
					webViewV360.getSettings().setUseWideViewPort(true);
					webViewV360.getSettings().setBuiltInZoomControls(true);
					webViewV360.setWebViewClient(new MyBrowser());
					webViewV360.getSettings().setLoadsImagesAutomatically(true);
					webViewV360.getSettings().setDisplayZoomControls(true);
				    // Scale 1 is the smallest allowed, so with the wide viewport the page starts
				    // fully zoomed out to fit the screen.
				    webViewV360.setInitialScale(1);
					// A null encoding leaves the choice of character set to the WebView.
					webViewV360.loadData(html, "text/html", null);
				}
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}
		};
		pageV360.setTag(R.id.viewPager_pages, shouldPhoto);
		return pageV360;
	}
	
	
	/**
	 * Builds the page shown once a tour exists. It shows the thumbnail, opens the tour URL, and
	 * offers removal after confirmation.
	 */
	private View initialPageVirtualVideoUploaded() {
		ViewGroup pageVirtualVideoUploaded = (ViewGroup) View.inflate(SrxCirclesPostEditListingActivity.this,
				R.layout.vtour_video_uploaded, null);

		imageViewVirtualTour = (ImageView) pageVirtualVideoUploaded.findViewById(R.id.imageViewVirturalTour);
		btnRemoveV360Virtual = (Button) pageVirtualVideoUploaded.findViewById(R.id.btnRemoveV360Video);
		imageViewV360Icon=(ImageView)pageVirtualVideoUploaded.findViewById(R.id.imageViewV360Icon);
		
		PageDataViewHandler shouldPhoto = new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				//页面title
				textViewTitle.setText(getString(R.string.vTourTitle));

				textView_stepHeader.setText("");
				
				//底下left leads 信息
				relativeProgressBarLayout.setVisibility(ViewGroup.GONE);
				textViewQualityInfoForMoreLead.setVisibility(ViewGroup.GONE);

				// Without a tour or thumbnail, the image view keeps whatever it showed before.
				if(vtourPO!=null){
					if(!StringUtil.isNullOrEmpty(vtourPO.getThumbnailUrl())){
						ImageLoader imageLoader = new ImageLoader(SrxCirclesPostEditListingActivity.this);
						// Spaces in the thumbnail URL are percent-encoded before loading.
						imageLoader.DisplayImage(vtourPO.getThumbnailUrl().replaceAll(" ", "%20"), imageViewVirtualTour);
					}
				}
				imageViewV360Icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(vtourPO!=null){
							String urlV360=vtourPO.getUrl();
							if(!StringUtil.isNullOrEmpty(urlV360)){
								Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse(urlV360) );
								startActivity( browse );
							}
						}
					}
				});

				btnRemoveV360Virtual.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UIUtil.getAlertDialogBuilder(SrxCirclesPostEditListingActivity.this)
								.setMessage("If you remove the video,you will need to call up V360 Property to put back the video.Are you sure you want to remove?")
								.setPositiveButton("NO", null)
								.setNegativeButton("YES", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										removeVirtualTour();
									}
								}).create().show();
					}
				});

				refreshRestViewsExceptViewPager();
			}

			public void removeVirtualTour() {
				Map<String, String> data = new HashMap<String, String>();
				data.put("action", "removeVirtualTour");
				String url = PackageUtil.getBaseUrl(SrxCirclesPostEditListingActivity.this)+ "/mobile/cobroke/postCobrokeListing3.cobroke";
				// Same listingId rule as the other virtual-tour requests.
				if (fromType.equals("COPY") || fromType.equals("CREATE")|| fromType.equals("createPrintClassifieds")) {
					data.put("listingId",listingPropertyId);
				}else{
					data.put("listingId",listingPoSource.getId());
				}
				SimpleRequestResponseTask task = new SimpleRequestResponseTask(SrxCirclesPostEditListingActivity.this, url, data,"Success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

					@Override
					public void handleResponse(JSONObject s) throws Exception {
						// s is used without a null check, unlike the other handlers.
						if (s.has("Success")) {
							Toast.makeText(SrxCirclesPostEditListingActivity.this,
									s.getString("Success"), Toast.LENGTH_LONG).show();
							viewPager.setCurrentItem(6, false);
						} else {
							Toast.makeText(SrxCirclesPostEditListingActivity.this,
									"Error occurs ", Toast.LENGTH_LONG).show();
						}
					}
				});
				
				// With response checking off, the handler decides success itself and shows "Error
				// occurs" when there is no "Success" key.
				task.setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();
			}

			@Override
			public String validateData() {				
				return null;
			}

			@Override
			public void afterPageLoaded() {
				refreshPage();
			}
			
			@Override
			public boolean showNextPageArrow() {
				return false;
			}
		};
		pageVirtualVideoUploaded.setTag(R.id.viewPager_pages, shouldPhoto);
		return pageVirtualVideoUploaded;
	}

	/**
	 * Contract for every pager page. validateData returns null or empty when the page may be left,
	 * and a message to show otherwise.
	 */
	private interface PageDataViewHandler {
		//初始化的数据
		void refreshPage();
		//验证提交的数据
		String validateData();
		//设置底下的arrow istrue then else ishidden
		boolean showNextPageArrow();
		//现在的viewpager刷新
		void afterPageLoaded();
	}

}
