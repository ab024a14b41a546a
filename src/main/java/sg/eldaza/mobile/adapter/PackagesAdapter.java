/*
 * Renders purchasable packages, each as a row showing a name with its credit count, an HTML cost
 * description and a per-credit price. Rows are recycled through a ViewHolder stored as the view
 * tag. The isDronePackage flag switches the unit wording between credits and videos. The inflater
 * is static, so every new instance replaces the one all instances use.
 */
package sg.eldaza.mobile.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.domain.DroneViewPackagePO;

public class PackagesAdapter extends BaseAdapter {
    /**
     * Static and reassigned by each constructor, so it always comes from the most recently passed
     * context.
     */
    private static LayoutInflater inflater = null;

    private List<DroneViewPackagePO> packagePOList = null;
    private Context context;
    private boolean isDronePackage = true;

    public PackagesAdapter(Context context, List<DroneViewPackagePO> packagePOS, boolean isDroneProduct) {
        this.context = context;
        this.packagePOList = packagePOS;
        this.isDronePackage = isDroneProduct;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return packagePOList.size();
    }

    @Override
    public Object getItem(int position) {
        return packagePOList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its views cached in a holder only when no view is available to
        // recycle. Otherwise the holder is read back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v360_drone_package, null);
            holder = new ViewHolder();

            holder.textViewPackageName = convertView.findViewById(R.id.textViewPackageName);
            holder.textViewTotalCost = convertView.findViewById(R.id.textViewTotalCost);
            holder.textViewPackagePrice = convertView.findViewById(R.id.textViewPackagePrice);
            holder.textViewPerPackage = convertView.findViewById(R.id.textViewPerPackage);
            holder.linearLayoutSpecialPackage = convertView.findViewById(R.id.linearLayoutSpecialPackage);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DroneViewPackagePO po = (DroneViewPackagePO) getItem(position);

        // Hidden first because recycled rows may still show it from an earlier item. It is shown
        // again only when the name contains "gold", ignoring case.
        holder.linearLayoutSpecialPackage.setVisibility(View.GONE);
        String packageName = "";
        if (!StringUtil.isEmpty(po.getName())) {
            packageName = packageName + po.getName();
            if(po.getName().toLowerCase().contains("gold")){
                holder.linearLayoutSpecialPackage.setVisibility(View.VISIBLE);
            }
        }
            // The credit suffix appears only for positive credits and uses the singular at exactly
            // 1. For example, 5 credits on a non-drone package give "Name (5 Videos)".
            if (po.getCredits() > 0) {
                if (po.getCredits() == 1) {
                    if (isDronePackage) {
                        packageName = packageName + " (" + po.getCredits() + " Credit)";
                    } else {
                        packageName = packageName + " (" + po.getCredits() + " Video)";
                    }

                } else {
                    if (isDronePackage) {
                        packageName = packageName + " (" + po.getCredits() + " Credits)";
                    } else {
                        packageName = packageName + " (" + po.getCredits() + " Videos)";
                    }
                }

        }


        holder.textViewPackageName.setText(packageName);

        String packageDescription = "";
        // The description is empty unless the amount is positive. Parts are joined with <br>
        // because the text is parsed as HTML below. For example, an amount of 1200 over 12
        // installment months gives "$100.00/mth".
        if(po.getAmount() > 0) {
            packageDescription = "Total Cost: $" + po.getAmount();
            if (po.getInstallmentMonths() > 0) {
                packageDescription += "<br>Interest-free monthly Installments: $"+String.format("%.2f",po.getAmount() / po.getInstallmentMonths()) + "/mth";
            }
            if (po.getValidFor() != null && !StringUtil.isEmpty(po.getValidFor())) {
                packageDescription += ("<br>Valid for : <b>" + po.getValidFor() + "</b>");
            }
        }
        // From API 24 the fromHtml overload with a mode flag is used, and older versions fall back
        // to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.textViewTotalCost.setText(Html.fromHtml(packageDescription,Html.FROM_HTML_MODE_LEGACY));
        }
        else
        {
            holder.textViewTotalCost.setText(Html.fromHtml(packageDescription));

        }


        // The per-credit price is the amount divided by the credits, rounded to a whole dollar by
        // "%.0f". For example, 1000 over 3 credits shows "$333". When either value is not
        // positive, the text is not set here.
        if (po.getAmount() > 0.0 && po.getCredits() > 0) {
            holder.textViewPackagePrice.setText("$" + String.format("%.0f", po.getAmount() / po.getCredits())); // single credit cost (for 1 credit)
        }
        if (isDronePackage) {
            holder.textViewPerPackage.setText("(per Credit)");
        } else {
            holder.textViewPerPackage.setText("(per Video)");
        }

        return convertView;
    }

    /**
     * Caches the row's child views, so findViewById runs only when a row is first inflated.
     */
    private static class ViewHolder {
        private TextView textViewPackageName;
        private TextView textViewTotalCost;
        private TextView textViewPackagePrice;
        private TextView textViewPerPackage;
        private LinearLayout linearLayoutSpecialPackage;
    }
}
