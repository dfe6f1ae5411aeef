package BranoNia;

/**
 * Type code 0x30 is set at construction.
 */
class TripleRecord extends AbstractRecord {
    
    Part first = new Part();
    Part second = new Part();
    Part third = new Part();
    
    public TripleRecord()
    {
        typeCode = 0x30;
    }
    
    /**
     * Writes the three parts into a sub-buffer tagged with the type code,
     * then writes the sub-buffer's header values to data.
     * 
     * @param data
     * @throws RecordException 
     */
    @Override
    public void write(RecordBuffer data) throws RecordException
    {
        RecordBuffer buffer = new RecordBuffer();
        // The parts are written in the order first, second, third. read consumes them in the same
        // order.
        first.write(buffer);
        second.write(buffer);
        third.write(buffer);
        buffer.setTypeCode(typeCode);
        data.writeHeader(
            buffer.getTypeCode(), buffer.getContent(), buffer.getOffset(), buffer.getLength());
    }
    
    /**
     * Reads the header and the three parts from a sub-buffer.
     * @param data
     * @throws RecordException 
     */
    @Override
    public void read(RecordBuffer data) throws RecordException
    {
        // The header is read before the parts, and the sub-buffer is closed after the last part.
        RecordBuffer sub = data.openSub();
        readHeader(sub);
        first.read(sub);
        second.read(sub);
        third.read(sub);
        sub.close();
    }
    
}
