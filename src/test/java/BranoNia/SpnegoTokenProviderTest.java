package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sun.security.krb5.Config;

/** Needs the KDC that .ci/run starts: realm EXAMPLE.TEST on port 88 of the host in RSS_KDC, user alice, service HTTP/localhost. */
class SpnegoTokenProviderTest {

	static final String KDC = System.getenv("RSS_KDC");

	@Test
	void getsATokenFromTheKdcAndFailsWithAWrongPassword() {
		assertNotNull(KDC, "RSS_KDC names the KDC");
		StringBuffer debug = new StringBuffer();
		byte[] token = SpnegoTokenProvider.getSpnegoToken("alice", null, "alice-pw", "HTTP/localhost", "refreshKrb5Config=true",
			"EXAMPLE.TEST", KDC, false, debug);
		// a GSS-API initial context token
		assertEquals(0x60, token[0] & 0xFF, debug.toString());
		assertTrue(debug.toString().contains("password=\"********\""));
		assertNull(System.getProperty("java.security.krb5.kdc"));

		AuthException e = assertThrows(AuthException.class, () -> SpnegoTokenProvider.getSpnegoToken("alice", null, "wrong", "HTTP/localhost",
			"refreshKrb5Config=true", "EXAMPLE.TEST", KDC, false, null));
		assertEquals("Cannot get SPNEGO/Kerberos authentication token.", e.getMessage());
		assertNotNull(e.getCause());
		// a domain without a dot before the slash is taken as the realm as it stands
		StringBuffer trace = new StringBuffer();
		assertThrows(AuthException.class, () -> SpnegoTokenProvider.getSpnegoToken("EXAMPLE/alice", null, "alice-pw", "HTTP/localhost",
			"refreshKrb5Config=true", "EXAMPLE.TEST", KDC, false, trace));
		assertTrue(trace.toString().contains("UserName: alice@EXAMPLE\r\n"), trace.toString());
	}

	@Test
	void autoSetTakesRealmAndKdcFromTheNamesWhenTheConfigurationHasNone(@TempDir Path dir) throws Exception {
		System.setProperty("java.security.krb5.conf", Files.createFile(dir.resolve("krb5.conf")).toString());
		try {
			Config.refresh();
			// realm EXAMPLE.TEST from the user name, KDC localhost from the SPN; no trace buffer
			byte[] token = SpnegoTokenProvider.getSpnegoToken("alice@EXAMPLE.TEST", null, "alice-pw", "HTTP/localhost",
				"refreshKrb5Config=true", null, null, true, null);
			assertEquals(0x60, token[0] & 0xFF);
		} finally {
			System.clearProperty("java.security.krb5.conf");
			Config.refresh();
		}
	}
}
