package net.zenromex.lib.swing.panellist;

/**
 * A row nested under a top-level PanelListItem; the UI draws no top line for it.
 */
public class PanelListSubItem extends PanelListItemBase {

}
