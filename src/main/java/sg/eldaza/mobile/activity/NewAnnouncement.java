/*
 * Lets the user write an announcement for one project and one audience and send it to the server.
 * onCreate takes the shared project list from Constants and builds the views. Choosing a project
 * fills the audience spinner. Choosing an audience sets the type sent with the request. The
 * project and audience listeners share state through newProjectId, audArray and type, which
 * createAnnouncement checks before posting and which populateCreateAnnouncementParameterMap sends.
 * Back and a confirmed send both finish with RESULT_OK, and the msgCreation extra tells the caller
 * whether a message was created.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.component.AutoChangeBackgroundButton;
import sg.eldaza.mobile.dao.UserDao;
import sg.eldaza.mobile.domain.AudiencesPO;
import sg.eldaza.mobile.domain.ProjectBroadcastablePO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * new message page
 */
public class NewAnnouncement extends Activity {

  private ObjectMapper mapper;

  private AutoChangeBackgroundButton backBtn;

  private Spinner spinner_project, spinner_audience;

  private AutoChangeBackgroundButton createBtn;

  /**
   * The audience placeholder adapter is shown until a project is chosen; the other audience
   * adapter is refilled on each project choice.
   */
  private ArrayAdapter<String> adapter_listofProject, adapter_listofAudience, adapter_listofAudienceshow;

  private NewAnnouncement activity = this;

  /**
   * Audiences of the selected project, indexed the same way as the audience spinner's rows.
   */
  private List<AudiencesPO> audArray = null;

  /**
   * Value of the chosen audience; an empty string means no audience is chosen and blocks sending.
   */
  private String type = "";

  private String newProjectId = "";

  private EditText messageEditText;

  private String message = "";

  private List<ProjectBroadcastablePO> broadcastableprojects = new ArrayList<ProjectBroadcastablePO>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_announcement);
    // This clears only the list created by the field initializer; the next line then points the
    // field at the shared Constants list.
    broadcastableprojects.clear();
    broadcastableprojects = Constants.broadcastableProjects;
    System.out.println("broadcastableprojects size in on create!!!!!!!!!!"
            + broadcastableprojects.size());
    setViews();
  }

  public void setViews() {
    backBtn = (AutoChangeBackgroundButton) findViewById(R.id.annoucementBackBtn);
    backBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.putExtra("msgCreation", false);
        setResult(RESULT_OK, intent);
        finish();
      }
    });

    spinner_project = (Spinner) findViewById(R.id.spinnerProject);
    spinner_audience = (Spinner) findViewById(R.id.spinnerAudience);

    // The last item is a hint: it is hidden from the list and shown as the spinner's hint
    adapter_listofProject = new ArrayAdapter<String>(this, R.layout.custom_spinner_layout) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position == getCount()) {

          ((TextView) view.findViewById(android.R.id.text1)).setText("");
          ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
        }
        return view;
      }

      @Override
      public int getCount() {
        return (super.getCount() - 1);
      }

    };

    adapter_listofProject.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    // Project rows are added in list order, so a spinner position maps straight to an index in
    // broadcastableprojects.
    if (!(broadcastableprojects == null) && !(broadcastableprojects.isEmpty())) {
      adapter_listofProject.clear();
      System.out.println("broadcastableprojects size first get in adding to adpater!!!!!!!!!!" + broadcastableprojects.size());
      System.out.println("adapter_listofProject size after clear!!!!!!!!!!" + adapter_listofProject.getCount());
      for (int i = 0; i < broadcastableprojects.size(); i++) {
        adapter_listofProject.add(broadcastableprojects.get(i).getName());
      }
      System.out.println("broadcastableprojects size in adding to adpater!!!!!!!!!!" + broadcastableprojects.size());
      adapter_listofProject.add("Select Projects");
    } else {
      // With no projects the adapter holds "" and "Projects empty". getCount is 1, so the
      // selection below points at the hint "Projects empty", and the spinner is not clickable.
      adapter_listofProject.clear();
      adapter_listofProject.add("");
      adapter_listofProject.add("Projects empty");
      spinner_project.setClickable(false);
    }
    spinner_project.setAdapter(adapter_listofProject);
    // Selects the hidden last item so the hint shows until the user picks a real row.
    spinner_project.setSelection(adapter_listofProject.getCount());

    adapter_listofAudienceshow = new ArrayAdapter<String>(this, R.layout.custom_spinner_layout) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position == getCount()) {
          ((TextView) view.findViewById(android.R.id.text1)).setText("");
          ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
        }
        return view;
      }

      @Override
      public int getCount() {
        return (super.getCount() - 1);
      }

    };
    // Placeholder audience list: one blank row plus the hint, left unclickable until a project is
    // picked.
    adapter_listofAudienceshow.setDropDownViewResource(android.R.layout.simple_spinner_item);
    adapter_listofAudienceshow.add(" ");
    adapter_listofAudienceshow.add("Select Audiences(Select Project first)");
    spinner_audience.setAdapter(adapter_listofAudienceshow);
    spinner_audience.setSelection(adapter_listofAudienceshow.getCount());
    spinner_audience.setClickable(false);

    adapter_listofAudience = new ArrayAdapter<String>(this, R.layout.custom_spinner_layout) {
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (position == getCount()) {
          ((TextView) view.findViewById(android.R.id.text1)).setText("");
          ((TextView) view.findViewById(android.R.id.text1)).setHint(getItem(getCount()));
        }
        return view;
      }

      @Override
      public int getCount() {
        return (super.getCount() - 1);
      }

    };
    adapter_listofAudience.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinner_project.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // If the hint row's position is reported, it equals the list size, so get throws and the
        // catch leaves the earlier selection state in place; an empty or null list ends here the
        // same way.
        try {

          newProjectId = broadcastableprojects.get(position).getEncryptedId();

          audArray = broadcastableprojects.get(position).getAudiences();
          adapter_listofAudience.clear();
          // Clearing type makes the user pick an audience again after changing project, even if an
          // audience from the previous project was chosen.
          type = "";
          for (int i = 0; i < audArray.size(); i++) {
            AudiencesPO audiencesPO = audArray.get(i);
            adapter_listofAudience.add(audiencesPO.getName());
          }
          // The trailing hint item must be added last so getCount hides it and the selection below
          // can show it.
          adapter_listofAudience.add("Select Audiences");
          spinner_audience.setAdapter(adapter_listofAudience);
          spinner_audience.setSelection(adapter_listofAudience.getCount());
          spinner_audience.setClickable(true);

        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {

      }
    });

    spinner_audience.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        try {
          // The position indexes audArray. The hint row or a null audArray throws here, and the
          // exception is swallowed, so type keeps its current value.
          type = audArray.get(position).getValue();
          System.out.println("type" + type);

        } catch (Exception ex) {
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });

    messageEditText = (EditText) findViewById(R.id.announcement_messageEditText);

    createBtn = (AutoChangeBackgroundButton) findViewById(R.id.annoucementCreateBtn);
    createBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createAnnouncement();
      }
    });

  }

  private void createAnnouncement() {
    message = messageEditText.getText().toString();
    message = message.replaceAll("\\n", "\n");
    System.out.println(message);
    // Sending needs a non-empty message, a chosen project and a chosen audience; otherwise a
    // dialog with a single button asks for the missing fields.
    if (message.equals(null) || message == null || message.equals("") ||
            newProjectId.equals("") || type.equals("")) {
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage("Please put in all the require fields")
              .setCancelable(false)
              .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                  dialog.cancel();
                }

              });
      AlertDialog alert = builder.create();
      alert.show();
    } else {
      String url = PackageUtil.getBaseUrl(this) + "/mobile/ipad/loadNewProject.mobile4";
      // The parameter map is built from the current fields when the task is created, so it
      // reflects the selections at the moment the button is pressed.
      new SimpleRequestResponseTask(this, url, populateCreateAnnouncementParameterMap(),
              "success", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
        String broadcastProjectAnnouncementToTeamMembersResult = "";

        @Override
        public void handleResponse(JSONObject responseObject) throws Exception {
          // The server's "success" value is shown to the user as the dialog text.
          broadcastProjectAnnouncementToTeamMembersResult = (String) responseObject.get("success");
          System.out.println(broadcastProjectAnnouncementToTeamMembersResult);
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setMessage(broadcastProjectAnnouncementToTeamMembersResult)
                  .setCancelable(false)
                  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                      // Only after the user confirms the result does the activity finish with
                      // msgCreation true, so the caller can tell a created message from a plain
                      // back press.
                      Intent output = new Intent();
                      output.putExtra("msgCreation", true);
                      setResult(RESULT_OK, output);
                      finish();
                    }

                  });
          AlertDialog alert = builder.create();
          alert.show();


        }
      }).setCloseWhenError(false).execute();

    }
  }

  /**
   * Creates the mapper lazily and sets it on every call to ignore unknown JSON properties, so
   * every caller gets the same setting.
   */
  public ObjectMapper getJacksonObjMapper() {
    if (mapper == null) {
      mapper = new ObjectMapper();
    }
    mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    return mapper;
  }

  /**
   * Builds the request for loading the user's broadcast messages, keyed by the agency that UserDao
   * stores.
   */
  public Map<String, String> populateRequestParameterMap() {
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("action", "loadBroadcastedMessagesByUser");
    parameters.put("cdAgencyId", UserDao.getAgency(this));
    return parameters;
  }

  /**
   * Sends the audience value, the encrypted project id and the message text, under the
   * broadcastProjectAnnouncementToTeamMembers action.
   */
  public Map<String, String> populateCreateAnnouncementParameterMap() {
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put("action", "broadcastProjectAnnouncementToTeamMembers");
    parameters.put("type", type);
    parameters.put("newProjectId", newProjectId);
    parameters.put("message", message);
    return parameters;
  }

}
