package net.zenromex.lib.collections;

/**
 * Empty listener bodies, so a subclass overrides only the events it follows.
 */
public class EventListAdapter<T> implements EventListListener<T> {

	/**
	 * Every event is ignored unless a subclass overrides it.
	 */
	@Override
	public void itemAdded(EventList<? extends T> sourceList, T item, boolean passively) {
	}

	@Override
	public void itemRemoved(EventList<? extends T> sourceList, T item, boolean passively) {
	}

	@Override
	public void itemDisplayUpdated(EventList<? extends T> sourceList, T item) {
	}

}
