/*
 * Dispatches app events to observers on the main thread. Observers are kept in one list per
 * EventType, and every notification is queued on a main-looper Handler. Because of that queue, a
 * call from any thread returns before any observer runs. asyncNotify hands one Task object to each
 * observer in turn by setting its observer field before each execute. post and postDelayed run a
 * standalone DelayedTask without any observers. Observers stay strongly referenced until detach
 * removes them.
 */
package com.melnodex.base.event;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide bus: observers attach per EventType, and every task runs later on the main thread,
 * never inside the call that posts it.
 */
public class EventBus {
	/**
	 * Created lazily by getInstance and never replaced.
	 */
	private static EventBus instance;

	/**
	 * Bound to the main looper explicitly, so the bus can be built and used from a background
	 * thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Filled for every EventType in the constructor, so get never returns null for a non-null
	 * type.
	 */
	private final Map<EventType, List<Object>> observers = new EnumMap<EventType, List<Object>>(EventType.class);

	private EventBus() {
		for (EventType t : EventType.values()) {
			// Copy-on-write lists let observers attach or detach during a notification loop
			// without a ConcurrentModificationException; the running loop keeps its snapshot.
			observers.put(t, new CopyOnWriteArrayList<Object>());
		}
	}

	/**
	 * Synchronized so two threads calling this first cannot build two buses with separate observer
	 * lists.
	 */
	public static synchronized EventBus getInstance() {
		if (instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	/** Keeps a strong reference to o until detach. */
	public void attach(EventType t, Object o) {
		observers.get(t).add(o);
	}

	public void detach(EventType t, Object o) {
		observers.get(t).remove(o);
	}

	/** Runs task once for each observer of t attached when it runs on the main thread. */
	public void asyncNotify(final EventType t, final Task<?> task) {
		mainHandler.post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				// The cast is unchecked: a Task whose type parameter does not match the attached
				// objects fails only where execute uses observer as T.
				Task<Object> call = (Task<Object>) task;
				for (Object o : observers.get(t)) {
					// The same Task instance is reused for every observer, so execute must read
					// observer on each call and must not keep it for later.
					call.observer = o;
					call.execute();
				}
			}
		});
	}

	/**
	 * Queued behind work already posted to the main thread, even when called on the main thread.
	 */
	public void post(final DelayedTask task) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		});
	}

	/**
	 * delayMs is measured from this call; the task is still queued on the main thread.
	 */
	public void postDelayed(long delayMs, final DelayedTask task) {
		mainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				task.execute();
			}
		}, delayMs);
	}

	/** A notification for observers of type T; asyncNotify sets observer before each execute. */
	public abstract static class Task<T> {
		/**
		 * Null until asyncNotify sets it, and overwritten for each observer in turn.
		 */
		protected T observer;

		public Task() {
		}

		public abstract void execute();
	}

	/** A job run once on the main thread by post or postDelayed. */
	public abstract static class DelayedTask {
		public DelayedTask() {
		}

		public abstract void execute();
	}
}
