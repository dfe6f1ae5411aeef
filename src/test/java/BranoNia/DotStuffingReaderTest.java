/*
 * Checks that DotStuffingReader doubles every dot that begins a line of a file, as SMTP data
 * transfer requires, including a dot that opens a new read call or ends the file without a
 * newline.
 */
package BranoNia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DotStuffingReaderTest {

	@TempDir
	Path dir;

	/**
	 * Writes the text to a temporary file, reads it back in chunks of at most chunk bytes, and
	 * returns everything the reader produced.
	 */
	private String stuff(String text, int chunk) throws Exception {
		Path file = dir.resolve("mail.txt");
		Files.write(file, text.getBytes(StandardCharsets.US_ASCII));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (DotStuffingReader reader = new DotStuffingReader(file.toString())) {
			// the bytes go to b from offset 2 on
			byte[] b = new byte[chunk + 2];
			int n;
			// The loop runs until read returns -1; each n is the count of bytes placed from offset
			// 2.
			while ((n = reader.read(b, 2, chunk)) != -1)
				out.write(b, 2, n);
		}
		return out.toString(StandardCharsets.US_ASCII);
	}

	@Test
	void doublesDotsThatStartALine() throws Exception {
		// ".a" becomes "..a", the mid-line dot in "b.c" stays, a lone "." becomes "..", and "..x"
		// gains one dot to become "...x".
		assertEquals("..a\nb.c\n..\n...x\n", stuff(".a\nb.c\n.\n..x\n", 64));
	}

	@Test
	void doublesADotAtTheBoundaryOfTwoReads() throws Exception {
		// "ab\n" fills the first read, so the dot opens the second one
		assertEquals("ab\n..c\n..", stuff("ab\n.c\n.", 3));
	}
}
