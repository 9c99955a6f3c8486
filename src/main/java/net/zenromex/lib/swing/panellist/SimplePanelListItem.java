/*
 * Lays out and paints one line of text. The preferred size and the drawing position both add the
 * UI's left margin, the insets and PADDING, so the text lands in the space the size made for it.
 */
package net.zenromex.lib.swing.panellist;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import net.zenromex.lib.swing.panellist.ui.PanelListItemUI;

/**
 * A row for one object of the list, showing a text label in the UI's foreground colour and font.
 */
public class SimplePanelListItem<L extends PanelList<T>, T extends Comparable<? super T>> extends PanelListItem {

	private static final int PADDING = 4;

	private final T object;
	/**
	 * Starts empty, so a new row's width comes only from the margin, insets and padding.
	 */
	private String label = "";

	public SimplePanelListItem(L list, T object) {
		this.object = object;
	}

	public T getObject() {
		return object;
	}

	public void setLabel(String label) {
		this.label = label;
		// revalidate is needed because a new label changes the preferred width.
		revalidate();
		repaint();
	}

	@Override
	public Dimension getPreferredSize() {
		PanelListItemUI itemUI = (PanelListItemUI) ui;
		FontMetrics metrics = getFontMetrics(itemUI.getFont(this));
		Insets insets = getInsets();
		// For example, with a margin of 10, a text width of 40 and no insets, the width is 10 + 40
		// + 0 + 8 = 58, and the height is the font height plus 8.
		return new Dimension(itemUI.getLeftMargin() + metrics.stringWidth(label) + insets.left + insets.right + 2 * PADDING,
				metrics.getHeight() + insets.top + insets.bottom + 2 * PADDING);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		PanelListItemUI itemUI = (PanelListItemUI) ui;
		g.setColor(itemUI.getForeground(this));
		g.setFont(itemUI.getFont(this));
		Insets insets = getInsets();
		// The baseline is placed at the ascent below the padded top, so the tops of the glyphs
		// start PADDING below the inset.
		g.drawString(label, insets.left + itemUI.getLeftMargin() + PADDING, insets.top + PADDING + g.getFontMetrics().getAscent());
	}

}
