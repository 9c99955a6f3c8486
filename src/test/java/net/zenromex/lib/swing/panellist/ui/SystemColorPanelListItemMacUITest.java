/*
 * Checks the colours that the shared Mac item UI picks for rows of a PanelList. The background
 * depends on whether the row is an alternate row. The text colour depends on the greyed-out flag
 * and any custom colour. Painting into an image shows which text colour wins when a row is both
 * selected and highlighted.
 */
package net.zenromex.lib.swing.panellist.ui;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.swing.UIManager;

import org.junit.Test;

import net.zenromex.lib.swing.panellist.PanelList;
import net.zenromex.lib.swing.panellist.SimplePanelListItem;

public class SystemColorPanelListItemMacUITest {

	@Test
	public void rowColoursFollowGreyedCustomAndAlternateRows() {
		UIManager.put("List.background", new Color(255, 255, 255));
		PanelList<String> list = new PanelList<String>();
		SimplePanelListItem<PanelList<String>, String> first = new SimplePanelListItem<PanelList<String>, String>(list, "a");
		SimplePanelListItem<PanelList<String>, String> second = new SimplePanelListItem<PanelList<String>, String>(list, "b");
		// Added out of order, so the sort in reArrange decides the rows: "a" goes to index 0 and
		// "b" to index 1.
		list.addItem(second);
		list.addItem(first);
		list.reArrange();
		PanelListItemUI ui = SystemColorPanelListItemMacUI.getInstance();

		// Index 0 is not an alternate row and gets the List.background set above; index 1 gets the
		// alternate tint.
		assertEquals(new Color(255, 255, 255), ui.getBackground(first));
		assertEquals(new Color(241, 245, 250), ui.getBackground(second));

		assertEquals(UIManager.getColor("List.foreground"), ui.getForeground(first));
		first.setGreyedOut(true);
		assertEquals(UIManager.getColor("Label.disabledForeground"), ui.getForeground(first));
		first.setForeground(Color.red);
		assertEquals(Color.red, ui.getForeground(first));
		// Clearing the custom colour falls back to the disabled colour, because the row is still
		// greyed out.
		first.setForeground(null);
		assertEquals(UIManager.getColor("Label.disabledForeground"), ui.getForeground(first));
	}

	@Test
	public void highlightingTakesPriorityOverSelectionForTheTextColour() {
		PanelList<String> list = new PanelList<String>();
		SimplePanelListItem<PanelList<String>, String> item = new SimplePanelListItem<PanelList<String>, String>(list, "a") {
			{
				selected = true;
				highlighted = true;
			}
		};
		item.setForeground(Color.green);
		list.addItem(item);
		list.reArrange();
		SystemColorPanelListItemMacUI ui = (SystemColorPanelListItemMacUI) SystemColorPanelListItemMacUI.getInstance();

		// update fills the background and then calls paint; the assertion reads the text colour
		// that this paint left in the UI.
		ui.update(new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics(), item);
		assertEquals(Color.green, ui.currentTextColor);
	}
}
