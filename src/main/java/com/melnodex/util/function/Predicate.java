/*
 * A single-method test, used by ListUtils.findFirst to pick list items.
 */
package com.melnodex.util.function;

/** A test on one item. */
public interface Predicate<T> {
	boolean test(T t);
}
