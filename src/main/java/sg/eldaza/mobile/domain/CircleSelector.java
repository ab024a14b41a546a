/*
 * Holds the chosen circle entries and a separate flag for the srx circle; both stay null until
 * set.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class CircleSelector {
    private List<CirclePO> selectedCircleNameValues;

    /**
     * A Boolean wrapper, so null (never set) is distinct from false, and unboxing a null value
     * throws.
     */
    private Boolean srxCircleSelected;

    public List<CirclePO> getSelectedCircleNameValues() {
        return selectedCircleNameValues;
    }

    public void setSelectedCircleNameValues(List<CirclePO> selectedCircleNameValues) {
        this.selectedCircleNameValues = selectedCircleNameValues;
    }

    public Boolean getSrxCircleSelected() {
        return srxCircleSelected;
    }

    public void setSrxCircleSelected(Boolean srxCircleSelected) {
        this.srxCircleSelected = srxCircleSelected;
    }
}
