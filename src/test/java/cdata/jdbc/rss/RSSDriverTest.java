/*
 * Drives the driver through DriverManager and directly: URL and Properties parsing into the
 * InternalConnection, the licence check on every statement factory, which URLs are accepted, the
 * property listing, DatabaseMetaData for the two feed tables, and logging filtered by verbosity.
 */
package cdata.jdbc.rss;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import BranoNia.InternalConnection;

class RSSDriverTest {

	private static final String LICENCE = "No licence was found";

	@Test
	void connectsThroughDriverManagerAndRefusesStatementsWithoutALicence() throws Exception {
		Properties info = new Properties();
		info.setProperty("User", "ann");
		info.setProperty("timeout", "5");
		// Quoting keeps the semicolon inside the URL value. "Time Out" in the URL is read as the
		// timeout property and wins over the timeout in info, and property lookup ignores case.
		Connection c = DriverManager.getConnection("jdbc:rss:URL='http://feeds.example/a;b';Time Out=30", info);
		assertTrue(c instanceof RSSConnection);
		InternalConnection ic = ((RSSConnection) c).internalConnection;
		assertEquals("http://feeds.example/a;b", ic.getProperty("url"));
		assertEquals("30", ic.getProperty("TIMEOUT"));
		assertEquals("ann", ic.getProperty("user"));

		// All six ways of making a statement, plain, prepared or callable, must fail with the
		// licence message.
		Executable[] statements = {
			() -> c.createStatement(),
			() -> c.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY),
			() -> c.prepareStatement("SELECT * FROM RSSFeed"),
			() -> c.prepareStatement("SELECT * FROM RSSFeed", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY),
			() -> c.prepareCall("feedGet"),
			() -> c.prepareCall("feedGet", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT),
		};
		for (Executable statement : statements) {
			SQLException e = assertThrows(SQLException.class, statement);
			assertTrue(e.getMessage().startsWith(LICENCE), e.getMessage());
		}
		// an RTK is asked of the licence service, whose stand-in refuses it
		Connection keyed = DriverManager.getConnection("jdbc:cdata:rss:URL=x;RTK=ABCD");
		SQLException e = assertThrows(SQLException.class, () -> keyed.createStatement());
		assertTrue(e.getMessage().startsWith("The licence is not valid"), e.getMessage());
		assertEquals("", RSSDriver.getRTK());
		assertTrue(((RSSConnection) keyed).internalConnection.licenseCheckPending);

		assertThrows(SQLException.class, () -> c.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY));
		// Closing the connection must make isClosed report true.
		c.close();
		assertTrue(c.isClosed());
	}

	@Test
	void acceptsItsOwnUrlsOnly() throws Exception {
		RSSDriver driver = new RSSDriver();
		assertTrue(driver.acceptsURL("jdbc:rssbus:rss:URL=x"));
		assertTrue(driver.acceptsURL("JDBC:RSS:URL=x"));
		assertFalse(driver.acceptsURL("jdbc:rss://host/feed"));
		assertFalse(driver.acceptsURL("jdbc:postgresql://host/db"));
		// connect returns null for a URL the driver does not accept, as the JDBC contract for
		// Driver.connect requires.
		assertNull(driver.connect("jdbc:other:x", new Properties()));
		SQLException e = assertThrows(SQLException.class, () -> driver.connect("jdbc:rss:URL=x;Timeout=soon"));
		assertEquals("The Timeout property must be a number: soon", e.getMessage());
		// An unterminated quote in the URL is a parse error.
		assertThrows(SQLException.class, () -> driver.connect("jdbc:rss:URL='x"));
	}

	@Test
	void listsEveryPropertyOnceSortedWithUrlValuesFirst() throws Exception {
		Properties info = new Properties();
		info.setProperty("Timeout", "10");
		info.setProperty("User", "bob");
		// The 35 properties are lower-case names in sorted order. A value from the URL (Timeout=9)
		// wins over the same property in info (10).
		DriverPropertyInfo[] props = new RSSDriver().getPropertyInfo("jdbc:rss:URL=a.rss;Timeout=9", info);
		assertEquals(35, props.length);
		assertEquals("authtoken", props[0].name);
		assertEquals("verbosity", props[props.length - 1].name);
		for (DriverPropertyInfo p : props) {
			if (p.name.equals("timeout"))
				assertEquals("9", p.value);
			if (p.name.equals("url"))
				assertEquals("a.rss", p.value);
			if (p.name.startsWith("user"))
				assertEquals("user /bob", p.name + "/" + p.value);
		}
	}

	@Test
	void metadataDescribesTheDriverAndItsTables() throws Exception {
		Connection c = DriverManager.getConnection("jdbc:rss:URL=x;User=ann");
		DatabaseMetaData md = c.getMetaData();
		assertEquals("Acme JDBC Driver for RSS 2015", md.getDatabaseProductName());
		assertEquals("15.0.5816", md.getDatabaseProductVersion());
		assertEquals("15.0", md.getDriverVersion());
		assertEquals("jdbc:rss:URL=x;User=ann", md.getURL());
		assertEquals("ann", md.getUserName());
		assertTrue(md.isReadOnly());
		// setReadOnly(false) is ignored, and the connection stays read-only.
		c.setReadOnly(false);
		assertTrue(c.isReadOnly());
		assertFalse(md.supportsTransactions());
		// "%Feed" is a LIKE pattern; both tables match and come back in name order.
		ResultSet tables = md.getTables(null, null, "%Feed", null);
		assertTrue(tables.next());
		assertEquals("AtomFeed", tables.getString("TABLE_NAME"));
		assertTrue(tables.next());
		assertEquals("RSSFeed", tables.getString("TABLE_NAME"));
		assertEquals("A view that models an RSS feed.", tables.getString("REMARKS"));
		assertFalse(tables.next());
		ResultSet columns = md.getColumns(null, null, "RSSFeed", "Desc%");
		assertTrue(columns.next());
		assertEquals("Description", columns.getString("COLUMN_NAME"));
		// Description is reported as a VARCHAR of size 32672.
		assertEquals(32672, columns.getInt("COLUMN_SIZE"));
		assertEquals(java.sql.Types.VARCHAR, columns.getInt("DATA_TYPE"));
		assertFalse(columns.next());
		ResultSet keys = md.getPrimaryKeys(null, null, "AtomFeed");
		assertTrue(keys.next());
		assertEquals("ID", keys.getString("COLUMN_NAME"));
		assertFalse(keys.next());
		// Calling next again after the end keeps returning false; it does not throw.
		assertFalse(keys.next());
		ResultSet none = md.getColumns(null, null, "RSSFeed", "Nothing%");
		assertFalse(none.next());
		assertFalse(none.next());
		assertEquals(ResultSet.HOLD_CURSORS_OVER_COMMIT, keys.getHoldability());
		assertFalse(keys.isClosed());
		keys.close();
		assertTrue(keys.isClosed());
	}

	@Test
	void logsLinesUpToTheVerbosity(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("driver.log");
		// The Logfile and Verbosity properties are set before open. A line is written only if its
		// level is at most the verbosity, so level 3 is dropped at verbosity 2.
		InternalConnection c = new InternalConnection("test");
		c.setProperty("Logfile", log.toString());
		c.setProperty("Verbosity", "2");
		c.open();
		c.log("shown", 2);
		c.log("hidden", 3);
		String text = Files.readString(log);
		assertTrue(text.contains("shown") && !text.contains("hidden"), text);
		// A second open on the same connection fails.
		Exception e = assertThrows(Exception.class, c::open);
		assertEquals("The connection is already open.", e.getMessage());
	}
}
