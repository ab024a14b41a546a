package sg.eldaza.mobile.activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.util.List;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.domain.ClientPortfolioPO;

public class Mortgage_Find_Mortgage_Activity extends BaseActivity {
	/**
	 * This field is public and not final. Changing its value changes the key the receiving screens
	 * see, and the literal "SELECT_BANKER" writes below would then no longer override it.
	 */
	public static String SELECT_BANKER_REQUEST = "SELECT_BANKER";

	/**
	 * With the default 0, isNewLoan is sent as true until this field is set to 5.
	 */
	private int CURRENT_APPLICATION_TYPE = 0;
	/**
	 * The default is true, so stepsNavigationLO sets up the express views unless this field is
	 * cleared first.
	 */
	private boolean isExpress = true;

	/**
	 * Sets the click handling for the step views: depending on whether the express flow is active,
	 * each step or step layout launches an application form or property address screen,
	 * or the mortgage screen itself, passing along the portfolio and application data.
	 */
	private void stepsNavigationLO() {
		
		// The flow is chosen once, when this method runs. Only the views of that flow get
		// listeners, and the views of the other flow keep whatever listener they already had.
		// Every view in the chosen branch must be assigned before this call, or setOnClickListener
		// throws NullPointerException.
		if (isExpress) { 
			
			textViewStep1ExpressBL.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The extras are read from the fields when the view is clicked, not when the
					// listener is set. Changes to the portfolio or application objects after setup
					// therefore reach the next screen.
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					// List is not Serializable as a declared type. The cast picks the Serializable
					// overload of putExtra and throws ClassCastException on click if the list
					// object is not Serializable. A null list passes the cast.
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					// Type 5 is the only value sent as not a new loan. Every other type, including
					// the default 0, sends true.
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", isExpress);
					// goToStep is false in every express step and true in every LO form step.
					intent.putExtra("goToStep", false);
					// stepNum is sent as a String, not an int. The receiver has to read it with
					// getStringExtra; getIntExtra would return its default value instead.
					intent.putExtra("stepNum", "1");
					
					startActivityForResult(intent, 11);
				}
			});
			
			textViewStep2ExpressBL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the fields listed here are sent. isResidential, isNewLoan, goToStep and
					// stepNum are not, unlike the form steps.
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, EnterPropertyAddressActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					
					intent.putExtra("isExpress", isExpress);
					
					startActivityForResult(intent, 10);
				}
			});
			
			textViewStep3ExpressBL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("goToStep", false);
					intent.putExtra("stepNum", "3");
					
					startActivityForResult(intent, 11);
				}
			});
			
			textViewStep4ExpressBL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Express step 4 opens a new instance of this activity with SELECT_BANKER
					// true, rather than the form, and uses request code 10.
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					// This is the same key as SELECT_BANKER_REQUEST, so writing true again leaves
					// a single extra that is true.
					intent.putExtra("SELECT_BANKER", true);
					
					intent.putExtra("isExpress", isExpress);
					startActivityForResult(intent, 10);
				}
			});
			
		} else {
			
			textViewStep1LO.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					// SELECT_BANKER_REQUEST holds "SELECT_BANKER", so this write replaces the true
					// stored under the same key two lines above, and the new screen receives
					// false. If either key is renamed, they become two separate extras and this
					// override stops working.
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					startActivityForResult(intent, 10);
				}
			});
			
			textViewStep2LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 2");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					// Form steps in the LO branch send a literal false here. Steps that reopen
					// this activity pass the isExpress field instead.
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "2");
					
					startActivityForResult(intent, 11);

				}
			});

			textViewStep3LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 3");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "3");
					
					startActivityForResult(intent, 11);

				}
			});
			
			textViewStep4LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 4");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "4");
					
					startActivityForResult(intent, 11);

				}
			});
			
			textViewStep5LO.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					// No SELECT_BANKER write follows, so the extra stays true here. Step 1
					// overrides it to false, and that is the only difference between the two
					// launches of this activity.
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					
					intent.putExtra("isExpress", isExpress);
					
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					startActivityForResult(intent, 10);
				}
			});
			
			textViewStep6LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 6");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "6");
					
					startActivityForResult(intent, 11);

				}
			});
			
			// This layout has the same target and extras as textViewStep1LO, except that no
			// isNewLoan extra is written.
			layoutStep1LO.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					// This replaces the true written under SELECT_BANKER_REQUEST above, as in
					// textViewStep1LO.
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isResidential", isResidential);
					
					startActivityForResult(intent, 10);
				}
			});
			
			// This layout sends the same extras as textViewStep2LO, so tapping the layout or the
			// text of an LO step leads to the same form step. Steps 3, 4, 5 and 6 below follow the
			// same pattern.
			layoutStep2LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 2");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "2");
					
					startActivityForResult(intent, 11);

				}
			});
			
			layoutStep3LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 3");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "3");
					
					startActivityForResult(intent, 11);

				}
			});
			
			layoutStep4LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 4");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "4");
					
					startActivityForResult(intent, 11);

				}
			});
			
			layoutStep5LO.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					
					intent.putExtra("isExpress", isExpress);
					
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					startActivityForResult(intent, 10);
				}
			});
			
			layoutStep6LO.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					System.out.println("Step 6");
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					intent.putExtra("isExpress", false);
					intent.putExtra("goToStep", true);
					intent.putExtra("stepNum", "6");
					
					startActivityForResult(intent, 11);

				}
			});
			
			// The Step*BL views are the only ones that write isBl, and always as true. Each
			// stepNum matches the digit in the view's name.
			Step1BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					// Both keys are "SELECT_BANKER", so this false overrides the true above.
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "1");
					startActivityForResult(intent, 10);
				}
			});
			
			Step2BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					// This false replaces the true stored under SELECT_BANKER_REQUEST, so the form
					// receives false.
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "2");
					// This step uses request code 10 even though it opens
					// IPAApplicationFormActivity. The express and LO steps that open the same form
					// use 11, so a result from this step arrives under 10.
					startActivityForResult(intent, 10);
				}
			});
			
			Step3BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "3");
					startActivityForResult(intent, 10);
				}
			});
			
			Step4BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// This opens the property address screen without isBl, isResidential,
					// isNewLoan or stepNum, unlike the other Step*BL listeners.
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, EnterPropertyAddressActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					
					intent.putExtra("isExpress", isExpress);
					
					startActivityForResult(intent, 10);
				}
			});
			
			Step5BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "5");
					startActivityForResult(intent, 10);
				}
			});
			
			Step6BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "6");
					startActivityForResult(intent, 10);
				}
			});
			
			Step7BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "7");
					startActivityForResult(intent, 10);
				}
			});
			
			Step8BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Step8BL is the only banker-list step that reopens this activity, keeps
					// SELECT_BANKER true and sends no stepNum.
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, Mortgage_Find_Mortgage_Activity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", true);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					
					startActivityForResult(intent, 10);
				}
			});
			
			Step9BL.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Mortgage_Find_Mortgage_Activity.this, IPAApplicationFormActivity.class);
					intent.putExtra(SELECT_BANKER_REQUEST, true);
					intent.putExtra("CLIENT_PORTFOLIO", clientPortfolioPO);
					intent.putExtra("APPLICATION_PO", applicationPO);
					intent.putExtra("APP_TYPE", CURRENT_APPLICATION_TYPE);
					intent.putExtra("portfolioConsentsList", (Serializable) portfolioConsentsList);
					intent.putExtra("portfolioItems", portfolioItemPO);
					intent.putExtra("SELECT_BANKER", false);
					
					intent.putExtra("isExpress", isExpress);
					intent.putExtra("isBl", true);
					intent.putExtra("isResidential", isResidential);
					if (CURRENT_APPLICATION_TYPE == 5)
						intent.putExtra("isNewLoan", false);
					else
						intent.putExtra("isNewLoan", true);
					intent.putExtra("stepNum", "9");
					startActivityForResult(intent, 10);
				}
			});
			
		}
	}


	private ClientPortfolioPO clientPortfolioPO;

	private List<ClientPortfolioConsentPO> portfolioConsentsList;
	private ClientPortfolioItemPO portfolioItemPO;
	private ApplicationPO applicationPO;
	/**
	 * The default is true, so every launch that passes isResidential sends true until this field
	 * is changed.
	 */
	private boolean isResidential = true;
	
	/**
	 * These four views are used only when isExpress is true. The LO and Step*BL views below are
	 * used only when it is false.
	 */
	TextView textViewStep1ExpressBL, textViewStep2ExpressBL, textViewStep3ExpressBL, textViewStep4ExpressBL;
	private TextView textViewStep1LO, textViewStep2LO, textViewStep3LO, textViewStep4LO, textViewStep5LO, textViewStep6LO;
	private RelativeLayout layoutStep1LO, layoutStep2LO, layoutStep3LO, layoutStep4LO, layoutStep5LO, layoutStep6LO;
	private TextView Step1BL, Step2BL, Step3BL, Step4BL, Step5BL, Step6BL, Step7BL, Step8BL, Step9BL;

	
}
