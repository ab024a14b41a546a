/*
 * Lists project announcements and notifications in two tabs, with a search box that filters both
 * lists at once. On start it records the server's last-load date in shared preferences and picks
 * the starting tab. It then copies the lists held in Constants into their DAOs and shows rows
 * reloaded from those DAOs. Tapping an announcement opens a detail popup; tapping a notification
 * opens the project information screen. When NewAnnouncement reports that a message was created,
 * checkLastDate asks the server for items newer than the stored date, saves them and rebuilds the
 * adapters. The tab field ("a" or "n") is shared state: it picks the adapter shown, how item
 * clicks are read, and which adapter checkLastDate attaches.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONObject;

import sg.eldaza.mobile.adapter.AnnouncementAdapter;
import sg.eldaza.mobile.adapter.NotificationAdapter;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.AnnouncementsDao;
import sg.eldaza.mobile.dao.NotificationDao;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.ProjectAnnouncementPO;
import sg.eldaza.mobile.domain.ProjectBroadcastablePO;
import sg.eldaza.mobile.domain.ProjectNotificationPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class CommunicationActivity extends Activity {

    /**
     * Sent as the "action" request parameter in checkLastDate's request.
     */
    private static final String PARAM_ACTION_VALUE_LOAD_BROADCASTED_MESSAGES_BY_USER = "loadBroadcastedMessagesByUser";
    private static final String PARAM_ACTION = "action";
    private static final String PARAM_CDAGENCYID = "cdAgencyId";
    /**
     * One string serves three roles. It is the preferences key, the request parameter name in
     * populateRequestCommunicationParameterMap, and the response field read in checkLastDate.
     */
    protected static final String PREF_PARAM_DATE_LAST_LOAD = "dateLastLoad";

    private ListView listview;
    private AutoChangeBackgroundButton notibtn, ancmbtn, newBtn, closeBtn;
    private NotificationAdapter notificationadapter;
    private AnnouncementAdapter announcementadapter;
    private PopupWindow popupwindow;
    private TextView agency, sender, date, message, projectname;
    private EditText searchText;
    /**
     * Lets the anonymous listeners and the task callback reach the activity, since `this` inside
     * them is the listener.
     */
    private CommunicationActivity activity = this;
    private JSONArray announcementsArray = null;
    private JSONArray notificationsArray = null;
    /**
     * These three fields start as the same list objects held statically in Constants, not copies.
     * Clearing Constants.announcements therefore empties this list until the field is reassigned.
     */
    private List<ProjectAnnouncementPO> announcements = Constants.announcements;
    private List<ProjectNotificationPO> notifications = Constants.notifications;
    private List<ProjectBroadcastablePO> broadcastableprojects = Constants.broadcastableProjects;
    private Boolean showProgressDialog = true;
    /**
     * "a" shows announcements and "n" shows notifications. Both the item-click handler and
     * checkLastDate branch on this value.
     */
    private String tab = "";

    private AnnouncementsDao announcementDb;
    private NotificationDao notificationsDb;
    private ObjectMapper mapper;

    private String lastDateFromServer;
    private String lastDateParameter;
    SharedPreferences pref ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.communication);

        pref = PreferenceManager
                .getDefaultSharedPreferences(getApplicationContext());

        // A date passed in by the launching screen. Only a non-empty value overwrites the stored
        // one, so a missing extra keeps the date from the previous load.
        lastDateFromServer = getIntent().getStringExtra("lastDateFromServer");
        if (lastDateFromServer!= null&&!lastDateFromServer.isEmpty()&&!lastDateFromServer.equals("")) {
            System.out.println("lastDateFromServer"+ lastDateFromServer);
            pref.edit().putString(PREF_PARAM_DATE_LAST_LOAD, lastDateFromServer).commit();
        } else {
            System.out.println("lastDateFromServer is empty" + lastDateFromServer);
        }
        // Read after the possible write above, so it reflects the date just stored.
        lastDateParameter = pref.getString(PREF_PARAM_DATE_LAST_LOAD, null);

        // Notifications are shown first only when there are notifications and no announcements.
        // For example, 3 notifications and 0 announcements give "n", while 0 and 0, or 2 and 1,
        // give "a".
        if(notifications.size()>0 && announcements.size()==0){
            System.out.println("only new notification");
            tab="n";
        }
        else{
            System.out.println("both noit and ann");
            tab="a";

        }

        // Must run after tab is set, because setViews uses it to choose the first adapter and
        // highlight the matching button.
        setViews();
    }

    /**
     * Posts the agency id and stored last-load date to the new-project endpoint through
     * SimpleRequestResponseTask. The callback stores the returned date, saves each new
     * announcement and notification through its DAO, and rebuilds the matching adapter from the
     * full DAO contents.
     */
    private void checkLastDate() {
            String baseUrl = PackageUtil.getBaseUrl(activity);
            String apiUrl = baseUrl + "/mobile/ipad/loadNewProject" + ".mobile4";

            SimpleRequestResponseTask task = new SimpleRequestResponseTask(activity, apiUrl, populateRequestCommunicationParameterMap(), "dateLastLoad", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                public void handleResponse(org.json.JSONObject homeJsonObject) throws Exception {
                    // org.json's get throws JSONException when the key is absent, which leaves the
                    // stored date and both lists unchanged.
                    lastDateFromServer = (String) homeJsonObject.get("dateLastLoad");
                    System.out.println("LAST DATE" + lastDateFromServer);
                    if (lastDateFromServer!= null&&!lastDateFromServer.isEmpty()&&!lastDateFromServer.equals("")) {
                        // Storing the new date moves the next request's dateLastLoad parameter
                        // forward, so the server returns only items newer than this load.
                        pref.edit().putString(PREF_PARAM_DATE_LAST_LOAD, lastDateFromServer).commit();
                    } else {
                        System.out.println("lastDateFromServer" + lastDateFromServer);
                    }

                    announcementsArray =  (JSONArray) homeJsonObject.get("newProjectAnnouncementPOs");
                    int annoucnementLength=announcementsArray.length();
                    if(annoucnementLength>0){
                        int announcementcount = announcementsArray.length();
                        System.out.println("announcementsArray.length()>0"+announcementcount);
                        announcementDb.open();
                        for (int i = 0; i < announcementcount; i++) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            JSONObject obj = announcementsArray.getJSONObject(i);

                            Iterator itr = obj.keys();
                            while (itr.hasNext()) {
                                String key = (String) itr.next();
                                map.put(key, obj.get(key).toString());
                            }

                            // The whole object's JSON text is parsed by Jackson.
                            // getJacksonObjMapper ignores unknown fields, so extra server fields
                            // do not fail parsing.
                            ProjectAnnouncementPO po = getJacksonObjMapper().readValue(obj.toString(), ProjectAnnouncementPO.class);
                            announcementDb.addAnnouncement(po);

                        }
                        // After setViews this field holds the list returned by the DAO. The
                        // previous adapter was built on that object, so a fresh adapter is built
                        // on the reloaded list.
                        announcements.clear();
                        announcements = announcementDb.getAllAnnouncements();
                        announcementDb.close();
                        System.out.println("announcements size!!!!!"+announcements.size());
                        // Replacing the field lets the announcement tab button, which reads
                        // announcementadapter when clicked, pick up the new adapter too.
                        announcementadapter =new AnnouncementAdapter(activity, announcements);
                        announcementadapter.notifyDataSetChanged();
                    }

                    notificationsArray = (JSONArray) homeJsonObject.get("newProjectNotificationPOs");
                    if(notificationsArray.length()>0){
                        int notiCount =notificationsArray.length();
                        System.out.println("notiCount!!!!"+notiCount);

                        notificationsDb.open();

                        for (int i = 0; i < notiCount; i++) {
                            HashMap<String, String> map2 = new HashMap<String, String>();

                            JSONObject obj2 = notificationsArray.getJSONObject(i);

                            Iterator itr2 = obj2.keys();
                            while (itr2.hasNext()) {
                                String key2 = (String) itr2.next();
                                map2.put(key2, obj2.get(key2).toString());
                            }

                            ProjectNotificationPO po = getJacksonObjMapper().readValue(obj2.toString(), ProjectNotificationPO.class);
                            notificationsDb.addNotification(po);

                        }
                        notifications.clear();

                        notifications = notificationsDb.getAllNotifications();
                        notificationsDb.close();
                        System.out.println("notification size!!!!!"+notifications.size());
                        notificationadapter =new NotificationAdapter(activity, notifications);
                        notificationadapter.notifyDataSetChanged();
                    }

                    // The adapters are only attached here. onActivityResult sets tab to "a" before
                    // this request, so the refreshed announcements are the list that appears.
                    if (tab.equals("n")) {
                        listview.setAdapter(notificationadapter);
                    } else if (tab.equals("a")) {
                        listview.setAdapter(announcementadapter);
                    }
                }
            });
            task.execute();

    }


    /**
     * Builds one mapper lazily and keeps it in the field. FAIL_ON_UNKNOWN_PROPERTIES is turned off
     * on every call, so JSON properties missing from the PO classes are skipped rather than
     * raising an error.
     */
    public ObjectMapper getJacksonObjMapper() {
        if (mapper ==	 null) {
            mapper = new ObjectMapper();
        }
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper;
    }

    /**
     * Builds three parameters: action, cdAgencyId from UserDao, and dateLastLoad. The date falls
     * back to "" when no date has ever been stored.
     */
    public Map<String, String> populateRequestCommunicationParameterMap() {
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put(PARAM_ACTION, PARAM_ACTION_VALUE_LOAD_BROADCASTED_MESSAGES_BY_USER);
        parameterMap.put(PARAM_CDAGENCYID, UserDao.getAgency(this));
        System.out.println("date last load "+pref.getString(PREF_PARAM_DATE_LAST_LOAD, ""));
        parameterMap.put(PREF_PARAM_DATE_LAST_LOAD, pref.getString(PREF_PARAM_DATE_LAST_LOAD, ""));
        return parameterMap;
    }
    public void setViews() {
        announcementDb = new AnnouncementsDao(getApplicationContext());
        notificationsDb = new NotificationDao(getApplicationContext());

        // On the first call, notifications is the Constants list itself. All rows must therefore
        // be added to the DAO before Constants.notifications.clear() empties that same object; the
        // field then points at the DAO's full list, which includes rows stored on earlier visits.
        if (notifications != null || !notifications.equals(null) || !notifications.isEmpty()) {
            notificationsDb.open();
            for (ProjectNotificationPO po : notifications) {
                notificationsDb.addNotification(po);
            }
            Constants.notifications.clear();
            notifications = notificationsDb.getAllNotifications();
            notificationsDb.close();
        }
        // Same sequence for announcements: copy the rows into the DAO, clear the shared Constants
        // list, then reload the field from the DAO.
        if (announcements != null || !announcements.equals(null) || !announcements.isEmpty()) {
            announcementDb.open();
            for (ProjectAnnouncementPO po : announcements) {
                announcementDb.addAnnouncement(po);
            }
            Constants.announcements.clear();
            announcements = announcementDb.getAllAnnouncements();
            announcementDb.close();
        }

        listview = (ListView) findViewById(R.id.listView1);
        LayoutInflater layoutinflater =  (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        // The detail view is inflated once and reused. Each announcement click only refills its
        // text views before showing the popup again.
        View popupview = layoutinflater.inflate(R.layout.communictaion_details_info,null);

        Button closebtndetail = (Button) popupview.findViewById(R.id.detailClose_btn);
        projectname = (TextView) popupview.findViewById(R.id.Prjocetname_textView);
        agency = (TextView) popupview.findViewById(R.id.Agency_textView);
        sender = (TextView) popupview.findViewById(R.id.Sender_textView);
        date = (TextView) popupview.findViewById(R.id.DateSent_textView);
        message = (TextView) popupview.findViewById(R.id.Message_textView);

        // The fourth argument makes the popup focusable, so it receives touches and the back key
        // until the close button dismisses it.
        popupwindow = new PopupWindow(popupview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT,true);

        closebtndetail.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupwindow.dismiss();

            }
        });

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the list that matches the current tab. Any exception here, such
                // as an out-of-range index, is printed instead of crashing the screen.
                try{
                    if(tab.equals("n")){
                        ProjectNotificationPO 	projectNotificationPO= notifications.get(position);
                        Intent intent =  new Intent(activity, NPMProjectInformationActivity.class);
                        // Notifications open the project screen, passing the encrypted project id
                        // and a flag marking that the launch came from this screen.
                        intent.putExtra("encryptedProjectId",projectNotificationPO.getEncryptedProjectId());
                        intent.putExtra("FromCommunictaion",true);
                        activity.startActivity(intent);
                    }else if(tab.equals("a")){
                        ProjectAnnouncementPO projectAnnouncementPO= announcements.get(position);
                        projectname.setText(projectAnnouncementPO.getProjectName());
                        sender.setText(projectAnnouncementPO.getSender());
                        date.setText(projectAnnouncementPO.getDateSent());
                        message.setText(projectAnnouncementPO.getMessage());
                        agency.setText(projectAnnouncementPO.getAgencyName()+" - ");
                        // Shown centred over the list view; the details come from the tapped
                        // announcement.
                        popupwindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }


            }
        });


        // Both adapters are built after the DAO reload above, so they wrap the DAO lists rather
        // than the cleared Constants lists.
        notificationadapter = new NotificationAdapter(activity, notifications);
        announcementadapter = new AnnouncementAdapter(activity, announcements);

        notibtn = (AutoChangeBackgroundButton) findViewById(R.id.notificationbutton);
        ancmbtn = (AutoChangeBackgroundButton) findViewById(R.id.announcementbutton);

        System.out.println(notifications.size());
        // The starting adapter and button highlight follow the tab chosen in onCreate.
        if (tab.equals("n")) {
            listview.setAdapter(notificationadapter);
            notibtn.setBackgroundResource(R.drawable.tag_selected);
            ancmbtn.setBackgroundResource(R.drawable.tag_unselected);
        } else {
            listview.setAdapter(announcementadapter);
            ancmbtn.setBackgroundResource(R.drawable.tag_selected);
            notibtn.setBackgroundResource(R.drawable.tag_unselected);
        }

        ancmbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                System.out.println("announcement size########"+announcements.size());
                listview.setAdapter(announcementadapter);
                ancmbtn.setBackgroundResource(R.drawable.tag_selected);
                notibtn.setBackgroundResource(R.drawable.tag_unselected);
                // Updating tab keeps item clicks and checkLastDate in step with the list now on
                // screen.
                tab = "a";

            }
        });

        notibtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                System.out.println("notification size########"+notifications.size());
                listview.setAdapter(notificationadapter);
                notibtn.setBackgroundResource(R.drawable.tag_selected);
                ancmbtn.setBackgroundResource(R.drawable.tag_unselected);
                tab = "n";
            }
        });

        closeBtn = (AutoChangeBackgroundButton) findViewById(R.id.ComCloseBtn);
        // Returns reload=true to the caller, the same result onBackPressed gives.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.putExtra("reload", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        newBtn = (AutoChangeBackgroundButton) findViewById(R.id.newAnnouncementBtn);
        newBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Copied into an ArrayList because putExtra needs a Serializable value, which the
                // List interface does not guarantee. Request code 1 is the one onActivityResult
                // checks.
                ArrayList<ProjectBroadcastablePO> tosent = new ArrayList<ProjectBroadcastablePO>();
                tosent.addAll(broadcastableprojects);
                Intent intent = new Intent(activity, NewAnnouncement.class);
                intent.putExtra("broadcastableprojects", tosent);
                startActivityForResult(intent,1);

            }
        });

        searchText = (EditText) this.findViewById(R.id.com_searchBox);
        searchText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The query is lower-cased with the default locale and applied to both adapters.
                // Switching tabs therefore keeps the same filter.
                String text = searchText.getText().toString()
                        .toLowerCase(Locale.getDefault());
                announcementadapter.filter(text);
                notificationadapter.filter(text);
            }

        });
    }



    /**
     * Only request code 1 with RESULT_OK reads the extra. Any other result leaves msgCreation
     * false and does nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Boolean msgCreation = false;
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            msgCreation = data.getBooleanExtra("msgCreation", false);
        }

        if(msgCreation)
        {
            // Switches the highlight and tab to announcements before the request. The refreshed
            // announcement list is then what the callback attaches.
            showProgressDialog = true;
            ancmbtn.setBackgroundResource(R.drawable.tag_selected);
            notibtn.setBackgroundResource(R.drawable.tag_unselected);
            tab = "a";
            checkLastDate();

        }
    }
    /**
     * Replaces the default back handling so the caller always receives reload=true before the
     * activity finishes.
     */
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("reload", true);
        setResult(RESULT_OK, intent);
        finish();
    }
}
