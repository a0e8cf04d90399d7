/*
 * Lists the other members of the local user's non-empty SendBird group channels and opens a chat
 * with the member tapped. The local user is the phone number stored in the "MyPref" preferences,
 * which is compared with each member's user id. The channel query is paged. Each page appends rows
 * to mychatslist, rebuilds the adapter over the whole list, and asks for the next page while
 * hasNext() is true. A tap passes that member's phone and name to ChatActivity.
 */
package com.fenralix.jamaat.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.sendbird.android.GroupChannel;
import com.sendbird.android.GroupChannelListQuery;
import com.sendbird.android.Member;
import com.sendbird.android.SendBirdException;
import com.sendbird.android.User;
import com.fenralix.jamaat.Activity.ChatActivity;
import com.fenralix.jamaat.Adapter.MyChatsAdapter;
import com.fenralix.jamaat.Base.MSActivity;
import com.fenralix.jamaat.Model.NearbyFriend;
import com.fenralix.jamaat.R;

import java.util.ArrayList;
import java.util.List;

public class MyChatsFragment extends Fragment implements AdapterView.OnItemClickListener{

    private ListView mychat_listview;
    /**
     * Rows in display order. onItemClick indexes it by list position, so it must be the list the
     * current adapter was built from.
     */
    private ArrayList<NearbyFriend> mychatslist;
    private NearbyFriend dataprovider;
    private View view;
    private Context context;

    private boolean get_chat=false;
    /**
     * The member and channel last handled by the result handler. Each loop step overwrites them.
     */
    private User user;
    private GroupChannel channel;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.getActivity().setTitle("My Chats");
        context=getContext();
        view = inflater.inflate(R.layout.fragment_my_chats, container, false);
        mychat_listview=view.findViewById(R.id.mychats_list);
        mychatslist=new ArrayList<>();

        dataprovider=new NearbyFriend();
        final String my_phone = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("phone_number", "");
        final GroupChannelListQuery channelListQuery = GroupChannel.createMyGroupChannelListQuery();
        // Channels with no messages are left out of the results.
        channelListQuery.setIncludeEmpty(false);

        // Each page returned by next() asks for the next one while the query has more.
        channelListQuery.next(new GroupChannelListQuery.GroupChannelListQueryResultHandler() {
            @Override
            public void onResult(List<GroupChannel> list, SendBirdException e) {
                if (e == null) {
                    // A channel with three members adds two rows, one for each member whose id
                    // differs from my_phone. A person who shares several channels appears once for
                    // each channel.
                    for (int i=0;i<list.size();i++){
                        channel=list.get(i);
                        // Each channel contributes its member that is not the local user.
                        for (Member member : channel.getMembers()) {
                            if (member.getUserId().equals(my_phone)) {
                                continue;
                            }
                            user=member;
                            String phone=user.getUserId();
                            String name=user.getNickname();
                            String image=user.getProfileUrl();
                            // Logs the channel's first member, which is not always the member
                            // being added.
                            Log.d("members",channel.getMembers().get(0).toString());
                            dataprovider=new NearbyFriend();
                            dataprovider.setDp_url(image);
                            dataprovider.setName(name);
                            dataprovider.setPhone(phone);
                            mychatslist.add(dataprovider);

                        }
                    }
                    if(getActivity()!=null) {
                        // Rebuilt after every page over all rows so far. It is skipped while the
                        // fragment is detached, but the rows still stay in mychatslist.
                        MyChatsAdapter adapter = new MyChatsAdapter(getActivity(), R.layout.nearbylistviewitem, mychatslist);

                        mychat_listview.setAdapter(adapter);
                        mychat_listview.setOnItemClickListener(MyChatsFragment.this);
                    }
                    if (channelListQuery.hasNext()) {
                        channelListQuery.next(this);
                    }

                } else {
                    // An error on any page ends the paging and only shows a Snackbar. Rows from
                    // earlier pages remain.
                    Snackbar.make(view, "Network Connection problem", Snackbar.LENGTH_LONG).show();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.getActivity()!=null)
             ((MSActivity)this.getActivity()).trackScreen("Menu/Message");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position is the row index, equal to the index in mychatslist.
        String receiver_phone=mychatslist.get(position).getPhone();
        String recevier_Name=mychatslist.get(position).getName();
        Intent intent = new Intent(getContext(), ChatActivity.class);
        intent.putExtra("Phone", receiver_phone);
        intent.putExtra("Name", recevier_Name);
        startActivity(intent);
    }
}
