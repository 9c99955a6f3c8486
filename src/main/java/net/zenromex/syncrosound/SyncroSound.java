/*
 * Starts the application: configures Swing and initializes the service on the main thread, then on
 * the event dispatch thread builds the window, starts the service and only then shows the window.
 */
package net.zenromex.syncrosound;

import java.awt.EventQueue;

import net.zenromex.lib.swing.SwingUtil;

public class SyncroSound {

	public static void main(String[] args) {

		SwingUtil.configureSwing();
		final SyncroSoundService syncroSoundService = new SyncroSoundService();
		syncroSoundService.init();
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				SyncroSoundWindow syncroSoundWindow = new SyncroSoundWindow(syncroSoundService);
				syncroSoundService.start();
				syncroSoundWindow.setVisible(true);
			}
		});
	}

}
