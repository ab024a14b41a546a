/*
 * Shows a media chooser screen with entries for photos, virtual tours and videos, hosted as the
 * only page of a view pager that cannot be swiped. Each page view stores a PageDataViewHandler in
 * its tags. The pager adapter calls afterPageLoaded when a page first appears or when the shown
 * page changes; that call fetches virtual-tour details from the server and then redraws the page
 * through refreshPage. The server reply fills vtourPO, credit and vTourRequest. refreshPage reads
 * them to set the credit digits, and the virtual-tour click reads them to pick the pager index to
 * jump to. The action bar is rebuilt on each refresh from the current pager index.
 */
package sg.eldaza.mobile.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.ActionsLinearLayout;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.component.TitleBar;
import sg.eldaza.mobile.domain.PhotoPO;
import sg.eldaza.mobile.domain.VirtualTourPO;
import sg.eldaza.mobile.domain.VirtualTourRequestPO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.image.MemoryCache;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MediaActivity extends BaseActivity {

	/**
	 * View.setTag(int, Object) needs a resource id as its key, so the pager's own id is reused to
	 * store each page's handler.
	 */
	private final static int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;

	private CustomViewPager viewPager;

	private ActionsLinearLayout actionBar;

	private final MemoryCache memoryCache = new MemoryCache();

	private ImageLoader imageLoader;

	/**
	 * Index of the page last seen by finishUpdate; it is -1 until the first layout pass, so the
	 * first page shown still gets afterPageLoaded.
	 */
	private int currentPage = -1;

	private final List<View> pages = new ArrayList<View>();

	private RelativeLayout photoMediaLayout;
	private RelativeLayout virtualTourMediaLayout;
	private RelativeLayout videoMediaLayout;
	private TextView textViewPhoto;
	private ImageView v360_playIcon;
	private ImageView v360_defaultImage;
	private ImageView v360_pressbutton;
	private TextView textVtourViewCredit1;
	private TextView textVtourViewCredit2;
	private ImageView imageViewBack;
	private TextView textViewTitle;
	private RelativeLayout creditLayout;
	/**
	 * Credit count as text from the server reply, or empty when the reply has no credits;
	 * refreshPage splits it across two digit views.
	 */
	private String credit = "";

	private VirtualTourPO vtourPO;
	/**
	 * Starts as an empty request and is replaced only when a server reply has a request entry, so
	 * a reply without one keeps the earlier value.
	 */
	VirtualTourRequestPO vTourRequest = new VirtualTourRequestPO();

	private final List<ImageItem> imageItems = new ArrayList<ImageItem>();

	private String fromType = "";

	/**
	 * Read by afterPageLoaded; while it is true, each page load fetches the virtual-tour details
	 * again.
	 */
	private boolean shouldrecallapi = true;

	private String listingID = "";

	private enum ImageItemType {
		FROM_CAMERA, FROM_LIBRARY, FROM_RESOURCE, FROM_SERVER, FROM_DROPOX;
	}

	private class ImageItem {
		private ImageItemType imageItemType;
		private String resource;
		private String caption;
		private PhotoPO photoPo;
		private boolean isUploaded;
		private int angle;
		private String thumbnail;

		public ImageItem(ImageItemType imageItemType, String resource, String caption, PhotoPO photoPo, int angle, String thumbnail) {
			this.imageItemType = imageItemType;
			this.resource = resource;
			this.caption = caption;
			this.photoPo = photoPo;
			this.isUploaded = false;
			this.angle = angle;
			this.thumbnail = thumbnail;
		}
	}

	/**
	 * Per-page behaviour, looked up from a page view's tag. It refreshes the page's views, reacts
	 * to the page becoming visible, returns an error message (null or empty means valid) and says
	 * whether a forward arrow is shown.
	 */
	private interface PageDataViewHandler {
		public void refreshPage();

		public void afterPageLoaded();

		public String validateData();

		public boolean showNextPageArrow();
	}

	@Override
	int getRootLayout() {
		return R.layout.activity_media;
	}

	@Override
	void getParametersFromIntent() {
	}

	@Override
	void setViews() {
		viewPager = (CustomViewPager) this.findViewById(R.id.viewPager_pages);
		actionBar = (ActionsLinearLayout) this.findViewById(R.id.viewGroup_actionBar);
		actionBar.setBarColor(getResources().getColor(R.color.srxCirclesPostEditListing_actionBar));
		actionBar.setLabelColor(getResources().getColor(R.color.white));
		actionBar.setLabelBold(true);
		initialViewPager();
	}

	private void initialViewPager() {
		pages.clear();
		pages.add(initialPage6MediaChooser());
		// Swiping is off, so pages change only through setCurrentItem in the click handlers.
		viewPager.setPagingEnabled(false);

		viewPager.setAdapter(new SimplePagerAdapter(pages) {
			@Override
			public void finishUpdate(ViewGroup container) {
				super.finishUpdate(container);

				// finishUpdate runs after every adapter update, so the guard below fires
				// afterPageLoaded once for the first page and again only when the index changes,
				// not on every relayout.
				int currentPage = viewPager.getCurrentItem();

				if (MediaActivity.this.currentPage == -1 || MediaActivity.this.currentPage != currentPage) {
					getPageDataViewHandler(currentPage).afterPageLoaded();
				}

				MediaActivity.this.currentPage = currentPage;
			}

		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				UIUtil.hideKeyboard(MediaActivity.this);
			}
		});
	}

	/* Page 1 */
	private View initialPage6MediaChooser() {

		ViewGroup pageView = (ViewGroup) View.inflate(this, R.layout.media_menu, null);
		photoMediaLayout = (RelativeLayout) pageView.findViewById(R.id.viewGroup_photo);
		virtualTourMediaLayout = (RelativeLayout) pageView.findViewById(R.id.viewGroup_virtualTours);
		videoMediaLayout = (RelativeLayout) pageView.findViewById(R.id.viewGroup_videos);
		textViewPhoto = (TextView) pageView.findViewById(R.id.textViewPhoto);
		v360_playIcon = (ImageView) pageView.findViewById(R.id.imageViewPlayV360);
		v360_defaultImage = (ImageView) pageView.findViewById(R.id.imageVideoImage);
		v360_pressbutton = (ImageView) pageView.findViewById(R.id.imageViewPress);
		textVtourViewCredit1 = (TextView) pageView.findViewById(R.id.textViewSal);
		textVtourViewCredit2 = (TextView) pageView.findViewById(R.id.textViewKhu);
		creditLayout = (RelativeLayout) pageView.findViewById(R.id.creditLayout);

		// Handler for the chooser page; it is stored in the page view's tag at the end of this
		// method.
		PageDataViewHandler pageDataViewHandler = new PageDataViewHandler() {

			@Override
			public void refreshPage() {
				if (textViewTitle != null) {
					textViewTitle.setText("Update Listing");
				}
				// The three v360 views all open the same URL from string resources in an external
				// viewer through ACTION_VIEW.
				v360_playIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
						startActivity(i);
					}
				});

				v360_defaultImage.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
						startActivity(i);
					}
				});

				v360_pressbutton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(getString(R.string.v360DefaultUrl)));
						startActivity(i);
					}
				});

				// The count shown is one less than the number of items, so 4 items give "Photos
				// (3)"; with 0 or 1 item the label keeps its layout text.
				if (imageItems != null && imageItems.size() > 1) {
					int count = imageItems.size() - 1;
					textViewPhoto.setText("Photos (" + count + ")");
				}

				// The first and last characters go to the two digit views: "12" shows 1 and 2,
				// "123" shows 1 and 3, and a single "5" shows 0 and 5. An empty credit shows 0 and
				// 0.
				if (!StringUtil.isNullOrEmpty(credit)) {
					if (credit.length() > 1) {
						textVtourViewCredit1.setText(credit.substring(0, 1));
						textVtourViewCredit2.setText(credit.substring(credit.length() - 1));
					} else {
						textVtourViewCredit1.setText("0");
						textVtourViewCredit2.setText(credit);
						if (credit.equals("0")) {
							creditLayout.setVisibility(View.GONE);
						}
					}
					creditLayout.setVisibility(View.VISIBLE);
				} else {
					textVtourViewCredit1.setText("0");
					textVtourViewCredit2.setText("0");
					creditLayout.setVisibility(View.GONE);
				}

				// This check runs last and settles visibility: the credit row is hidden only when
				// credit is exactly "0", so an empty credit ends up visible.
				if (credit.equals("0")) {
					creditLayout.setVisibility(View.GONE);
				} else {
					creditLayout.setVisibility(View.VISIBLE);
				}

				photoMediaLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int currentPage = viewPager.getCurrentItem();
						String errorMessage = getPageDataViewHandler(currentPage).validateData();
						if (StringUtil.isNullOrEmpty(errorMessage)) {
							// The pager moves only after the current page validates, and only when
							// the current page is not the last entry in pages.
							if (currentPage < pages.size() - 1) {
								viewPager.setCurrentItem(8, false);
							}
						} else {
							UIUtil.getAlertDialogWithoutTitle(MediaActivity.this, errorMessage).show();
						}
					}
				});

				virtualTourMediaLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						goToVTourDetail();
					}
				});

				videoMediaLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int currentPage = viewPager.getCurrentItem();
						String errorMessage = getPageDataViewHandler(currentPage).validateData();
						if (StringUtil.isNullOrEmpty(errorMessage)) {
							if (currentPage < pages.size() - 1) {
								viewPager.setCurrentItem(9, false);
							}
						} else {
							UIUtil.getAlertDialogWithoutTitle(MediaActivity.this, errorMessage).show();
						}
					}
				});
				// Re-sets the back handler and rebuilds the action bar each time this page is
				// refreshed.
				refreshRestViewsExceptViewPager();
			}

			@Override
			public void afterPageLoaded() {
				// refreshPage runs at once with the data already held, and runs again from the
				// server callback once the reply arrives.
				if (shouldrecallapi) {
					getListingVirtualTourDetails();
				}

				refreshPage();
			}

			@Override
			public String validateData() {

				// The chooser has no input, so it always validates.
				return null;
			}

			@Override
			public boolean showNextPageArrow() {
				return false;
			}

			// called from the virtual tour layout click
			public void goToVTourDetail() {
				// Picks the target page in this order: a tour with a URL and a defunct flag other
				// than "false" goes to 15; otherwise a request with a listing id goes to 14;
				// otherwise a credit of 0 goes to 10 and any other credit goes to 13.
				int currentPage = viewPager.getCurrentItem();
				String errorMessage = getPageDataViewHandler(currentPage).validateData();
				if (StringUtil.isNullOrEmpty(errorMessage)) {
					if (currentPage < pages.size() - 1) {
						int creditInt = 0;
						// A credit that is empty or not numeric leaves creditInt at 0, so an empty
						// credit leads to page 10 when neither the tour nor the request matches.
						try {
							creditInt = Integer.parseInt(credit);

						} catch (NumberFormatException e) {
							System.out.println("Could not parse " + e);
						}

						System.out.println("vtourPO defundInd " + (vtourPO != null ? vtourPO.getDefunctInd() : null));
						if (vtourPO != null && !StringUtil.isNullOrEmpty(vtourPO.getUrl()) && !vtourPO.getDefunctInd().equals("false")) {
							viewPager.setCurrentItem(15, false);
						} else if (vTourRequest != null && !StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
							if (!StringUtil.isNullOrEmpty(vTourRequest.getListingId())) {
								viewPager.setCurrentItem(14, false);
							} else {
								viewPager.setCurrentItem(15, false);
							}
						} else {
							if (creditInt == 0) {
								viewPager.setCurrentItem(10, false);
							} else {
								viewPager.setCurrentItem(13, false);
							}

						}

					}
				} else {
					UIUtil.getAlertDialogWithoutTitle(MediaActivity.this, errorMessage).show();
				}
			}
		};

		// Attaches the handler so getPageDataViewHandler can find it from the page index.
		pageView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, pageDataViewHandler);

		return pageView;
	}

	/**
	 * Re-sets the back button and builds the action bar from the pager's current index.
	 */
	private void refreshRestViewsExceptViewPager() {
		// 1. Title
		if (imageViewBack != null) {
			imageViewBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}

		// 2. ActionView
		List<TitleBar.ActionItem> titleBarActions = new ArrayList<TitleBar.ActionItem>();
		titleBarActions.add(new TitleBar.ActionItem(null, getString(R.string.titleBar_back), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		}));

		List<ActionsLinearLayout.ActionItem> actionItems = new ArrayList<ActionsLinearLayout.ActionItem>();
		int stepNo = viewPager.getCurrentItem();
		System.out.println("refresh current position" + stepNo);
		// Index 1 or 2 gets a Save action and index 7 gets a Submit that validates every page
		// before index 14. Any other index, including the chooser at 0, gets no actions.
		if (stepNo == 1) {
			actionItems.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.getCurrentItem();
				}
			}));
		} else if (stepNo == 2) {
			viewPager.getCurrentItem();
			actionItems.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.save), true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.getCurrentItem();
				}
			}));
		} else if (stepNo == 7) {
			actionItems.add(new ActionsLinearLayout.ActionItem(null, getString(R.string.submit), true, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					validateAllPreviousePages(14);
				}
			}));
		}

		System.out.println("action size " + actionItems.size());
		// With no actions the bar is hidden; otherwise it is redrawn in the main blue colour,
		// replacing the colour set in setViews.
		if (actionItems.size() <= 0) {
			actionBar.setVisibility(View.GONE);
		} else {
			actionBar.setActionItems(actionItems);
			actionBar.setBarColor(getResources().getColor(R.color.theVeryMainBlueColor));
			actionBar.drawActionBar();
			actionBar.setVisibility(View.VISIBLE);
		}

	}

	private boolean validateAllPreviousePages() {
		return validateAllPreviousePages(viewPager.getCurrentItem());
	}

	/**
	 * Checks pages from index 0 up to, but not including, currentPage, capped at pages.size(). It
	 * stops at the first non-empty error, shows it in a dialog and returns false; it returns true
	 * when all pages pass.
	 */
	private boolean validateAllPreviousePages(int currentPage) {

		String errorMessage = null;
		for (int i = 0; i < currentPage && i < pages.size(); i++) {
			errorMessage = getPageDataViewHandler(i).validateData();
			if (!StringUtil.isNullOrEmpty(errorMessage)) {
				break;
			}
		}

		if (!StringUtil.isNullOrEmpty(errorMessage)) {
			UIUtil.getAlertDialogWithoutTitle(MediaActivity.this, errorMessage).show();
			return false;
		}

		return true;
	}

	/**
	 * Every view added to pages must carry this tag, because callers invoke methods on the result
	 * without a null check.
	 */
	private PageDataViewHandler getPageDataViewHandler(int pageIndex) {
		return (PageDataViewHandler) pages.get(pageIndex).getTag(KEY_PAGE_DATA_VIEW_HANDLER);
	}

	/**
	 * Posts the listing id to the server. On reply it stores the tour, credits and request, then
	 * refreshes whichever page is current.
	 */
	public void getListingVirtualTourDetails() {
		Map<String, String> parameters = new HashMap<String, String>();
		parameters.put("action", "getListingVirtualTourDetails");
		parameters.put("listingId", listingID);

		new SimpleRequestResponseTask(this, PackageUtil.getBaseUrl(MediaActivity.this) + "/mobile/cobroke/postCobrokeListing3.cobroke", parameters, "",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
					@Override
					public void handleResponse(JSONObject jObj) throws Exception {
						System.out.println("get json result for getListingVirtualTourDetails" + jObj.toString());
						// getString throws when the reply has no virtualTour entry, so credits and
						// request are not read from that reply.
						vtourPO = new Gson().fromJson(jObj.getString("virtualTour"), VirtualTourPO.class);
						credit = jObj.has("credits") ? jObj.getString("credits") : "";

						if (jObj.has("request")) {
							vTourRequest = new Gson().fromJson(jObj.getString("request"), VirtualTourRequestPO.class);
						}
						if (vTourRequest != null) {
							System.out.println(vTourRequest.getAddress() + vTourRequest.getContactMobileNumber());
						}

						PageDataViewHandler pageDataViewHandler = getPageDataViewHandler(viewPager.getCurrentItem());
						pageDataViewHandler.refreshPage();

					}
				}).setCloseWhenError(false).setCheckResponse(false).setSuppressException(true).execute();

	}

}
