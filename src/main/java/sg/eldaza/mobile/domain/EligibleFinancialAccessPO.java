/*
 * Pairs a named, numbered entry and its included flag with financial info for two applicants; the
 * constructor leaves both info objects null.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class EligibleFinancialAccessPO implements Serializable{

    public ApplicantFinancialInfoPO B1financialInfoPO;
    public ApplicantFinancialInfoPO B2financialInfoPO;
    public String name;
    public boolean included = false;
    public int id = 0;

    public EligibleFinancialAccessPO(String name, boolean included,
            int id) {
        super();
        this.name = name;
        this.included = included;
        this.id = id;
    }


}
