package net.zenromex.lib;

/**
 * Decides whether an object belongs to a search result.
 */
public interface Predicate<T> {

	/**
	 * True when obj should be kept in the result.
	 */
	boolean belongs(T obj);

}
