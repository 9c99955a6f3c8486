/*
 * Gives one shared instance, made when the class loads. Its getter reads UIManager at each call,
 * so it follows a change of look and feel.
 */
package net.zenromex.lib.swing;

import java.awt.Color;

import javax.swing.UIManager;

/**
 * Values of the current look and feel.
 */
public class SystemValuesManager {

	private static final SystemValuesManager systemValuesManager = new SystemValuesManager();

	private SystemValuesManager() {
	}

	public static SystemValuesManager getSystemValuesManager() {
		return systemValuesManager;
	}

	public Color getListSelectionBackgroundColor() {
		return UIManager.getColor("List.selectionBackground");
	}

}
