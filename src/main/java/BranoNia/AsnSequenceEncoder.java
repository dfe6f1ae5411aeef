/*
 * Encodes and decodes a two-part structure tagged 0x30. writeTo encodes header then body into a
 * scratch writer, wraps them with the tag and emits the bytes; decodeFields reads the parts back
 * in the same order, returning early while a part is incomplete.
 */
package BranoNia;

class AsnSequenceEncoder extends BaseAsn1Type{
	Asn1Component   header;
	Asn1Component   body;
	
	public AsnSequenceEncoder() {

		header = new Asn1Component();
		body = new Asn1Component();
		tag = 0x30; // ASN.1 SEQUENCE
	}
	
	@Override
	public void writeTo(Asn1Writer writer) throws FormatException {
		Asn1Writer contentWriter = new Asn1Writer();

		header.encode(contentWriter);
		body.encode(contentWriter);

	    contentWriter.wrapWithTag(tag);

	    writer.write(contentWriter.toByteArray());
	}

	@Override
	protected int decodeFields(byte[] content, int start) 
	{
		int pos = header.decode(content, start);
		if (! header.complete) return pos;
		pos = body.decode(content, pos);
		if (! body.complete) return pos;
		return finishDecode(content, pos);
	}

}
