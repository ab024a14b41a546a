/*
 * Shows an agent's mortgage invitations in three tabs, each with its own row list, server total
 * and adapter, filled page by page from the invitation service. A tab click sets the static state,
 * clears that tab's list, empties the search text and reloads. The search button reloads the
 * current tab the same way with the typed text. loadSMAPInviteList sends the list size as the row
 * offset, the limit, and the state as category. The response handler adds rows to the list of the
 * tab that made the request, and sets its adapter on the single list view only if that tab is
 * still shown. Scrolling to the end asks for more rows until a list holds as many rows as the
 * server's total.
 */
package sg.eldaza.mobile.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.adapter.InviteClientToSMAPAdapter;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.component.ClearableAutoCompleteTextView;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.SMAPInvitePO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class InviteClientSMAPInvitations extends BaseActivity {
    /**
     * The three tab values; each is also sent as the request's category. OPEN, PENDING and
     * COMPLETED are chosen by textViewPending, textViewReady and textViewCompleted respectively.
     */
    private static int OPEN = 0, PENDING = 1, COMPLETED = 2;
    /**
     * Rows asked for per request.
     */
    private static int limit = 20;
    /**
     * Static, so the last search text is shared by every instance of this activity while the
     * process lives; each tab click resets it to empty.
     */
    private static String searchText = "";

    private ImageView imageViewBack;
    private TextView textViewCompleted, textViewPending, textViewReady;
    private TextView textViewTitle;
    private LoadMoreListView listViewSMapInvitationsList;
    private ClearableAutoCompleteTextView textViewSearchText;
    private ImageView imageViewSearchButton;

    private InviteClientToSMAPAdapter smapOpenAdapter, smapPendingAdapter, smapCompletedAdapter;

    /**
     * Static and not reset in setViews, so a reopened screen starts on the tab chosen last and
     * loads that tab first.
     */
    private static int state = 0;
    /**
     * Totals reported by the server per tab; they stay 0 until the first successful response, so
     * load-more requests nothing before then.
     */
    private int openTotalCount = 0, pendingTotalCount = 0, completeTotalCount = 0;

    /**
     * Rows loaded so far per tab; a list's size is the offset sent as page for that tab's next
     * request.
     */
    private List<SMAPInvitePO> smapInvitePOOpenList = new ArrayList<SMAPInvitePO>();
    private List<SMAPInvitePO> smapInvitePOPendingList = new ArrayList<SMAPInvitePO>();
    private List<SMAPInvitePO> smapInvitePOCompletedList = new ArrayList<SMAPInvitePO>();

    @Override
    int getRootLayout() {
        return R.layout.smap_invitations;
    }

    @Override
    void getParametersFromIntent() {
    }

    @Override
    void setViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageView_back);
        textViewTitle = (TextView)findViewById(R.id.textView_title);
        textViewPending = (TextView) findViewById(R.id.textViewPending);
        textViewReady = (TextView) findViewById(R.id.textViewReady);
        textViewCompleted = (TextView) findViewById(R.id.textViewCompleted);
        listViewSMapInvitationsList = (LoadMoreListView) findViewById(R.id.listViewSMapInvitationsList);
        textViewSearchText = (ClearableAutoCompleteTextView) findViewById(R.id.textViewSearchText);
        imageViewSearchButton = (ImageView) findViewById(R.id.imageViewSearchButton);

        textViewPending.setOnClickListener(textViewPendingOnClickListener);
        textViewReady.setOnClickListener(textViewReadyOnClickListener);
        textViewCompleted.setOnClickListener(textViewCompletedOnClickListener);
        imageViewSearchButton.setOnClickListener(imageViewSearchButtonOnClickListener);
        listViewSMapInvitationsList.setOnLoadMoreListener(listViewSMapInvitationsListOnLoadMoreListener);
        
        textViewTitle.setText("Mortgage Invitations");

        // All three lists are emptied so each tab's first load starts at offset 0; showUnderLined
        // then highlights the current tab and sends that first request.
        smapInvitePOOpenList.clear();
        smapInvitePOPendingList.clear();
        smapInvitePOCompletedList.clear();

        showUnderLined();
        imageViewBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });
    }

    /**
     * textViewPending selects OPEN, not PENDING.
     */
    private OnClickListener textViewPendingOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // The target tab's list is cleared here, so the load started by showUnderLined
            // starts from offset 0.
            state = OPEN;
            clearListsByState();
            searchText = "";
            textViewSearchText.setText(searchText);
            showUnderLined();
        }
    };
    /**
     * textViewReady selects PENDING, with the same reset as the other tab listeners: clear that
     * tab's list, drop the search text and reload.
     */
    private OnClickListener textViewReadyOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            state = PENDING;
            clearListsByState();
            searchText = "";
            textViewSearchText.setText(searchText);
            showUnderLined();
        }
    };
    private OnClickListener textViewCompletedOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            state = COMPLETED;
            clearListsByState();
            searchText = "";
            textViewSearchText.setText(searchText);
            showUnderLined();
        }
    };

    /**
     * Search stays on the current tab: only its list is cleared, so the filtered load restarts at
     * offset 0 with the typed text as the search parameter.
     */
    private OnClickListener imageViewSearchButtonOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            searchText = textViewSearchText.getText().toString();
            clearListsByState();
            loadSMAPInviteList();
        }
    };

    /**
     * Called when the list is scrolled to its end. A request is sent only while the current tab
     * holds fewer rows than its total: 20 of 45 loads more, while 45 of 45 just stops the
     * load-more indicator.
     */
    private LoadMoreListView.OnLoadMoreListener listViewSMapInvitationsListOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            if (state == OPEN) {
                if (smapInvitePOOpenList.size() < openTotalCount)
                    loadSMAPInviteList();
                else
                    listViewSMapInvitationsList.onLoadMoreComplete();
            } else if (state == PENDING) {
                if (smapInvitePOPendingList.size() < pendingTotalCount)
                    loadSMAPInviteList();
                else
                    listViewSMapInvitationsList.onLoadMoreComplete();
            } else if (state == COMPLETED) {
                if (smapInvitePOCompletedList.size() < completeTotalCount)
                    loadSMAPInviteList();
                else
                    listViewSMapInvitationsList.onLoadMoreComplete();
            }
        }
    };

    /**
     * Builds the request from the current state and searchText, so callers set those first and
     * clear the tab's list when a fresh first page is wanted.
     */
    public void loadSMAPInviteList() {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("action", "loadSMAPInviteList");
        // agentid is left out when no user id is stored.
        if (!StringUtil.isNullOrEmpty(UserDao.getUserId(this)))
            parameterMap.put("agentid", UserDao.getUserId(this));

        if (state == OPEN) {
            // page carries a row offset, not a page number: after two loads of 20 the open list
            // holds 40 rows and page is 40.
            parameterMap.put("page", String.valueOf(smapInvitePOOpenList.size()));
        } else if (state == PENDING) {
            parameterMap.put("page", String.valueOf(smapInvitePOPendingList.size()));
        } else if (state == COMPLETED) {
            parameterMap.put("page", String.valueOf(smapInvitePOCompletedList.size()));
        }

        parameterMap.put("limit", String.valueOf(limit));
        parameterMap.put("category", String.valueOf(state));
        // Copied before the asynchronous call because state changes if the user switches tabs
        // while the request is in flight.
        final int requestState = state;

        // An empty search text sends no search parameter at all.
        if (!StringUtil.isNullOrEmpty(searchText))
            parameterMap.put("search", searchText);

        new SimpleRequestResponseTask(
                this, PackageUtil.getBaseUrl(this) + "/common/invitation.smap.services", parameterMap, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject jObj) throws Exception {
                        // The load-more indicator is stopped first, for failure responses as well.
                        listViewSMapInvitationsList.onLoadMoreComplete();
                        // Any result other than success, ignoring case, leaves lists, totals and
                        // adapters unchanged.
                        if (jObj != null && (!StringUtil.isNullOrEmpty(jObj.getString("result"))) && jObj.getString("result").equalsIgnoreCase("success")) {
                            JSONObject jObj1 = jObj.getJSONObject("SMAPInviteList");
                            Type listType = new TypeToken<List<SMAPInvitePO>>() {}.getType();

                            // The tab is the one selected when the request was sent, so rows go
                            // to the tab that asked for them.
                            if (requestState == OPEN) {
                                // The total arrives as a string; a value that is not an integer
                                // makes parseInt throw out of handleResponse before any rows are
                                // added.
                                openTotalCount = Integer.parseInt(jObj1.getString("total"));
                                smapInvitePOOpenList.addAll((List<SMAPInvitePO>) new Gson().fromJson(jObj1.getString("results"), listType));

                                // A new adapter over the whole accumulated list is created on every
                                // response, not only for the new rows.
                                smapOpenAdapter = new InviteClientToSMAPAdapter(InviteClientSMAPInvitations.this, smapInvitePOOpenList);
                                // A response for a tab that is no longer shown updates that tab's
                                // list without replacing the adapter on screen.
                                if (requestState == state)
                                    listViewSMapInvitationsList.setAdapter(smapOpenAdapter);
                                smapOpenAdapter.notifyDataSetChanged();

                                System.out.println("Open State: " + openTotalCount);
                            } else if (requestState == PENDING) {
                                pendingTotalCount = Integer.parseInt(jObj1.getString("total"));
                                smapInvitePOPendingList.addAll((List<SMAPInvitePO>) new Gson().fromJson(jObj1.getString("results"), listType));

                                smapPendingAdapter = new InviteClientToSMAPAdapter(InviteClientSMAPInvitations.this, smapInvitePOPendingList);
                                if (requestState == state)
                                    listViewSMapInvitationsList.setAdapter(smapPendingAdapter);
                                smapPendingAdapter.notifyDataSetChanged();

                                System.out.println("Pending State: " + pendingTotalCount);
                            } else if (requestState == COMPLETED) {
                                completeTotalCount = Integer.parseInt(jObj1.getString("total"));
                                smapInvitePOCompletedList.addAll((List<SMAPInvitePO>) new Gson().fromJson(jObj1.getString("results"), listType));

                                smapCompletedAdapter = new InviteClientToSMAPAdapter(InviteClientSMAPInvitations.this, smapInvitePOCompletedList);
                                if (requestState == state)
                                    listViewSMapInvitationsList.setAdapter(smapCompletedAdapter);
                                smapCompletedAdapter.notifyDataSetChanged();

                                System.out.println("Completed State: " + completeTotalCount);
                            }
                        }
                    }
                }).setCloseWhenError(false).setShowProgressBar(true).execute();
    }

    /**
     * The underline drawable marks the current tab's view, and resource 0 removes the background
     * from the others. Every call also starts a load, so each tab change and setViews sends a
     * request.
     */
    private void showUnderLined() {
        if (state == OPEN) {
            textViewPending.setBackgroundResource(R.drawable.textunderline);
            textViewReady.setBackgroundResource(0);
            textViewCompleted.setBackgroundResource(0);
        } else if (state == PENDING) {
            textViewPending.setBackgroundResource(0);
            textViewReady.setBackgroundResource(R.drawable.textunderline);
            textViewCompleted.setBackgroundResource(0);
        } else if (state == COMPLETED) {
            textViewPending.setBackgroundResource(0);
            textViewReady.setBackgroundResource(0);
            textViewCompleted.setBackgroundResource(R.drawable.textunderline);
        }
        loadSMAPInviteList();
    }

    /**
     * Only the current tab's list is emptied; the other tabs keep their rows and totals.
     */
    private void clearListsByState() {
        if (state == OPEN) {
            smapInvitePOOpenList.clear();
        } else if (state == PENDING) {
            smapInvitePOPendingList.clear();
        } else if (state == COMPLETED) {
            smapInvitePOCompletedList.clear();
        }
    }
    
    /**
     * Only defers to the base behaviour; the back image calls this too.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();   
    }
}
