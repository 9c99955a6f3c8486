package net.zenromex.lib.collections;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells its listeners of each item that add or addAll puts in and that remove or removeAll takes
 * out, after the list has changed. Events are fired on the calling thread.
 */
public class EventArrayList<T> extends ArrayList<T> implements EventList<T> {

	/**
	 * Copy-on-write, so a listener may add listeners while an event is being fired.
	 */
	private final List<EventListListener<T>> listeners = new CopyOnWriteArrayList<EventListListener<T>>();

	@Override
	public void addEventListListener(EventListListener<T> listener) {
		listeners.add(listener);
	}

	@Override
	public boolean add(T item) {
		super.add(item);
		fireItemAdded(item);
		return true;
	}

	@Override
	public boolean addAll(Collection<? extends T> items) {
		// A copy, so adding the list to itself still fires exactly the items that were put in.
		List<T> added = new ArrayList<T>(items);
		super.addAll(added);
		for (T item : added) {
			fireItemAdded(item);
		}
		return !added.isEmpty();
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean remove(Object item) {
		if (!super.remove(item)) {
			return false;
		}
		for (EventListListener<T> listener : listeners) {
			// Fired only when an item was really removed. The cast is unchecked because remove
			// takes Object.
			listener.itemRemoved(this, (T) item, false);
		}
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> items) {
		boolean changed = false;
		for (Object item : items) {
			// Goes through remove, so each removed item fires its event. Each entry in items
			// removes one occurrence.
			changed |= remove(item);
		}
		return changed;
	}

	@Override
	public void fireItemUpdated(T item) {
		for (EventListListener<T> listener : listeners) {
			listener.itemDisplayUpdated(this, item);
		}
	}

	private void fireItemAdded(T item) {
		for (EventListListener<T> listener : listeners) {
			listener.itemAdded(this, item, false);
		}
	}

}
