/*
 * Runs SQL through JDBC statements on feed connections that FeedServer.connect opens. One
 * FeedServer is created before all tests and closed after them, and every test shares it through a
 * static field to fetch the RSS and Atom files over loopback HTTP. The tests cover column mapping
 * for both feed types, basic and bearer credentials, proxy and firewall settings, the sys_connect
 * check, fetch timeouts, and a script that uses rsb:last and the log.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EngineTest {

	static FeedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new FeedServer();
	}

	@AfterAll
	static void stop() {
		server.close();
	}

	/**
	 * Each query gets a new statement from JdbcFactory on the given connection.
	 */
	private static ResultSet query(BaseConnection c, String sql) throws SQLException {
		return JdbcFactory.createStatement(c).executeQuery(sql);
	}

	@Test
	void rssFeedRowsOverHttpWithBasicCredentials() throws Exception {
		// The /private/ path only answers requests that carry basic credentials for ann:secret.
		BaseConnection c = FeedServer.connect("URL", server.url("private/news.rss"), "User", "ann", "Password", "secret");
		ResultSet rs = query(c, "SELECT * FROM RSSFeed");
		// Column 5 is declared as TIMESTAMP in the result metadata, not as text.
		assertEquals(Types.TIMESTAMP, rs.getMetaData().getColumnType(5));
		assertTrue(rs.next());
		assertEquals("http://news.example/1", rs.getString("GUID"));
		assertEquals("First story", rs.getString("Title"));
		assertEquals("<p>Red apples</p> are here", rs.getString("Description"));
		assertEquals(Timestamp.from(java.time.Instant.parse("2024-01-01T10:00:00Z")), rs.getTimestamp("Pubdate"));
		assertTrue(rs.getBoolean("Guid_IsPermaLink"));
		assertEquals("News", rs.getString("FeedTitle"));
		assertEquals("http://news.example/logo.png", rs.getString("FeedImage"));
		assertTrue(rs.next());
		assertFalse(rs.getBoolean("Guid_IsPermaLink"));
		assertEquals("fruit", rs.getString("Category"));
		assertTrue(rs.next());
		// The feed has exactly three items.
		assertFalse(rs.next());

		BaseConnection wrong = FeedServer.connect("URL", server.url("private/news.rss"), "User", "ann", "Password", "wrong");
		// With the wrong password the server answers 401, and that status shows up in the
		// SQLException message.
		SQLException e = assertThrows(SQLException.class, () -> query(wrong, "SELECT * FROM RSSFeed"));
		assertTrue(e.getMessage().contains("401"), e.getMessage());
	}

	@Test
	void tokenAndProxySettingsReachTheFetch() throws Exception {
		// The AuthToken property must reach the request as "Bearer tok"; without it the server
		// answers 403 and the query fails.
		assertTrue(query(FeedServer.connect("URL", server.url("token/news.rss"), "AuthToken", "tok"), "SELECT * FROM RSSFeed").next());
		assertThrows(SQLException.class, () -> query(FeedServer.connect("URL", server.url("token/news.rss")), "SELECT * FROM RSSFeed"));
		String port = String.valueOf(server.server.getAddress().getPort());
		// feeds.invalid does not resolve, so the row can only come through the loopback server
		// acting as proxy, which serves blog.atom by the last segment of the path.
		BaseConnection proxied = FeedServer.connect("URL", "http://feeds.invalid/blog.atom", "ProxyServer", "127.0.0.1", "ProxyPort", port);
		assertTrue(query(proxied, "SELECT * FROM AtomFeed").next());
		// Setting ProxyServer together with a FirewallType is refused before any fetch.
		SQLException e = assertThrows(SQLException.class, () -> query(FeedServer.connect("URL", server.url("news.rss"),
			"ProxyServer", "127.0.0.1", "FirewallType", "SOCKS5", "FirewallServer", "127.0.0.1"), "SELECT * FROM RSSFeed"));
		assertTrue(e.getMessage().startsWith("Values found for proxy settings although firewall type is set."), e.getMessage());
	}

	@Test
	void atomFeedRowsFromARelativeFile() throws Exception {
		// The relative URL "blog.atom" is resolved against the Location directory.
		BaseConnection c = FeedServer.connect("URL", "blog.atom", "Location", FeedServer.FEEDS.toString());
		ResultSet rs = query(c, "SELECT * FROM AtomFeed");
		assertTrue(rs.next());
		assertEquals("urn:blog:1", rs.getString("ID"));
		assertEquals("http://blog.example/1", rs.getString("Link_href"));
		assertEquals("<b>Hi</b> there", rs.getString("Content"));
		assertEquals("news", rs.getString("Category_term"));
		assertEquals(Timestamp.from(java.time.Instant.parse("2024-02-01T09:30:00Z")), rs.getTimestamp("Published"));
		// The author's name and email are joined with no separator.
		assertEquals("Carolcarol@blog.example", rs.getString("Author"));
		assertEquals("Blog", rs.getString("FeedTitle"));
		assertEquals("http://blog.example/icon.png", rs.getString("FeedIcon"));
		assertTrue(rs.next());
		// An entry with no category gives an empty string, not null.
		assertEquals("", rs.getString("Category_term"));
		assertEquals(Timestamp.from(java.time.Instant.parse("2024-02-03T08:30:00Z")), rs.getTimestamp("Published"));
		assertFalse(rs.next());
	}

	@Test
	void sysConnectTestsTheFeed() throws Exception {
		// sys_connect returns no rows when the feed can be fetched and parsed; on failure it
		// throws.
		assertFalse(query(FeedServer.connect("URL", server.url("news.rss")), "SELECT * FROM sys_connect").next());
		SQLException e = assertThrows(SQLException.class,
			() -> query(FeedServer.connect("URL", server.url("missing.rss")), "SELECT * FROM sys_connect"));
		assertTrue(e.getMessage().contains(server.url("missing.rss")), e.getMessage());
		// pom.xml is readable but is not a feed, so the message names the document.
		e = assertThrows(SQLException.class, () -> query(FeedServer.connect("URL", "pom.xml"), "SELECT * FROM sys_connect"));
		assertEquals("The document at pom.xml is not an RSS or Atom feed.", e.getMessage());
		e = assertThrows(SQLException.class, () -> query(FeedServer.connect(), "SELECT * FROM sys_connect"));
		assertEquals("A Url must be specified", e.getMessage());
	}

	@Test
	void aFetchPastTheTimeoutFails() throws Exception {
		// A one-second timeout against the two-second delay of /slow/ makes the fetch fail.
		BaseConnection c = FeedServer.connect("URL", server.url("slow/news.rss"), "Timeout", "1");
		SQLException e = assertThrows(SQLException.class, () -> query(c, "SELECT * FROM RSSFeed"));
		assertTrue(e.getMessage().startsWith(ErrorMessages.getMessage(ErrorMessages.ERR_TIMEOUT)), e.getMessage());
	}

	@Test
	void lastRunsAfterTheLastItemAndLogValuesReachTheLog(@TempDir Path dir) throws Exception {
		Path log = dir.resolve("log.txt");
		BaseConnection c = FeedServer.connect("URL", server.url("news.rss"), "Logfile", log.toString(), "Verbosity", "3");
		ExecutionContext context = new ExecutionContext(c.internalConnection);
		// For each item the script sets _log.info, which is written to the log file at verbosity
		// 3, and pushes the item. rsb:last then runs once more after the third item and pushes a
		// row built from the last _log.info.
		XmlElement script = Script.load("<rsb:script xmlns:rsb='urn:rsb'><rsb:call op='rssproviderGetFeed' ignoreprefix='rss'>"
			+ "<rsb:set attr='_log.info' value='saw [title]'/><rsb:push/>"
			+ "<rsb:last><rsb:set attr='title' value='count [_log.info]'/><rsb:push/></rsb:last></rsb:call></rsb:script>");
		java.util.Vector rows = Script.run(script, context);
		// Three feed items plus the row pushed inside rsb:last give 4 rows.
		assertEquals(4, rows.size());
		assertEquals("count saw Third story", ((FeedItem) rows.get(3)).getValue("title"));
		assertEquals("rsb:last", context.getElements().get(0).toString());
		String text = Files.readString(log);
		assertTrue(text.contains("info: saw First story") && text.contains("info: saw Third story"), text);

		// rsb:last is checked when the script is loaded: it must sit inside rsb:call or rsb:enum
		// and take no attributes.
		TagSyntaxException e = assertThrows(TagSyntaxException.class,
			() -> Script.load("<rsb:script xmlns:rsb='urn:rsb'><rsb:last/></rsb:script>"));
		assertTrue(e.getMessage().startsWith("rsb:last can only be within rsb:call or rsb:enum."));
		e = assertThrows(TagSyntaxException.class,
			() -> Script.load("<rsb:script xmlns:rsb='urn:rsb'><rsb:call op='x'><rsb:last a='1'/></rsb:call></rsb:script>"));
		assertTrue(e.getMessage().startsWith("rsb:last should not have any attributes."));
	}
}
