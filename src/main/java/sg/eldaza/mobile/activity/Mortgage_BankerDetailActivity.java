/*
 * Shows one mortgage application: the client, the banker handling it, the chosen rate package and
 * a property valuation. It also offers call, SMS and email shortcuts and leads on to supporting
 * documents. The application object is read from the launching intent, and every view filled or
 * click handler set in setViews reads from it. setViews ends by calling getXValue, which posts a
 * background request whose callback later fills the two X-value views kept as fields. The
 * support-documents button first shows a consent dialog, and only the positive answer opens the
 * document screen through goToSupportDocs.
 */
package sg.eldaza.mobile.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONObject;

import sg.eldaza.mobile.common.CallUtil;
import sg.eldaza.mobile.common.CommonUtil;
import sg.eldaza.mobile.common.Constants;
import sg.eldaza.mobile.common.EmailUtil;
import sg.eldaza.mobile.common.NumberUtil;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.BankPO;
import sg.eldaza.mobile.domain.BankerPO;
import sg.eldaza.mobile.domain.CollateDocumentPO;
import sg.eldaza.mobile.domain.MortgageApplicationPO;
import sg.eldaza.mobile.domain.MortgageRatePo;
import sg.eldaza.mobile.domain.YearlyRatePO;
import sg.eldaza.mobile.image.ImageLoader;
import sg.eldaza.mobile.sqlite_data_source.MortgageAppDataSource;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Deprecation warnings are suppressed for the whole activity; the body relies on BaseActivity
 * calling the package-private hooks it overrides here.
 */
@SuppressWarnings("deprecation")
public class Mortgage_BankerDetailActivity extends BaseActivity
{
	/**
	 * The application being displayed, taken from the "mortgagePo" intent extra; every click
	 * handler, setViews, getXValue and goToSupportDocs read it, so it has to be set before any of
	 * them runs.
	 */
	MortgageApplicationPO mortgageApplicationPO;
	/**
	 * Kept as fields, unlike the other views, because the asynchronous X-value callback in
	 * getXValue shows or hides them after setViews has returned.
	 */
	private TextView textViewXValueLabel;
	TextView textViewXValuePrice;
	/**
	 * Pulls the serialized application out of the intent; setViews dereferences the result
	 * throughout, so this must run first.
	 */
	@SuppressWarnings("unchecked")
	@Override
	void getParametersFromIntent()
	{
		mortgageApplicationPO = (MortgageApplicationPO)getIntent().getSerializableExtra("mortgagePo");
	}

	/**
	 * Wires the contact buttons, then fills the status, banker block, client block, property
	 * details and rate package from the application, and finally starts the X-value lookup.
	 */
	@Override
	void setViews()
	{
		findViewById(R.id.imageView_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});

		findViewById(R.id.imageViewCall).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Does nothing when there is no banker or no number, matching the dimmed call icon
				// set further down for that case.
				if(mortgageApplicationPO.bankerPO != null && !StringUtil.isNullOrEmpty(mortgageApplicationPO.bankerPO.contact))
				{
					// Only at reveal level "1" is the banker's name passed along with the number;
					// at any other level the call is placed with the number alone, so the name
					// stays hidden.
					if("1".equalsIgnoreCase(mortgageApplicationPO.bankerPO.revealProfileLevel))
					{
						CallUtil.callPhone(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.bankerPO.contact, mortgageApplicationPO.bankerPO.name);
					}
					else
					{
						CallUtil.callPhone(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.bankerPO.contact);
					}
				}
			}
		});

		findViewById(R.id.imageViewEmail).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BankerPO bankerPO = mortgageApplicationPO.bankerPO;
				if(bankerPO != null && !StringUtil.isNullOrEmpty(bankerPO.email))
				{
					// ACTION_SEND with the "message/rfc822" type limits the chooser to apps that
					// handle email, with the banker's address pre-filled as the recipient.
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("message/rfc822");
					email.putExtra(Intent.EXTRA_EMAIL, new String[] { bankerPO.email });
					try
					{
						// the user can choose the email client
						startActivity(Intent.createChooser(email, "Send mail..."));
					}
					catch (ActivityNotFoundException ex)
					{
						// Reached when no app can take the send intent.
						Toast.makeText(Mortgage_BankerDetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		findViewById(R.id.imageViewSMS).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(mortgageApplicationPO.bankerPO != null && !StringUtil.isNullOrEmpty(mortgageApplicationPO.bankerPO.contact))
				{
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					// The number is trimmed before building the "sms:" URI so leading or trailing
					// spaces do not end up in the recipient.
					sendIntent.setData(Uri.parse("sms:" + mortgageApplicationPO.bankerPO.contact.trim()));
					startActivity(sendIntent);
				}
			}
		});
		findViewById(R.id.imageViewClientCall).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Client shortcuts use the applicant's own contact fields rather than the
				// banker's, and each silently does nothing when the field is empty.
				if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.contact))
				{
					CallUtil.callPhone(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.contact);
				}
			}
		});

		findViewById(R.id.imageViewClientEmail).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.email))
				{
					try
					{
						// Empty subject and body are passed, so only the recipient is pre-filled.
						EmailUtil.sendTextEmail(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.email, "", "");
					}
					catch (ActivityNotFoundException ex)
					{
						Toast.makeText(Mortgage_BankerDetailActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		findViewById(R.id.imageViewClientSMS).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.contact))
				{
					CallUtil.SendSMS(Mortgage_BankerDetailActivity.this, mortgageApplicationPO.contact, "");
				}
			}
		});
		
		TextView textviewBankerHeader = (TextView)this.findViewById(R.id.textViewBankerName);
		ImageView imageviewBanker = (ImageView)this.findViewById(R.id.imageViewBanker);
		ImageView imageViewBankLogo = (ImageView)this.findViewById(R.id.imageViewBankLogo);
		ImageView imageViewBankLogo2 = (ImageView)this.findViewById(R.id.imageViewBankLogo2);
		TextView textviewBankerEmail = (TextView)this.findViewById(R.id.textviewBankerEmail);
		TextView textviewBankerPhoneNo = (TextView)this.findViewById(R.id.textViewBankerPhoneNo);
		TextView textViewClientname = (TextView)this.findViewById(R.id.textViewClientname);
		TextView textViewClientPhoneNo = (TextView)this.findViewById(R.id.textViewClientPhoneNo);
		TextView textViewClientEmail = (TextView)this.findViewById(R.id.textViewClientEmail);
		TextView textViewApplicationDescription = (TextView)this.findViewById(R.id.textViewApplicationDescription);
		TextView textViewDateCreated = (TextView)this.findViewById(R.id.textViewDateCreated);
		TextView textViewPropertyName = (TextView)this.findViewById(R.id.textViewPropertyName);
		textViewXValuePrice = (TextView)this.findViewById(R.id.textViewXValue);
		TextView textView_title = (TextView) this.findViewById(R.id.textView_title);
		ImageView imageViewAnonymousBankerBankLogo = (ImageView) this.findViewById(R.id.imageViewAnonymousBankerBankLogo);
		ViewGroup viewGroupBanker = (ViewGroup) this.findViewById(R.id.viewGroupBanker);
		TextView textViewPropertyType = (TextView)this.findViewById(R.id.textViewPropertyType);
		
		textViewXValueLabel = (TextView) this.findViewById(R.id.textViewXValueLabel);
		TextView textViewPurchasePriceLabel = (TextView) this.findViewById(R.id.textViewPurchasePriceLabel);
		TextView textViewPurchasePrice = (TextView) this.findViewById(R.id.textViewPurchasePrice);
		TextView textViewLoanAmount = (TextView) this.findViewById(R.id.textViewLoanAmount);
		TextView textViewCdResearchSubType = (TextView)this.findViewById(R.id.textViewCdResearchSubType);
		TextView textViewStatus = (TextView)this.findViewById(R.id.textViewStatus);
		
		// Maps the banker status code to a label, for example "3" gives "Loan Approved"; any other
		// value, including null or empty, hides the status view.
		if("1".equalsIgnoreCase(mortgageApplicationPO.bankerStatus))
		{
			textViewStatus.setText("Open");
		}
		else if("2".equalsIgnoreCase(mortgageApplicationPO.bankerStatus))
		{
			textViewStatus.setText("Pending Docs");
		}
		else if("3".equalsIgnoreCase(mortgageApplicationPO.bankerStatus))
		{
			textViewStatus.setText("Loan Approved");
		}
		else if("4".equalsIgnoreCase(mortgageApplicationPO.bankerStatus))
		{
			textViewStatus.setText("Loan Not Approved");
		}
		else if("5".equalsIgnoreCase(mortgageApplicationPO.bankerStatus))
		{
			textViewStatus.setText("Client Accepted");
		}
		else if("6".equalsIgnoreCase(mortgageApplicationPO.bankerStatus))
		{
			textViewStatus.setText("Client Rejected");
		}
		else if("7".equalsIgnoreCase(mortgageApplicationPO.bankerStatus))
		{
			textViewStatus.setText("Aborted");
		}
		else if("8".equalsIgnoreCase(mortgageApplicationPO.bankerStatus))
		{
			textViewStatus.setText("Pending Approval");
		}
		else
		{
			textViewStatus.setVisibility(View.GONE);
		}
		// This loader serves the banker photo, the anonymous bank logo and the rate package logo
		// below.
		ImageLoader imageLoader = new ImageLoader(this);

		// With a banker attached, the reveal level decides what is shown; without one, only the
		// application's bank logo is shown in place of the banker block.
		if (mortgageApplicationPO.bankerPO != null)
		{
			viewGroupBanker.setVisibility(View.VISIBLE);
			imageViewAnonymousBankerBankLogo.setVisibility(View.GONE);
			
			BankerPO bankerPO = mortgageApplicationPO.bankerPO;
			int revealProfileLevel = 0;
			
			// A blank level stays 0 and so falls into the anonymous branch below.
			if (!StringUtil.isNullOrEmpty(bankerPO.revealProfileLevel))
			{
				revealProfileLevel = Integer.parseInt(bankerPO.revealProfileLevel);
			}
			// Level 1 shows the full profile: photo, name, phone, email and the banker's bank
			// logo.
			if (revealProfileLevel == 1)
			{
				if (!StringUtil.isNullOrEmpty(bankerPO.bankerPhotoUrl))
				{
					// Absolute http or https URLs are used as given, anything else is treated as a
					// path and prefixed with the base URL; spaces become %20 in both cases, so
					// "logo a.png" loads as base URL plus "logo%20a.png".
					if(URLUtil.isHttpUrl(bankerPO.bankerPhotoUrl) || URLUtil.isHttpsUrl(bankerPO.bankerPhotoUrl))
						imageLoader.DisplayImage(bankerPO.bankerPhotoUrl.replace(" ", "%20"), imageviewBanker);
					else
						imageLoader.DisplayImage(PackageUtil.getBaseUrl(this) + bankerPO.bankerPhotoUrl.replace(" ", "%20"), imageviewBanker);
				}
				else
				{
					imageviewBanker.setBackgroundResource(R.drawable.image_banker_placeholder);
				}

				if(!StringUtil.isNullOrEmpty(bankerPO.name))
					textviewBankerHeader.setText(bankerPO.name);
				else
					textviewBankerHeader.setText("");

				if(!StringUtil.isNullOrEmpty(bankerPO.contact))
					textviewBankerPhoneNo.setText(bankerPO.contact);
				else
				{
					textviewBankerPhoneNo.setText("");
					ImageView imageViewCall = (ImageView)this.findViewById(R.id.imageViewCall);
					// Without a banker number the call and SMS icons are dimmed to alpha 70 of
					// 255; mutate() gives each icon its own drawable state so the change does not
					// spread to other users of the same drawable.
					imageViewCall.getDrawable().mutate().setAlpha(70);
					imageViewCall.invalidate();

					ImageView imageViewSMS = (ImageView)this.findViewById(R.id.imageViewSMS);
					imageViewSMS.getDrawable().mutate().setAlpha(70);
					imageViewSMS.invalidate();
				}
				
				if(!StringUtil.isNullOrEmpty(bankerPO.email))
					textviewBankerEmail.setText(bankerPO.email);
				else	
				{
					textviewBankerEmail.setText("");
					ImageView imageViewEmail = (ImageView)this.findViewById(R.id.imageViewEmail);
					imageViewEmail.getDrawable().mutate().setAlpha(70);
					imageViewEmail.invalidate();
				}

				if (!StringUtil.isNullOrEmpty(bankerPO.bankPhotoUrl))
				{
					ImageLoader imageLoader2 = new ImageLoader(this);
					if(URLUtil.isHttpUrl(bankerPO.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPO.bankPhotoUrl))
						imageLoader2.DisplayImage(bankerPO.bankPhotoUrl.replace(" ", "%20"), imageViewBankLogo);
					else
						imageLoader2.DisplayImage(PackageUtil.getBaseUrl(this) + bankerPO.bankPhotoUrl.replace(" ", "%20"), imageViewBankLogo);
				}
			}
			else if (revealProfileLevel == 2)
			{
				// Level 2 keeps the banker block and the bank logo but hides identity: the photo
				// is forced to the placeholder, and name and phone are blanked.
				viewGroupBanker.setVisibility(View.VISIBLE);
				imageViewAnonymousBankerBankLogo.setVisibility(View.GONE);
				
				imageviewBanker.setVisibility(View.VISIBLE);
				// set to place holder
				imageLoader.cancelLoadImage(imageviewBanker);
				imageviewBanker.setBackgroundResource(R.drawable.image_banker_placeholder);
				
				textviewBankerHeader.setText("");
				textviewBankerPhoneNo.setText("");
				textviewBankerEmail.setText("Banker choose not to reveal profile");
				if (!StringUtil.isNullOrEmpty(bankerPO.bankPhotoUrl))
				{
					ImageLoader imageLoader2 = new ImageLoader(this);
					if(URLUtil.isHttpUrl(bankerPO.bankPhotoUrl) || URLUtil.isHttpsUrl(bankerPO.bankPhotoUrl))
						imageLoader2.DisplayImage(bankerPO.bankPhotoUrl.replace(" ", "%20"), imageViewBankLogo);
					else
						imageLoader2.DisplayImage(PackageUtil.getBaseUrl(this) + bankerPO.bankPhotoUrl.replace(" ", "%20"), imageViewBankLogo);
				}
				// The icons are still dimmed from the banker's real contact fields even though
				// those values are not displayed.
				if (StringUtil.isNullOrEmpty(bankerPO.contact))
				{
					ImageView imageViewCall = (ImageView) this.findViewById(R.id.imageViewCall);
					imageViewCall.getDrawable().mutate().setAlpha(70);
					imageViewCall.invalidate();

					ImageView imageViewSMS = (ImageView) this.findViewById(R.id.imageViewSMS);
					imageViewSMS.getDrawable().mutate().setAlpha(70);
					imageViewSMS.invalidate();
				}
				if (StringUtil.isNullOrEmpty(bankerPO.email))
				{
					ImageView imageViewEmail = (ImageView) this.findViewById(R.id.imageViewEmail);
					imageViewEmail.getDrawable().mutate().setAlpha(70);
					imageViewEmail.invalidate();
				}
			}
			else
			{
				// Any level other than 1 or 2 hides the banker block and shows only the
				// application's bank logo.
				viewGroupBanker.setVisibility(View.GONE);
				imageViewAnonymousBankerBankLogo.setVisibility(View.VISIBLE);
				BankPO bankPO = mortgageApplicationPO.bankPO;
				if(bankPO != null && !StringUtil.isNullOrEmpty(bankPO.logoUrl) && !StringUtil.isNullOrEmpty(bankPO.logoUrl))
				{
					if(URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl))
						imageLoader.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), imageViewAnonymousBankerBankLogo);
					else
						imageLoader.DisplayImage(PackageUtil.getBaseUrl(this)+bankPO.logoUrl.replace(" ", "%20"), imageViewAnonymousBankerBankLogo);
				}
			}
		}
		else
		{
			viewGroupBanker.setVisibility(View.GONE);
			imageViewAnonymousBankerBankLogo.setVisibility(View.VISIBLE);
			BankPO bankPO = mortgageApplicationPO.bankPO;
			if(bankPO != null && !StringUtil.isNullOrEmpty(bankPO.logoUrl))
			{
				ImageLoader imageLoader2 = new ImageLoader(this);
				if(!StringUtil.isNullOrEmpty(bankPO.logoUrl))
				{
					if(URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl))
						imageLoader2.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), imageViewAnonymousBankerBankLogo);
					else
						imageLoader2.DisplayImage(PackageUtil.getBaseUrl(this)+bankPO.logoUrl.replace(" ", "%20"), imageViewAnonymousBankerBankLogo);
				}
			}
		}

		// Missing date, address, subtype or client name are shown as "-".
		if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.dateCreate))
			textViewDateCreated.setText(mortgageApplicationPO.dateCreate);
		else
			textViewDateCreated.setText("-");
		
		if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.fullAddress))
			textViewPropertyName.setText(mortgageApplicationPO.fullAddress);
		else
			textViewPropertyName.setText("-");
		
		if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.cdResearchSubtype))
		{
			// The key and value arrays are read as parallel lists, so the subtype is looked up in
			// the keys and its label taken at the same index.
			String[] propertyTypeKey = getResources().getStringArray(R.array.mortgagePropertyTypeKey);
			String[] propertyTypeValue = getResources().getStringArray(
					R.array.mortgagePropertyTypeValue);

			List<String> lstKey = new ArrayList<String>(Arrays.asList(propertyTypeKey));
			List<String> lstVal = new ArrayList<String>(Arrays.asList(propertyTypeValue));
			
			// For subtype "6" with a model set, the model text is shown instead, lower-cased and
			// then capitalized word by word, so "GRAND VILLA" becomes "Grand Villa".
			if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.model) &&
					"6".equalsIgnoreCase(mortgageApplicationPO.cdResearchSubtype))
			{
				textViewCdResearchSubType.setText(WordUtils.capitalize(mortgageApplicationPO.model.toLowerCase()));
			}
			else
			{
				int idx = lstKey.indexOf(mortgageApplicationPO.cdResearchSubtype);

					// An unknown subtype matches no key, and the view keeps whatever text it
					// already had.
					if (idx >= 0)
						textViewCdResearchSubType.setText(lstVal.get(idx));	
			}
		}
		else
			textViewCdResearchSubType.setText("-");
		
		if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.name))
		{
			textView_title.setText(mortgageApplicationPO.name);
			textViewClientname.setText(mortgageApplicationPO.name);
		}
		else
		{
			textView_title.setText("-");
			textViewClientname.setText("-");
		}

		if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.contact))
			textViewClientPhoneNo.setText(mortgageApplicationPO.contact);
		else
		{
			// Client call and SMS icons are dimmed the same way as the banker's when there is no
			// client number.
			ImageView imageViewCall = (ImageView)this.findViewById(R.id.imageViewClientCall);
			imageViewCall.getDrawable().mutate().setAlpha(70);
			imageViewCall.invalidate();

			ImageView imageViewSMS = (ImageView)this.findViewById(R.id.imageViewClientSMS);
			imageViewSMS.getDrawable().mutate().setAlpha(70);
			imageViewSMS.invalidate();
		}

		if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.email))
			textViewClientEmail.setText(mortgageApplicationPO.email);
		else
		{
			ImageView imageViewEmail = (ImageView)this.findViewById(R.id.imageViewClientEmail);
			imageViewEmail.getDrawable().mutate().setAlpha(70);
			imageViewEmail.invalidate();
		}
		
		if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.applicationType))
		{
			String applicationType = "";
			// Application type "1" shows the IPA string and "2" the LO string; any other non-empty
			// value sets the text to empty.
			if("1".equalsIgnoreCase(mortgageApplicationPO.applicationType))
				applicationType = getString(R.string.IPA);
			else if("2".equalsIgnoreCase(mortgageApplicationPO.applicationType))
				applicationType = getString(R.string.LO);
			
			textViewApplicationDescription.setText(applicationType);
		}
		if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.amount))
		{
			textViewLoanAmount.setText(mortgageApplicationPO.amount);				
		}
		// The purchase price label and value are shown or hidden together.
		if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.purchasePrice))
		{
			textViewPurchasePrice.setText(mortgageApplicationPO.purchasePrice);				
			textViewPurchasePriceLabel.setVisibility(View.VISIBLE);
			textViewPurchasePrice.setVisibility(View.VISIBLE);
		}
		else
		{
			textViewPurchasePriceLabel.setVisibility(View.GONE);
			textViewPurchasePrice.setVisibility(View.GONE);
		}
		// Without a rate package, the logo, rate type, lock-in, package name, rate and property
		// type views are left as the layout sets them.
		MortgageRatePo ratePO = mortgageApplicationPO.ratePO;
		if(ratePO != null)
		{
			BankPO bankPO = ratePO.bankPO;
			if(bankPO != null && !StringUtil.isNullOrEmpty(bankPO.logoUrl))
			{
				if(URLUtil.isHttpUrl(bankPO.logoUrl) || URLUtil.isHttpsUrl(bankPO.logoUrl))
					imageLoader.DisplayImage(bankPO.logoUrl.replace(" ", "%20"), imageViewBankLogo2);
				else
					imageLoader.DisplayImage(PackageUtil.getBaseUrl(this)+bankPO.logoUrl.replace(" ", "%20"), imageViewBankLogo2);
			}
			TextView textViewRateType = (TextView) this.findViewById(R.id.textViewRateType);
			TextView textViewInterestRateDetail = (TextView) this.findViewById(R.id.textViewInterestRateDetail);
			if (!StringUtil.isNullOrEmpty(ratePO.rateType))
			{
				// Rate type "1" is shown as Fixed, "2" as Floating, anything else as "-".
				if ("1".equalsIgnoreCase(ratePO.rateType))
				{
					textViewRateType.setText("Fixed");					
				}
				else if ("2".equalsIgnoreCase(ratePO.rateType))
				{
					textViewRateType.setText("Floating");					
				}
				else
				{
					textViewRateType.setText("-");
				}
			}
			else
				textViewRateType.setText("-");
			
			TextView textViewLockInPeriod = (TextView)this.findViewById(R.id.textViewLockInPeriod);
			if(!StringUtil.isNullOrEmpty(ratePO.lockInPeriod))
				{
					// The plural follows the parsed number, so "3" shows "3 Yrs" while "1" or "0"
					// shows "1 Yr" or "0 Yr".
					if(Integer.parseInt(ratePO.lockInPeriod)>1)
						textViewLockInPeriod.setText(ratePO.lockInPeriod + " Yrs");
					else
						textViewLockInPeriod.setText(ratePO.lockInPeriod + " Yr");
				}
			else
				textViewLockInPeriod.setText("-");

			TextView textviewPackageName = (TextView)this.findViewById(R.id.textViewSubHeader);
			
			if(!StringUtil.isNullOrEmpty(ratePO.packageName))
				textviewPackageName.setText(ratePO.packageName);				
			else
				textviewPackageName.setText("-");


			TextView textViewRate = (TextView)this.findViewById(R.id.textViewRate);

			// Averages the yearly rates, skipping entries with no rate and the entry whose year is
			// "0".
			Double IntTtlRate = 0.0;
			int count = 0;
			List<YearlyRatePO> lstYearRate = ratePO.yearlyRates;
			
			if(lstYearRate != null)
			{
				for (YearlyRatePO p : lstYearRate)
				{				
					// Example: year 0 at 1.5, year 1 at 2.5 and year 2 at 3.0 give a total of 5.5
					// over a count of 2.
					if (!StringUtil.isNullOrEmpty(p.rate) && !"0".equalsIgnoreCase(p.year))
					{
						count++;
						IntTtlRate += Double.parseDouble(p.rate);						
					}
				}

				// Continuing the example, 5.5 / 2 = 2.75, which is shown as "2.75 %".
				Double IntRate = (Double) (IntTtlRate / count);

				textViewRate.setText(String.format("%.2f", IntRate)
						+ " %");

				// The count chooses the wording, so 2 counted years give "(2 yrs avg)" and 1 gives
				// "(1 yr avg)".
				if (count <= 1)
				{
					textViewInterestRateDetail.setText("Interest Rate \n ("
							+ count + " yr avg)");
				}
				else
				{
					textViewInterestRateDetail.setText("Interest Rate \n ("
							+ count + " yrs avg)");
				}
			}
			// Only the first entry of the package's property types is used: "1" shows HDB, "2"
			// Private, "3" Commercial, anything else "-".
			if (ratePO.propertyTypesAsList != null && ratePO.propertyTypesAsList.size() > 0)
			{
				String ProGroup = ratePO.propertyTypesAsList.get(0);
				if(!StringUtil.isNullOrEmpty(ProGroup))
				{
					if ("1".equalsIgnoreCase(ProGroup))
					{
						textViewPropertyType.setText("HDB");
					}
					else if ("2".equalsIgnoreCase(ProGroup))
					{
						textViewPropertyType.setText("Private");
					}					
					else if ("3".equalsIgnoreCase(ProGroup))
					{
						textViewPropertyType.setText("Commercial");
					}
					else {
						textViewPropertyType.setText("-");
					}
				}
				else
				{
					textViewPropertyType.setText("-");
				}
			}

		}
		// Runs last so that both X-value views have already been looked up.
		getXValue();
	}
	/**
	 * Requests a valuation for the property and shows it in the X-value views; with no subtype
	 * both views are hidden and no request is sent.
	 */
	private void getXValue()
	{
		if(StringUtil.isNullOrEmpty(mortgageApplicationPO.cdResearchSubtype))
		{
			textViewXValueLabel.setVisibility(View.GONE);
			textViewXValuePrice.setText("");
			textViewXValuePrice.setVisibility(View.GONE);
			return;
		}

		Map<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("action", "loadXValue");
		requestParams.put("postalCode", mortgageApplicationPO.postalCode);
		// The subtype must parse as an integer here. Floor and unit are sent only when
		// CommonUtil.isLanded is false, and fixed fallback values are used when either one is
		// blank.
		if(!CommonUtil.isLanded(Integer.parseInt(mortgageApplicationPO.cdResearchSubtype)))
		{
			if (StringUtil.isNullOrEmpty(mortgageApplicationPO.unitFloor))
				requestParams.put("unitFloor", "03");
			else
				requestParams
						.put("unitFloor", mortgageApplicationPO.unitFloor);

			if (StringUtil.isNullOrEmpty(mortgageApplicationPO.unitNo))
				requestParams.put("unitNo", "99");
			else
				requestParams.put("unitNo", mortgageApplicationPO.unitNo);
		}
		requestParams.put("cdResearchSubtype",
				mortgageApplicationPO.cdResearchSubtype);
		// Size is sent only when it is present and not "0", converted with NumberUtil.convertToSqM
		// after parsing as an integer.
		if (!StringUtil.isNullOrEmpty(mortgageApplicationPO.size) && !mortgageApplicationPO.size.equals("0"))
			requestParams.put("size", String.valueOf(NumberUtil
					.convertToSqM(Integer.parseInt(mortgageApplicationPO.size))));
		requestParams.put("saleOrRent", "S");
		// The response is handled on the "xValue" key through the callback below, which is the
		// only place the X-value views are made visible.
		SimpleRequestResponseTask requestResponseTask = new SimpleRequestResponseTask(
				Mortgage_BankerDetailActivity.this, PackageUtil.getBaseUrl(this)
						+ Constants.X_VALUE_ENDPOINT, requestParams, "xValue",
				new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface()
				{
					@Override
					public void handleResponse(JSONObject response) throws Exception
					{
						// A null response leaves both views as they were.
						if (response != null)
						{
							if (response.has("xValue")
									&& !response.isNull("xValue"))
							{
								String xValueStr = response
										.getString("xValue");
								// Numeric values are rounded to whole dollars with grouping, so
								// "1234567.6" becomes "$1,234,568"; non-numeric text is shown
								// exactly as returned.
								if (StringUtil.isDouble(xValueStr))
								{
									double xValue = Double
											.parseDouble(xValueStr);
									DecimalFormat formatter = new DecimalFormat("$#,###");
									xValueStr = formatter.format(Math
											.round(xValue));
								}
								textViewXValuePrice.setText(xValueStr);
								textViewXValuePrice.setVisibility(View.VISIBLE);
								textViewXValueLabel.setVisibility(View.VISIBLE);
							}
							else
							{
								// A missing or null xValue hides both the label and the value.
								textViewXValuePrice.setText("-");
								textViewXValuePrice.setVisibility(View.GONE);
								textViewXValueLabel.setVisibility(View.GONE);								
							}
						}
					}
				});
		// These settings are applied before execute() so they are in effect for the whole request.
		requestResponseTask.setShowProgressBar(false);
		requestResponseTask.setCloseWhenError(false);		
		requestResponseTask.setCheckResponse(false);
		requestResponseTask.setSuppressException(true);
		requestResponseTask.execute();
	}
	/**
	 * Layout inflated for this screen.
	 */
	@Override int getRootLayout()
	{
		return R.layout.activity_mortgage__banker_detail;
	}
	/**
	 * Click handler for the support-documents button; it only shows the disclaimer, so the
	 * document screen is never opened without consent.
	 */
	public void goToSupportDocuments(View view)
	{
		showDisclaimer();
	}
	/**
	 * One listener serves both buttons and branches on which button was pressed: "I Consent"
	 * continues to goToSupportDocs, and "Cancel" just closes the dialog.
	 */
	void showDisclaimer()
	{
		DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
					{
						goToSupportDocs();
						break;
					}
					case DialogInterface.BUTTON_NEGATIVE:
					{
						dialog.dismiss();
						break;
					}
				}
			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
						.setTitle("Disclaimer")
						.setMessage(R.string.mortgage_image_disclaimer)
						.setPositiveButton("I Consent", 
								dialogOnClickListener
						).setNegativeButton("Cancel", dialogOnClickListener)
						;
			builder.show();

	}
	/**
	 * Opens the support-document screen for this application, reusing a locally stored record when
	 * one exists for the application id and otherwise building a new one from the application.
	 */
	void goToSupportDocs()
	{
		CollateDocumentPO collateDocPO = null;
		MortgageAppDataSource dataSource = null;
		
		// Without an id there is no lookup, so collateDocPO stays null and a new record is built
		// below; the data source is closed right after the single query.
		if(!StringUtil.isNullOrEmpty(mortgageApplicationPO.id))
		{
			dataSource = new MortgageAppDataSource(this);
			dataSource.open();
			collateDocPO = dataSource.selectMortgageApplicationByIncomingLeadID(mortgageApplicationPO.id);
			dataSource.close();
		}
		// This default recipient is used unless a visible banker email replaces it below.
		String bankerEmail = "recipient@example.com";
		BankerPO bankerPO = this.mortgageApplicationPO.bankerPO;
		if (bankerPO != null)
		{
			int bankerLevel = 0;
			String bankerLevelStr = bankerPO.revealProfileLevel;
			if(!StringUtil.isNullOrEmpty(bankerLevelStr))
			{
				 bankerLevel = Integer.parseInt(bankerLevelStr);
			}
			// Levels 0, 1 and 2 count here (a blank level is 0), so the banker's email is passed
			// on at those levels when present; higher levels keep the default.
			if(bankerLevel <= 2)
			{
				if(!StringUtil.isNullOrEmpty(bankerPO.email))
				{
					bankerEmail = bankerPO.email;
				}
			}
		}
		// A stored record is passed on unchanged, so what was collated earlier is kept rather than
		// rebuilt from the application.
		if (collateDocPO != null)
		{
			// launch activity
			Intent intent = new Intent(this, LoanSupportDocActivity.class);
			intent.putExtra("CollateDoc", collateDocPO);
			intent.putExtra("BankerEmail", bankerEmail);
			startActivityForResult(intent, 123);
		}
		else
		{
			// A new record copies the applicant, loan and property fields from the application,
			// with its id as mortgage_lead_id.
			collateDocPO = new CollateDocumentPO();
			collateDocPO.mortgage_lead_id = mortgageApplicationPO.id;
			collateDocPO.applicantName = mortgageApplicationPO.name;
			collateDocPO.applicantEmail = mortgageApplicationPO.email;
			collateDocPO.applicantMobileNum = mortgageApplicationPO.contact;
			collateDocPO.loanAmount = mortgageApplicationPO.amount;
			
			collateDocPO.address = mortgageApplicationPO.address;
			collateDocPO.postalCode = mortgageApplicationPO.postalCode;
			collateDocPO.unitNo = mortgageApplicationPO.unitNo;
			collateDocPO.unitFloor = mortgageApplicationPO.unitFloor;
			collateDocPO.size = mortgageApplicationPO.size;
			collateDocPO.cdResearchSubtype = mortgageApplicationPO.cdResearchSubtype;
			// The numeric type is turned into its short name ("1" gives "IPA", "2" gives "LO");
			// any other value leaves applicationType unset.
			if ("1".equalsIgnoreCase(mortgageApplicationPO.applicationType))
			{
				collateDocPO.applicationType = "IPA";
			}
			else if ("2".equalsIgnoreCase(mortgageApplicationPO.applicationType))
			{
				collateDocPO.applicationType = "LO";
			}
			// launch activity
			Intent intent = new Intent(this, LoanSupportDocActivity.class);
			intent.putExtra("CollateDoc", collateDocPO);
			intent.putExtra("BankerEmail", bankerEmail);
			startActivityForResult(intent, 123);
		}
	}
}
