package com.norvivia.newlms.Objects.Events;

/** EventBus event: a channel's content changed. */
public class ChannelUpdateEvent {
    private final String channelId;

    public ChannelUpdateEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
