/*
 * Shows recent property transactions, one row each, with an SRX badge, address, price with a
 * per-square-foot figure, size, sale date and a last column whose content depends on the isSale
 * and isHdb flags fixed at construction. For HDB rows that column is built from the lease
 * commencement year; for non-HDB sales it shows the type of sale.
 */
package sg.eldaza.mobile.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import sg.com.evnefen.xvaluewidget.infra.StringUtil;
import sg.eldaza.mobile.activity.R;
import sg.eldaza.mobile.domain.TransactionPO;

public class Latest30TransactionsAdapter extends BaseAdapter {
	Context context;
	/**
	 * May be null, in which case getCount reports no rows.
	 */
	List<TransactionPO> latestTransactionsPo;
	/**
	 * Unboxed in getView, so both must be non-null.
	 */
	Boolean isSale, isHdb;

	public Latest30TransactionsAdapter(Context context, List<TransactionPO> latestTransactionsPo, Boolean isSale,
			Boolean isHdb) {
		this.context = context;
		this.latestTransactionsPo = latestTransactionsPo;
		this.isSale = isSale;
		this.isHdb = isHdb;
	}

	public int getCount() {
		return latestTransactionsPo == null ? 0 : latestTransactionsPo.size();
	}

	public Object getItem(int position) {
		return latestTransactionsPo.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Suppresses Android lint's ViewHolder warning, since the row's views are looked up again on
	 * every bind.
	 */
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(context, R.layout.latest_30_transactions_row, null);
		}

		TextView textViewSrxLogo = (TextView) convertView.findViewById(R.id.textViewSrxLogo);
		TextView textViewAddress = (TextView) convertView.findViewById(R.id.textViewAddress);
		TextView textViewPrice = (TextView) convertView.findViewById(R.id.textViewPrice);
		TextView textViewSize = (TextView) convertView.findViewById(R.id.textViewSize);
		TextView textViewDate = (TextView) convertView.findViewById(R.id.textViewDate);
		TextView textViewLeaseTerm = (TextView) convertView.findViewById(R.id.textViewLeaseTerm);

		TransactionPO transactionPO = latestTransactionsPo.get(position);

		// a non-public source on either field marks the transaction as SRX
		if (!StringUtil.isNullOrEmpty(transactionPO.getProprietarySource())
				&& !transactionPO.getProprietarySource().equalsIgnoreCase("PUBLIC")
				|| (!StringUtil.isNullOrEmpty(transactionPO.getSource())
						&& !transactionPO.getSource().equalsIgnoreCase("PUBLIC"))) {
			// Because && binds tighter than ||, the badge shows when either source field is
			// non-empty and not "PUBLIC" in any letter case; otherwise it is cleared and hidden so
			// a recycled row drops its old badge.
			textViewSrxLogo.setText("SRX");
			textViewSrxLogo.setVisibility(View.VISIBLE);
		} else {
			textViewSrxLogo.setText("");
			textViewSrxLogo.setVisibility(View.GONE);
		}

		textViewAddress.setText(transactionPO.getAddress());
		// A missing price becomes empty text.
		String price = "";
		if (!StringUtil.isNullOrEmpty(transactionPO.getPrice())) {
			price = transactionPO.getPrice();
		}

		if (!StringUtil.isNullOrEmpty(transactionPO.getPsf())) {
			// The per-square-foot value is appended in parentheses with no space, e.g. "$1.2M" and
			// "$900" give "$1.2M($900)"; a missing price leaves just "($900)".
			price = price + "(" + transactionPO.getPsf() + ")";
		}

		textViewPrice.setText(price);
		textViewSize.setText(transactionPO.getSize());
		textViewDate.setText(transactionPO.getDateSold());

		// Four cases: an HDB sale shows the commencement year with elapsed years, any other sale
		// shows the type of sale, an HDB rental adds the lease label, and a non-HDB rental does
		// not set the field.
		if (isSale) {
			if (isHdb) {
				String leaseFirstCapital = transactionPO.getLeaseCommence();
				// Uses the app's own StringUtil, named in full because the imported StringUtil is
				// a different class; "0" is treated the same as a missing year.
				if (!sg.eldaza.mobile.common.StringUtil.isNullOrEmpty(leaseFirstCapital)
						&& (!leaseFirstCapital.equalsIgnoreCase("0"))) {
					int currentYear = Calendar.getInstance().get(Calendar.YEAR);
					// A value that is neither empty nor "0" but is not a whole number makes
					// parseInt throw NumberFormatException.
					int leaseYearFirstCapital = Integer.parseInt(leaseFirstCapital);
					// Years since commencement: a year 30 before the current one shows as that
					// year followed by "(30 yrs)", with the unit taken from the yrs string
					// resource.
					int yearLeft = currentYear - leaseYearFirstCapital;
					textViewLeaseTerm
							.setText(leaseFirstCapital + " (" + yearLeft + " " + context.getString(R.string.yrs) + ")");
				} else {
					textViewLeaseTerm.setText("");
				}
			} else {
				textViewLeaseTerm.setText(transactionPO.getTypeOfSale());
			}
		} else {
			if (isHdb) {
				String leaseFirstCapital = transactionPO.getLeaseCommence();
				if (!sg.eldaza.mobile.common.StringUtil.isNullOrEmpty(leaseFirstCapital)
						&& (!leaseFirstCapital.equalsIgnoreCase("0"))) {
					int currentYear = Calendar.getInstance().get(Calendar.YEAR);
					int leaseYearFirstCapital = Integer.parseInt(leaseFirstCapital);
					int yearLeft = currentYear - leaseYearFirstCapital;
					// Same figure as the sale case, prefixed with the lease1stCapital string.
					textViewLeaseTerm.setText(context.getString(R.string.lease1stCapital) + " " + leaseFirstCapital
							+ " (" + yearLeft + " " + context.getString(R.string.yrs) + ")");
				} else {
					textViewLeaseTerm.setText("");
				}
			}
		}
		return convertView;
	}
}
