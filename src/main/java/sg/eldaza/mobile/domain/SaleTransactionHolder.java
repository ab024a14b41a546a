/*
 * Groups the sale transaction data for one property. It keeps the last sold record, three
 * transaction lists, two TransactionsHolder objects and a list of comparable projects. Nothing
 * keeps the plain lists and the holder objects in step, so callers must update both where both are
 * used. Getters return the stored references, so changing a returned list changes the holder.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.List;

public class SaleTransactionHolder {
    /**
     * Stays null until setLastSold is called.
     */
    private TransactionPO lastSold;
    /**
     * These lists start empty, so their getters do not return null unless a setter stored null.
     */
    private List<TransactionPO> comparableTransactions = new ArrayList<TransactionPO>();
    private List<TransactionPO> recentSaleTransactions = new ArrayList<TransactionPO>();
    private List<TransactionPO> unitTransactions = new ArrayList<TransactionPO>();
    /**
     * These holders are kept apart from the lists above and are not filled from them.
     */
    private TransactionsHolder comparableTransactionPO = new TransactionsHolder();
    private TransactionsHolder recentTransactionPO = new TransactionsHolder();
    /**
     * Starts empty; setComparableProjects replaces the list rather than adding to it.
     */
    private List<ProjectPO> comparableProjects = new ArrayList<ProjectPO>();

    public TransactionsHolder getComparableTransactionPO() {
        return comparableTransactionPO;
    }

    public void setComparableTransactionPO(TransactionsHolder comparableTransactionPO) {
        this.comparableTransactionPO = comparableTransactionPO;
    }

    public TransactionsHolder getRecentTransactionPO() {
        return recentTransactionPO;
    }

    public void setRecentTransactionPO(TransactionsHolder recentTransactionPO) {
        this.recentTransactionPO = recentTransactionPO;
    }

    public List<ProjectPO> getComparableProjects() {
        return comparableProjects;
    }

    public void setComparableProjects(List<ProjectPO> comparableProjects) {
        this.comparableProjects = comparableProjects;
    }

    public TransactionPO getLastSold() {
        return lastSold;
    }

    public void setLastSold(TransactionPO lastSold) {
        this.lastSold = lastSold;
    }

    public List<TransactionPO> getComparableTransactions() {
        return comparableTransactions;
    }

    public void setComparableTransactions(List<TransactionPO> comparableTransactions) {
        this.comparableTransactions = comparableTransactions;
    }

    public List<TransactionPO> getRecentSaleTransactions() {
        return recentSaleTransactions;
    }

    public void setRecentSaleTransactions(List<TransactionPO> recentSaleTransactions) {
        this.recentSaleTransactions = recentSaleTransactions;
    }

    public List<TransactionPO> getUnitTransactions() {
        return unitTransactions;
    }

    public void setUnitTransactions(List<TransactionPO> unitTransactions) {
        this.unitTransactions = unitTransactions;
    }
}
