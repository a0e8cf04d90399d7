/*
 * Shows a one-to-one chat between the locally stored phone number and the phone passed in the
 * launching intent, backed by a SendBird group channel. onCreate asks SendBird for a distinct
 * channel with both user ids. Once the channel arrives, recent messages are loaded into the
 * datasource list and a channel handler appends each new message from the other party. Sent
 * messages are appended locally and then posted through the same channel. The datasource list, the
 * ListView and the groupChannel field are shared by the UI code and every callback, and sending is
 * ignored until groupChannel has been set.
 */
package com.fenralix.jamaat.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sendbird.android.BaseChannel;
import com.sendbird.android.BaseMessage;
import com.sendbird.android.GroupChannel;
import com.sendbird.android.SendBird;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.UserMessage;
import com.fenralix.jamaat.Adapter.ChatMessageAdapter;
import com.fenralix.jamaat.Base.MSActivity;
import com.fenralix.jamaat.Model.Message;
import com.fenralix.jamaat.Model.NearbyFriend;
import com.fenralix.jamaat.R;

import java.util.ArrayList;
import java.util.List;

public class ChatActivity extends MSActivity {

    private ImageView imggobackchat;

    private ImageView btn_send_msg;

    private EditText input_msg;
    private TextView txtactionbar;
    NearbyFriend friend;
    private SharedPreferences pref;
    private String receiver_phone;
    private String receiver_name;
    private ImageButton btnsend_sms;
    private EditText txtmasg;
    ArrayList<Message> datasource;
    ListView listView;
    /**
     * Null until the create callback succeeds; the send button checks it, and getgroupchannel
     * returns it as is, so callers may see null.
     */
    public GroupChannel groupChannel;
    public GroupChannel getgroupchannel(){
        return groupChannel;
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat);
        txtactionbar=findViewById(R.id.txtactionbar);
        // Both extras are required because getExtras() is dereferenced directly, and "Phone" must
        // match the other party's SendBird user id, since sender ids are compared with it below.
        receiver_name = getIntent().getExtras().getString("Name");
        receiver_phone = getIntent().getExtras().getString("Phone");
        imggobackchat=findViewById(R.id.imggobackchats);
        txtactionbar.setText(receiver_name);

        pref = getSharedPreferences("MyPref", MODE_PRIVATE);
        // The local user's id; it is an empty string if no phone number has been stored under this
        // key.
        final String phone = pref.getString("phone_number", "");
        ArrayList<String> list=new ArrayList<String>();
        friend=new NearbyFriend();
        // Index 0 is the local user and index 1 the other party; with the distinct flag set to
        // true, SendBird returns the existing channel for this exact pair of members instead of
        // creating a new one each time the screen opens.
        list.add(0,phone);
        list.add(1,receiver_phone);
        GroupChannel.createChannelWithUserIds(list, true, new GroupChannel.GroupChannelCreateHandler() {
            @Override
            public void onResult(final GroupChannel groupChannel, SendBirdException e) {

                if (e == null) {
                    // A group channel has been successfully created.
                    ChatActivity.this.groupChannel = groupChannel;
                    // The handler key is the two phone numbers joined, e.g. "111" and "222" give
                    // "111222".
                    String handlerId = phone + receiver_phone;
                    long timenow = System.currentTimeMillis();
                    // Fetches up to 30 messages of every type sent at or before the current time,
                    // with no custom type filter.
                    groupChannel.getPreviousMessagesByTimestamp(timenow, true, 30, false, BaseChannel.MessageTypeFilter.ALL, null, new BaseChannel.GetMessagesHandler() {
                        @Override
                        public void onResult(List<BaseMessage> list, SendBirdException e) {
                            if (e == null) {
                                for (int i = 0; i < list.size(); i++) {
                                    // The history is handled as text messages only; file and
                                    // admin messages are passed over.
                                    if (!(list.get(i) instanceof UserMessage)) {
                                        continue;
                                    }
                                    Message m = new Message();
                                    UserMessage msg = (UserMessage) list.get(i);
                                    m.setMsg(msg.getMessage());
                                    // Sender flag 0 marks a message from the other party and 1 a
                                    // message from the local user, the same convention the
                                    // incoming handler and the send button use.
                                    if (msg.getSender().getUserId().equals(receiver_phone)) {
                                        m.setSender(0);
                                    } else {
                                        m.setSender(1);
                                    }

                                    datasource.add(m);

                                }
                                ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                                listView.setSelection(datasource.size() - 1);
                            }

                        }
                    });

                    // SendBird calls this for incoming messages until onDestroy; only text messages
                    // whose sender id equals receiver_phone are appended, and the local user's own
                    // messages are not re-added because the send button already inserted them.
                    SendBird.addChannelHandler(handlerId, new SendBird.ChannelHandler() {
                        @Override
                        public void onMessageReceived(BaseChannel baseChannel, BaseMessage baseMessage) {
                            if (!(baseMessage instanceof UserMessage)) {
                                return;
                            }
                            if (((UserMessage) baseMessage).getSender().getUserId().equals(receiver_phone)) {

                                Message m = new Message();
                                UserMessage msg = (UserMessage) baseMessage;
                                m.setMsg(msg.getMessage());
                                m.setSender(0);
                                datasource.add(m);
                                ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                                listView.setSelection(datasource.size() - 1);

                            }
                        }
                    });

                }
                else {
                    // Channel creation failed, so groupChannel stays null, the history is never
                    // loaded and the send button does nothing.
                    e.printStackTrace();
                }

            }
        });

        // The callbacks above read datasource and listView, which are assigned only here, after
        // the channel request has been issued; they rely on the result arriving after this point.
        datasource = new ArrayList<Message>();
        listView = findViewById(R.id.chatlist_fir);
        btnsend_sms=findViewById(R.id.btnsendsms);
        txtmasg=findViewById(R.id.txtmessage);
        listView.setDivider(null);
        // The adapter wraps the same datasource list, so rows added by the callbacks and the send
        // button show up once the list is notified.
        ChatMessageAdapter adapter = new ChatMessageAdapter(ChatActivity.this,
                datasource);
        listView.setAdapter(adapter);
        btnsend_sms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the channel exists a tap is ignored and the typed text stays in the field.
                if(groupChannel != null){
                    String msg = txtmasg.getText().toString();
                    // The field is cleared before the empty check, so whitespace-only input is
                    // wiped and nothing is sent.
                    txtmasg.setText("");
                    msg = msg.trim();
                    if (!msg.isEmpty()) {
                        trackEvent("Message","MessageSend","");
                        Message m = new Message();
                        m.setMsg(msg);
                        m.setSender(1);
                        // The row is added right away with sender flag 1, before SendBird reports
                        // the result of the send; a failed send takes it out again and puts its
                        // text back in the field.
                        datasource.add(m);
                        ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                        listView.setSelection(datasource.size() - 1);
                        groupChannel.sendUserMessage(msg, new BaseChannel.SendUserMessageHandler() {
                            @Override
                            public void onSent(UserMessage userMessage, SendBirdException e) {
                                if (e != null) {
                                    datasource.remove(m);
                                    ((ArrayAdapter) listView.getAdapter()).notifyDataSetChanged();
                                    txtmasg.setText(m.getMsg());
                                    Toast.makeText(ChatActivity.this, R.string.went_wrong, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                    }
                }
            }
        });
        imggobackchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        trackScreen("FellowNearby/Message");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SendBird.removeChannelHandler(pref.getString("phone_number", "") + receiver_phone);
    }

}
