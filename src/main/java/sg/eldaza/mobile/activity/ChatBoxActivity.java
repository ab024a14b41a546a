/*
 * Runs a chat screen where typed messages go to a bot endpoint and replies appear as inflated rows
 * in a scrolling list. On start it restores the earlier conversation from a cache file with Gson,
 * and asks the server for a default intro when no history is found. Every row built with isSave
 * true is appended to chatBotPos. The cancel button writes that list back to the same file with
 * Jackson and then finishes. createMessageView builds each row: it turns HTML anchors into
 * clickable links, stamps the time and offers a long-press copy. Static fields expose whether the
 * screen is in the foreground and which instance is current.
 */
package sg.eldaza.mobile.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

import sg.eldaza.mobile.common.PackageUtil;
import sg.eldaza.mobile.common.StringUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.component.GifWebView;
import sg.eldaza.mobile.domain.ChatbotPo;
import sg.eldaza.mobile.tasks.SimpleRequestResponseTask;

public class ChatBoxActivity extends BaseActivity {
    /**
     * True between onResume and onPause or onDestroy.
     */
    public static boolean active = false;

    ScrollView chatMessagesScrollView;
    EditText editTextMessage;
    public GifWebView gifView;
    LinearLayout viewGrouplinearlayout_message;
    /**
     * Set to the current instance in setViews, so other code can reach the open chat.
     */
    public static Activity myDialog;
    /**
     * The conversation to be saved; the list created in setViews is replaced by whatever Gson
     * reads from the history file.
     */
    List<ChatbotPo> chatBotPos;

    @Override
    void getParametersFromIntent() {

    }

    @Override
    int getRootLayout() {
        return R.layout.popup_chatbox;
    }

    @Override
    void setViews() {
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        ChatBoxActivity.myDialog = ChatBoxActivity.this;
        chatBotPos = new ArrayList<ChatbotPo>();
        viewGrouplinearlayout_message = (LinearLayout) findViewById(R.id.linearlayout_message);
        chatMessagesScrollView = (ScrollView) findViewById(R.id.scrollview_messages);
        editTextMessage = (EditText) findViewById(R.id.TextView_Message);
        gifView = (GifWebView) findViewById(R.id.imageTypingIcon);
        Button sendBtn = (Button) findViewById(R.id.ButtonSend);
        gifView.loadUrl("file:///android_asset/typing_indicator.gif");
        gifView.setVisibility(View.GONE);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = editTextMessage.getText().toString();
                // A null ChatbotPo selects the left-row layout, and isSave true records the text
                // as a new "You" entry.
                viewGrouplinearlayout_message.addView(createMessageView(null, 0, message, true));
                // The typing indicator stays visible until chatBoxApi's response handler hides it.
                gifView.setVisibility(View.VISIBLE);
                scrollChatScreenToBottom();
                // If the encoding step throws, the message is never sent, but the input is still
                // cleared and the indicator stays visible.
                try { chatBoxApi(removeEmoji(message)); } catch (UnsupportedEncodingException e) { e.printStackTrace();}
                editTextMessage.setText("");
            }
        });

        ImageView imageViewCancel = (ImageView)findViewById(R.id.imageViewCancel);
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_PHONE,         //ABOVE APPLICATIONS
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.LEFT;
                params.x = 0;
                params.y = 100;

                try {
                    // Saves only with two or more entries; for example, a history holding just the
                    // intro reply is not written, so the next launch requests the intro again.
                    if (chatBotPos != null && chatBotPos.size() > 1) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        String chatHistory  = objectMapper.writeValueAsString(chatBotPos);
                        if (!StringUtil.isNullOrEmpty(chatHistory))
                            save("chat_history.txt", chatHistory);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Runs whether or not saving succeeded.
                finish();
            }
        });

        // readFromFile returns an empty string when the file is missing, and Gson then gives null,
        // which leads to the intro request; createMessageView recreates the list when it is null.
        String chatHistory = readFromFile("chat_history.txt");
        Type listType = new TypeToken<List<ChatbotPo>>() {}.getType();
        chatBotPos = new Gson().fromJson(chatHistory, listType);
        if (chatBotPos != null && chatBotPos.size() > 0) {
            for (ChatbotPo chatbotPo : chatBotPos) {
               // isSave false keeps restored entries from being added to chatBotPos a second time,
               // so these rows show no timestamp.
               viewGrouplinearlayout_message.addView(createMessageView(chatbotPo, 0, null, false));
            }
            scrollChatScreenToBottom();
        } else {
            chatBoxApiDefaultIntro();
        }
    }

    public void hideKeyboard(View v) {
        UIUtil.removeKeyboard(this, editTextMessage);
    }

    /**
     * Writes into an "app_directory" folder under the cache dir, overwriting any existing file,
     * using the platform default charset. mkdir's result is ignored because the folder may already
     * exist, and write failures are only logged.
     */
    private void save(String fileName, String data) {
        File cDir = new File(this.getCacheDir(), "app_directory");
        cDir.mkdir();
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(new File(cDir, fileName));

            fos.write(data.getBytes());
            fos.close();

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins all lines without separators, so line breaks in the stored JSON are dropped; returns
     * an empty string when the file is missing or cannot be read.
     */
    private String readFromFile(String fileName) {

        String ret = "";
        InputStream inputStream = null;
        try {
            File cDir = new File(this.getCacheDir(), "app_directory");
            File file = new File(cDir, fileName);
            if (file.exists())
                inputStream =  new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        try {

            if ( inputStream != null ) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String         receiveString  = "";
                StringBuilder  stringBuilder  = new StringBuilder();
                while ( (receiveString = bufferedReader.readLine()) != null ) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
                System.out.println("received string " + receiveString);

            }
        }
        catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Removes every match of the pattern from the text; null or empty text is returned as is.
     */
    public String removeEmoji(String text) throws UnsupportedEncodingException {
        if (!StringUtil.isNullOrEmpty(text)) {
            byte[] utf8Bytes = text.getBytes("UTF-8");
            String str = new String(utf8Bytes, "UTF-8");
            String patternStr = "";
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(str);
            List<String> stringArray = new ArrayList<String>();
            while (matcher.find()) {
                stringArray.add(matcher.group());
                // Each found match is removed from the original text, while the matcher keeps
                // scanning its own copy.
                text = text.replace(matcher.group(), "");
            }
            return text;
        } else {
            return text;
        }
    }

    /**
     * Posting defers the scroll until after the next layout pass, so a newly added row is measured
     * and included.
     */
    private void scrollChatScreenToBottom() {
        chatMessagesScrollView.post(new Runnable() {
            @Override
            public void run() {
                chatMessagesScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * The response's "result" field holds JSON for one ChatbotPo. The bot name is set on it so
     * createMessageView picks the right-row layout, and isSave true appends the reply to the
     * history.
     */
    private void chatBoxApi(String message) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "");
        params.put("message", message);

        String chatBoxApiUrl = PackageUtil.getBaseUrl(this)+ "/mobile/cobroke/bot.cobroke";
        new SimpleRequestResponseTask(this, chatBoxApiUrl, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                Type listType = new TypeToken<ChatbotPo>(){}.getType();
                editTextMessage.requestFocus();
                ChatbotPo chatbotPo = new Gson().fromJson(response.getString("result"), listType);
                chatbotPo.userName = "Sevi";
                viewGrouplinearlayout_message.addView(createMessageView(chatbotPo, 0, null, true));
                gifView.setVisibility(View.GONE);
                scrollChatScreenToBottom();
                editTextMessage.requestFocus();
            }
        }).setCheckResponse(false).setCloseWhenError(false).setShowProgressBar(false).execute();
    }

    /**
     * Same request shape as chatBoxApi but with the defaultIntro flag instead of a message; the
     * typing indicator is never shown on this path, so it is not hidden here.
     */
    private void chatBoxApiDefaultIntro() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "");
        params.put("defaultIntro", "true");

        String chatBoxApiUrl = PackageUtil.getBaseUrl(this)+ "/mobile/cobroke/bot.cobroke";
        new SimpleRequestResponseTask(this, chatBoxApiUrl, params, "result", new SimpleRequestResponseTask.SimpleRequestResponseTaskInterface() {
            @Override
            public void handleResponse(JSONObject response) throws Exception {
                Type listType = new TypeToken<ChatbotPo>(){}.getType();
                ChatbotPo chatbotPo = new Gson().fromJson(response.getString("result"), listType);
                chatbotPo.userName = "Sevi";
                viewGrouplinearlayout_message.addView(createMessageView(chatbotPo, 0, null, true));
                scrollChatScreenToBottom();
                editTextMessage.requestFocus();
            }
        }).setCheckResponse(false).setCloseWhenError(false).setShowProgressBar(false).execute();
    }

    /**
     * Uses the right-row layout only when userName equals the bot name set in the response
     * handlers, ignoring case; user messages and entries without a name use the left-row layout.
     */
    private View createMessageView(ChatbotPo chatbotPo, int type, String defaultMessage, Boolean isSave) {
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup messageViewGroup;
        if (chatbotPo != null && !StringUtil.isNullOrEmpty(chatbotPo.userName) && chatbotPo.userName.equalsIgnoreCase("Sevi")) {
            messageViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.chat_bot_right_row_layout , null);
        } else {
            messageViewGroup = (ViewGroup) layoutInflater.inflate(R.layout.chat_bot_left_row_layout , null);
        }
        TextView messageContent = (TextView) messageViewGroup.findViewById(R.id.textViewMessage);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "Roboto_Regular.ttf");
        messageContent.setTypeface(typeface);
        String message;
        // Bot text has center dots replaced and newlines removed. When responseUrl is present, a
        // "View details" anchor to it is appended before HTML rendering.
        if (chatbotPo !=  null && !StringUtil.isNullOrEmpty(chatbotPo.response)) {
            String response = StringUtil.replaceCenterDot(chatbotPo.response).replace("\n", "");
            message = response + (StringUtil.isNullOrEmpty(chatbotPo.responseUrl) ? "" : " <a href='" + chatbotPo.responseUrl + "'>View details</a>");
            setTextViewHTML(messageContent, message, (StringUtil.isNullOrEmpty(chatbotPo.responseUrl) ? "" : chatbotPo.responseUrl));
            // Each secondary entry with a response becomes an extra bubble in the same row,
            // carrying its own link.
            if (chatbotPo.secondaryPos != null && chatbotPo.secondaryPos.size() > 0) {
                for (ChatbotPo secondPo : chatbotPo.secondaryPos) {
                    if (!StringUtil.isNullOrEmpty(secondPo.response)) {
                        TextView tv = (TextView) View.inflate(this, R.layout.chatbox_bubble, null);
                        String secondResponse = StringUtil.replaceCenterDot(secondPo.response).replace("\n", "");
                        String bubbleMessage = secondResponse + (StringUtil.isNullOrEmpty(secondPo.responseUrl) ? "" : " <a href='" + secondPo.responseUrl + "'>View details</a>");
                        setTextViewHTML(tv, bubbleMessage, (StringUtil.isNullOrEmpty(secondPo.responseUrl) ? "" : secondPo.responseUrl));
                        messageViewGroup.addView(tv);
                    }
                }
            }
        } else {
            // Rows without a ChatbotPo response render the default message as HTML.
            message = StringUtil.replaceCenterDot(defaultMessage);
            messageContent.setText(Html.fromHtml(message));
        }

        TextView messageTime = (TextView) messageViewGroup.findViewById(R.id.textViewDate);
        // For saved rows the timestamp is stored as epoch milliseconds in text form. A user
        // message is stored in the response field, so on restore it goes through the response
        // branch above.
        if (isSave) {
            Calendar calendar = Calendar.getInstance();
            messageTime.setText(getFormattedDate(this, calendar.getTimeInMillis()));
            if (chatbotPo == null) {
                chatbotPo = new ChatbotPo();
                chatbotPo.userName = "You";
                chatbotPo.response = message;
            }
            chatbotPo.dateAndTime = String.valueOf(calendar.getTimeInMillis());
            if (chatBotPos == null) {
                chatBotPos = new ArrayList<ChatbotPo>();
            }
            chatBotPos.add(chatbotPo);
        }

        // Also links web addresses, emails and phone numbers that appear in the main text.
        Linkify.addLinks(messageContent, Linkify.ALL);

        // For bot replies with a URL, the copied text includes the appended anchor markup.
        final String messageToCopy = message;
        messageViewGroup.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                final CharSequence[] items = {"Copy"};

                AlertDialog.Builder builder = new AlertDialog.Builder(ChatBoxActivity.this, R.style.AlertDialogTheme);
                builder.setTitle("Action")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case 0: {
                                        ClipboardManager clipboard = (ClipboardManager)
                                                getSystemService(Context.CLIPBOARD_SERVICE);
                                        clipboard.setText(messageToCopy);
                                        break;
                                    }
                                }
                            }
                        });
                builder.create();
                builder.show();
                return true;
            }
        });
        return messageViewGroup;
    }

    /**
     * Compares only the day of the month, so a message from the 31st viewed on the 1st skips
     * "Yesterday" and reaches the year checks, whose two branches format the same way.
     */
    public String getFormattedDate(Context context, long smsTimeInMilis) {
        Calendar smsTime = Calendar.getInstance();
        smsTime.setTimeInMillis(smsTimeInMilis);

        Calendar now = Calendar.getInstance();

        final String timeFormatString = "";
        String TODAY = "Today";
        String YESTERDAY = "Yesterday";
        if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) ){
            return new SimpleDateFormat(timeFormatString).format(smsTime.getTime()) + " " +TODAY + "";
        }else if(now.get(Calendar.DATE) - smsTime.get(Calendar.DATE) == 1  ){
            return new SimpleDateFormat(timeFormatString).format(smsTime.getTime()) + " " +YESTERDAY+"";
        }
        else if(now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR))
        {
            return new SimpleDateFormat(timeFormatString).format(smsTime.getTime() );
        }else {
            return new SimpleDateFormat(timeFormatString).format(smsTime.getTime() );
        }
    }

    /**
     * Swaps the URLSpan for a ClickableSpan over the same range with the same flags. A tap opens
     * the given link, which is the entry's responseUrl rather than the span's own URL, and only
     * when it is http or https; an empty link does nothing.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final String link)
    {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan()
        {
            public void onClick(View view)
            {
                if (URLUtil.isHttpsUrl(link) || URLUtil.isHttpUrl(link)) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    startActivity(browserIntent);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Every anchor in the HTML is rewired to the same link, and LinkMovementMethod is needed so
     * the text view passes taps to the spans.
     */
    protected void setTextViewHTML(TextView text,String html, String link)
    {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, link);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the chat as being in the foreground.
        ChatBoxActivity.active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause and again on destroy, so the flag is false whenever the screen is not
        // in the foreground.
        ChatBoxActivity.active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ChatBoxActivity.active = false;
    }
}
