/*
 * Holds the yield figures for one project as ten string fields, each null until a setter runs.
 * isAllNullProperty lets a caller see whether any of them was set.
 */
package sg.eldaza.mobile.domain;

public class RentalYieldPO {
    private String projectName;
    private String size;
    private String estimated;
    private String priceQuarter;
    private String priceMedian;
    private String price75;
    private String psfQuarter;
    private String psfMedian;
    private String psf75;
    private String landed;

    public String getLanded() {
        return landed;
    }

    public void setLanded(String landed) {
        this.landed = landed;
    }

    public String getPriceQuarter() {
        return priceQuarter;
    }

    public void setPriceQuarter(String priceQuarter) {
        this.priceQuarter = priceQuarter;
    }

    public String getPriceMedian() {
        return priceMedian;
    }

    public void setPriceMedian(String priceMedian) {
        this.priceMedian = priceMedian;
    }

    public String getPrice75() {
        return price75;
    }

    public void setPrice75(String price75) {
        this.price75 = price75;
    }

    public String getPsfQuarter() {
        return psfQuarter;
    }

    public void setPsfQuarter(String psfQuarter) {
        this.psfQuarter = psfQuarter;
    }

    public String getPsfMedian() {
        return psfMedian;
    }

    public void setPsfMedian(String psfMedian) {
        this.psfMedian = psfMedian;
    }

    public String getPsf75() {
        return psf75;
    }

    public void setPsf75(String psf75) {
        this.psf75 = psf75;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getEstimated() {
        return estimated;
    }

    public void setEstimated(String estimated) {
        this.estimated = estimated;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    /**
     * Checks for null only, so an empty string counts as a value; with only size set to '' it
     * returns false.
     */
    public boolean isAllNullProperty() {
        return landed == null && priceQuarter == null && priceMedian == null && price75 == null && psfQuarter == null && psfMedian == null && psf75 == null && size == null && estimated == null && projectName == null;
    }
}
