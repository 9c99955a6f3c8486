package net.zenromex.lib.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import net.zenromex.lib.swing.panellist.PanelList;

public class SwingUtil {

	/**
	 * Sets the platform's look and feel. Called before any component is made.
	 */
	public static void configureSwing() {
		try {
			// Components take their UI when constructed, so this must run before any is made. On
			// failure the default look and feel stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The nearest ancestor of the component that is of the given class, or null.
	 */
	public static Container findParentContainer(Component component, Class<?> parentClass) {
		// Null when there is no such ancestor.
		return (Container) SwingUtilities.getAncestorOfClass(parentClass, component);
	}

	/**
	 * Whether the focus owner is the component's parent list or inside it.
	 */
	public static boolean doesParentHaveFocus(Component component) {
		Component focusOwner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		Container list = findParentContainer(component, PanelList.class);
		// False when no component of this application has focus, or when the component is not
		// inside a PanelList.
		return focusOwner != null && list != null && SwingUtilities.isDescendingFrom(focusOwner, list);
	}

	public static boolean doesParentWindowHaveFocus(Component component) {
		Window window = SwingUtilities.getWindowAncestor(component);
		// False for a component that is not yet in a window.
		return window != null && window.isFocused();
	}

}
