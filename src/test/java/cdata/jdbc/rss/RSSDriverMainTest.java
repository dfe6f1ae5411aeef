/*
 * Starts RSSDriverMain in a child JVM for each command-line option and checks its exit status and
 * combined output. It also drives the licence installer directly with scripted answers.
 */
package cdata.jdbc.rss;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class RSSDriverMainTest {

	/** Runs the jar's main class in a child JVM: {exit status, output}. */
	private static Object[] run(String input, String... args) throws Exception {
		// The command is the java launcher of the running JDK, the same class path and the main
		// class, followed by the given arguments.
		String[] command = new String[args.length + 4];
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		command[1] = "-cp";
		command[2] = System.getProperty("java.class.path");
		command[3] = RSSDriverMain.class.getName();
		System.arraycopy(args, 0, command, 4, args.length);
		// Standard error is merged into standard output. Input is written and then closed, so
		// prompts that read past the scripted answers reach end of stream. All output is read
		// before waitFor, so the child cannot block on a full pipe.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		p.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
		p.getOutputStream().close();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return new Object[] {p.waitFor(), out};
	}

	@Test
	void eachCommandLineOption() throws Exception {
		Object[] version = run("", "-version");
		assertEquals(0, version[0]);
		assertTrue(((String) version[1]).contains("Acme JDBC Driver for RSS 2015 (Build: 15.0.5816.0)"));

		Object[] node = run("", "-nodeid");
		assertEquals(0, node[0]);
		// The node id is four groups of four uppercase hex digits joined by dashes, and a second
		// run must print the same id.
		assertTrue(((String) node[1]).trim().matches("[0-9A-F]{4}(-[0-9A-F]{4}){3}"), (String) node[1]);
		assertEquals(node[1], run("", "-nodeid")[1]);

		// The three lines answer the prompts for name, email and product key. The prompts print
		// without line breaks, so they run together at the start of the output.
		Object[] install = run("Ann\nann@example.com\nKEY-1\n", "-install");
		assertEquals(255, install[0]);
		assertTrue(((String) install[1]).startsWith("Name: Email: Product Key: "), (String) install[1]);
		assertTrue(((String) install[1]).contains("Error: The licence service refused the activation"), (String) install[1]);

		// A plain property argument, instead of an option, gets as far as the licence check and
		// fails there.
		Object[] daemon = run("", "URL=http://127.0.0.1:9/feed.xml");
		assertEquals(255, daemon[0]);
		assertTrue(((String) daemon[1]).contains("Error: No licence was found"), (String) daemon[1]);

		Object[] unknown = run("", "-bogus");
		assertEquals(255, unknown[0]);
		assertTrue(((String) unknown[1]).startsWith("Error: Unknown option -bogus."), (String) unknown[1]);
	}

	@Test
	void installerRefusesAnEmptyAnswer() {
		rss2015LicenseInstaller installer = new rss2015LicenseInstaller();
		// The second answer is blank, so install stops at the email prompt.
		installer.setResponseReader(new StringReader("Ann\n\n"));
		Exception e = assertThrows(Exception.class, installer::install);
		assertEquals("Email is required.", e.getMessage());
	}
}
