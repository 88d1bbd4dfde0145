/*
 * Checks that EventBus delivers work on the main looper rather than inside the calling method.
 * Notifications reach each observer attached to the event type, in attach order, and plain or
 * delayed tasks run only when the looper reaches them. The bus is a shared singleton, so each test
 * detaches what it attached.
 */
package com.melnodex.base.event;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {
	private final List<String> calls = new ArrayList<String>();

	private class Record extends EventBus.Task<String> {
		@Override
		public void execute() {
			// The bus fills in observer for each attached observer it runs the task for.
			calls.add(observer);
		}
	}

	private class Mark extends EventBus.DelayedTask {
		final String name;

		Mark(String name) {
			this.name = name;
		}

		@Override
		public void execute() {
			calls.add(name);
		}
	}

	@Test
	public void asyncNotifyReachesAttachedObserversLater() {
		EventBus bus = EventBus.getInstance();
		bus.attach(EventType.OBSERVER_PLAYER, "p1");
		bus.attach(EventType.OBSERVER_PLAYER, "p2");
		bus.attach(EventType.OBSERVER_DOWNLOAD, "d1");
		bus.asyncNotify(EventType.OBSERVER_PLAYER, new Record());
		assertEquals(0, calls.size());
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("p1", "p2"), calls);

		bus.detach(EventType.OBSERVER_PLAYER, "p1");
		bus.detach(EventType.OBSERVER_PLAYER, "p2");
		bus.asyncNotify(EventType.OBSERVER_PLAYER, new Record());
		ShadowLooper.idleMainLooper();
		// The count stays at 2: after both are detached, the notify reaches nobody.
		assertEquals(2, calls.size());
		bus.detach(EventType.OBSERVER_DOWNLOAD, "d1");
	}

	@Test
	public void postRunsAfterCallerAndPostDelayedWaits() {
		EventBus bus = EventBus.getInstance();
		bus.postDelayed(1500, new Mark("late"));
		bus.post(new Mark("soon"));
		assertEquals(0, calls.size());
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("soon"), calls);
		// At 1499 ms the delayed task is still pending; one more millisecond reaches the 1500 ms
		// delay.
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1499));
		assertEquals(1, calls.size());
		ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(1));
		assertEquals(List.of("soon", "late"), calls);
		// Robolectric runs the main looper on the test thread, so the tasks above ran on this
		// thread too.
		assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
	}
}
