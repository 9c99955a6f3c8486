package net.zenromex.lib.swing.panellist.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import net.zenromex.lib.swing.panellist.PanelListItemBase;

/**
 * Chooses the colours and font of a panel list item and paints its background.
 */
public abstract class PanelListItemUI extends ComponentUI {

	public abstract Color getSecondaryTextColor(PanelListItemBase c);

	public abstract Color getForeground(PanelListItemBase c);

	public abstract Color getBackground(PanelListItemBase c);

	/**
	 * The font used for both measuring and drawing an item's text.
	 */
	public abstract Font getFont(PanelListItemBase c);

	/**
	 * Where the item's content starts, in pixels from its left edge.
	 */
	public abstract int getLeftMargin();

	/**
	 * Fills the item with the background that getBackground chooses, then paints its content.
	 */
	@Override
	public void update(Graphics g, JComponent c) {
		// Fills whether or not the component is opaque, unlike ComponentUI's default update.
		g.setColor(getBackground((PanelListItemBase) c));
		g.fillRect(0, 0, c.getWidth(), c.getHeight());
		// paint then draws the content over that background.
		paint(g, c);
	}

}
