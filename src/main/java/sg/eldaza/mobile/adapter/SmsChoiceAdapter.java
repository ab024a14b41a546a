/*
 * Lists the installed apps that can handle an SMS send intent and, on tap, sends the stored number
 * and optional message through the chosen app. Each constructor asks the PackageManager once for
 * matching activities and stores one Object[] per app. getView binds the row's label and icon and
 * attaches a click listener for that position. On click, two package names are handed to
 * MessagingUtil.sendViaWhatsApp. Every other app gets an SMS intent aimed directly at its
 * component, with recipients rejoined using an app-specific delimiter.
 */
package sg.eldaza.mobile.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.MessagingUtil;
import sg.eldaza.mobile.common.StringUtil;

public class SmsChoiceAdapter extends BaseAdapter {
    /**
     * Separator callers use inside number to pass several recipients; getView splits on it and
     * rejoins with the delimiter from getSMSAppDelimiter.
     */
    public static final String SMS_DELIMITER = ";";

    private final String PACKAGE_NAME_NATIVE_SMS = "com.android.mms";
    private final String PACKAGE_NAME_HANDCENT_SMS = "com.handcent.nextsms";
    private final String PACKAGE_NAME_GO_SMS = "com.jb.gosms";
    private final String PACKAGE_NAME_CHOMP_SMS = "com.p1.chompsms";

    /**
     * Each smsList entry is an Object[TOTAL_INDEXS] holding the label String, icon Drawable and
     * ComponentName at these three indexes. getView casts by position, so the slots and their
     * types must stay in step.
     */
    private final int TOTAL_INDEXS = 3;
    private final int INDEX_NAME = 0;
    private final int INDEX_ICON = 1;
    private final int INDEX_COMPONENT_NAME = 2;

    private Context context;
    private String number;
    private String message;
    private List<Object[]> smsList;

    public SmsChoiceAdapter(Context context, String number) {
        this.context = context;
        this.number = number;

        PackageManager packageManager = context.getPackageManager();
        // Matches activities answering ACTION_SENDTO with an empty smsto: URI, limited to ones
        // accepting the default category. The list is built once here and is not refreshed
        // afterwards.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(generateSmsCapableIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        smsList = new ArrayList<Object[]>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            smsList.add(new Object[TOTAL_INDEXS]);
            // Label and icon come from the application rather than the activity, so two activities
            // of one app look identical; only the stored ComponentName tells them apart.
            smsList.get(smsList.size() - 1)[INDEX_NAME] = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
            smsList.get(smsList.size() - 1)[INDEX_ICON] = resolveInfo.activityInfo.applicationInfo.loadIcon(packageManager);
            smsList.get(smsList.size() - 1)[INDEX_COMPONENT_NAME] = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
    }

    /**
     * Same as the two-argument constructor but also keeps the message, used as sms_body or passed
     * to MessagingUtil; the other constructor leaves message null.
     */
    public SmsChoiceAdapter(Context context, String number, String msg) {
        this.context = context;
        this.number = number;
        this.message = msg;

        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(generateSmsCapableIntent(), PackageManager.MATCH_DEFAULT_ONLY);
        smsList = new ArrayList<Object[]>();
        for (ResolveInfo resolveInfo : resolveInfoList) {
            smsList.add(new Object[TOTAL_INDEXS]);
            smsList.get(smsList.size() - 1)[INDEX_NAME] = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager).toString();
            smsList.get(smsList.size() - 1)[INDEX_ICON] = resolveInfo.activityInfo.applicationInfo.loadIcon(packageManager);
            smsList.get(smsList.size() - 1)[INDEX_COMPONENT_NAME] = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
        }
    }

    @Override
    public int getCount() {
        return smsList.size();
    }

    @Override
    public Object getItem(int position) {
        return smsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0; rows are told apart only by position.
        return 0;
    }

    @Override
    public View getView(final int positionFinal, View orginalView, ViewGroup parent) {
        View view = orginalView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.smschoice_row, parent, false);
        }
        ((AppCompatTextView) view.findViewById(R.id.textView_ssmChoice_name))
                .setText((String) smsList.get(positionFinal)[INDEX_NAME]);

        ((AppCompatImageView) view.findViewById(R.id.imageView_ssmChoice_icon))
                .setImageDrawable((Drawable) smsList.get(positionFinal)[INDEX_ICON]);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String packageName = ((ComponentName) smsList.get(positionFinal)[INDEX_COMPONENT_NAME]).getPackageName();
                // These two package names skip the SMS intent and pass number, message and the
                // package to MessagingUtil.sendViaWhatsApp. Any exception it throws is caught and
                // shown as a generic error toast.
                if (TextUtils.equals(packageName, "com.whatsapp")) {
                    try {
                        MessagingUtil.sendViaWhatsApp(context, number, message, "com.whatsapp");
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.general_error_message, Toast.LENGTH_SHORT).show();
                    }
                } else if (TextUtils.equals(packageName, "com.whatsapp.w4b")) {
                    try {
                        MessagingUtil.sendViaWhatsApp(context, number, message, "com.whatsapp.w4b");
                    } catch (Exception e) {
                        Toast.makeText(context, R.string.general_error_message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = generateSmsCapableIntent();
                    // Pinning the intent to the chosen component sends it straight to that app
                    // instead of the system chooser.
                    intent.setComponent((ComponentName) smsList.get(positionFinal)[INDEX_COMPONENT_NAME]);
                    if (!StringUtil.isNullOrEmpty(number)) {
                        // handle multiple contacts, joined with the delimiter the target app expects
                        String[] recipientArray = number.split(SMS_DELIMITER);
                        // Example: number "111;;222" splits into "111", "" and "222". The empty
                        // piece is skipped, giving "111;222;" with the default delimiter, or
                        // "111,222," when a comma is chosen. Every kept recipient, the last
                        // included, is followed by the delimiter.
                        String delimiter = getSMSAppDelimiter(((ComponentName) smsList.get(positionFinal)[INDEX_COMPONENT_NAME]).getPackageName());
                        String recipientString = "";
                        for (String s : recipientArray) {
                            if (!StringUtil.isNullOrEmpty(s)) {
                                recipientString += s + delimiter;
                            }
                        }
                        // Recipients go both into the address extra and into the smsto: data URI,
                        // so an app reading either one finds them.
                        intent.putExtra("address", recipientString);
                        intent.setData(Uri.parse("smsto:" + recipientString));

                        // For the package in PACKAGE_NAME_HANDCENT_SMS the address extra is
                        // removed again, leaving only the data URI.
                        if (PACKAGE_NAME_HANDCENT_SMS.equals(((ComponentName) smsList.get(positionFinal)[INDEX_COMPONENT_NAME]).getPackageName())) {
                            intent.removeExtra("address");
                        }
                    }
                    // With a null or empty message no sms_body extra is added and the app opens
                    // with an empty body.
                    if (!StringUtil.isNullOrEmpty(message)) {
                        intent.putExtra("sms_body", message);
                    }
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Returns a comma only when the lower-cased Build.MANUFACTURER contains the checked name and
     * the target is PACKAGE_NAME_NATIVE_SMS; every other case keeps SMS_DELIMITER.
     */
    private String getSMSAppDelimiter(String packagename) {
        String delimiter = SMS_DELIMITER;
        if(Build.MANUFACTURER.toLowerCase().contains("samsung") && packagename.equals(PACKAGE_NAME_NATIVE_SMS)){
            delimiter = ",";
        }
        return delimiter;
    }

    private Intent generateSmsCapableIntent() {
        // The same base intent is used both to query candidate apps and to send, so each listed
        // app is one able to take the intent later started.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("smsto:"));
        return intent;
    }
}
