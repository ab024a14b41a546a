/*
 * Holds one payment option for a package: a bank id and logo, an installment period in months and
 * a display name, through plain accessors.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class DroneViewPackagePaymentOptionPO implements Serializable
{
    private int bankId;
    private String bankLogo;
    /**
     * A primitive int, so it reads 0 until set rather than null; nothing here rejects zero or
     * negative values.
     */
    private int installmentMonths;
    private String name;
    
    public int getBankId()
    {
        return bankId;
    }
    public void setBankId(int bankId)
    {
        this.bankId = bankId;
    }
    public String getBankLogo()
    {
        return bankLogo;
    }
    public void setBankLogo(String bankLogo)
    {
        this.bankLogo = bankLogo;
    }
    public int getInstallmentMonths()
    {
        return installmentMonths;
    }
    public void setInstallmentMonths(int installmentMonths)
    {
        this.installmentMonths = installmentMonths;
    }
    public String getName()
    {
        return name;
    }
    public void setName(String name)
    {
        this.name = name;
    }
}
