/*
 * Starts a daemon from a connection string, then checks that its registry holds one open
 * connection with that timeout and that a restarted scheduler reopens it once closed. Empty
 * connection and licence arguments must throw.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class BaseDaemonTest {

	@Test
	void keepsItsConnectionOpen() throws Exception {
		BaseDaemon daemon = new BaseDaemon();
		daemon.start("URL=http://127.0.0.1:9/feed.xml;Timeout=5");
		try {
			String[] names = daemon.registry.getNames();
			assertEquals(1, names.length);
			InternalConnection c = daemon.registry.getConnection(names[0]).connection;
			assertFalse(c.isClosed());
			assertEquals("5", c.getProperty("timeout"));
			c.close();
			// a restarted scheduler makes its first pass at once
			daemon.scheduler.stop();
			daemon.scheduler.start();
			// Polls at most 50 times, 100 ms apart: about five seconds.
			for (int i = 0; i < 50 && c.isClosed(); i++)
				Thread.sleep(100);
			assertFalse(c.isClosed());
		} finally {
			daemon.scheduler.stop();
		}
		assertThrows(Exception.class, () -> new BaseDaemon().start(""));
		assertThrows(Exception.class, () -> new BaseDaemon().checkLicense("", "RSS"));
	}
}
