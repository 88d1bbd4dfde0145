package com.melnodex.base.event;

/** The observer lists of EventBus. */
public enum EventType {
	OBSERVER_PLAYER, OBSERVER_DOWNLOAD
}
