/*
 * Stand-in for the SendBird SDK's query of the current user's channels (see SendBird.java): one
 * page holds them all.
 */
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelListQuery {

    private boolean includeEmpty = true;

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> channels, SendBirdException e);
    }

    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    public void next(final GroupChannelListQueryResultHandler handler) {
        final List<GroupChannel> result = new ArrayList<>();
        for (GroupChannel channel : SendBird.channels) {
            if (channel.hasMember(SendBird.currentUserId) && (includeEmpty || !channel.messages.isEmpty())) {
                result.add(channel);
            }
        }
        SendBird.later(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result, null);
            }
        });
    }
}
