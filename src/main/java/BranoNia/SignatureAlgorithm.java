package BranoNia;

/** Base of the signature algorithms: the key size and the sizes allowed. */
public abstract class SignatureAlgorithm
{
	protected int keySize;
	protected KeySizeRange[] keySizeRanges;
}
