/*
 * Stand-in for com.apple.eawt.Application, macOS's application API, which Linux lacks. Only the
 * members that SyncroSound calls. Here the platform's quit is the JVM beginning to exit (a window
 * closed under EXIT_ON_CLOSE, or a TERM signal): a shutdown hook hands that quit to the registered
 * QuitHandler and lets the exit finish once QuitResponse.performQuit() is called, waiting a few
 * seconds at most.
 */
package com.apple.eawt;

public class Application {

	private static final Application application = new Application();

	private volatile QuitHandler quitHandler;

	private Application() {
		Runtime.getRuntime().addShutdownHook(new Thread(this::quit, "QuitHandler"));
	}

	public static Application getApplication() {
		return application;
	}

	/**
	 * The JVM's exit closes every window, which is the only strategy there is here.
	 */
	public void setQuitStrategy(QuitStrategy strategy) {
	}

	public void setQuitHandler(QuitHandler quitHandler) {
		this.quitHandler = quitHandler;
	}

	private void quit() {
		QuitHandler handler = quitHandler;
		if (handler != null) {
			QuitResponse response = new QuitResponse();
			handler.handleQuitRequestWith(new AppEvent.QuitEvent(), response);
			// Unlike on macOS, a quit here cannot be cancelled.
			response.awaitQuit();
		}
	}

}
