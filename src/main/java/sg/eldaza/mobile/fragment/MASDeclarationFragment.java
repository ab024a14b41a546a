/*
 * Shows a declaration screen with one date checkbox and three option checkboxes that exclude one
 * another, inside the form hosted by IPAApplicationFormActivity. onCreateView copies portfolio
 * data from the host and presets the option from the host's ApplicationPO. Next or Save-and-exit
 * calls addUpdateMortgageApplication, which writes the chosen option into the host's ApplicationPO
 * and posts it to the server as JSON. The returned application replaces the host's copy. The
 * screen then either finishes with RESULT_OK, opens banker selection, or asks the host for the
 * review-and-sign fragment. Every access casts getActivity(), so the host must be an
 * IPAApplicationFormActivity.
 */
package sg.eldaza.mobile.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import sg.eldaza.mobile.activity.IPAApplicationFormActivity;
import sg.eldaza.mobile.activity.Mortgage_Find_Mortgage_Activity;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class MASDeclarationFragment extends Fragment {

    /**
     * Request code used when starting Mortgage_Find_Mortgage_Activity for a result.
     */
    private static final int VIEW_RATE = 10;

    /**
     * Copied from the host in onCreateView and forwarded as extras when banker selection is
     * opened.
     */
    private List<ClientPortfolioConsentPO> portfolioConsentsList;
    private ClientPortfolioPO clientPortfolioPO;

    /**
     * Only counts toward the Next check; its state is never written into the ApplicationPO.
     */
    CheckBox chkDate;
    CheckBox chkCreditFacilities;
    CheckBox chkResidentialProperties;
    CheckBox chkCreditAndPropertyRepayment;
    private ClientPortfolioItemPO portfolioItemPO;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final Activity activity = getActivity();
        // Keeps the soft keyboard hidden when the screen opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The cast throws ClassCastException if the fragment is attached to any other activity.
        clientPortfolioPO = ((IPAApplicationFormActivity) activity).getClientPortfolioPO();
        portfolioItemPO = ((IPAApplicationFormActivity) activity).getClientPortfolioItemPO();
        portfolioConsentsList = ((IPAApplicationFormActivity) activity).getPortfolioConsentsList();

        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_masdeclaration, container, false);

        chkDate = (CheckBox) root.findViewById(R.id.chkOnOrAfterDate);
        chkCreditFacilities = (CheckBox) root.findViewById(R.id.chkCreditFacility);
        chkResidentialProperties = (CheckBox) root.findViewById(R.id.chkResidentialProperty);
        chkCreditAndPropertyRepayment = (CheckBox) root.findViewById(R.id.chkCreditAndResidentialProperty);

        // The three declaration options are mutually exclusive
        chkCreditFacilities.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking an option clears the others, so all three can end up unchecked.
                // Clearing a box re-enters its listener with isChecked false, which does nothing,
                // so the listeners cannot loop.
                if(isChecked){
                    chkResidentialProperties.setChecked(!isChecked);
                    chkCreditAndPropertyRepayment.setChecked(!isChecked);
                }
            }
        });

        chkResidentialProperties.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    chkCreditFacilities.setChecked(!isChecked);
                    chkCreditAndPropertyRepayment.setChecked(!isChecked);
                }
            }
        });

        chkCreditAndPropertyRepayment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    chkCreditFacilities.setChecked(!isChecked);
                    chkResidentialProperties.setChecked(!isChecked);
                }
            }
        });

        root.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At least one box must be checked, and chkDate counts. With only the date
                // checked, validation passes and mas632Option keeps whatever value it had.
                if(!chkDate.isChecked() && !chkCreditAndPropertyRepayment.isChecked() && !chkResidentialProperties.isChecked() && !chkCreditFacilities.isChecked()){
                    UIUtil.getAlertDialog(getActivity(), "Agent Connect", "Please read and check one of these").
                            show();
                }else{
                    addUpdateMortgageApplication(false);
                }

            }
        });

        // Save-and-exit skips the Next validation entirely.
        root.findViewById(R.id.btnSaveAndExist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUpdateMortgageApplication(true);
            }
        });

      // This instance presets the checkboxes below. A fresh one is built when the host has none
      // (and is then stored on the host) or when its id is 0.
      ApplicationPO applicationPO = ((IPAApplicationFormActivity) activity).getApplicationPO();
        if (applicationPO == null) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<>();
            if(portfolioConsentsList != null && portfolioConsentsList.size() > 0){
                applicationPO.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
            ((IPAApplicationFormActivity) activity).setApplicationPO(applicationPO);
        } else if (applicationPO.id == 0) {
            applicationPO = new ApplicationPO();
            applicationPO.applicants = new ArrayList<>();

            if(portfolioConsentsList != null && portfolioConsentsList.size() > 0){
                applicationPO.clientPortfolioConsentId = portfolioConsentsList.get(0).id;
                applicationPO.clientPortfolioItemId = portfolioItemPO.id;
            }
            applicationPO.applicationType = ((IPAApplicationFormActivity) getActivity()).getCURRENT_APPLICATION_TYPE();
        }

        // Maps 1 to credit facilities, 2 to residential properties and 3 to both; any other value
        // leaves all three unchecked. Each setChecked(true) fires that box's listener, which
        // clears the other two.
        if(applicationPO != null){
            if(applicationPO.mas632Option ==1){
                chkCreditFacilities.setChecked(true);
            }else if(applicationPO.mas632Option ==2){
                chkResidentialProperties.setChecked(true);
            }else if(applicationPO.mas632Option ==3){
                chkCreditAndPropertyRepayment.setChecked(true);
            }
        }

        return root;
    }

    /**
     * exist is true for Save-and-exit and false for Next. The host's ApplicationPO is non-null
     * here, because onCreateView stores a new one when the host had none.
     */
    private void addUpdateMortgageApplication(final boolean exist) {
        final ApplicationPO applicationPO = ((IPAApplicationFormActivity) getActivity()).getApplicationPO();

        // If no option is checked, mas632Option is left unchanged. For example, a stored 2 with
        // every box unchecked is still sent as 2.
        applicationPO.mas632Ind = true;
        if(chkCreditFacilities.isChecked()){
            applicationPO.mas632Option =1;
        }else if(chkResidentialProperties.isChecked()){
            applicationPO.mas632Option =2;
        }else if(chkCreditAndPropertyRepayment.isChecked()){
            applicationPO.mas632Option =3;
        }


        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("action", "addUpdateMortgageApplication");
        parameters.put("application", new Gson().toJson(applicationPO));
        // Always sent as false from this screen.
        parameters.put("isSubmission", String.valueOf(false));
        // Posts the parameters to the base URL plus the mortgage path and hands the JSON reply to
        // the callback below, keyed on "result".
        SimpleRequestResponseTask task = new SimpleRequestResponseTask(getActivity(), PackageUtil.getBaseUrl(getActivity()) + "/mobile/cobroke/mortgage.cobroke", parameters, "result",
                new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {

                    @Override
                    public void handleResponse(JSONObject callResult) throws Exception {
                        // The fragment may have been detached before the reply arrived; nothing is
                        // updated in that case.
                        if (getActivity() == null) {
                            return;
                        }
                        if (callResult.has("result")) {

                            Type applicationType = new TypeToken<ApplicationPO>() {}.getType();

                            // The "result" string is parsed back into an ApplicationPO, which
                            // becomes the host's current application and the APPLICATION_PO extra.
                            ApplicationPO resultPO = new Gson().fromJson(
                                    callResult.getString("result"), applicationType);
                            Intent data = new Intent();
                            data.putExtra("APPLICATION_PO", resultPO);
                            ((IPAApplicationFormActivity) getActivity()).setApplicationPO(resultPO);

                            // Save-and-exit returns the updated application to the caller and
                            // closes the whole form.
                            if (exist) {
                                getActivity().setResult(Activity.RESULT_OK, data);
                                getActivity().finish();

                            } else {
                                    // The check uses the type and mode of the pre-request object,
                                    // not resultPO. Type 2 or 5 with mode 1 goes to banker
                                    // selection; every other combination calls
                                    // getReviewAndSignFragment on the host.
                                    if((applicationPO.applicationType == 2
                                            || applicationPO.applicationType == 5) && applicationPO.applicationMode == 1){

                                        Intent intent = new Intent(getActivity(),
                                                Mortgage_Find_Mortgage_Activity.class);
                                        intent.putExtra(Mortgage_Find_Mortgage_Activity.SELECT_BANKER_REQUEST, true);
                                        intent.putExtra("APPLICATION_PO", resultPO);
                                        intent.putExtra("APP_TYPE", resultPO.applicationType);
                                        // The consent list is cast to Serializable for the extra;
                                        // the List the host supplied must therefore be
                                        // serializable.
                                        intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
                                        intent.putExtra("portfolioItems", portfolioItemPO);
                                        intent.putExtra("isExpress", false);
                                        intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
                                        startActivityForResult(intent, VIEW_RATE);

                                    }else{
                                        ((IPAApplicationFormActivity) getActivity()).getReviewAndSignFragment();
                                    }

                            }
                        }
                    }
                });
        // Runs the request asynchronously, so this method returns before handleResponse is called.
        task.execute(new Void[0]);
    }


}
