/*
 * A serializable consent record with contact, identity, signature and remote-signing fields,
 * linked to a portfolio through clientPortfolioId.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;

public class ClientPortfolioConsentPO implements Serializable {
    public int id;
    public String name;
    public String phoneNum;
    public String email;
    public String nric;
    public String passportNum;
    public int type;
    public int[] items;
    public int clientPortfolioId;
    public String signatureUrl;
    public int phoneCountryCode;
    public String remoteSigningUrl;
    public String remoteSigningToken;
}
