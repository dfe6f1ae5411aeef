package BranoNia;

import java.io.ByteArrayOutputStream;

/**
 * DER elements written one after another and read back in order. A sub-buffer holds the content
 * of one element, whose tag is its type code.
 */
class RecordBuffer
{
	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] data;
	private int pos = 0;
	private int typeCode;

	RecordBuffer()
	{
	}

	private RecordBuffer(byte[] content, int typeCode)
	{
		this.data = content;
		this.typeCode = typeCode;
	}

	private byte[] bytes()
	{
		return data != null ? data : out.toByteArray();
	}

	void setTypeCode(int typeCode)
	{
		this.typeCode = typeCode;
	}

	/** The type code, content, offset and length of this buffer, as writeHeader takes them. */
	int getTypeCode()
	{
		return typeCode;
	}

	byte[] getContent()
	{
		return bytes();
	}

	int getOffset()
	{
		return 0;
	}

	int getLength()
	{
		return bytes().length;
	}

	/** Writes one element: the tag and length, then the content. */
	void writeHeader(int tag, byte[] content, int offset, int length)
	{
		byte[] element = Asn1Writer.tagged(tag, content, offset, length);
		out.write(element, 0, element.length);
	}

	/** Reads the next element and returns a buffer over its content. */
	RecordBuffer openSub() throws RecordException
	{
		byte[] source = bytes();
		int[] header = Asn1Writer.readHeader(source, pos);
		if (header == null)
			throw new RecordException("The record ends before its element at " + pos + ".");
		byte[] content = new byte[header[1]];
		System.arraycopy(source, header[2], content, 0, content.length);
		pos = header[2] + header[1];
		return new RecordBuffer(content, header[0]);
	}

	/** Ends reading; content left unread is an error. */
	void close() throws RecordException
	{
		if (pos != bytes().length)
			throw new RecordException("The record has " + (bytes().length - pos) + " unread bytes.");
	}
}
