/*
 * A serializable client contact record with identity fields and an edit-mode flag, which starts
 * false.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ClientPortfolioPO implements Serializable {
    public int id;
    public String name;
    public String salutation;
    public int phoneCountryCode;
    public String phoneNum;
    public String email;
    public String nric;
    public String passportNum;
    public boolean isInEditMode = false;
}
