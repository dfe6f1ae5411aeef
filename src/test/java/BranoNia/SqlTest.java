/*
 * Runs SQL against local feed files: each test opens a connection with FeedServer.connect on a
 * file under FeedServer.FEEDS, builds a statement through JdbcFactory and reads the rows back as
 * lists of column values. The tests cover aliased projection, WHERE, ORDER BY, LIMIT and OFFSET,
 * prepared parameters and how WhereFunction resolves them, the CEILING function, the exact error
 * messages, and statements that outlive a closed connection.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SqlTest {

	/**
	 * Opens a new connection on news.rss each time it is called, with the URL property set to the
	 * file's path, so every query in titles() runs on its own connection.
	 */
	private static final BaseConnection rss() throws Exception {
		return FeedServer.connect("URL", FeedServer.FEEDS.resolve("news.rss").toString());
	}

	/**
	 * Calls next() until it returns false and collects the named column from every row, so the
	 * result set is left after its last row.
	 */
	private static List<String> column(ResultSet rs, String name) throws SQLException {
		List<String> values = new ArrayList<String>();
		while (rs.next())
			values.add(rs.getString(name));
		return values;
	}

	private static List<String> titles(String sql) throws Exception {
		return column(JdbcFactory.createStatement(rss()).executeQuery(sql), "Title");
	}

	@Test
	void selectsColumnsWithAliasesFromAtom() throws Exception {
		BaseConnection c = FeedServer.connect("URL", FeedServer.FEEDS.resolve("blog.atom").toString());
		// [ID] is a bracketed column name, and Updated is compared with an ISO timestamp literal;
		// only one entry of blog.atom is later than noon on 2 February 2024.
		ResultSet rs = JdbcFactory.createStatement(c).executeQuery("select title AS t, [ID] from atomfeed where Updated > '2024-02-02T12:00:00Z'");
		assertEquals(2, rs.getMetaData().getColumnCount());
		// The label of column 1 is the alias t, while the unaliased ID column is read by its
		// index, 2.
		assertEquals("t", rs.getMetaData().getColumnLabel(1));
		assertTrue(rs.next());
		assertEquals("Again", rs.getString("t"));
		assertEquals("urn:blog:2", rs.getString(2));
		assertFalse(rs.next());
	}

	@Test
	void whereOrderAndLimitRules() throws Exception {
		// With no ORDER BY, the expected lists follow the order of the items in news.rss.
		assertEquals(List.of("First story", "Second story"), titles("SELECT Title FROM RSSFeed WHERE Category = 'fruit'"));
		// Here "= NULL" matches the one item that has no author, so it does not follow the
		// standard SQL rule that such a comparison is never true.
		assertEquals(List.of("Third story"), titles("SELECT * FROM RSSFeed WHERE Author = NULL"));
		assertEquals(List.of("First story", "Third story"),
			titles("SELECT * FROM RSSFeed WHERE (Guid_IsPermaLink = TRUE OR Pubdate >= '2024-01-03') AND Title <> 'x'"));
		// The literal may stand on the left of the comparison.
		assertEquals(List.of("Second story"), titles("SELECT * FROM RSSFeed WHERE 'tag-2' = GUID"));
		// Sorting on Pubdate in descending order puts Third first, so its date is the latest;
		// LIMIT 2 then keeps Third and Second.
		assertEquals(List.of("Third story", "Second story"), titles("SELECT * FROM RSSFeed ORDER BY Pubdate DESC LIMIT 2"));
		// Sorted by title the rows are First, Second and Third; OFFSET 1 skips First, and LIMIT 5
		// is more than the two rows that remain.
		assertEquals(List.of("Second story", "Third story"), titles("SELECT * FROM RSSFeed ORDER BY Title LIMIT 5 OFFSET 1"));
		assertEquals(List.of(), titles("SELECT * FROM RSSFeed WHERE Link = Title"));
	}

	@Test
	void preparedParametersAreConvertedAndTheWhereProviderSeesThem() throws Exception {
		// A positional ? and a named @cat are numbered in the order they appear, so @cat is
		// parameter 2; the metadata is available before any execution.
		PreparedStatement ps = JdbcFactory.prepareStatement("SELECT Title FROM RSSFeed WHERE Pubdate > ? AND Category = @cat", rss());
		assertEquals("Title", ps.getMetaData().getColumnName(1));
		// First story is also in the fruit category, but its Pubdate is not after this timestamp.
		// The string "2023-12-31" set next is converted to a date and lets both items through.
		ps.setTimestamp(1, Timestamp.from(java.time.Instant.parse("2024-01-01T12:00:00Z")));
		ps.setString(2, "fruit");
		assertEquals(List.of("Second story"), column(ps.executeQuery(), "Title"));
		ps.setString(1, "2023-12-31");
		assertEquals(List.of("First story", "Second story"), column(ps.executeQuery(), "Title"));
		// The statement has only two parameters, so index 3 is out of range.
		assertThrows(SQLException.class, () -> ps.setString(3, "x"));
		ps.clearParameters();
		// After clearParameters no value is bound, and execution fails naming the first unbound
		// parameter, @1.
		SQLException e = assertThrows(SQLException.class, ps::executeQuery);
		assertEquals("No value was set for the parameter @1.", e.getMessage());

		// WhereFunction lists each WHERE column once, in lower case and sorted, even though GUID
		// appears twice. A bare name resolves to the first occurrence, here bound to the parameter
		// "7", and "#n" picks the nth occurrence: guid#2 is 'b', while guid#3 does not exist.
		QueryContext query = QueryContext.parse("SELECT * FROM RSSFeed WHERE GUID = ? AND (Title = 'a' OR guid = 'b')");
		List<TypedValue> params = new ArrayList<TypedValue>();
		params.add(new TypedValue("@1", java.sql.Types.INTEGER, "7"));
		WhereFunction where = new WhereFunction(query, params);
		assertArrayEquals(new String[] {"guid", "title"}, where.getColumnNames());
		assertEquals("7", where.resolve("GUID"));
		assertEquals("b", where.resolve("guid#2"));
		assertThrows(OperationException.class, () -> where.resolve("guid#3"));
		// text that is no number stays as given, and a time becomes a Time
		assertEquals("x", new TypedValue(java.sql.Types.DECIMAL, "x").getValue());
		// An RFC 1123 date-time string is parsed, and the resulting Time holds the milliseconds of
		// 10:00 UTC on that day.
		assertEquals(new java.sql.Time(java.time.Instant.parse("2024-01-01T10:00:00Z").toEpochMilli()),
			new TypedValue(java.sql.Types.TIME, "Mon, 01 Jan 2024 10:00:00 GMT").getValue());
	}

	@Test
	void ceilingRoundsUp() throws Exception {
		// CEILING rounds toward positive infinity, so 2.1 gives 3 and -2.5 gives -2. LIMIT 1
		// yields one row, and the unaliased CEILING column is read by its index.
		ResultSet rs = JdbcFactory.createStatement(rss()).executeQuery("SELECT CEILING(2.1) AS up, CEILING(-2.5), Title FROM RSSFeed LIMIT 1");
		assertTrue(rs.next());
		assertEquals(3, rs.getInt("up"));
		assertEquals(-2, rs.getInt(2));
		// evaluate takes its arguments as strings and returns a string; any fraction above 2,
		// however small, rounds up to "3".
		assertEquals("3", new CeilingFunction().evaluate(new String[] {"2.0000001"}));
		assertThrows(OperationException.class, () -> new CeilingFunction().evaluate(new String[] {"two"}));
	}

	@Test
	void errorMessages() throws Exception {
		BaseConnection c = rss();
		// Each pair holds a statement and the exact message of the SQLException it must raise.
		String[][] cases = {
			{"SELECT FLOOR(Title) FROM RSSFeed", "Unable to resolve the function name. FLOOR"},
			{"SELECT * FROM RSSFeed JOIN AtomFeed", "Cannot execute the command. SQL join is not supported."},
			{"DELETE FROM RSSFeed", "Only SELECT statements are supported, not DELETE."},
			{"SELECT * FROM RSSFeed WHERE Title = = 'x'", "Syntax error near '='."},
			{"SELECT * FROM Nothing", "The table Nothing does not exist."},
			{"SELECT Nope FROM RSSFeed", "Unknown column 'Nope'."},
		};
		for (String[] t : cases) {
			// Each case uses a new statement on the same connection, so an earlier failure must
			// not close the connection.
			SQLException e = assertThrows(SQLException.class, () -> JdbcFactory.createStatement(c).executeQuery(t[0]));
			assertEquals(t[1], e.getMessage());
		}
		java.sql.Statement st = JdbcFactory.createStatement(c);
		// execute returns true when it produces a result set, and the update count is then -1, as
		// JDBC specifies.
		assertTrue(st.execute("SELECT * FROM RSSFeed"));
		assertTrue(st.getResultSet().next());
		assertEquals(-1, st.getUpdateCount());
		// Once the connection is closed, both an existing statement and a request for a new one
		// fail with the same message.
		c.close();
		SQLException e = assertThrows(SQLException.class, () -> st.executeQuery("SELECT * FROM RSSFeed"));
		assertEquals("Cannot execute a command on a closed connection.", e.getMessage());
		e = assertThrows(SQLException.class, () -> JdbcFactory.createStatement(c));
		assertEquals("Cannot execute a command on a closed connection.", e.getMessage());
	}
}
