/*
 * Integration tests of the feed cache and its PostgreSQL dialect. The first test reads a served
 * feed with AutoCache on, inspects the cache tables directly, and then queries offline after the
 * server has closed. The second test needs no server: it checks the dialect's SQL text,
 * conversions and quoting.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.junit.jupiter.api.Test;

/** Needs the PostgreSQL server that .ci/run starts, at the JDBC URL in RSS_CACHE_URL. */
class CacheTest {

	/**
	 * Null when the variable is unset; cached asserts on it, so the test fails with that message.
	 */
	static final String CACHE = System.getenv("RSS_CACHE_URL");

	private static BaseConnection cached(String url, String offline) throws Exception {
		assertNotNull(CACHE, "RSS_CACHE_URL names the cache database");
		return FeedServer.connect("URL", url, "AutoCache", "true", "Offline", offline, "CacheDriver", "org.postgresql.Driver", "CacheConnection", CACHE);
	}

	@Test
	void autoCacheFillsTheCacheAndOfflineAnswersFromIt() throws Exception {
		// Kept outside the block so that the offline connection names the same feed after the
		// server has closed.
		String url;
		try (FeedServer server = new FeedServer()) {
			url = server.url("news.rss");
			ResultSet online = JdbcFactory.createStatement(cached(url, "false")).executeQuery("SELECT * FROM RSSFeed");
			assertTrue(online.last());
			assertEquals(3, online.getRow());
		}
		// Quoted names keep the mixed case of the cache's table and columns, since PostgreSQL
		// folds unquoted names to lower case.
		try (Connection db = DriverManager.getConnection(CACHE);
		     ResultSet rs = db.createStatement().executeQuery("SELECT \"GUID\", \"Guid_IsPermaLink\", \"Pubdate\" FROM \"RSSFeed\" ORDER BY \"GUID\"")) {
			assertTrue(rs.next());
			assertEquals("http://news.example/1", rs.getString(1));
			assertTrue(rs.getBoolean(2));
			assertEquals(Types.TIMESTAMP, rs.getMetaData().getColumnType(3));
			assertTrue(rs.next() && rs.next());
			assertFalse(rs.next());
			ResultSet keys = db.getMetaData().getPrimaryKeys(null, null, "RSSFeed");
			assertTrue(keys.next());
			assertEquals("GUID", keys.getString("COLUMN_NAME"));
		}

		// the feed server is stopped: the rows come from the cache
		BaseConnection offline = cached(url, "true");
		// Lower-case names still resolve, and two of the three cached items match the category.
		ResultSet rs = JdbcFactory.createStatement(offline).executeQuery("SELECT title, Guid_IsPermaLink, Pubdate FROM rssfeed WHERE Category = 'fruit' ORDER BY Pubdate");
		assertTrue(rs.next());
		assertEquals("First story", rs.getString(1));
		assertTrue(rs.getBoolean(2));
		assertEquals(Timestamp.from(java.time.Instant.parse("2024-01-01T10:00:00Z")), rs.getTimestamp(3));
		assertTrue(rs.next());
		assertFalse(rs.getBoolean(2));
		assertFalse(rs.next());

		// CEILING(1.5) yields 2. OFFSET 1 skips the first item after the bound time, which leaves
		// the third story.
		PreparedStatement ps = JdbcFactory.prepareStatement("SELECT Title, CEILING(1.5) FROM RSSFeed WHERE Pubdate > ? ORDER BY Pubdate LIMIT 1 OFFSET 1", offline);
		ps.setString(1, "2024-01-01T12:00:00Z");
		rs = ps.executeQuery();
		assertTrue(rs.next());
		assertEquals("Third story", rs.getString(1));
		assertEquals(2, rs.getInt(2));
		assertFalse(rs.next());

		// Offline, sys_connect is refused with this exact message.
		SQLException e = assertThrows(SQLException.class, () -> JdbcFactory.createStatement(offline).executeQuery("SELECT * FROM sys_connect"));
		assertEquals("The specified command cannot be executed when offline.", e.getMessage());
	}

	@Test
	void postgresDialectWritesLimitsAndConvertsAsItsCodeSays() throws Exception {
		PostgresDialect d = (PostgresDialect) BaseDialect.forDriver("org.postgresql.Driver");
		QueryContext q = QueryContext.parse("SELECT Title FROM RSSFeed WHERE Title = @t LIMIT 5");
		// q.columns comes from the attr elements of the RSSFeed script's rsb:info.
		q.columns = Script.columns(Script.load(SchemaRegistry.getDefault().getScript("RSSFeed.rsd")));
		q.parameters.add(new TypedValue("@t", Types.VARCHAR, "x"));
		// The @t parameter becomes a ? placeholder, and its value moves to q.sqlValues.
		assertEquals("SELECT \"Title\" FROM \"RSSFeed\" WHERE \"Title\" = ? LIMIT 5 ", d.getLimitSql(q));
		assertEquals(java.util.List.of("x"), q.sqlValues);
		assertEquals("ALTER TABLE \"a\" RENAME TO \"b\"", d.getRenameTableSql("a", "b"));
		assertEquals(Boolean.TRUE, d.convert(1, Types.BOOLEAN));
		assertEquals(Boolean.TRUE, d.convert(Boolean.TRUE, Types.BOOLEAN));
		assertEquals(Boolean.TRUE, d.convert(1L, Types.BOOLEAN));
		assertEquals(Boolean.FALSE, d.convert(0, Types.BOOLEAN));
		assertEquals(7, d.convert("7", Types.INTEGER));
		// A 40-character name is cut to 31 characters before quoting.
		assertEquals("\"" + "a".repeat(31) + "\"", d.quote("a".repeat(40)));
		assertNull(BaseDialect.forDriver("org.none.Driver"));
	}
}
