package BranoNia;

/** A DER type with its tag, written whole and read back field by field. */
abstract class BaseAsn1Type
{
	protected int tag;

	public abstract void writeTo(Asn1Writer writer) throws FormatException;

	/** Reads the fields from start and returns the position reached. */
	protected abstract int decodeFields(byte[] content, int start);

	/** Called once every field is read; returns the position after them. */
	protected int finishDecode(byte[] content, int pos)
	{
		return pos;
	}
}
