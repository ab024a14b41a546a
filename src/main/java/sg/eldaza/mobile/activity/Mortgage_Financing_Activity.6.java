package sg.eldaza.mobile.activity;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONObject;
import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.custom_interface.PageDataViewHandler;
import sg.eldaza.mobile.domain.ApplicationClosingPO;
import sg.eldaza.mobile.domain.ApplicationPO;
import sg.eldaza.mobile.domain.ClientPortfolioConsentPO;
import sg.eldaza.mobile.domain.ClientPortfolioItemPO;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

/**
 * Screen page for the closing figures of a mortgage application. Its text views are read into the
 * string fields below and posted to the cobroke mortgage endpoint. The same endpoint loads saved
 * figures back into the views.
 */
public class Mortgage_Financing_Activity extends BaseActivity {
    private EditText editTextSalePrice, editTextOptionMoney, editTextOptionExcerciseMoney, editTextOptionTotal, editTextPropertyTax, editTextMaintenanceFees, editTextGroundRent, editTextAppointmentRental, editTextCpfRefund, editTextRedemptionMonies, editTextCpfTotal, editTextBalanceDueToPurchaser, editTextBalanceToVendor, editTextVendorsAmount, editTextMortgageesAmount, editTextAgentCommisionAmount, editTextCpfAmountInvoiceNo, editTextSolicitorsInvoiceNo, editTextMortgageesInvoiceNo, editTextCpfInvoiceNo, editTextAgentCommision;
    String salePrice, optionMoney, optionExcerciseMoney, cpfRefund, redemptionMonies, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount, balancePurchaser, balanceVendor;
    /**
     * Each operator is either "+" or "-". All start as "+" until their radio group changes, so the
     * first computation treats every unchanged group as plus.
     */
    String operatorOne = "+", operatorTwo = "+", operatorThree = "+", operatorFour = "+";
    private DatePickerDialog fromDatePropertyTax, toDatePropertyTax, fromDateMaintenanceFees, toDateMaintenanceFees, fromDateGroundRentDateStart, toDateGroundRentDateEnd, fromDateAppointmentRentalDateStart, toDateAppointmentRentalDateEnd;
    private SimpleDateFormat dateFormatter;
    private Button btnSubmit;
    private TextView propertyTaxDateStart, propertyTaxDateEnd, maintenanceFeesDateStart, maintenanceFeesDateEnd, groundRentDateStart, groundRentDateEnd, appointmentRentalDateStart, appointmentRentalDateEnd;
    // CoBroking related
    public String clientPortfolioItemId = "";
    /**
     * Must be set before Submit. Submit reads its id, and refreshPage iterates its subitems.
     */
    ClientPortfolioItemPO portfolioItemPO;
    /**
     * Submit reads only element 0 of this list.
     */
    List<ClientPortfolioConsentPO> portfolioConsentsList;
    /**
     * These are filled from the views only when Submit is pressed.
     */
    String mortgageSolicitorInvoice, vendorSolicitorInvoice, cpfSolicitorInvoice, agentCommissionCompany;
    /**
     * These hold the raw text of the date views, including the "Start Date" or "End Date" label
     * when no date was picked. Submit maps those labels to empty strings.
     */
    String propertyTaxDateFrom, propertyTaxDateTo, maintenanceFeeDateFrom, maintenanceFeeDateTo, groundRentDateFrom, groundRentDateTo, rentalDateFrom, rentalDateTo;
    // end CoBroking related

    private View initializeHomeClosingFakeImage() {
        // Inflated with no parent, so the caller must add the returned view to its container.
        View v = View.inflate(this, R.layout.fake_image_layout, null);
        // This one object is captured by the Submit handler and reused on every click. Each submit
        // overwrites the fields set below, and the consent and item ids are re-read each time.
        final ApplicationClosingPO applicationClosingPO = new ApplicationClosingPO();
        editTextSalePrice = (EditText) v.findViewById(R.id.editTextSalePrice);
        editTextOptionMoney = (EditText) v.findViewById(R.id.editTextOptionMoney);
        editTextOptionExcerciseMoney = (EditText) v.findViewById(R.id.editTextOptionExcerciseMoney);
        editTextOptionTotal = (EditText) v.findViewById(R.id.editTextOptionTotal);
        editTextCpfRefund = (EditText) v.findViewById(R.id.editTextCpfRefund);
        editTextRedemptionMonies = (EditText) v.findViewById(R.id.editTextRedemption);
        editTextCpfTotal = (EditText) v.findViewById(R.id.editTextCpfTotal);

        final RadioGroup radioAddLessOne = (RadioGroup) v.findViewById(R.id.radioAddLessOne);
        final RadioGroup radioAddLessTwo = (RadioGroup) v.findViewById(R.id.radioAddLessTwo);
        final RadioGroup radioAddLessThree = (RadioGroup) v.findViewById(R.id.radioAddLessThree);
        final RadioGroup radioAddLessFour = (RadioGroup) v.findViewById(R.id.radioAddLessFour);

        editTextPropertyTax = (EditText) v.findViewById(R.id.editTextPropertyTax);
        editTextMaintenanceFees = (EditText) v.findViewById(R.id.editTextMaintenanceFees);
        editTextGroundRent = (EditText) v.findViewById(R.id.editTextGroundRent);
        editTextAppointmentRental = (EditText) v.findViewById(R.id.editTextAppointmentRental);

        editTextBalanceDueToPurchaser = (EditText) v.findViewById(R.id.editTextBalanceDueToPurchaser);

        editTextSolicitorsInvoiceNo = (EditText) v.findViewById(R.id.editTextSolicitorsInvoiceNo);
        editTextVendorsAmount = (EditText) v.findViewById(R.id.editTextVendorsAmount);
        editTextMortgageesInvoiceNo = (EditText) v.findViewById(R.id.editTextMortgageesInvoiceNo);
        editTextMortgageesAmount = (EditText) v.findViewById(R.id.editTextMortgageesAmount);
        editTextCpfInvoiceNo = (EditText) v.findViewById(R.id.editTextCpfInvoiceNo);
        editTextCpfAmountInvoiceNo = (EditText) v.findViewById(R.id.editTextCpfAmountInvoiceNo);
        editTextAgentCommision = (EditText) v.findViewById(R.id.editTextAgentCommision);
        editTextAgentCommisionAmount = (EditText) v.findViewById(R.id.editTextAgentCommisionAmount);
        editTextBalanceToVendor = (EditText) v.findViewById(R.id.editTextBalanceToVendor);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);

        // US locale keeps the month abbreviation in English whatever the device language. Day 5 of
        // the third month formats as "05-Mar-" followed by the four-digit year. All eight pickers
        // share this formatter.
        dateFormatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        // Read once at inflation, so every picker opens on the day the page was built, not on the
        // date already shown in its view.
        Calendar newCalendar = Calendar.getInstance();

        propertyTaxDateStart = (TextView) v.findViewById(R.id.propertyTaxDateStart);
        // TYPE_NULL keeps the soft keyboard from editing the date text. The text changes only
        // through the date picker below or through a load from the server.
        propertyTaxDateStart.setInputType(InputType.TYPE_NULL);
        propertyTaxDateStart.requestFocus();

        propertyTaxDateEnd = (TextView) v.findViewById(R.id.propertyTaxDateEnd);
        propertyTaxDateEnd.setInputType(InputType.TYPE_NULL);
        propertyTaxDateEnd.requestFocus();

        maintenanceFeesDateStart = (TextView) v.findViewById(R.id.maintenanceFeesDateStart);
        maintenanceFeesDateStart.setInputType(InputType.TYPE_NULL);
        maintenanceFeesDateStart.requestFocus();

        maintenanceFeesDateEnd = (TextView) v.findViewById(R.id.maintenanceFeesDateEnd);
        maintenanceFeesDateEnd.setInputType(InputType.TYPE_NULL);
        maintenanceFeesDateEnd.requestFocus();

        groundRentDateStart = (TextView) v.findViewById(R.id.groundRentDateStart);
        groundRentDateStart.setInputType(InputType.TYPE_NULL);
        groundRentDateStart.requestFocus();

        groundRentDateEnd = (TextView) v.findViewById(R.id.groundRentDateEnd);
        groundRentDateEnd.setInputType(InputType.TYPE_NULL);
        groundRentDateEnd.requestFocus();

        appointmentRentalDateStart = (TextView) v.findViewById(R.id.appointmentRentalDateStart);
        appointmentRentalDateStart.setInputType(InputType.TYPE_NULL);
        appointmentRentalDateStart.requestFocus();

        appointmentRentalDateEnd = (TextView) v.findViewById(R.id.appointmentRentalDateEnd);
        appointmentRentalDateEnd.setInputType(InputType.TYPE_NULL);
        appointmentRentalDateEnd.requestFocus();


        // Runs on both gaining and losing focus. It only caches the text and computes nothing.
        editTextSalePrice.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                salePrice = editTextSalePrice.getText().toString();
            }
        });

        editTextOptionMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    optionMoney = editTextOptionMoney.getText().toString();
                    optionExcerciseMoney = editTextOptionExcerciseMoney.getText().toString();
                    // Both option fields recompute the total when either loses focus. The total
                    // stays current whichever field the user leaves last.
                    int optionTotal = computeTotal(optionMoney, optionExcerciseMoney);
                    String optionTotalString = Integer.toString(optionTotal);

                    editTextOptionTotal.setText(optionTotalString);

                    System.out.println("Option Money total: "+optionTotal);
                }
            }
        });

        editTextOptionExcerciseMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    optionMoney = editTextOptionMoney.getText().toString();
                    optionExcerciseMoney = editTextOptionExcerciseMoney.getText().toString();
                    int optionTotal = computeTotal(optionMoney, optionExcerciseMoney);
                    String optionTotalString = Integer.toString(optionTotal);

                    editTextOptionTotal.setText(optionTotalString);

                    System.out.println("Option Money total: "+optionTotal);
                }
            }
        });
        editTextCpfRefund.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    cpfRefund = editTextCpfRefund.getText().toString();
                    redemptionMonies = editTextRedemptionMonies.getText().toString();
                    // Like the option total, both CPF fields recompute this total on losing focus.
                    int cpfTotal = computeTotal(cpfRefund, redemptionMonies);
                    String cpfTotalString = Integer.toString(cpfTotal);

                    editTextCpfTotal.setText(cpfTotalString);

                    System.out.println("CPF total: "+cpfTotal);
                }
            }
        });
        editTextRedemptionMonies.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    cpfRefund = editTextCpfRefund.getText().toString();
                    redemptionMonies = editTextRedemptionMonies.getText().toString();
                    int cpfTotal = computeTotal(cpfRefund, redemptionMonies);
                    String cpfTotalString = Integer.toString(cpfTotal);

                    editTextCpfTotal.setText(cpfTotalString);

                    System.out.println("Redemption Monies: "+cpfTotal);
                }
            }
        });

        radioAddLessOne.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioButton = radioAddLessOne.findViewById(checkedId);
                        // indexOfChild gives the button's position among the group's children, not
                        // its checked id, so the order of the buttons in the layout decides the
                        // sign. Position 0 gives "+" and any other position gives "-". That
                        // includes -1 when no child matches, as when the group is cleared and
                        // checkedId is -1.
                        int radioOne = radioAddLessOne.indexOfChild(radioButton);
                        operatorOne = (radioOne == 0) ? "+" : "-";

                        // Every input is re-read here, because the cached strings are only
                        // refreshed by some focus listeners and by Submit, and may be stale.
                        salePrice = editTextSalePrice.getText().toString();
                        lessTotal = editTextOptionTotal.getText().toString();
                        cpfTotal = editTextCpfTotal.getText().toString();

                        propertyTax = editTextPropertyTax.getText().toString();
                        maintenanceFee = editTextMaintenanceFees.getText().toString();
                        groundRent = editTextGroundRent.getText().toString();
                        rental = editTextAppointmentRental.getText().toString();

                        vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                        mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                        cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                        agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();

                        // All four operators are passed, so the result reflects the current choice
                        // in every group, not just the one that changed.
                        computeHomeClosing(salePrice, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, operatorOne, operatorTwo, operatorThree, operatorFour, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount);

                        System.out.println(operatorOne);
                        System.out.println(operatorTwo);
                        System.out.println(operatorThree);
                        System.out.println(operatorFour);
                    }
                }
        );

        // Same as the first group, but this sets operatorTwo.
        radioAddLessTwo.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioButton = radioAddLessTwo.findViewById(checkedId);
                        int radioOne = radioAddLessTwo.indexOfChild(radioButton);
                        operatorTwo = (radioOne == 0) ? "+" : "-";

                        salePrice = editTextSalePrice.getText().toString();
                        lessTotal = editTextOptionTotal.getText().toString();
                        cpfTotal = editTextCpfTotal.getText().toString();

                        propertyTax = editTextPropertyTax.getText().toString();
                        maintenanceFee = editTextMaintenanceFees.getText().toString();
                        groundRent = editTextGroundRent.getText().toString();
                        rental = editTextAppointmentRental.getText().toString();

                        vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                        mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                        cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                        agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();

                        computeHomeClosing(salePrice, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, operatorOne, operatorTwo, operatorThree, operatorFour, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount);

                        System.out.println(operatorOne);
                        System.out.println(operatorTwo);
                        System.out.println(operatorThree);
                        System.out.println(operatorFour);
                    }
                }
        );

        // Same as the first group, but this sets operatorThree.
        radioAddLessThree.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioButton = radioAddLessThree.findViewById(checkedId);
                        int radioOne = radioAddLessThree.indexOfChild(radioButton);
                        operatorThree = (radioOne == 0) ? "+" : "-";

                        salePrice = editTextSalePrice.getText().toString();
                        lessTotal = editTextOptionTotal.getText().toString();
                        cpfTotal = editTextCpfTotal.getText().toString();

                        propertyTax = editTextPropertyTax.getText().toString();
                        maintenanceFee = editTextMaintenanceFees.getText().toString();
                        groundRent = editTextGroundRent.getText().toString();
                        rental = editTextAppointmentRental.getText().toString();

                        vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                        mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                        cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                        agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();

                        computeHomeClosing(salePrice, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, operatorOne, operatorTwo, operatorThree, operatorFour, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount);

                        System.out.println(operatorOne);
                        System.out.println(operatorTwo);
                        System.out.println(operatorThree);
                        System.out.println(operatorFour);
                    }
                }
        );

        // Same as the first group, but this sets operatorFour.
        radioAddLessFour.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        View radioButton = radioAddLessFour.findViewById(checkedId);
                        int radioOne = radioAddLessFour.indexOfChild(radioButton);
                        operatorFour = (radioOne == 0) ? "+" : "-";

                        salePrice = editTextSalePrice.getText().toString();
                        lessTotal = editTextOptionTotal.getText().toString();
                        cpfTotal = editTextCpfTotal.getText().toString();

                        propertyTax = editTextPropertyTax.getText().toString();
                        maintenanceFee = editTextMaintenanceFees.getText().toString();
                        groundRent = editTextGroundRent.getText().toString();
                        rental = editTextAppointmentRental.getText().toString();

                        vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                        mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                        cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                        agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();

                        computeHomeClosing(salePrice, lessTotal, cpfTotal, propertyTax, maintenanceFee, groundRent, rental, operatorOne, operatorTwo, operatorThree, operatorFour, vendorSolicitorInvoiceAmount, mortgageSolicitorInvoiceAmount, cpfSolicitorInvoiceAmount, agentCommissionAmount);

                        System.out.println(operatorOne);
                        System.out.println(operatorTwo);
                        System.out.println(operatorThree);
                        System.out.println(operatorFour);
                    }
                }
        );

        // Recomputes only when this field loses focus. The sign choices come from the cached
        // operator fields.
        editTextPropertyTax.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // reads the current values without storing them in the fields
                    String salePriceValue = editTextSalePrice.getText().toString();
                    String lessTotalValue = editTextOptionTotal.getText().toString();
                    String cpfTotalValue = editTextCpfTotal.getText().toString();

                    String propertyTaxValue = editTextPropertyTax.getText().toString();
                    String maintenanceFeeValue = editTextMaintenanceFees.getText().toString();
                    String groundRentValue = editTextGroundRent.getText().toString();
                    String rentalValue = editTextAppointmentRental.getText().toString();

                    String vendorAmountValue = editTextVendorsAmount.getText().toString();
                    String mortgageAmountValue = editTextMortgageesAmount.getText().toString();
                    String cpfAmountValue = editTextCpfAmountInvoiceNo.getText().toString();
                    String agentCommissionValue = editTextAgentCommisionAmount.getText().toString();

                    computeHomeClosing(salePriceValue, lessTotalValue, cpfTotalValue, propertyTaxValue, maintenanceFeeValue, groundRentValue, rentalValue, operatorOne, operatorTwo, operatorThree, operatorFour, vendorAmountValue, mortgageAmountValue, cpfAmountValue, agentCommissionValue);
                }
            }
        });

        // The picker hands back a 0-based month, which Calendar.set also expects, so no adjustment
        // is needed. The current time of day stays in newDate but is dropped by the formatter.
        fromDatePropertyTax = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                propertyTaxDateStart.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        propertyTaxDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Start Date");
                fromDatePropertyTax.show();
            }
        });

        // Same as the start picker, but this writes the end view.
        toDatePropertyTax = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                propertyTaxDateEnd.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        propertyTaxDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("End Date");
                toDatePropertyTax.show();
            }
        });

        fromDateMaintenanceFees = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                maintenanceFeesDateStart.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        maintenanceFeesDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Start Date");
                fromDateMaintenanceFees.show();
            }
        });

        toDateMaintenanceFees = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                maintenanceFeesDateEnd.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        maintenanceFeesDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("End Date");
                toDateMaintenanceFees.show();
            }
        });

        fromDateGroundRentDateStart = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                groundRentDateStart.setText(dateFormatter.format(newDate.getTime()));
            }
        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        groundRentDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Start Date");
                fromDateGroundRentDateStart.show();
            }
        });

        toDateGroundRentDateEnd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                groundRentDateEnd.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        groundRentDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("End Date");
                toDateGroundRentDateEnd.show();
            }
        });

        fromDateAppointmentRentalDateStart = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                appointmentRentalDateStart.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        appointmentRentalDateStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("Start Date");
                fromDateAppointmentRentalDateStart.show();
            }
        });

        toDateAppointmentRentalDateEnd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                appointmentRentalDateEnd.setText(dateFormatter.format(newDate.getTime()));
            }

        }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));

        appointmentRentalDateEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("End Date");
                toDateAppointmentRentalDateEnd.show();
            }
        });


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // A new map is built on every click, so no parameters carry over between submits.
                final Map<String, String> parameters = new HashMap<String, String>();
                parameters.put("action", "addUpdateMortgageApplicationClosing");
                // CoBroking related
                ClientPortfolioConsentPO consentPO = portfolioConsentsList.get(0);
                applicationClosingPO.clientPortfolioConsentId = consentPO.id;
                applicationClosingPO.clientPortfolioItemId = portfolioItemPO.id;
                // end CoBroking related
                salePrice = editTextSalePrice.getText().toString();
                optionMoney = editTextOptionMoney.getText().toString();
                optionExcerciseMoney = editTextOptionExcerciseMoney.getText().toString();
                cpfRefund = editTextCpfRefund.getText().toString();
                redemptionMonies = editTextRedemptionMonies.getText().toString();
                lessTotal = editTextOptionTotal.getText().toString();
                cpfTotal = editTextCpfTotal.getText().toString();

                propertyTax = editTextPropertyTax.getText().toString();
                propertyTaxDateFrom = propertyTaxDateStart.getText().toString();
                propertyTaxDateTo = propertyTaxDateEnd.getText().toString();
                maintenanceFee = editTextMaintenanceFees.getText().toString();
                maintenanceFeeDateFrom = maintenanceFeesDateStart.getText().toString();
                maintenanceFeeDateTo = maintenanceFeesDateEnd.getText().toString();
                groundRent = editTextGroundRent.getText().toString();
                groundRentDateFrom = groundRentDateStart.getText().toString();
                groundRentDateTo = groundRentDateEnd.getText().toString();
                rental = editTextAppointmentRental.getText().toString();
                rentalDateFrom = appointmentRentalDateStart.getText().toString();
                rentalDateTo = appointmentRentalDateEnd.getText().toString();

                vendorSolicitorInvoice = editTextSolicitorsInvoiceNo.getText().toString();
                vendorSolicitorInvoiceAmount = editTextVendorsAmount.getText().toString();
                mortgageSolicitorInvoice = editTextMortgageesInvoiceNo.getText().toString();
                mortgageSolicitorInvoiceAmount = editTextMortgageesAmount.getText().toString();
                cpfSolicitorInvoice = editTextCpfInvoiceNo.getText().toString();
                cpfSolicitorInvoiceAmount = editTextCpfAmountInvoiceNo.getText().toString();
                agentCommissionCompany = editTextAgentCommision.getText().toString();
                agentCommissionAmount = editTextAgentCommisionAmount.getText().toString();
                balancePurchaser = editTextBalanceDueToPurchaser.getText().toString();
                balanceVendor = editTextBalanceToVendor.getText().toString();

                // Each amount is sent as 0 when its text is null or empty. Otherwise every comma
                // is removed before Integer.parseInt, so "1,250,000" becomes 1250000. What is left
                // must be a plain integer in int range, or parseInt throws NumberFormatException
                // inside this click handler.
                applicationClosingPO.purchasePrice = !StringUtil.isNullOrEmpty(salePrice) ? Integer.parseInt(salePrice.replace(",", "")) : 0;
                applicationClosingPO.optionMoney = !StringUtil.isNullOrEmpty(optionMoney) ? Integer.parseInt(optionMoney.replace(",", "")) : 0;
                applicationClosingPO.optionExerciseMoney = !StringUtil.isNullOrEmpty(optionExcerciseMoney) ? Integer.parseInt(optionExcerciseMoney.replace(",", "")) : 0;
                applicationClosingPO.cpfRefund = !StringUtil.isNullOrEmpty(cpfRefund) ? Integer.parseInt(cpfRefund.replace(",", "")) : 0;
                applicationClosingPO.redemptionMoney = !StringUtil.isNullOrEmpty(redemptionMonies) ? Integer.parseInt(redemptionMonies.replace(",", "")) : 0;

                // CoBroking related
                applicationClosingPO.propertyTax = !StringUtil.isNullOrEmpty(propertyTax) ? Integer.parseInt(propertyTax.replace(",", "")) : 0;
                // A date view that still shows the text "Start Date" or "End Date" is sent as an
                // empty string, so that label is never stored as a date. Any other text, including
                // a date loaded from the server, is sent exactly as shown.
                applicationClosingPO.propertyTaxDateFrom = propertyTaxDateFrom.equals("Start Date") ? "" : propertyTaxDateFrom;
                applicationClosingPO.propertyTaxDateTo = propertyTaxDateTo.equals("End Date") ? "" : propertyTaxDateTo;
                applicationClosingPO.maintenanceFee = !StringUtil.isNullOrEmpty(maintenanceFee) ? Integer.parseInt(maintenanceFee.replace(",", "")) : 0;
                applicationClosingPO.maintenanceFeeDateFrom = maintenanceFeeDateFrom.equals("Start Date") ? "" : maintenanceFeeDateFrom;
                applicationClosingPO.maintenanceFeeDateTo = maintenanceFeeDateTo.equals("End Date") ? "" : maintenanceFeeDateTo;
                applicationClosingPO.groundRent = !StringUtil.isNullOrEmpty(groundRent) ? Integer.parseInt(groundRent.replace(",", "")) : 0;
                applicationClosingPO.groundRentDateFrom = groundRentDateFrom.equals("Start Date") ? "" : groundRentDateFrom;
                applicationClosingPO.groundRentDateTo = groundRentDateTo.equals("End Date") ? "" : groundRentDateTo;
                applicationClosingPO.rental = !StringUtil.isNullOrEmpty(rental) ? Integer.parseInt(rental.replace(",", "")) : 0;
                applicationClosingPO.rentalDateFrom = rentalDateFrom.equals("Start Date") ? "" : rentalDateFrom;
                applicationClosingPO.rentalDateTo = rentalDateTo.equals("End Date") ? "" : rentalDateTo;
                applicationClosingPO.vendorSolicitorInvoice = vendorSolicitorInvoice;
                applicationClosingPO.vendorSolicitorInvoiceAmount = !StringUtil.isNullOrEmpty(vendorSolicitorInvoiceAmount) ? Integer.parseInt(vendorSolicitorInvoiceAmount.replace(",", "")) : 0;
                applicationClosingPO.mortgageSolicitorInvoice = mortgageSolicitorInvoice;
                applicationClosingPO.mortgageSolicitorInvoiceAmount = !StringUtil.isNullOrEmpty(mortgageSolicitorInvoiceAmount) ? Integer.parseInt(mortgageSolicitorInvoiceAmount.replace(",", "")) : 0;
                applicationClosingPO.cpfSolicitorInvoice = cpfSolicitorInvoice;
                applicationClosingPO.cpfSolicitorInvoiceAmount = !StringUtil.isNullOrEmpty(cpfSolicitorInvoiceAmount) ? Integer.parseInt(cpfSolicitorInvoiceAmount.replace(",", "")) : 0;
                applicationClosingPO.agentCommissionCompany = agentCommissionCompany;
                applicationClosingPO.agentCommissionAmount = !StringUtil.isNullOrEmpty(agentCommissionAmount) ? Integer.parseInt(agentCommissionAmount.replace(",", "")) : 0;
                // end CoBroking related
                parameters.put("applicationClosing", new Gson().toJson(applicationClosingPO));
                // The flag is sent as the string "false".
                parameters.put("isSubmission", String.valueOf(false));
                // Saving and loading share this endpoint, and only the "action" parameter tells
                // them apart.
                String requestUrl = PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke";
                SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                    @Override
                    public void handleResponse(JSONObject result) throws Exception {
                        if (result.has("result")) {
                            Type type = new TypeToken<ApplicationClosingPO>() { }.getType();
                            ApplicationClosingPO applicationClosingPO = new Gson().fromJson(result.getString("result"), type);
                        }
                    }
                };
                (new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, requestUrl, parameters, "result", handler)).setCheckResponse(true).setCloseWhenError(false).execute();
            }
        });

        // CoBroking related
        v.setTag(R.id.viewPager_pages, new PageDataViewHandler() {
            @Override
            public void loadPage() {
                // The first load and every later refresh take the same path.
                refreshPage();
            }

            @Override
            public void refreshPage() {
                // With no portfolio item or no sub-items, nothing is requested and the views keep
                // whatever text they already had.
                if (portfolioItemPO != null && portfolioItemPO.subitems != null) {
                    for (ApplicationPO applicationPO : portfolioItemPO.subitems) {
                        // Only sub-items with applicationType 4 trigger a load. Each match sends
                        // its own request, and every response overwrites the same views, so with
                        // several matches the last response to arrive wins.
                        if (applicationPO.applicationType == 4) {
                            String applicationId = Integer.toString(applicationPO.id);
                            final Map<String, String> parameters = new HashMap<String, String>();
                            parameters.put("action", "loadMortgageApplicationClosing");
                            parameters.put("id", applicationId);
                            // Each request gets its own parameter map with the matching
                            // application id.
                            String requestUrl = PackageUtil.getBaseUrl(Mortgage_Financing_Activity.this) + "/mobile/cobroke/mortgage.cobroke";
                            SimpleRequestResponseTask.SimpleRequestResponseTaskInterface handler = new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
                                @Override
                                public void handleResponse(JSONObject result) throws Exception {
                                    Type type = new TypeToken<ApplicationClosingPO>() { }.getType();
                                    ApplicationClosingPO applicationClosingPO = new Gson().fromJson(result.getString("result"), type);
                                    // Sale price and the two balances are shown through
                                    // Integer.toString. The other amounts go through
                                    // Double.toString and so gain a trailing ".0".
                                    editTextSalePrice.setText(Integer.toString(applicationClosingPO.purchasePrice));
                                    editTextOptionMoney.setText(Double.toString(applicationClosingPO.optionMoney));
                                    editTextOptionExcerciseMoney.setText(Double.toString(applicationClosingPO.optionExerciseMoney));
                                    // The totals are rebuilt from the loaded parts rather than
                                    // read from the response. For example, option money 5000 and
                                    // exercise money 45000 show as "50000.0", because
                                    // Double.toString keeps the ".0".
                                    editTextOptionTotal.setText(Double.toString(applicationClosingPO.optionMoney + applicationClosingPO.optionExerciseMoney));
                                    editTextCpfTotal.setText(Double.toString(applicationClosingPO.cpfRefund + applicationClosingPO.redemptionMoney));
                                    propertyTaxDateStart.setText(applicationClosingPO.propertyTaxDateFrom);
                                    propertyTaxDateEnd.setText(applicationClosingPO.propertyTaxDateTo);
                                    maintenanceFeesDateStart.setText(applicationClosingPO.maintenanceFeeDateFrom);
                                    maintenanceFeesDateEnd.setText(applicationClosingPO.maintenanceFeeDateTo);
                                    groundRentDateStart.setText(applicationClosingPO.groundRentDateFrom);
                                    groundRentDateEnd.setText(applicationClosingPO.groundRentDateTo);
                                    appointmentRentalDateStart.setText(applicationClosingPO.rentalDateFrom);
                                    appointmentRentalDateEnd.setText(applicationClosingPO.rentalDateTo);
                                    editTextSolicitorsInvoiceNo.setText(applicationClosingPO.vendorSolicitorInvoice);
                                    editTextVendorsAmount.setText(Double.toString(applicationClosingPO.vendorSolicitorInvoiceAmount));
                                    editTextMortgageesInvoiceNo.setText(applicationClosingPO.mortgageSolicitorInvoice);
                                    editTextMortgageesAmount.setText(Double.toString(applicationClosingPO.mortgageSolicitorInvoiceAmount));
                                    editTextCpfInvoiceNo.setText(applicationClosingPO.cpfSolicitorInvoice);
                                    editTextCpfAmountInvoiceNo.setText(Double.toString(applicationClosingPO.cpfSolicitorInvoiceAmount));
                                    editTextAgentCommision.setText(applicationClosingPO.agentCommissionCompany);
                                    editTextAgentCommisionAmount.setText(Double.toString(applicationClosingPO.agentCommissionAmount));
                                    editTextBalanceToVendor.setText(Integer.toString(applicationClosingPO.balanceVendor));
                                    editTextBalanceDueToPurchaser.setText(Integer.toString(applicationClosingPO.balancePurchaser));
                                }
                            };
                            (new SimpleRequestResponseTask(Mortgage_Financing_Activity.this, requestUrl, parameters, "result", handler)).setCheckResponse(true).setCloseWhenError(false).execute();
                        }
                    }
                }
            }

            @Override
            public String validateData() {
                // Returns null for every input; no field on this page is checked here.
                return null;
            }

            @Override
            public void setTopRightAction(TextView textView) {

            }

            @Override
            public void overrideTitle() {

            }
        });
        // end CoBroking related

        return v;
    }

}
