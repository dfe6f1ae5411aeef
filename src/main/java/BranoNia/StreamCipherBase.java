package BranoNia;

/** A stream cipher, applied in place. */
public abstract class StreamCipherBase
{
	public abstract void apply(byte[] data);
}
