package net.zenromex.lib.swing.panellist;

import java.awt.Color;

/**
 * A top-level row of a PanelList.
 */
public class PanelListItem extends PanelListItemBase {

	public void setGreyedOut(boolean greyedOut) {
		this.greyedOut = greyedOut;
		// Repaints so that the UI picks the greyed-out text colour.
		repaint();
	}

	/**
	 * Sets a custom text colour; null goes back to the UI's default colour.
	 */
	@Override
	public void setForeground(Color color) {
		// Kept for the UI to read instead of being passed to JComponent.
		customForegroundColor = color;
		repaint();
	}

}
