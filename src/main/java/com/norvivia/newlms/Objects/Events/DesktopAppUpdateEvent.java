package com.norvivia.newlms.Objects.Events;

/** EventBus event. */
public class DesktopAppUpdateEvent {
}
