/*
 * Pairs a running total rate, starting at 0.0, with a year count starting at 0.
 */
package sg.eldaza.mobile.domain;

public class RatePo {
    public Double totalRate = 0D;
    public int numberOfYears = 0;
}
