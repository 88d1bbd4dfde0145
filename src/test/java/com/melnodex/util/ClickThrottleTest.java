package com.melnodex.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ClickThrottleTest {
	@Test
	public void allowsOncePerIntervalPerKey() {
		assertTrue(ClickThrottle.canClick("a", 1000));
		assertFalse(ClickThrottle.canClick("a", 1000));
		assertTrue(ClickThrottle.canClick("b", 1000));
		ShadowSystemClock.advanceBy(Duration.ofMillis(999));
		assertFalse(ClickThrottle.canClick("a", 1000));
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		assertTrue(ClickThrottle.canClick("a", 1000));
		// the default interval still holds the key just allowed
		assertFalse(ClickThrottle.canClick("a"));
	}
}
