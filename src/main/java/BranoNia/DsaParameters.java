package BranoNia;

/** DSA domain parameters and keys, as unsigned big-endian numbers. */
public class DsaParameters
{
	public byte[] prime;
	public byte[] subgroupOrder;
	public byte[] generator;
	public byte[] publicKey;
	public byte[] privateKey;
}
