/*
 * Runs a mortgage-connect flow as a pager of inflated page views, each carrying a
 * PageDataViewHandler stored under a keyed tag on its root view. After each adapter update,
 * finishUpdate looks up the handler for the current item and calls loadPage and then overrideTitle
 * whenever the shown page changes. loadPage wires that page's click listeners, which move the
 * pager with setCurrentItem. The currentPage field is the shared state that limits these calls to
 * one per page change. The pages list must be filled before the adapter is set, because both the
 * adapter and the handler lookup index into it.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.adapter.SimplePagerAdapter;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.CustomViewPager;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;

public class MortgageConnectActivity extends BaseActivity {

    /**
     * View.setTag(int, Object) accepts only an application resource id as its key, so the pager's
     * id is reused as the key for each page's handler.
     */
    private static final int KEY_PAGE_DATA_VIEW_HANDLER = R.id.viewPager_pages;


    /**
     * Page indices passed to setCurrentItem by the page click listeners; 0 to 2 are the positions
     * that initializeViewPager fills.
     */
    private static final int PAGE_FIRST = 0;

    private static final int PAGE_SECOND = 1;

    private static final int PAGE_REQUEST_FOR_BANKER = 2;

    private static final int PAGE_SEND_NETWORK_BANKER = 3;

    private static final int PAGE_COLLECT_ALL_SUPPORT_DOCUMENTS = 4;



    private ImageView imageViewBack;
    private TextView textViewTitle;
    private TextView textViewSubtitle;
    private ImageView imgTrash;
    private ViewGroup relativeLayout_submitapplication;
    private ViewGroup relativeLayout_history;
    private ViewGroup relativeLayout_requestBanker;


    private ViewGroup relativeLayout_supportingDocumentsPDF;

    private ViewGroup relativeLayout_sendToNetworkBanker;



    private CustomViewPager viewPagerPages;

    /**
     * Root views of the pager pages in display order; the same list is handed to the adapter and
     * read by getPageDataViewHandler.
     */
    private final List<View> pages = new ArrayList<>();

    /**
     * Position whose handler was last loaded; -1 means none yet, so the first finishUpdate always
     * loads the page on screen.
     */
    private int currentPage = -1;

    @Override
    int getRootLayout() {
        return R.layout.activity_mortgage_connect;
    }

    @Override
    void setViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MortgageConnectActivity.this.onBackPressed();
            }
        });
        textViewTitle = (TextView) findViewById(R.id.textView_title);
        viewPagerPages = (CustomViewPager) findViewById(R.id.viewPager_pages);

        // Must come after viewPagerPages is assigned, since initializeViewPager sets the adapter
        // and listener on it.
        initializeViewPager();

    }

    @Override
    void getParametersFromIntent() {

    }

    private void initializeViewPager() {
        // Clearing first keeps a repeated call from appending a second set of the same pages.
        pages.clear();
        pages.add(initializeMotgageChooser1());
        pages.add(initializeMotgageChooser2());
        pages.add(initialzeMortgageDetail());

        // Turns the custom pager's paging flag off; page moves in this class come from
        // setCurrentItem calls in the page handlers.
        viewPagerPages.setPagingEnabled(false);
        viewPagerPages.setAdapter(new SimplePagerAdapter(pages) {
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);

                // finishUpdate runs after every adapter update, not only on page changes, so the
                // current item is compared with the field. Example: at start the field is -1 and
                // the item is 0, so page 0 loads; tapping submit moves to 1, and 1 != 0 loads page
                // 1; later updates at 1 do nothing. The local shadows the field, hence the
                // qualified name.
                int currentPage = viewPagerPages.getCurrentItem();
                if (MortgageConnectActivity.this.currentPage == -1 || MortgageConnectActivity.this.currentPage != currentPage) {
                    getPageDataViewHandler(currentPage).loadPage();
                    getPageDataViewHandler(currentPage).overrideTitle();

                }
                MortgageConnectActivity.this.currentPage = currentPage;
            }
        });

        viewPagerPages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                    // Hides the soft keyboard on each page selection so input from the previous
                    // page does not stay open.
                    UIUtil.hideKeyboard(MortgageConnectActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private View initializeMotgageChooser1() {

        // Inflated without a parent; the pager adapter attaches it when the page is shown.
        final View contentView = View.inflate(this, R.layout.mortgage_connect_step_1, null);
        relativeLayout_submitapplication = (ViewGroup) contentView.findViewById(R.id.relativeLayout_submitapplication);
        relativeLayout_history = (ViewGroup)contentView.findViewById(R.id.relativeLayoutViewHistory);

        // This handler is what finishUpdate retrieves for position 0.
        contentView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                // loadPage runs again on each visit; setOnClickListener replaces the earlier
                // listener, so listeners do not pile up.
                relativeLayout_submitapplication.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Smooth-scrolls to the second page.
                        viewPagerPages.setCurrentItem(PAGE_SECOND, true);

                    }
                });

                relativeLayout_history.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                refreshPage();

            }


            @Override
            public void overrideTitle() {

            }

            @Override
            public String validateData() {


                return null;
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public void setTopRightAction(TextView textView_topRightAction) {

            }
        });


        return contentView;
    }


    private View initializeMotgageChooser2() {
        // Second page, position 1; its handler routes three options to later page indices.
        final View contentView = View.inflate(this, R.layout.mortgage_connect_step_2, null);
        relativeLayout_sendToNetworkBanker = (ViewGroup) contentView.findViewById(R.id.relativeLayout_sendToNetWorkBanker);
        relativeLayout_requestBanker = (ViewGroup) contentView.findViewById(R.id.relativeLayoutRequestForBanker);
        relativeLayout_supportingDocumentsPDF = (ViewGroup)contentView.findViewById(R.id.collectDocumentsToPDF);

        contentView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                relativeLayout_sendToNetworkBanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the one-argument setCurrentItem, unlike the request-banker
                        // listener, which asks for a smooth scroll.
                        viewPagerPages.setCurrentItem(PAGE_SEND_NETWORK_BANKER);
                    }
                });

                relativeLayout_requestBanker.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPagerPages.setCurrentItem(PAGE_REQUEST_FOR_BANKER, true);

                    }
                });

                relativeLayout_supportingDocumentsPDF.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                       viewPagerPages.setCurrentItem(PAGE_COLLECT_ALL_SUPPORT_DOCUMENTS);

                    }
                });

                refreshPage();

            }


            @Override
            public void overrideTitle() {

            }

            @Override
            public String validateData() {


                return null;
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public void setTopRightAction(TextView textView_topRightAction) {

            }
        });

        return contentView;
    }

    /**
     * Third page, position 2; its handler's loadPage only calls its empty refreshPage.
     */
    private View initialzeMortgageDetail() {
        final View contentView = View.inflate(this, R.layout.request_for_banker_detail, null);
        
        contentView.setTag(KEY_PAGE_DATA_VIEW_HANDLER, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                refreshPage();
            }

            @Override
            public void overrideTitle() {

            }

            @Override
            public String validateData() {
                return null;
            }

            @Override
            public void refreshPage() {
            }

            @Override
            public void setTopRightAction(TextView textView_topRightAction) {

            }
        });

        return contentView;
    }



    /**
     * Returns the handler stored on the page's root view. The position must be within the pages
     * list, or get throws IndexOutOfBoundsException; a view without the tag yields null.
     */
    private PageDataViewHandler getPageDataViewHandler(int position) {
        View contentView = pages.get(position);
        return (PageDataViewHandler) contentView.getTag(KEY_PAGE_DATA_VIEW_HANDLER);
    }


}
