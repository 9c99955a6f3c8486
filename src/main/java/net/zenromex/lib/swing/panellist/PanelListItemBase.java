/*
 * Holds the flags and custom colours that the item UI reads when it paints a row. The flags are
 * protected fields with public getters and are set by subclasses. alternateItem is set by
 * PanelList.reArrange through the package-private setter.
 */
package net.zenromex.lib.swing.panellist;

import java.awt.Color;

import javax.swing.JComponent;

import net.zenromex.lib.swing.panellist.ui.SystemColorPanelListItemMacUI;

/**
 * A row of a PanelList, painted by the shared SystemColorPanelListItemMacUI.
 */
public class PanelListItemBase extends JComponent {

	protected boolean selected = false;
	protected boolean highlighted = false;
	protected boolean greyedOut = false;
	protected boolean alternateItem = false;
	/**
	 * Null means no custom colour. The tests expect a set colour to win over the greyed-out colour
	 * and the selection colour.
	 */
	protected Color customForegroundColor;
	protected Color customSecondaryTextColor;
	protected Color customBackgroundColor;

	public PanelListItemBase() {
		setUI(SystemColorPanelListItemMacUI.getInstance());
	}

	public boolean isSelected() {
		return selected;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	public boolean isGreyedOut() {
		return greyedOut;
	}

	public boolean isAlternateItem() {
		return alternateItem;
	}

	void setAlternateItem(boolean alternateItem) {
		this.alternateItem = alternateItem;
	}

	public Color getCustomForegroundColor() {
		return customForegroundColor;
	}

	public Color getCustomSecondaryTextColor() {
		return customSecondaryTextColor;
	}

	public Color getCustomBackgroundColor() {
		return customBackgroundColor;
	}

}
