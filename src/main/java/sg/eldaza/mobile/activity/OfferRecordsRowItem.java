package sg.eldaza.mobile.activity;

import sg.eldaza.mobile.domain.ShopcartItemOfferPO;

/**
 * RowItem representing a extracted information of offer Items
 *
 */
public class OfferRecordsRowItem {
    /**
     * Holds one offer with its batch number. All fields are boxed and stay null until set.
     */
    private Integer batch;
    private ShopcartItemOfferPO offerPO;
    /**
     * This is a boxed Boolean and may be null, so check it before unboxing.
     */
    private Boolean agreedInd; // does this offer was noted as agreement

    public Integer getBatch() {
        return batch;
    }

    public void setBatch(Integer batch) {
        this.batch = batch;
    }

    public ShopcartItemOfferPO getOfferPO() {
        return offerPO;
    }

    public void setOfferPO(ShopcartItemOfferPO offerPO) {
        this.offerPO = offerPO;
    }

    public Boolean getAgreedInd() {
        return agreedInd;
    }

    public void setAgreedInd(Boolean agreedInd) {
        this.agreedInd = agreedInd;
    }
}
