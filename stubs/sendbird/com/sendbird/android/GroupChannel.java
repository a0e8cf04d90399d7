/*
 * Stand-in for the SendBird SDK's group channel (see SendBird.java).
 */
package com.sendbird.android;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GroupChannel extends BaseChannel {

    private final List<Member> members = new ArrayList<>();

    public interface GroupChannelCreateHandler {
        void onResult(GroupChannel channel, SendBirdException e);
    }

    public List<Member> getMembers() {
        return members;
    }

    boolean hasMember(String userId) {
        for (Member member : members) {
            if (member.getUserId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With distinct set, the channel with exactly these members when there is one; else a new one.
     */
    public static void createChannelWithUserIds(List<String> userIds, boolean distinct,
                                                final GroupChannelCreateHandler handler) {
        GroupChannel found = null;
        SendBirdException error = null;
        if (SendBird.currentUserId == null) {
            error = new SendBirdException("Not connected");
        } else {
            HashSet<String> ids = new HashSet<>(userIds);
            for (GroupChannel channel : SendBird.channels) {
                // Here a channel made with distinct unset can be returned too, because this stub
                // keeps no distinct flag. SendBird reuses only an earlier distinct channel with
                // the same members.
                if (distinct && channel.members.size() == ids.size() && ids.containsAll(channel.userIds())) {
                    found = channel;
                }
            }
            if (found == null) {
                found = new GroupChannel();
                for (String id : ids) {
                    found.members.add(new Member(id));
                }
                SendBird.channels.add(found);
            }
        }
        final GroupChannel channel = found;
        final SendBirdException e = error;
        SendBird.later(new Runnable() {
            @Override
            public void run() {
                handler.onResult(channel, e);
            }
        });
    }

    private List<String> userIds() {
        List<String> ids = new ArrayList<>();
        for (Member member : members) {
            ids.add(member.getUserId());
        }
        return ids;
    }

    public static GroupChannelListQuery createMyGroupChannelListQuery() {
        return new GroupChannelListQuery();
    }
}
