/*
 * Supplies the colors, font and row borders used to paint panel list items, read from UIManager
 * keys and cached in static fields that every item shares through the one instance returned by
 * getInstance. installUI refreshes that cache through updateUIValues before setting the item's
 * font. The color getters and update treat a highlighted item like an unselected one, and choose
 * selected colors by whether the parent has focus; foreground and background also require the
 * window to have focus. update picks a border from the item's highlighted neighbors, stores the
 * text colors, then lets the superclass paint.
 */
package net.zenromex.lib.swing.panellist.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import net.zenromex.lib.swing.SwingUtil;
import net.zenromex.lib.swing.SystemValuesManager;
import net.zenromex.lib.swing.panellist.PanelList;
import net.zenromex.lib.swing.panellist.PanelListItem;
import net.zenromex.lib.swing.panellist.PanelListItemBase;
import net.zenromex.lib.swing.panellist.PanelListSubItem;

/**
 * UI for SystemColorPanelListItem that mimics the Mac OS X native interface.
 */
public class SystemColorPanelListItemMacUI extends PanelListItemUI {

	/**
	 * Row borders come in an even and an odd set; alternate items take the even variants and other
	 * items the odd ones. The highlight variants wrap the plain row border in a selection-colored
	 * matte edge and are all rebuilt together in updateUIValues.
	 */
	protected static Border evenRow;
	protected static Border oddRow;
	protected static Border evenRowHighlightBoth;
	protected static Border evenRowHighlightTop;
	protected static Border evenRowHighlightBottom;
	protected static Border evenRowHighlightNeither;
	protected static Border oddRowHighlightBoth;
	protected static Border oddRowHighlightTop;
	protected static Border oddRowHighlightBottom;
	protected static Border oddRowHighlightNeither;

	/**
	 * Shared by every item and overwritten on each updateUIValues call; the selected values are
	 * used only when an item is selected and not highlighted.
	 */
	protected static Color defaultBackColor;
	protected static Color defaultAlternateBackColor;
	protected static Color defaultForeColor;
	protected static Color defaultTextColor;
	protected static Color defaultSecondaryTextColor;
	protected static Color defaultSelectedFocusBackColor;
	protected static Color defaultSelectedFocusForeColor;
	protected static Color defaultSelectedFocusTextColor;
	protected static Color defaultSelectedFocusAlternateTextColor;
	protected static Color defaultSelectedBackColor;
	protected static Color defaultSelectedForeColor;
	protected static Color defaultSelectedTextColor;
	protected static Color defaultSelectedAlternateTextColor;
	protected static Font defaultTextFont;

	/**
	 * Set in update just before super.update, so while the superclass paints they hold the primary
	 * and secondary text colors of that item; with one shared instance they change on every item's
	 * repaint.
	 */
	protected Color currentTextColor;
	protected Color currentAlternateTextColor;

	private static PanelListItemUI singleton;

	/**
	 * Private so that getInstance is the only way to obtain this UI.
	 */
	private SystemColorPanelListItemMacUI() {
	}

	@Override
	public void installUI(JComponent c) {
		super.installUI(c);

		try {
			PanelListItemBase item = (PanelListItemBase) c;

			// Must run before getFont below, because getFont returns the cached static font that
			// this call sets; on the first install that font would otherwise still be null.
			updateUIValues();

			item.setOpaque(true);
			item.setFont(getFont(item));
		} catch (Throwable t) {
			// failures while applying UI values are ignored
		}
	}

	@Override
	public Color getSecondaryTextColor(PanelListItemBase c) {
		// A highlighted selected item counts as unselected here and keeps its custom or default
		// secondary color. Unlike getForeground, only parent focus is checked, not window focus.
		if (!c.isSelected() || c.isHighlighted()) {
			if (c.getCustomSecondaryTextColor() != null) {
				return c.getCustomSecondaryTextColor();
			} else {
				return defaultSecondaryTextColor;
			}
		} else if (SwingUtil.doesParentHaveFocus(c)) {
			return defaultSelectedFocusAlternateTextColor;
		} else {
			return defaultSelectedAlternateTextColor;
		}
	}

	@Override
	public Color getForeground(PanelListItemBase c) {
		// For unselected or highlighted items the order is custom color, then the secondary color
		// for greyed-out items, then the list foreground. Selected items get the focused color
		// only when both parent and window have focus.
		if (!c.isSelected() || c.isHighlighted()) {
			if (c.getCustomForegroundColor() != null) {
				return c.getCustomForegroundColor();
			} else if (c.isGreyedOut()) {
				return defaultSecondaryTextColor;
			} else {
				return SystemColorPanelListItemMacUI.defaultForeColor;
			}
		} else if (SwingUtil.doesParentHaveFocus(c) && SwingUtil.doesParentWindowHaveFocus(c)) {
			return SystemColorPanelListItemMacUI.defaultSelectedFocusForeColor;
		} else {
			return defaultSelectedForeColor;
		}
	}

	@Override
	public Color getBackground(PanelListItemBase c) {
		Color color;

		// Unselected or highlighted items prefer a custom background, then the darker alternate
		// shade for alternate items, then the list background; selected items use the list
		// selection background when parent and window have focus, otherwise the button background.
		if (!c.isSelected() || c.isHighlighted()) {
			if (c.getCustomBackgroundColor() != null) {
				color = c.getCustomBackgroundColor();
			} else if (c.isAlternateItem()) {
				color = SystemColorPanelListItemMacUI.defaultAlternateBackColor;
			} else {
				color = SystemColorPanelListItemMacUI.defaultBackColor;
			}
		} else if (SwingUtil.doesParentHaveFocus(c) && SwingUtil.doesParentWindowHaveFocus(c)) {
			color = SystemColorPanelListItemMacUI.defaultSelectedFocusBackColor;
		} else {
			color = SystemColorPanelListItemMacUI.defaultSelectedBackColor;
		}

		return color;
	}

	@Override
	public Font getFont(PanelListItemBase c) {
		// Every item gets the same List.font whatever its state.
		return SystemColorPanelListItemMacUI.defaultTextFont;
	}

	@Override
	public int getLeftMargin() {
		return 0;
	}

	@Override
	public void update(Graphics g, JComponent c) {
		PanelListItemBase item = (PanelListItemBase) c;
		// The item's position comes from the enclosing PanelList's item map and is used only to
		// look at neighbors when choosing highlight borders.
		PanelList<?> list = (PanelList<?>) SwingUtil.findParentContainer(item, PanelList.class);
		Integer index = list.getItemMap().get(item);

		if (!item.isSelected() && !item.isHighlighted()) {
			item.setBorder(item.isAlternateItem() ? evenRow : oddRow);
		} else if (item.isHighlighted()) {
			List<? extends PanelListItem> itemList = list.getItemList();
			// The bounds checks keep the first item from looking before index 0 and the last item
			// from looking past the end of the list.
			boolean highlightedBefore = index > 0 && itemList.get(index - 1).isHighlighted();
			boolean highlightedAfter = index < itemList.size() - 1 && itemList.get(index + 1).isHighlighted();

			// A run of adjacent highlighted items forms one outlined box: only its first item gets
			// a top edge and only its last a bottom edge. With highlighted items at indexes 3, 4
			// and 5, item 3 takes the Bottom variant (neighbor after), 4 takes Both, and 5 takes
			// Top (neighbor before).
			if (highlightedBefore && highlightedAfter) {
				item.setBorder(item.isAlternateItem() ? evenRowHighlightBoth : oddRowHighlightBoth);
			} else if (highlightedBefore) {
				item.setBorder(item.isAlternateItem() ? evenRowHighlightTop : oddRowHighlightTop);
			} else if (highlightedAfter) {
				item.setBorder(item.isAlternateItem() ? evenRowHighlightBottom : oddRowHighlightBottom);
			} else {
				item.setBorder(item.isAlternateItem() ? evenRowHighlightNeither : oddRowHighlightNeither);
			}
		} else {
			// Selected items that are not highlighted get no border at all.
			item.setBorder(null);
		}

		// Mirrors the color getters: selected colors apply only when selected and not highlighted,
		// and here parent focus alone decides between the focused and unfocused set.
		if (item.isSelected() && !item.isHighlighted()) {
			if (SwingUtil.doesParentHaveFocus(c)) {
				currentTextColor = defaultSelectedFocusTextColor;
				currentAlternateTextColor = defaultSelectedFocusAlternateTextColor;
			} else {
				currentTextColor = defaultSelectedTextColor;
				currentAlternateTextColor = defaultSelectedAlternateTextColor;
			}
		} else {
			currentTextColor = item.getCustomForegroundColor() != null ? item.getCustomForegroundColor() : item.isGreyedOut() ? defaultSecondaryTextColor : SystemColorPanelListItemMacUI.defaultTextColor;
			currentAlternateTextColor = item.getCustomSecondaryTextColor() != null ? item.getCustomSecondaryTextColor()
					: SystemColorPanelListItemMacUI.defaultSecondaryTextColor;
		}

		super.update(g, item);

		// Drawn after super.update so the one-pixel white line across the top edge lies over
		// whatever the superclass painted; sub items are left without it.
		if (!(item instanceof PanelListSubItem)) {
			g.setColor(Color.WHITE);
			g.drawLine(0, 0, item.getWidth(), 0);
		}
	}

	/**
	 * Reads every shared value from UIManager at call time, so the currently installed look and
	 * feel is picked up on the next install. evenRow and oddRow must be read before the highlight
	 * borders are built, because those borders wrap them.
	 */
	static void updateUIValues() {
		SystemColorPanelListItemMacUI.defaultSelectedFocusBackColor = UIManager.getColor("List.selectionBackground");
		SystemColorPanelListItemMacUI.defaultSelectedFocusForeColor = UIManager.getColor("List.selectionForeground");
		defaultSelectedFocusTextColor = defaultSelectedFocusForeColor;
		defaultSelectedFocusAlternateTextColor = UIManager.getColor("Label.disabledForeground");
		SystemColorPanelListItemMacUI.defaultSelectedBackColor = UIManager.getColor("Button.background");
		SystemColorPanelListItemMacUI.defaultSelectedForeColor = UIManager.getColor("Button.foreground");
		defaultSelectedTextColor = defaultSelectedForeColor;
		defaultSelectedAlternateTextColor = UIManager.getColor("Label.disabledForeground");
		SystemColorPanelListItemMacUI.defaultBackColor = UIManager.getColor("List.background");
		// Darkens the list background by 14 red, 10 green and 5 blue, clamped at 0: white
		// 255,255,255 becomes 241,245,250, and 10,8,3 becomes 0,0,0.
		SystemColorPanelListItemMacUI.defaultAlternateBackColor = new Color(Math.max(SystemColorPanelListItemMacUI.defaultBackColor.getRed() - 14, 0),
				Math.max(SystemColorPanelListItemMacUI.defaultBackColor.getGreen() - 10, 0),
				Math.max(SystemColorPanelListItemMacUI.defaultBackColor.getBlue() - 5, 0));
		SystemColorPanelListItemMacUI.defaultForeColor = UIManager.getColor("List.foreground");
		defaultTextColor = defaultForeColor;
		defaultSecondaryTextColor = UIManager.getColor("Label.disabledForeground");
		SystemColorPanelListItemMacUI.defaultTextFont = UIManager.getFont("List.font");
		SystemColorPanelListItemMacUI.evenRow = UIManager.getBorder("List.evenRowBackgroundPainter");
		SystemColorPanelListItemMacUI.oddRow = UIManager.getBorder("List.oddRowBackgroundPainter");

		Color color = SystemValuesManager.getSystemValuesManager().getListSelectionBackgroundColor();

		// The outer empty border adds a 1-pixel inset left and right, and at the top when the row
		// starts a highlighted run; the inner matte draws a 2-pixel selection-colored edge on both
		// sides and on whichever of top and bottom closes the run.
		evenRowHighlightBoth = new CompoundBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1), new CompoundBorder(BorderFactory.createMatteBorder(0, 2, 0, 2, color),
				evenRow));
		evenRowHighlightTop = new CompoundBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1), new CompoundBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, color),
				evenRow));
		evenRowHighlightBottom = new CompoundBorder(BorderFactory.createEmptyBorder(1, 1, 0, 1), new CompoundBorder(BorderFactory.createMatteBorder(2, 2, 0, 2, color),
				evenRow));
		evenRowHighlightNeither = new CompoundBorder(BorderFactory.createEmptyBorder(1, 1, 0, 1), new CompoundBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, color),
				evenRow));

		oddRowHighlightBoth = new CompoundBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1), new CompoundBorder(BorderFactory.createMatteBorder(0, 2, 0, 2, color),
				oddRow));
		oddRowHighlightTop = new CompoundBorder(BorderFactory.createEmptyBorder(0, 1, 0, 1), new CompoundBorder(BorderFactory.createMatteBorder(0, 2, 2, 2, color),
				oddRow));
		oddRowHighlightBottom = new CompoundBorder(BorderFactory.createEmptyBorder(1, 1, 0, 1), new CompoundBorder(BorderFactory.createMatteBorder(2, 2, 0, 2, color),
				oddRow));
		oddRowHighlightNeither = new CompoundBorder(BorderFactory.createEmptyBorder(1, 1, 0, 1), new CompoundBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, color),
				oddRow));
	}

	/**
	 * Lazily creates the single shared instance, so every item using it shares the static values
	 * and the current text color fields.
	 */
	public static PanelListItemUI getInstance() {
		if (singleton == null) {
			singleton = new SystemColorPanelListItemMacUI();
		}

		return singleton;
	}

}
