/*
 * A serializable portfolio item linking ApplicationPO subitems, including skipped ones, to a
 * portfolio by clientPortfolioId.
 */
package sg.eldaza.mobile.domain;

import java.io.Serializable;
import java.util.List;

public class ClientPortfolioItemPO implements Serializable {
    /**
     * New instances start at 2; a deserialized object takes the value stored in the stream.
     */
    public int version = 2;
    public int id;
    public int clientPortfolioId;
    public String name;
    public List<ApplicationPO> subitems;
    public List<ApplicationPO> skippedSubitems;
    public int category;
    public int type;
}
