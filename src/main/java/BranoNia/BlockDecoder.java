package BranoNia;

class BlockDecoder extends BlockTransform
{
	private int[]  roundKeys = new int[64];
	private int    rounds = 10;

	BlockDecoder(byte[] key, byte[] blockData, int blockSize, int currentType)
	{
		super (blockData, 16, 16, blockSize, currentType);

        // Types 3 and 4 pass roundKeys as the second table and take the encrypt path below; all
        // other types pass it as the third and decrypt.
        if (type != 4 && type != 3)
			rounds = Aes.expandKey(key, new int[64], roundKeys);
        else
			rounds = Aes.expandKey(key, roundKeys, new int[64]);

		initialized = true;
		enabled = true;
	}

	@Override
	protected void transformBlock() throws Exception
	{
        if (type != 4 && type != 3)
           Aes.decryptBlock(buffer, roundKeys, rounds);
        else
           Aes.encryptBlock(buffer, roundKeys, rounds);
	}

}
