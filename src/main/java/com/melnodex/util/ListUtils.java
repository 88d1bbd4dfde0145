/*
 * Searches a list by index for the first item that a Predicate accepts.
 */
package com.melnodex.util;

import com.melnodex.util.function.Predicate;

import java.util.List;

public final class ListUtils {
	private ListUtils() {
	}

	/** Index of the first item p accepts, or -1 (also for a null list). */
	public static <T> int findFirst(List<T> list, Predicate<? super T> p) {
		if (list == null) {
			return -1;
		}
		// p is called on each item in order until it accepts one; an empty list gives -1 without
		// calling it.
		for (int i = 0; i < list.size(); i++) {
			if (p.test(list.get(i))) {
				return i;
			}
		}
		return -1;
	}
}
