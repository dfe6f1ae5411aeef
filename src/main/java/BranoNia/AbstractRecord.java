package BranoNia;

/** A record of elements inside one element tagged with its type code. */
abstract class AbstractRecord
{
	protected int typeCode;

	public abstract void write(RecordBuffer data) throws RecordException;

	public abstract void read(RecordBuffer data) throws RecordException;

	/** Checks that the element opened is of this record's type. */
	protected void readHeader(RecordBuffer sub) throws RecordException
	{
		if (sub.getTypeCode() != typeCode)
			throw new RecordException("Expected type code " + typeCode + " but found " + sub.getTypeCode() + ".");
	}
}
