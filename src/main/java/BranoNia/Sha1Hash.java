/*
 * Computes SHA-1 digests with the JDK's MessageDigest; the whole-array form passes offset 0 and
 * the array's length to the ranged one.
 */
package BranoNia;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-1 of the JDK. */
public class Sha1Hash implements HashFunction
{
	public byte[] hash(byte[] data)
	{
		return hash(data, 0, data.length);
	}

	public byte[] hash(byte[] data, int offset, int count)
	{
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(data, offset, count);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must supply SHA-1, so this is not expected to happen.
			throw new IllegalStateException(e);
		}
	}
}
