/*
 * Reads a file read-only and doubles every '.' byte that begins a line, where a line begins at the
 * start of the file or after a '\n' byte. An internal buffer holds bytes that are not yet
 * consumed. atLineStart carries line-start state across calls, so a dot split across two reads is
 * still handled correctly.
 */
package BranoNia;

import java.io.IOException;
import java.io.RandomAccessFile;

class DotStuffingReader extends RandomAccessFile
{
	private static final byte DOT = 0x2E;
	private static final byte NEWLINE = 0x0A;

	/**
	 * bufferPos is the index of the next unread byte, and bufferLen is the count of unread bytes
	 * from that index.
	 */
	private byte[] buffer = new byte[0];
	private int bufferPos = 0;
	private int bufferLen = 0;
    private boolean atLineStart = true;

	DotStuffingReader(String name) throws IOException
	{
		super(name, "r");
	}

    @Override
	public int read(byte[] b, int off, int len) throws IOException
	{
		// buffer next batch of data
		if (len > bufferLen) {
			byte[] oldBuffer = buffer;
			buffer = new byte[len];
			System.arraycopy(oldBuffer, bufferPos, buffer, 0, bufferLen);
			int moreRead = super.read(buffer, bufferLen, len - bufferLen);
			if (moreRead == -1) {
				// The end of the file yields -1 only when nothing is left over. Otherwise the
				// leftover bytes are still returned.
				if (bufferLen == 0) {
					return -1;
				}
			} else {
				bufferLen += moreRead;
			}
			bufferPos = 0;
		}

		// double each dot that starts a line
		int outLen = 0;
		int readLen = bufferPos + bufferLen;
		for (; outLen < len && bufferPos < readLen; outLen++) {
			// The first pass emits a dot without advancing bufferPos. The next pass emits the same
			// byte again, this time advancing. For example, ".a\n.b" comes out as "..a\n..b".
			if (buffer[bufferPos] == DOT && atLineStart) {
				b[off + outLen] = DOT;
                atLineStart = false;
                continue;
            }
            atLineStart = buffer[bufferPos] == NEWLINE;
			b[off + outLen] = buffer[bufferPos++];
		}
		// Stores the unread count. Output can stop at len before the buffer is used up.
		bufferLen = readLen - bufferPos;

		return outLen;
	}

}
