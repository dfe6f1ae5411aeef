package BranoNia;

/** One DER element of a sequence: its tag and content. */
class Asn1Component
{
	int tag;
	byte[] value = new byte[0];
	/** Whether the last decode found the whole element. */
	boolean complete = false;

	void encode(Asn1Writer writer) throws FormatException
	{
		writer.write(Asn1Writer.tagged(tag, value, 0, value.length));
	}

	/** Reads the element at pos and returns the position after it, or pos when it is incomplete. */
	int decode(byte[] data, int pos)
	{
		int[] header = Asn1Writer.readHeader(data, pos);
		complete = header != null;
		if (!complete)
			return pos;
		tag = header[0];
		value = new byte[header[1]];
		System.arraycopy(data, header[2], value, 0, value.length);
		return header[2] + header[1];
	}
}
