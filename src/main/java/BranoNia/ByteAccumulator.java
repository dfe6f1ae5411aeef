/*
 * Collects markup text in one growing buffer; append returns this so calls chain, and toString
 * gives everything gathered.
 */
package BranoNia;

/** Collects the characters of raw markup. */
class ByteAccumulator
{
	private StringBuffer buffer = new StringBuffer();

	ByteAccumulator append(String text)
	{
		buffer.append(text);
		return this;
	}

	void appendChar(char ch)
	{
		buffer.append(ch);
	}

	@Override
	public String toString()
	{
		return buffer.toString();
	}
}
