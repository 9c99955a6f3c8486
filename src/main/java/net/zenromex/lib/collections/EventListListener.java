/*
 * Receives the item changes and display refreshes that an EventList fires, with that list passed
 * as the source.
 */
package net.zenromex.lib.collections;

public interface EventListListener<T> {

	void itemAdded(EventList<? extends T> sourceList, T item, boolean passively);

	void itemRemoved(EventList<? extends T> sourceList, T item, boolean passively);

	void itemDisplayUpdated(EventList<? extends T> sourceList, T item);

}
