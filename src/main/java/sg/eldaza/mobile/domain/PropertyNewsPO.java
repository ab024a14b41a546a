/*
 * Wraps one news item parsed from a JSON object and turns its raw fields into display text.
 * getContentShort cleans the stored summary HTML on every call and caches nothing. getShareText
 * calls getWebUrl, which compares the channel with the codes from
 * PropertyNews_Channel.getChannelValue and joins the base URL, a channel path, the digits of
 * encryptedId and the slug. The constructor does not read categories, the two view counts or the
 * shown flag, so they keep their defaults until a setter is called.
 */
package sg.eldaza.mobile.domain;

import android.content.Context;
import android.text.Html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;

/**
 * One news item built from a JSON object. The constructor reads every key, and a missing key reads
 * as an empty string, so the other fields are still filled.
 */
public class PropertyNewsPO {
    private String encryptedId;
    private String title;
    private String content;
    private String contentShort;
    private String slug;
    private String datePosted;
    private String source;
    private String imageUrl;
    private String imageUrlSmall;
    private String channel;
    private String url;
    /**
     * Boxed, so setIsShown can store null; getIsShown turns that back into false.
     */
    private Boolean isShown = false;
    /**
     * Stays null until setCategories is called.
     */
    private int[] categories;

    /**
     * Starts at -1 while views starts at 0; only the setters change either count.
     */
    private int totalVews = -1;
    private int views;

    public PropertyNewsPO(JSONObject jsonObject) {
        encryptedId = jsonObject.optString("encryptedId");
        title = jsonObject.optString("title");
        // Whitespace is trimmed only here, so a value passed to setTitle is stored untrimmed.
        title = title.trim();
        content = jsonObject.optString("content");
        // The raw HTML is stored here. getContentShort strips tags and decodes the stored text
        // to plain text.
        contentShort = jsonObject.optString("contentShort");
        slug = jsonObject.optString("slug");
        datePosted = jsonObject.optString("datePosted");
        source = jsonObject.optString("source");
        imageUrl = jsonObject.optString("imageUrl");
        imageUrlSmall = jsonObject.optString("imageUrlSmall");
        channel = jsonObject.optString("channel");
        url = jsonObject.optString("url");
        // Repeats the field initializer, so every newly parsed item starts as not shown.
        isShown = false;
    }

    public String getEncryptedId() {
        return encryptedId;
    }

    public void setEncryptedId(String encryptedId) {
        this.encryptedId = encryptedId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentShort() {
        // The lazy .+? stops at the first '>', so '<img src="a.jpg">Hi' becomes 'Hi'; the dot does
        // not match line breaks, so only a tag on one line is removed.
        String cleanContentShort = contentShort.replaceAll("<img.+?>", "");
        // Only these exact spellings are removed, a '<br /><br />' pair and an empty '<p></p>';
        // other forms go on to fromHtml.
        cleanContentShort = cleanContentShort.replace("<br /><br />", "");
        cleanContentShort = cleanContentShort.replace("<p></p>", "");
        // fromHtml parses the remaining tags and entities and toString drops the styling, so '<b>A
        // &amp; B</b>' yields 'A & B'.
        return android.text.Html.fromHtml(cleanContentShort).toString();
    }

    public void setContentShort(String contentShort) {
        this.contentShort = contentShort;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public String getDatePosted() {
        return datePosted;
    }

    public void setDatePosted(String datePosted) {
        this.datePosted = datePosted;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrlSmall() {
        return imageUrlSmall;
    }

    public void setImageUrlSmall(String imageUrlSmall) {
        this.imageUrlSmall = imageUrlSmall;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * The channel must be non-null, since compareTo is called on it. Example: channel 'MCR',
     * encryptedId 'n45x7' and slug 'new-launch' give the base URL +
     * '/singapore-property-news/457/new-launch'. 'XTV' uses '/xtv-video-news/'; any other channel
     * returns an empty string.
     */
    public String getWebUrl(Context context) {
        String extractedId = extractEncryptedId(encryptedId);
        String webUrl = "";
        if (channel.compareTo(PropertyNews_Channel.getChannelValue(PropertyNews_Channel.Channel_propertyNews)) == 0) {
            webUrl = PackageUtil.getBaseUrl(context) + "/singapore-property-news/" + extractedId + "/" + slug;
        } else if (channel.compareTo(PropertyNews_Channel.getChannelValue(PropertyNews_Channel.Channel_xTv)) == 0) {
            webUrl = PackageUtil.getBaseUrl(context) + "/xtv-video-news/" + extractedId + "/" + slug;
        }
        return webUrl;
    }

    /**
     * For an unknown channel the text is just getWebUrl, which is then empty.
     */
    public String getShareText(Context context) {
        String text = "";
        if (channel.compareTo(PropertyNews_Channel.getChannelValue(PropertyNews_Channel.Channel_propertyNews)) == 0) {
            text = "Check the news \"" + getTitle() + "\" at:\n" + getWebUrl(context);
        } else if (channel.compareTo(PropertyNews_Channel.getChannelValue(PropertyNews_Channel.Channel_xTv)) == 0) {
            text = "Check the X-TV \"" + getTitle() + "\" at:\n" + getWebUrl(context);
        } else {
            text = getWebUrl(context);
        }
        return text;
    }

    /**
     * Deletes every non-digit, so 'ab12-3' becomes '123' and an ID without digits becomes an empty
     * string.
     */
    private String extractEncryptedId(String unformattedId) {
        Pattern p = Pattern.compile("[^0-9]");
        Matcher m = p.matcher(unformattedId);
        return m.replaceAll("").trim();
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * A stored null is replaced by false and kept, so later calls also see false.
     */
    public Boolean getIsShown() {
        if (isShown == null) {
            isShown = false;
        }
        return isShown;
    }

    public void setIsShown(Boolean isShown) {
        this.isShown = isShown;
    }

    public int[] getCategories() {
        return categories;
    }

    public void setCategories(int[] categories) {
        this.categories = categories;
    }

    public int getTotalVews() {
        return totalVews;
    }

    public void setTotalVews(int totalVews) {
        this.totalVews = totalVews;
    }

    public int getViews() {
        return views;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public enum PropertyNews_Channel {
        Channel_all,
        Channel_xTv,
        Channel_propertyNews,
        PropertyNews_Channel;

        /**
         * Only Channel_propertyNews ('MCR') and Channel_xTv ('XTV') have codes; Channel_all and
         * PropertyNews_Channel return null, and a null argument makes the switch throw
         * NullPointerException.
         */
        public static String getChannelValue(PropertyNews_Channel channel) {
            String value = null;
            switch (channel) {
                case Channel_propertyNews:
                    value = "MCR";
                    break;
                case Channel_xTv:
                    value = "XTV";
                    break;
                default:
                    break;
            }

            return value;
        }

    }
}
