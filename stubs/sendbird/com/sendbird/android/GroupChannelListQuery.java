/*
 * Stand-in for the SendBird SDK's query of the current user's channels (see SendBird.java): each
 * next() gives the following page of up to 20 channels.
 */
package com.sendbird.android;

import java.util.ArrayList;
import java.util.List;

public class GroupChannelListQuery {

    private static final int PAGE = 20;
    private boolean includeEmpty = true;
    private int offset;
    private boolean hasNext = true;

    public interface GroupChannelListQueryResultHandler {
        void onResult(List<GroupChannel> channels, SendBirdException e);
    }

    public void setIncludeEmpty(boolean includeEmpty) {
        this.includeEmpty = includeEmpty;
    }

    public boolean hasNext() {
        return hasNext;
    }

    public void next(final GroupChannelListQueryResultHandler handler) {
        List<GroupChannel> all = new ArrayList<>();
        for (GroupChannel channel : SendBird.channels) {
            if (channel.hasMember(SendBird.currentUserId) && (includeEmpty || !channel.messages.isEmpty())) {
                all.add(channel);
            }
        }
        final List<GroupChannel> result = new ArrayList<>(all.subList(Math.min(offset, all.size()),
                Math.min(offset + PAGE, all.size())));
        offset += result.size();
        hasNext = offset < all.size();
        SendBird.later(new Runnable() {
            @Override
            public void run() {
                handler.onResult(result, null);
            }
        });
    }
}
