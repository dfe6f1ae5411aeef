/*
 * Encodes and decodes a composite record of three parts in a fixed order: head, middle, tail. On
 * write the parts go into a separate writer, which is then wrapped with the record's tag. On
 * decode each part picks up where the previous one stopped, and finishDecode runs only after all
 * three parts are complete.
 */
package BranoNia;

/**
 * A record with three parts: head, middle, and tail.
 */
class ChainedRecord
    extends BaseAsn1Type {
    @Override
    public void writeTo(Asn1Writer writer) 
      throws FormatException {
        // The parts are encoded into their own writer so that the tag wrapped around them covers
        // all three together.
        Asn1Writer subWriter = new Asn1Writer();
        headPart.encode(subWriter);
        middlePart.encode(subWriter);
        tailPart.encode(subWriter);
        subWriter.wrapWithTag(tag);
        writer.write(subWriter.toByteArray());
    }

    /**
     * Returns the position reached by the first incomplete part, so the caller can tell how far
     * decoding got.
     */
    @Override
    protected int decodeFields(byte[] packet, int pos) {
        int loc = headPart.decode(packet, pos);
        if (!headPart.complete){
            return loc;
        }

        loc = middlePart.decode(packet, loc);
        if (!middlePart.complete){
            return loc;
        }

        loc = tailPart.decode(packet, loc);
        if (!tailPart.complete){
            return loc;
        }

        return finishDecode(packet, loc);
    }

    /**
     * The tail starts empty here, while the other constructor takes a supplied component as the
     * tail.
     */
    public ChainedRecord() {
        tag = 0x30;
        tailPart = new Asn1Component();
    }

    public ChainedRecord(Asn1Component source) {
        tag = 0x30;
        tailPart = source;
    }

    /**
     * The head and middle parts are created at field initialization, before either constructor
     * body runs.
     */
    protected Asn1Component headPart = new Asn1Component();
    protected Asn1Component middlePart = new Asn1Component();
    protected Asn1Component tailPart;
}
