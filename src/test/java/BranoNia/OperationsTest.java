/*
 * Runs the feedGet, feedSearch, feedUnion and feedJoin operations as CallableStatements whose
 * inputs are set by name. The feeds are the local files news.rss and more.rss, read directly
 * through their absolute paths or, for feedGet, through a Location directory. The tests cover the
 * cache of new items, the search syntax and schemes, how repeated items are merged in a union, and
 * each join type and comparison operator.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class OperationsTest {

	/**
	 * news.rss and more.rss each hold three items.
	 */
	static final String NEWS = FeedServer.FEEDS.resolve("news.rss").toString();
	static final String MORE = FeedServer.FEEDS.resolve("more.rss").toString();

	/**
	 * Opens a fresh connection with default settings for each call.
	 */
	private static CallableStatement call(String sql, String... inputs) throws Exception {
		return call(FeedServer.connect(), sql, inputs);
	}

	/**
	 * inputs holds name and value pairs; the tests pass both "{call feedGet}" and the bare name
	 * "feedGet" as sql.
	 */
	private static CallableStatement call(BaseConnection c, String sql, String... inputs) throws Exception {
		CallableStatement cs = JdbcFactory.prepareCall(sql, c);
		for (int i = 0; i < inputs.length; i += 2)
			cs.setString(inputs[i], inputs[i + 1]);
		return cs;
	}

	/**
	 * Collects the column value of each result row in result order.
	 */
	private static List<String> values(CallableStatement cs, String column) throws SQLException {
		List<String> values = new ArrayList<String>();
		ResultSet rs = cs.executeQuery();
		while (rs.next())
			values.add(rs.getString(column));
		return values;
	}

	@Test
	void feedGetKeepsACacheAndGivesNewItems(@TempDir Path dir) throws Exception {
		Path feed = dir.resolve("feed.xml");
		Path log = dir.resolve("ops.log");
		// Location is the temporary directory, so feed.xml and cache.xml resolve inside it.
		Files.copy(Path.of(NEWS), feed);
		BaseConnection c = FeedServer.connect("Location", dir.toString(), "Logfile", log.toString(), "Verbosity", "3");
		// The cache is empty on the first run, so with push=new all three items count as new.
		assertEquals(List.of("First story", "Second story", "Third story"),
			values(call(c, "{call feedGet}", "feed", "feed.xml", "cachefile", "cache.xml", "push", "new"), "rss:title"));
		assertTrue(Files.exists(dir.resolve("cache.xml")));
		assertTrue(Files.readString(log).contains("Input cachefile: cache.xml"));

		Files.copy(Path.of(MORE), feed, StandardCopyOption.REPLACE_EXISTING);
		// cache2.xml keeps the cache as the first run left it, so the uselink=false call below
		// starts from that same state.
		Files.copy(dir.resolve("cache.xml"), dir.resolve("cache2.xml"));
		// the item without a guid is known by its link
		assertEquals(List.of("Ninth"), values(call(c, "feedGet", "feed", "feed.xml", "cachefile", "cache.xml", "push", "new"), "rss:title"));
		// With uselink=false the item without a guid is no longer matched by its link and comes
		// back as new.
		assertEquals(List.of("Ninth", "Third without guid"),
			values(call(c, "feedGet", "feed", "feed.xml", "cachefile", "cache2.xml", "push", "new", "uselink", "false"), "rss:title"));

		SQLException e = assertThrows(SQLException.class, () -> call("feedGet", "feed", NEWS, "push", "new").executeQuery());
		assertEquals("Please specify a cache-file. A feed has to be cached to get 'new' items.", e.getMessage());
		e = assertThrows(SQLException.class, () -> call("feedGet", "feed", NEWS, "nolocal", "true").executeQuery());
		assertEquals("Access to operations is restricted. Only remote feeds over HTTP/S may be accessed.", e.getMessage());
		e = assertThrows(SQLException.class, () -> call("feedGet", "feed", dir.resolve("none.xml").toString()).executeQuery());
		assertTrue(e.getMessage().startsWith("Cannot fetch the feed"), e.getMessage());
		// An unknown operation fails when the call is prepared, before any execute.
		assertThrows(SQLException.class, () -> call("feedNothing"));
	}

	@Test
	void feedSearchRules() throws Exception {
		// a second space between terms is no part of the next term
		CallableStatement cs = call("feedSearch", "feed", NEWS, "query", "red  -cherries");
		// "red" matches First story only through its description, since the search is not
		// case-sensitive by default. matchcount is 1 and match# names the attribute that matched.
		ResultSet rs = cs.executeQuery();
		assertTrue(rs.next());
		assertEquals("First story", rs.getString("rss:title"));
		assertEquals("1", rs.getString("feed:matchcount"));
		assertEquals("rss:description", rs.getString("feed:match#"));
		assertFalse(rs.next());

		// "|green" makes green an alternative term, so all three stories come back.
		assertEquals(List.of("Second story", "First story", "Third story"), values(call("feedSearch", "feed", NEWS, "query", "fruit |green"), "rss:title"));
		assertEquals(List.of("First story"), values(call("feedSearch", "feed", NEWS, "query", "'red apples'"), "rss:title"));
		assertEquals(List.of("Second story"), values(call("feedSearch", "feed", NEWS, "query", "+fruit +green"), "rss:title"));
		assertEquals(List.of("First story"), values(call("feedSearch", "feed", NEWS, "query", "Red", "scheme", "CASE-SENSITIVE"), "rss:title"));
		// With attrs set, only rss:title is searched, and the regex anchors at its start.
		assertEquals(List.of("Second story"), values(call("feedSearch", "feed", NEWS, "query", "^Sec", "scheme", "REGEX", "attrs", "rss:title"), "rss:title"));
		assertEquals(List.of("Second story"), values(call("feedSearch", "feed", NEWS, "query", "*pears*", "scheme", "GLOB"), "rss:title"));
		assertEquals(List.of("First story"), values(call("feedSearch", "feed", NEWS, "query", "<p>"), "rss:title"));
		// "<p>" matches the raw description markup, unless removexml strips the tags before
		// matching.
		assertEquals(List.of(), values(call("feedSearch", "feed", NEWS, "query", "<p>", "removexml", "true"), "rss:title"));
	}

	/**
	 * Rows are keyed by title, so a title that appeared twice would keep only its last row.
	 */
	private static Map<String, String[]> union(String parallel) throws Exception {
		ResultSet rs = call("feedUnion", "feed#1", NEWS, "feed#2", MORE, "parallel", parallel).executeQuery();
		Map<String, String[]> rows = new HashMap<String, String[]>();
		while (rs.next())
			rows.put(rs.getString("rss:title"), new String[] {rs.getString("feed:count"), rs.getString("feed:source"),
				rs.getString("feed:source#2"), rs.getString("feed:title")});
		return rows;
	}

	@Test
	void feedUnionMergesRepeatsInBothModes() throws Exception {
		Map<String, String[]> rows = union("false");
		// Second story is in both feeds and is merged into one row with count 2 and both sources,
		// which leaves 5 distinct titles out of six items.
		assertEquals(5, rows.size());
		assertArrayEquals(new String[] {"2", NEWS, MORE, "News"}, rows.get("Second story"));
		assertArrayEquals(new String[] {"1", MORE, null, "More"}, rows.get("Ninth"));
		// Parallel fetching must give the same titles and the same merged row.
		Map<String, String[]> parallel = union("true");
		assertEquals(rows.keySet(), parallel.keySet());
		assertArrayEquals(rows.get("Second story"), parallel.get("Second story"));
	}

	/**
	 * Returns the row count; a non-null op adds one condition comparing rss:guid on both sides.
	 */
	private static int join(String type, String op) throws Exception {
		CallableStatement cs = call("feedJoin", "master", NEWS, "detail", MORE, "jointype", type);
		if (op != null) {
			cs.setString("master:attr#1", "rss:guid");
			cs.setString("detail:attr#1", "rss:guid");
			cs.setString("conditionop#1", op);
		}
		return values(cs, "rss:title").size();
	}

	@Test
	void feedJoinTypesAndOperators() throws Exception {
		// Only Second story shares a guid, and the detail's title comes back under the _detail
		// suffix.
		ResultSet rs = call("feedJoin", "master", NEWS, "detail", MORE, "jointype", "Inner Join", "master:attr#1", "rss:guid",
			"detail:attr#1", "rss:guid", "parallel", "true").executeQuery();
		assertTrue(rs.next());
		assertEquals("Second story", rs.getString("rss:title"));
		assertEquals("Second story again", rs.getString("rss:title_detail"));
		assertFalse(rs.next());

		// With no condition, a cross join pairs each of the 3 master items with each of the 3
		// detail items: 9 rows.
		assertEquals(9, join("Cross Join", null));
		assertEquals(3, join("Left Outer Join", "="));
		assertEquals(3, join("Right Outer Join", "="));
		// The full outer join gives 1 matched row plus 2 unmatched master rows and 2 unmatched
		// detail rows, 5 in all.
		assertEquals(5, join("Full Outer Join", "="));
		// the third story matches two detail items, and the first, matching none, is still listed
		assertEquals(List.of("Second story", "Third story", "Third story", "First story"), values(call("feedJoin", "master", NEWS, "detail", MORE,
			"jointype", "Left Outer Join", "master:attr#1", "rss:link", "detail:attr#1", "rss:link", "conditionop#1", ">="), "rss:title"));
		// The counts are consistent with one another: "<" 4 plus "=" 1 gives "<=" 5, ">" 1 plus
		// "=" 1 gives ">=" 2, and "<" plus ">" gives "<>" 5.
		int[] expected = {5, 4, 1, 5, 2};
		String[] ops = {"<>", "<", ">", "<=", ">="};
		for (int i = 0; i < ops.length; i++)
			assertEquals(expected[i], join("Inner Join", ops[i]), ops[i]);

		// An inner join without a condition is refused.
		SQLException e = assertThrows(SQLException.class, () -> join("Inner Join", null));
		assertEquals("The inner join needs one valid join condition at least.", e.getMessage());
		// A master:attr with no matching detail:attr is rejected.
		e = assertThrows(SQLException.class, () -> call("feedJoin", "master", NEWS, "detail", MORE, "master:attr#1", "rss:guid").executeQuery());
		assertEquals("The numbers of master:attr and detail:attr are not match.", e.getMessage());
	}
}
