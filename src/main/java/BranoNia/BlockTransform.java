package BranoNia;

/**
 * A transform applied in place to one block of data. type is the cipher mode number
 * (1 CBC, 2 ECB, 3 OFB, 4 CFB). The block is transformed where it lies; the sizes describe it.
 */
abstract class BlockTransform
{
	protected byte[] buffer;
	protected int type;
	protected boolean initialized = false;
	protected boolean enabled = false;

	BlockTransform(byte[] blockData, int inputSize, int outputSize, int blockSize, int type)
	{
		this.buffer = blockData;
		this.type = type;
	}

	protected abstract void transformBlock() throws Exception;
}
