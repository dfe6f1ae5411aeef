package BranoNia;

/**
 * A record with three parts: head, middle, and tail.
 */
class ChainedRecord
    extends RecordBase {
    @Override
    public void write(RecordWriter writer) 
      throws AuthException {
        RecordWriter subWriter = new RecordWriter();
        headPart.write(subWriter);
        middlePart.write(subWriter);
        tailPart.write(subWriter);
        subWriter.setTypeCode(typeCode);
        writer.write(subWriter.getBytes());
    }

    /**
     * Parts are read in sequence from loc. If a part is incomplete, reading stops and the position
     * so far is returned, so later parts are not read.
     */
    @Override
    protected int readFrom(byte[] packet, int pos) {
        int loc = headPart.read(packet, pos);
        if (!headPart.complete){
            return loc;
        }

        loc = middlePart.read(packet, loc);
        if (!middlePart.complete){
            return loc;
        }

        loc = tailPart.read(packet, loc);
        if (!tailPart.complete){
            return loc;
        }

        // The trailing data is read only after all three parts are complete.
        return readTail(packet, loc);
    }

    public ChainedRecord() {
        // 0x30 and 48 are the same type code in both constructors.
        typeCode = 0x30;
        tailPart = new TailPart();
    }

    public ChainedRecord(Source source) {
        typeCode = 48;
        tailPart = new TailPart(source);
    }

    /**
     * The field initializers run before either constructor body. Only tailPart depends on the
     * constructor used.
     */
    protected HeadPart headPart = new HeadPart();
    protected MiddlePart middlePart = new MiddlePart();
    protected TailPart tailPart;
}
