/*
 * Groups a user, a list of cart items and an integer actions value through plain accessors.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class FriendShopcartItemPO
{
    private int actionsToTake;
    /**
     * Stored and returned by reference, so it is null until set and edits callers make to the
     * returned list change this object's items.
     */
    private List<ShopcartItemPO> items;
    private SRXConsumerUserPO user;
    public int getActionsToTake()
    {
        return actionsToTake;
    }
    public void setActionsToTake(int actionsToTake)
    {
        this.actionsToTake = actionsToTake;
    }
    public List<ShopcartItemPO> getItems()
    {
        return items;
    }
    public void setItems(List<ShopcartItemPO> items)
    {
        this.items = items;
    }
    public SRXConsumerUserPO getUser()
    {
        return user;
    }
    public void setUser(SRXConsumerUserPO user)
    {
        this.user = user;
    }
}
