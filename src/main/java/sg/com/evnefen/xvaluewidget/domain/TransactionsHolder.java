/*
 * Serializable container that pairs a list of KeyValue entries with a list of TransactionPO
 * records. Both lists start as empty ArrayLists, so the getters return a non-null list until a
 * setter stores another reference, which may be null.
 */
package sg.com.evnefen.xvaluewidget.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.eldaza.mobile.domain.KeyValue;

/**
 * This class holds all the transaction details
 */
public class TransactionsHolder implements Serializable {

	private List<KeyValue> transactionInfo = new ArrayList<KeyValue>();
	private List<TransactionPO> transactionList = new ArrayList<TransactionPO>();

	public List<KeyValue> getTransactionInfo() {
		return transactionInfo;
	}

	public void setTransactionInfo(List<KeyValue> transactionInfo) {
		this.transactionInfo = transactionInfo;
	}

	public List<TransactionPO> getTransactionList() {
		return transactionList;
	}

	public void setTransactionList(List<TransactionPO> transactionList) {
		this.transactionList = transactionList;
	}

}
