/*
 * Checks the XML side of the package: FeedXmlTest's self-check, read from captured standard
 * output; MultiStatusParser filling a Feed from one WebDAV multistatus document in listing mode
 * and in property mode; FeedParser rejecting malformed markup; and Namespace prefix matching with
 * wildcards.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class XmlTest {

	/**
	 * The document has one response with three propstat blocks: a 200 block with four properties,
	 * some using entities, a 404 block with a response description, and a 404 whose status has no
	 * reason phrase.
	 */
	private static final String MULTISTATUS = "<?xml version=\"1.0\"?>\n"
		// a second prefix for DAV:, as Apache mod_dav writes it
		+ "<D:multistatus xmlns:D=\"DAV:\" xmlns:ns0=\"DAV:\" xmlns:Z=\"urn:z\">\n"
		+ " <D:response>\n"
		+ "  <D:href>/docs/a.txt</D:href>\n"
		+ "  <D:propstat>\n"
		+ "   <D:prop><D:displayname>A &amp; B &#65;</D:displayname><D:getcontentlength>12</D:getcontentlength>"
		+ "<Z:color Z:shade=\"dark\">red</Z:color><D:getlastmodified>Mon, 01 Jan 2024</D:getlastmodified></D:prop>\n"
		+ "   <D:status>HTTP/1.1 200 OK</D:status>\n"
		+ "  </D:propstat>\n"
		+ "  <D:propstat>\n"
		+ "   <D:prop><Z:size/></D:prop>\n"
		+ "   <D:status>HTTP/1.1 404 Not Found</D:status>\n"
		+ "   <D:responsedescription>gone</D:responsedescription>\n"
		+ "  </D:propstat>\n"
		+ "  <D:propstat><D:prop><Z:weight/><ns0:lockdiscovery/></D:prop><D:status>HTTP/1.1 404</D:status></D:propstat>\n"
		+ " </D:response>\n"
		+ "</D:multistatus>";

	@Test
	void feedXmlTestPrintsAllPass() throws Exception {
		// Standard output is swapped for a buffer and restored in finally, so a failing main
		// cannot leave later tests printing into the buffer.
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			FeedXmlTest.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("ALL PASS", out.toString().trim());
	}

	@Test
	void multistatusListsResources() throws Exception {
		Feed feed = new Feed();
		// In listing mode the parser fills resources with String arrays and leaves responses
		// empty. The first array holds the href, then the display name with &amp; and &#65;
		// decoded, and further property slots, with empty strings for properties that are absent.
		feed.listingMode = true;
		new MultiStatusParser(feed, MULTISTATUS).parse();
		assertEquals(3, feed.resources.size());
		assertArrayEquals(new String[] {"/docs/a.txt", "A & B A", "", "12", "", "Mon, 01 Jan 2024"},
			(String[]) feed.resources.get(0));
		assertEquals(0, feed.responses.size());
	}

	@Test
	void multistatusGivesPropertiesWithStatus() throws Exception {
		Feed feed = new Feed();
		// Outside listing mode each response becomes an Object array: the href, the raw response
		// markup with its namespace declarations, and a Vector of Property objects gathered from
		// all propstat blocks (4 + 1 + 2 = 7).
		new MultiStatusParser(feed, MULTISTATUS).parse();
		assertEquals(1, feed.responses.size());
		Object[] response = (Object[]) feed.responses.get(0);
		assertEquals("/docs/a.txt", response[0]);
		assertTrue(((String) response[1]).startsWith("<D:response xmlns:"));
		Vector props = (Vector) response[2];
		assertEquals(7, props.size());
		assertEquals("DAV:", ((Property) props.get(0)).namespace);
		Property color = (Property) props.get(2);
		assertEquals("color", color.name);
		assertEquals("urn:z", color.namespace);
		// Attributes are kept as raw text, prefix included.
		assertEquals("Z:shade=\"dark\"", color.attributes);
		assertEquals("red", color.value);
		assertEquals("OK", color.status);
		Property size = (Property) props.get(4);
		// An empty element gives a null value, and the status is the reason phrase followed by ":
		// " and the responsedescription.
		assertEquals("size", size.name);
		assertNull(size.value);
		assertEquals("Not Found: gone", size.status);
		// a status with no reason phrase gives an empty reason, and the second prefix its URI
		assertEquals("", ((Property) props.get(5)).status);
		assertEquals("DAV:", ((Property) props.get(6)).namespace);
	}

	@Test
	void malformedMarkupIsAnError() {
		// FeedParser raises the error from its constructor: first for a mismatched end tag, then
		// for an attribute without a value, then for elements that are never closed.
		assertThrows(FormatException.class, () -> new FeedParser(null, "<a><b></a>"));
		assertThrows(FormatException.class, () -> new FeedParser(null, "<a x/>"));
		assertThrows(FormatException.class, () -> new FeedParser(null, "<a><b>"));
	}

	@Test
	void namespacePrefixesMatchWithWildcards() {
		// In a prefix pattern, * matches any run of characters, including none, and ? matches
		// exactly one. equals compares a string with the prefix, not with the URI.
		Namespace ns = new Namespace("dav*", "DAV:");
		assertTrue(ns.matchesPrefix("davx"));
		assertTrue(ns.matchesPrefix("dav"));
		assertFalse(ns.matchesPrefix("da"));
		assertTrue(new Namespace("d?v", "DAV:").matchesPrefix("dav"));
		assertFalse(new Namespace("d?v", "DAV:").matchesPrefix("dv"));
		assertTrue(new Namespace("D", "DAV:").equals("D"));
		assertFalse(new Namespace("D", "DAV:").equals("DAV:"));
	}
}
