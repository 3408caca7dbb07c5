package com.norvivia.newlms.Objects.Events;

/** EventBus event: the open channel is to be moved to another category. */
public class ChannelRecategorizationEvent {
    private final String categoryId;

    public ChannelRecategorizationEvent(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
