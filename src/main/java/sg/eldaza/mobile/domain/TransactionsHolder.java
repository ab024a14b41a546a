/*
 * Serializable pair of lists, one of KeyValueMap entries and one of TransactionPO records. Both
 * start as empty lists, so the getters return a non-null list until a setter is called, and each
 * setter stores the list it is given as is.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TransactionsHolder implements Serializable {

	private List<KeyValueMap> transactionInfo = new ArrayList<KeyValueMap>();
	private List<TransactionPO> transactionList = new ArrayList<TransactionPO>();

	public List<KeyValueMap> getTransactionInfo() {
		return transactionInfo;
	}

	public void setTransactionInfo(List<KeyValueMap> transactionInfo) {
		this.transactionInfo = transactionInfo;
	}

	public List<TransactionPO> getTransactionList() {
		return transactionList;
	}

	public void setTransactionList(List<TransactionPO> transactionList) {
		this.transactionList = transactionList;
	}

}
