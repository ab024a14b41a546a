/*
 * Lets the user draw a signature and sends it back to the calling activity, together with the form
 * data it was given. The form data arrives as intent extras read in getParametersFromIntent. Clear
 * wipes the drawing. Save encodes the drawing and writes it into the signatures list at a slot
 * chosen by who is signing: the estate agent, a newly added party or an existing client. It also
 * marks that signer as signed. It then returns every extra under the key it was read from, sets
 * RESULT_OK and finishes.
 */
package sg.eldaza.mobile.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;

import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.domain.CeaFormClientPO;
import sg.eldaza.mobile.domain.CeaFormEstateAgentPO;
import sg.eldaza.mobile.domain.CeaFormRowPO;
import sg.eldaza.mobile.view.SignatureCaptureView;

/**
 * This activity provides graphical user interface for capturing signature
 * in my listings / create estate agent
 */

public class MyExclusivesSignatureCaptureActivity extends BaseActivity implements View.OnClickListener{

	private SignatureCaptureView signatureView;
	private Button saveButton, clearButton;
	private ProgressDialog progressdialog;

	/**
	 * These starting lists are replaced in getParametersFromIntent; if the intent lacks an extra,
	 * the field becomes null.
	 */
	private ArrayList<CeaFormClientPO>  clientsInfoArrayList = new ArrayList<CeaFormClientPO>();
	private ArrayList<CeaFormRowPO>  sectionsAndRowsPOList = new ArrayList<CeaFormRowPO>();
	private ArrayList<String> signaturesArrayList = new ArrayList<String>();

	private String formType, formId;
	/**
	 * Index into signaturesArrayList, where slot 0 holds the estate agent's signature; an existing
	 * client's record sits one lower in clientsInfoArrayList, so position 2 means client index 1
	 * and signature slot 2.
	 */
	private int clientPositionInList;
	private CeaFormEstateAgentPO estateAgentPo;
	private boolean isEstateAgent = false, isAddNewParty = false;
	public static final int SIGNATURE_REQUEST_CODE = 1;


	@Override
	int getRootLayout() {
		return R.layout.my_exclusives_signature_capture_layout;
	}

	@Override
	void getParametersFromIntent() {
		formType = getIntent().getStringExtra("formType");
		formId = getIntent().getStringExtra("formId");
		estateAgentPo = getIntent().getParcelableExtra("estateAgentInfo");
		isEstateAgent = getIntent().getBooleanExtra("estateAgentView", false);
		isAddNewParty = getIntent().getBooleanExtra("addNewParty", false);
		// Defaults to 0, the estate agent's slot, when the extra is absent.
		clientPositionInList = getIntent().getIntExtra("clientPositionInList", 0);
		sectionsAndRowsPOList = getIntent().getParcelableArrayListExtra("ceaFormRowPOList");
		clientsInfoArrayList = getIntent().getParcelableArrayListExtra("clientInfoLisT");
		signaturesArrayList = getIntent().getStringArrayListExtra("signaturesList");
	}

	@Override
	void setViews() {
		clearButton = (Button) findViewById(R.id.ButtonClearSignature);
		saveButton = (Button) findViewById(R.id.ButtonSaveSignature);
		signatureView = (SignatureCaptureView) findViewById(R.id.SignatureCaptureView);

		clearButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		progressdialog = UIUtil.getProgressDialog(MyExclusivesSignatureCaptureActivity.this, "AgentConnect", "");
		if(viewId == R.id.ButtonClearSignature) {
			signatureView.clearSignature();
		} else if(viewId == R.id.ButtonSaveSignature) {

			// A null or empty result means nothing was saved, so no result is set and the activity
			// stays open.
			String encodedImageInString = signatureView.saveSignature();
			if(!StringUtil.isNullOrEmpty(encodedImageInString)) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("encodedImageInString", encodedImageInString);
				resultIntent.putExtra("isSigned", true);

				if(isEstateAgent) {
					estateAgentPo.setPartySignature(getString(R.string.myExclusive_Signed));
					resultIntent.putExtra("estateAgentView", isEstateAgent);
					// The agent always uses slot 0, so the passed list must already have at least
					// one entry, or set throws.
					signaturesArrayList.set(0, encodedImageInString);

					// Every row titled exactly "Signature" is marked signed, not just the first.
					for(int row_index = 0; row_index < sectionsAndRowsPOList.size(); row_index++) {
						CeaFormRowPO ceaPartyRowPo = sectionsAndRowsPOList.get(row_index);
						if(ceaPartyRowPo.getRowTitle().equals("Signature")){
							ceaPartyRowPo.setRowValue(getString(R.string.myExclusive_Signed));
							sectionsAndRowsPOList.get(row_index).setRowValue(getString(R.string.myExclusive_Signed));
						}
					}
				} else {
					if(isAddNewParty) {
						resultIntent.putExtra("addNewParty", isAddNewParty);
						// A new party has no client record to update, so only the signature slot
						// at clientPositionInList is filled.
						signaturesArrayList.set(clientPositionInList, encodedImageInString);						
					} else {
						try {
							// Position 1 updates client index 0 and signature slot 1; index errors
							// are caught and printed, so the result is still returned without the
							// signature stored.
							if (clientPositionInList - 1 < clientsInfoArrayList.size()) {
								clientsInfoArrayList.get(clientPositionInList - 1).setPartySignature(getString(R.string.myExclusive_Signed));
								signaturesArrayList.set(clientPositionInList, encodedImageInString);
							}
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				// This runs after every branch, so any row keyed partySignature ends with the
				// myExclusive_sign text whichever party signed.
				setSignatureRowPo(sectionsAndRowsPOList);

				// Keys match those read in getParametersFromIntent, so the caller reads the result
				// the same way it built the request.
				resultIntent.putExtra("ceaFormRowPOList", sectionsAndRowsPOList);
				resultIntent.putExtra("estateAgentInfo", estateAgentPo);
				resultIntent.putExtra("clientPositionInList", clientPositionInList);
				resultIntent.putExtra("clientInfoLisT", clientsInfoArrayList);
				resultIntent.putExtra("signaturesList", signaturesArrayList);
				resultIntent.putExtra("formType", formType);
				resultIntent.putExtra("formId", formId);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}
	}

	/**
	 * Matches keys case-insensitively, so "PartySignature" also matches; a row with a null key
	 * would throw here.
	 */
	private void setSignatureRowPo(ArrayList<CeaFormRowPO> sectionsAndRowsPOList) {
		for(CeaFormRowPO ceaPartyRowPo: sectionsAndRowsPOList) {
			if(ceaPartyRowPo.getKeyValue().equalsIgnoreCase("partySignature")) {
				ceaPartyRowPo.setRowValue(getString(R.string.myExclusive_sign));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the drawing cache and the view reference when the activity ends.
		if(signatureView != null) {
			signatureView.destroyDrawingCache();
			signatureView = null;
			System.gc();
		}
	}
}
