package BranoNia;

import java.io.ByteArrayOutputStream;

/** Collects DER bytes; the whole content can then be wrapped as one tagged element. */
class Asn1Writer
{
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	void write(byte[] bytes)
	{
		out.write(bytes, 0, bytes.length);
	}

	/** Replaces the content written so far with one element of the tag holding it. */
	void wrapWithTag(int tag)
	{
		byte[] content = out.toByteArray();
		out = new ByteArrayOutputStream();
		write(tagged(tag, content, 0, content.length));
	}

	byte[] toByteArray()
	{
		return out.toByteArray();
	}

	/** The tag, the DER length and the content. */
	static byte[] tagged(int tag, byte[] content, int offset, int length)
	{
		ByteArrayOutputStream element = new ByteArrayOutputStream();
		element.write(tag);
		if (length < 0x80) {
			element.write(length);
		} else {
			int bytes = 0;
			for (int n = length; n > 0; n >>>= 8)
				bytes++;
			element.write(0x80 | bytes);
			for (int i = bytes - 1; i >= 0; i--)
				element.write(length >>> (8 * i));
		}
		element.write(content, offset, length);
		return element.toByteArray();
	}

	/**
	 * Reads the header of the element at pos: {tag, content length, content start}, or null when
	 * the data ends before the element does.
	 */
	static int[] readHeader(byte[] data, int pos)
	{
		if (pos + 2 > data.length)
			return null;
		int tag = data[pos] & 0xFF;
		int length = data[pos + 1] & 0xFF;
		int start = pos + 2;
		if (length >= 0x80) {
			int bytes = length & 0x7F;
			if (start + bytes > data.length)
				return null;
			length = 0;
			for (int i = 0; i < bytes; i++)
				length = (length << 8) | (data[start++] & 0xFF);
		}
		if (start + length > data.length)
			return null;
		return new int[] {tag, length, start};
	}
}
