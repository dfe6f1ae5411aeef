package BranoNia;

/** A malformed DER encoding, or markup that cannot be read. */
class Asn1Exception extends Exception
{
	Asn1Exception(String text)
	{
		super(text);
	}
}
