/*
 * Keeps one DER element's tag and content bytes; write appends it, read takes the buffer's next
 * element.
 */
package BranoNia;

/** One DER element of a record. */
class Part
{
	int tag;
	byte[] value = new byte[0];

	void write(RecordBuffer buffer)
	{
		buffer.writeHeader(tag, value, 0, value.length);
	}

	void read(RecordBuffer buffer) throws RecordException
	{
		RecordBuffer element = buffer.openSub();
		tag = element.getTypeCode();
		value = element.getContent();
	}
}
