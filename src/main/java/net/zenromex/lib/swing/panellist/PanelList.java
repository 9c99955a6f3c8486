package net.zenromex.lib.swing.panellist;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

/**
 * Lists one row for each object, top to bottom in a scroll pane, and shows the no-items container
 * instead while there are none. Rows are laid out again, in the order of their objects, by
 * reArrange.
 */
public class PanelList<T extends Comparable<? super T>> extends JPanel {

	private static final String ITEMS = "items";
	private static final String NO_ITEMS = "noItems";

	private final CardLayout cards = new CardLayout();
	/**
	 * One column with a row per item. It sits at NORTH inside the scroll pane, so rows keep their
	 * preferred height instead of stretching to fill.
	 */
	private final JPanel rows = new JPanel(new GridLayout(0, 1));
	private final JPanel noItemsContainer = new JPanel();
	private List<SimplePanelListItem<?, T>> items = new ArrayList<SimplePanelListItem<?, T>>();
	private Map<PanelListItem, Integer> itemMap = new HashMap<PanelListItem, Integer>();
	private List<SimplePanelListItem<?, T>> itemList = new ArrayList<SimplePanelListItem<?, T>>();

	public PanelList() {
		setLayout(cards);
		JPanel top = new JPanel(new BorderLayout());
		top.setBackground(UIManager.getColor("List.background"));
		top.add(rows, BorderLayout.NORTH);
		add(new JScrollPane(top), ITEMS);
		noItemsContainer.setBackground(UIManager.getColor("List.background"));
		add(noItemsContainer, NO_ITEMS);
		// Starts empty, so the no-items card shows first.
		cards.show(this, NO_ITEMS);
	}

	public JPanel getNoItemsContainer() {
		return noItemsContainer;
	}

	public void addItem(SimplePanelListItem<?, T> item) {
		// The row is not shown until reArrange is called.
		items.add(item);
	}

	public void removeItem(T object) {
		// Does nothing when no row holds that object.
		items.remove(findItem(object));
	}

	/**
	 * The row of that object, or null.
	 */
	public SimplePanelListItem<?, T> findItem(T object) {
		for (SimplePanelListItem<?, T> item : items) {
			if (item.getObject().equals(object)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Lays the rows out in the order of their objects, marks every other row as alternate and
	 * refreshes the item map and list.
	 */
	public void reArrange() {
		// The sort is stable, so rows whose objects compare equal keep the order they were added
		// in.
		items.sort(Comparator.comparing(SimplePanelListItem::getObject));
		rows.removeAll();
		Map<PanelListItem, Integer> newItemMap = new HashMap<PanelListItem, Integer>();
		for (int i = 0; i < items.size(); i++) {
			SimplePanelListItem<?, T> item = items.get(i);
			// Odd indices are alternate: with rows a, b and c, only b is.
			item.setAlternateItem(i % 2 == 1);
			newItemMap.put(item, i);
			rows.add(item);
		}
		// Replaced rather than cleared, so a map or list handed out earlier keeps the previous
		// arrangement.
		itemMap = newItemMap;
		itemList = new ArrayList<SimplePanelListItem<?, T>>(items);
		// The card follows emptiness as of this call, not as of addItem or removeItem.
		cards.show(this, items.isEmpty() ? NO_ITEMS : ITEMS);
		revalidate();
		repaint();
	}

	/**
	 * Each row's index in the list, as of the last reArrange.
	 */
	public Map<PanelListItem, Integer> getItemMap() {
		return itemMap;
	}

	/**
	 * The rows in order, as of the last reArrange.
	 */
	public List<SimplePanelListItem<?, T>> getItemList() {
		return itemList;
	}

}
