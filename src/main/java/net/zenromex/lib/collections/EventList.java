package net.zenromex.lib.collections;

import java.util.List;

/**
 * A list that tells its listeners of the items put in, taken out and updated.
 */
public interface EventList<T> extends List<T> {

	/**
	 * Registers a listener for items put in, taken out and updated.
	 */
	void addEventListListener(EventListListener<T> listener);

	/**
	 * Tells the listeners that the item's display should be refreshed.
	 */
	void fireItemUpdated(T item);

}
