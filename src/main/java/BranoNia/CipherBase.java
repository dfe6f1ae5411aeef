package BranoNia;

/** Base of the block ciphers. */
public abstract class CipherBase
{
}
