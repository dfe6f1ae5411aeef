/*
 * Covers smaller components one test at a time: the IMAP value parser, class loaders looked up by
 * id, the JDK boot module URLs, the rich text editor HTML and its formatter in the evaluator, and
 * unary cell expressions.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class RemainingPartsTest {

	@Test
	void imapValuesWithLiteralsQuotesAndLists() {
		// The input holds an atom, a quoted string with escaped quotes, a nested list with a
		// quoted ")", the literal {5} with its five bytes after CRLF, a literal {x} with no number
		// as its length, and a final atom.
		ValueParser p = new ValueParser("FLAGS \"a \\\"b\\\" c\" (x (y) \"z)\") {5}\r\nhello {x}\r\n last");
		assertEquals("FLAGS", p.nextValue());
		assertEquals("a \"b\" c", p.nextValue());
		// A list comes back whole with its parentheses, and the ")" inside quotes does not close
		// it.
		assertEquals("(x (y) \"z)\")", p.nextValue());
		assertEquals("hello", p.nextValue());
		// a literal whose length is no number is empty
		assertEquals("", p.nextValue());
		assertEquals("last", p.nextValue());
		assertFalse(p.hasMore());
		// Reading past the end gives an empty string, not an exception.
		assertEquals("", p.nextValue());
		assertEquals(0, ImapClient.parseIntSafe("twelve"));
		// With true the outer parentheses are entered, so the list items come back one by one.
		ValueParser outer = new ValueParser("(a b)", true);
		assertEquals("a", outer.nextValue());
		assertEquals("b", outer.nextValue());
		assertEquals("x\\\"y", new ValueParser("a \"x\\\"y\"").lastQuoted());
		assertEquals("hello", new ValueParser("  {5}\r\nhello").nextValue());
	}

	@Test
	void classLoadersById() throws Exception {
		ClassLoader a = ClassLoaderRegistry.getLoader("plugin-a");
		// The same id always returns the same loader, and a different id gets a loader of its own.
		assertSame(a, ClassLoaderRegistry.getLoader("plugin-a"));
		assertNotSame(a, ClassLoaderRegistry.getLoader("plugin-b"));
		assertTrue(a instanceof DelegatingClassLoader);
		// Delegation resolves to the very same Class object that the test already uses.
		assertSame(FeedItem.class, a.loadClass("BranoNia.FeedItem"));
		assertThrows(ClassNotFoundException.class, () -> a.loadClass("BranoNia.NoSuchClass"));
		ClassLoader own = new DelegatingClassLoader("own", null);
		// Registering a loader under an id makes getLoader return that exact instance.
		ClassLoaderRegistry.register("plugin-c", own);
		assertSame(own, ClassLoaderRegistry.getLoader("plugin-c"));
	}

	@Test
	void bootstrapUrlsAreTheJdkBootModules() {
		URL[] urls = BootstrapClassPath.getBootstrapUrls();
		// The list holds java.base but not java.sql.
		assertTrue(Arrays.stream(urls).anyMatch(u -> u.toString().equals("jrt:/java.base")), Arrays.toString(urls));
		assertFalse(Arrays.stream(urls).anyMatch(u -> u.toString().equals("jrt:/java.sql")));
	}

	@Test
	void richTextEditorWithItsIncludes() throws Exception {
		String html = new RichTextEditorFormatter().renderEditor(new String[0], new String[] {"9notes", "advanced"});
		assertTrue(html.startsWith("<link rel=\"stylesheet\" type=\"text/css\" href=\"/build/menu/assets/skins/sam/menu.css\"/>"));
		// Five stylesheet links are emitted for the given includes.
		assertEquals(5, html.split("<link ", -1).length - 1);
		assertTrue(html.contains("<script type=\"text/javascript\" src=\"/build/editor/editor-min.js\"></script>"));
		assertTrue(html.contains("var js9notesstate = 'off';") && html.contains(".js9notes-hidden {"));
		// An id with quotes or angle brackets is refused, not written into the HTML.
		OperationException e = assertThrows(OperationException.class,
			() -> new RichTextEditorFormatter().renderEditor(new String[0], new String[] {"x\"><script>"}));
		assertEquals("The RTE id may only contain letters, digits, '_' and '$'.", e.getMessage());

		// the engine's formatters know it as yuirte
		ExecutionContext context = new ExecutionContext(FeedServer.connect().internalConnection);
		context.currentItem.setValue("body", "text");
		assertTrue(new Evaluator(context).evaluate("[body | yuirte('ed2')]").contains("jsed2"));
		// def supplies a fallback value for an attribute that is not set.
		assertEquals("none", new Evaluator(context).evaluate("[missing | def('none')]"));
		assertThrows(OperationException.class, () -> new Evaluator(context).evaluate("[body | nosuch()]"));
	}

	private static CellExpressionNode constant(Object value) {
		// The node returns its fixed value whatever srcTables is passed.
		return new CellExpressionNode(3) {
			protected Object evaluate(String[] srcTables) {
				return value;
			}
		};
	}

	@Test
	void unaryOperators() throws Exception {
		// Code 11 gives -2.5 for 2.5 but "#Error!" for "abc", and the unknown code 99 also gives
		// "#Error!".
		assertEquals(-2.5, new UnaryExpression(11, constant(2.5), 1).evaluate(null));
		assertEquals(1, new UnaryExpression(12, constant(-2), 1).evaluate(null));
		assertEquals(0, new UnaryExpression(12, constant("4"), 1).evaluate(null));
		assertEquals(-3, new UnaryExpression(13, constant(2.7), 1).evaluate(null));
		assertEquals("#Error!", new UnaryExpression(11, constant("abc"), 1).evaluate(null));
		assertEquals("#Error!", new UnaryExpression(99, constant(1), 1).evaluate(null));
		assertEquals(3, new UnaryExpression(11, constant(1), 1).getArity());
	}
}
