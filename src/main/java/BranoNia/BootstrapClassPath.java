package BranoNia;

import java.net.URL;

import sun.misc.Launcher;

/**
 * Returns the bootstrap class path URLs from <code>sun.misc.Launcher</code>.
 */
class BootstrapClassPath {
	/** Returns the bootstrap urls. */
	public static final URL[] getBootstrapUrls() {
		// sun.misc.Launcher is an internal JDK class rather than public API.
		return Launcher.getBootstrapClassPath().getURLs();
	}
}
