/*
 * A plain holder for one chat reply with user, time and nested ChatbotPo entries.
 */
package sg.eldaza.mobile.domain;

import java.util.List;

public class ChatbotPo {
    public String id;
    public String userToken;
    public String userName;
    public String response;
    public String responseUrl;
    public String dateAndTime;

    public List<ChatbotPo> secondaryPos;
}
