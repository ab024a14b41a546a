/*
 * Groups the rental data for one property, which means rental listings, transaction lists, a
 * key-value info map, yield figures and transaction and listing holders. The lists, map and
 * holders start out empty rather than null. getBasicInfoPO builds its result from the
 * commonRentalInfo map on the first call and caches it, so the map must be filled before that
 * call.
 */
package sg.eldaza.mobile.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RentalInfoHolder {
    private List<HomeListingPO> rentals = new ArrayList<HomeListingPO>();
    private List<TransactionPO> rentalTransactions = new ArrayList<TransactionPO>();
    private List<TransactionPO> comparableTransactions = new ArrayList<TransactionPO>();
    /**
     * Filled by callers with label keys such as 'Avg PSF'; getBasicInfoPO reads these keys, and a
     * missing key gives null.
     */
    private Map<String, String> commonRentalInfo = new HashMap<String, String>();
    /**
     * Stays null until setRentalYield is called.
     */
    private RentalYieldPO rentalYield;
    private BasicInfoPO basicInfoPO;
    private TransactionsHolder rentalTransactionPO = new TransactionsHolder();
    private TransactionsHolder rentalOfficialTransactionPO = new TransactionsHolder();
    private ListingHolder rentalListingPO = new ListingHolder();

    public TransactionsHolder getRentalTransactionPO() {
        return rentalTransactionPO;
    }

    public void setRentalTransactionPO(TransactionsHolder rentalTransactionPO) {
        this.rentalTransactionPO = rentalTransactionPO;
    }

    public ListingHolder getRentalListingPO() {
        return rentalListingPO;
    }

    public void setRentalListingPO(ListingHolder rentalListingPO) {
        this.rentalListingPO = rentalListingPO;
    }

    /**
     * An object stored here wins over the map; storing null makes the next getBasicInfoPO rebuild
     * it from the map.
     */
    public void setBasicInfoPO(BasicInfoPO basicInfoPO) {
        this.basicInfoPO = basicInfoPO;
    }

    public List<HomeListingPO> getRentals() {
        return rentals;
    }

    public void setRentals(List<HomeListingPO> rentals) {
        this.rentals = rentals;
    }

    public List<TransactionPO> getRentalTransactions() {
        return rentalTransactions;
    }

    public TransactionsHolder getRentalOfficialTransactionPO() {
        return rentalOfficialTransactionPO;
    }

    public void setRentalOfficialTransactionPO(TransactionsHolder rentalOfficialTransactionPO) {
        this.rentalOfficialTransactionPO = rentalOfficialTransactionPO;
    }

    public void setRentalTransactions(List<TransactionPO> rentalTransactions) {
        this.rentalTransactions = rentalTransactions;
    }

    public List<TransactionPO> getComparableTransactions() {
        return comparableTransactions;
    }

    public void setComparableTransactions(List<TransactionPO> comparableTransactions) {
        this.comparableTransactions = comparableTransactions;
    }

    public Map<String, String> getCommonRentalInfo() {
        return commonRentalInfo;
    }

    public void setCommonRentalInfo(Map<String, String> commonRentalInfo) {
        this.commonRentalInfo = commonRentalInfo;
    }

    public RentalYieldPO getRentalYield() {
        return rentalYield;
    }

    public void setRentalYield(RentalYieldPO rentalYield) {
        this.rentalYield = rentalYield;
    }

    /**
     * Reads seven keys on the first call and caches the result, so changes to the map after that
     * are not seen. If setCommonRentalInfo stored null, this call throws NullPointerException.
     */
    public BasicInfoPO getBasicInfoPO() {
        if (basicInfoPO == null) {
            basicInfoPO = new BasicInfoPO();
            basicInfoPO.setAvgPSF(commonRentalInfo.get("Avg PSF"));
            basicInfoPO.setPsfRange(commonRentalInfo.get("PSF Range"));
            basicInfoPO.setPriceRange(commonRentalInfo.get("Price Range"));
            basicInfoPO.setAvgPrice(commonRentalInfo.get("Avg Price"));
            basicInfoPO.setListingSize(commonRentalInfo.get("Listings"));

            // This holder fills median and asking price, where the sale holder fills median PSF
            // instead.
            basicInfoPO.setMedianPrice(commonRentalInfo.get("Median Price"));
            basicInfoPO.setAskingPrice(commonRentalInfo.get("Asking Price"));
        }
        return basicInfoPO;
    }
}
