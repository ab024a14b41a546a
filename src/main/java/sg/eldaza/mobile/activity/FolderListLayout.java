package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.R;
import sg.eldaza.mobile.adapter.FolderListAdapter;
import sg.eldaza.mobile.adapter.MultiSectionsAdapter2;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.dao.NotesDao;
import sg.eldaza.mobile.domain.AgentFolders;
import sg.eldaza.mobile.domain.ListingPO;
import sg.eldaza.mobile.domain.SsmMessagesPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Folder list view. The context must be a BaseActivity that also implements FolderListInterface,
 * otherwise the constructor's casts throw ClassCastException.
 */
public class FolderListLayout extends LinearLayout {
    protected static final String PARAM_CLIENT_NAME = "clientName";
    protected static final String PARAM_REMARKS = "remarks";
    protected static String ACTION_AGENT_CONNECT_ADD_NEW_TAG = "addNewTag";
    protected static String ACTION_AGENT_CONNECT_FIND_TAGS_BY_USER = "findTagsByUser";
    protected static final String PARAM_APP_NAME = "appName";
    private static int folderBadgeNum;
    public ListView listView;
    public FolderListAdapter adapter;
    public List<AgentFolders> folderList = new ArrayList<>();
    public int startIndex = 0;
    public List<Map<String, Integer>> listingIdMapBadgeNum;
    public boolean isShowNextImage;
    private Context context;
    private String newFolderClientId;
    private BaseActivity baseActivity;
    private String newFolderClientName;
    private String newFolderTagId;
    private AgentFolders folder;
    private String gotoFolderFrom;
    private RelativeLayout topMenuLayout;
    private RelativeLayout bottomMenuLayout;
    private FolderListInterface folderListInterface;
    private MultiSectionsAdapter2 multiAdapter;
    /**
     * Note and message dates must match this pattern, or parse throws ParseException.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public FolderListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        baseActivity = (BaseActivity) context;
        this.context = context;
        folderListInterface = (FolderListInterface) context;
        listingIdMapBadgeNum = new ArrayList<>();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Views are looked up on every layout pass because the list and menus belong to the
        // activity layout, not to this view.
        super.onLayout(changed, l, t, r, b);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(baseActivity);
        gotoFolderFrom = prefs.getString("fromwhere", "");

        listView = getListView();
        listView.setOnItemClickListener(folderListInterface);

        topMenuLayout = (RelativeLayout) baseActivity.findViewById(R.id.relativeLayout_topMenu);
        bottomMenuLayout = (RelativeLayout) baseActivity.findViewById(R.id.linearlayout_bottomMenu);

    }

    /**
     * Fetches up to 10 folders starting at startIndex and appends them to folderList. startIndex
     * is not advanced here, so callers set it, and reloads clear the list first.
     */
    public void loadFolders(boolean isShowNextImage) {
        this.isShowNextImage = isShowNextImage;
        String url = PackageUtil.getBaseUrl(getContext()) +
                "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> params = new HashMap<>();
        params.put("action", "findTagsWithCodesByUser");
        params.put("startIndex", String.valueOf(startIndex));
        params.put("numOfResults", String.valueOf(10));
        new SimpleRequestResponseTask(baseActivity, url, params, "agentFolders", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject data) throws Exception {
                JSONArray dataArr = (JSONArray) data.get("agentFolders");
                for (int i = 0; i < dataArr.length(); i++) {
                    folder = baseActivity.getJacksonObjMapper().readValue(dataArr.getJSONObject(i).toString(), AgentFolders.class);
                    folderList.add(folder);
                    // The fields of the last folder in this page are kept for later use.
                    if (i == dataArr.length() - 1) {
                        newFolderClientName = folder.getClientName();
                        newFolderTagId = folder.getId();
                        newFolderClientId = folder.getUserId();
                    }

                    Type listingsType = new TypeToken<List<ListingPO>>() {
                    }.getType();
                    final List<ListingPO> itemList = new Gson().fromJson(dataArr.getJSONObject(i).getString("shortlist"), listingsType);
                    // the worker thread runs later, so keep the id of the folder it counts for
                    final String folderId = folder.getId();
                    // One thread per folder counts badges off the UI thread. Its result is
                    // appended to listingIdMapBadgeNum later, in no fixed order, and possibly
                    // after the list has been redrawn.
                    Thread t = new Thread() {
                        @Override
                        public void run() {
                            folderBadgeNum = 0;
                            Map<String, Integer> map = new HashMap<>();
                            if (itemList.size() > 0) {
                                NotesDao notesDao = new NotesDao(context);
                                notesDao.open();
                                for (int j = 0; j < itemList.size(); j++) {

                                    ListingPO listingPO = itemList.get(j);
                                    SsmMessagesPO itemsMessages;
                                    try {
                                        itemsMessages = notesDao.getLatestMessageFromDB(listingPO.getId());

                                        // A listing adds to the badge only when it has a notes
                                        // date and that date is newer than its latest stored
                                        // message. A notes date that fails to parse is logged and
                                        // not counted.
                                        if (!StringUtil.isNullOrEmpty(listingPO.getNotesLastUpdated())) {
                                            // one thread per folder: each parses with its own copy of the shared format
                                            if (compareShopCartItemPODates(itemsMessages, ((SimpleDateFormat) format.clone()).parse(listingPO.getNotesLastUpdated()))) {
                                                folderBadgeNum++;
                                            }
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }


                                }
                                notesDao.close();
                            }
                            map.put(folderId, folderBadgeNum);
                            listingIdMapBadgeNum.add(map);


                        }
                    };
                    t.start();


                }

                Log.v("folderList = ", String.valueOf(folderList));
                multiAdapter.notifyDataSetChanged();
                // An empty page after the first one adds a loadMore section.
                if (dataArr.length() == 0 && startIndex != 0) {
                    multiAdapter.updateOrAddSection("loadMore", null,
                            false, null);
                    multiAdapter.notifyDataSetChanged();
                }

            }

        }).setProgressDialogCancallable(false).setShowProgressBar(true).execute();


    }

    public List<AgentFolders> getFolderList() {
        return folderList;
    }

    public void setFolderList(List<AgentFolders> folderList) {
        this.folderList = folderList;
    }

    public void addNewFolder(boolean showNextImage) {

        showAlertDialogWithEditText(baseActivity.getString(R.string.folder_addFolder), baseActivity.getString(R.string.folder_enterFolderName), showNextImage);

    }

    public void addFolderAction(String folderName, final boolean showNextImage) {


        String url = PackageUtil.getBaseUrl(getContext()) +
                "/mobile/cobroke/postCobrokeListing2.cobroke";
        Map<String, String> params = new HashMap<>();
        params.put("action", "addNewTagWithCode");
        params.put(PARAM_CLIENT_NAME, folderName);
        new SimpleRequestResponseTask(baseActivity, url, params, "successMessage", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject data) throws Exception {

                // After adding, the list reloads from the first page instead of inserting the new
                // folder locally.
                startIndex = 0;
                folderList.clear();
                loadFolders(showNextImage);


            }

        }).execute();


    }

    public void showAlertDialogWithEditText(String title, String msg, final boolean showNextImage) {
        final EditText input = new EditText(baseActivity);
        AlertDialog.Builder alert = new AlertDialog.Builder(baseActivity, R.style.AlertDialogTheme);

        alert.setTitle(title);
        alert.setMessage(msg);

// Set an EditText view to get user input
        alert.setView(input);

        alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The name is sent exactly as typed, even when empty.
                String value = input.getText().toString();
                addFolderAction(value, showNextImage);
            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Returns true when the note date is later than the latest message date, e.g. note at 10:05:00
     * against a message at 10:00:00 on the same day. Equal times give false. A missing message or
     * an unparseable message date also counts as true.
     */
    private boolean compareShopCartItemPODates(SsmMessagesPO messagePO, Date notes_lastUpdated) {

        if (messagePO != null) {
            try {
                return notes_lastUpdated.after(((SimpleDateFormat) format.clone()).parse(messagePO.getDateSent()));
            } catch (ParseException e) {
                e.printStackTrace();
                return true;
            }
        } else {
            return true;
        }

    }

    public void showTopMenu() {
        topMenuLayout.setVisibility(VISIBLE);
    }

    public void showBottomMenu() {
        bottomMenuLayout.setVisibility(VISIBLE);
    }

    /**
     * Uses the FolderListAdapter set from outside, since this class never assigns it.
     */
    public void showDelete() {
        adapter.setShowDelete(true);
        adapter.notifyDataSetChanged();
    }

    public void hideDelete() {
        adapter.setShowDelete(false);
        adapter.notifyDataSetChanged();

    }

    public void setAdapter(MultiSectionsAdapter2 multiAdapter) {
        this.multiAdapter = multiAdapter;
    }


    /**
     * Besides returning the list, this also overwrites the listView field.
     */
    public ListView getListView() {
        return listView = (ListView) baseActivity.findViewById(R.id.listview_folders);
    }

}
