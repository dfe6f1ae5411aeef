package BranoNia;

class BlockDecoder extends BlockTransform
{
	private int[]  zigzagTable = new int[64];
	private int    tableSelector = 10;

	BlockDecoder(byte[] huffmanTable, byte[] blockData, int blockSize, int currentType)
	{
		super (blockData, 16, 16, blockSize, currentType);

        // Types 3 and 4 pass zigzagTable as the second table and take the encode path below; all
        // other types pass it as the third and decode.
        if (type != 4 && type != 3)
			tableSelector = HuffmanCodec.buildTables(huffmanTable, new int[64], zigzagTable);
        else
			tableSelector = HuffmanCodec.buildTables(huffmanTable, zigzagTable, new int[64]);

		initialized = true;
		enabled = true;
	}

	@Override
	protected void transformBlock() throws Exception
	{
        if (type != 4 && type != 3)
           HuffmanCodec.decodeBlock(buffer, zigzagTable, tableSelector);
        else
           HuffmanCodec.encodeBlock(buffer, zigzagTable, tableSelector);
	}

}
