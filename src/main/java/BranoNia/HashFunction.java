package BranoNia;

/** A message digest. */
public interface HashFunction
{
	byte[] hash(byte[] data);

	byte[] hash(byte[] data, int offset, int count);
}
