package BranoNia;

import java.math.BigInteger;
import java.security.SecureRandom;

/** Byte and key size helpers of the signature algorithms. */
public class ByteUtil
{
	private static final SecureRandom random = new SecureRandom();

	public static byte[] randomBytes(int count)
	{
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}

	/** The unsigned big-endian bytes of a non-negative number, without a leading zero byte. */
	public static byte[] toBytes(BigInteger value)
	{
		byte[] bytes = value.toByteArray();
		int start = 0;
		while (start < bytes.length - 1 && bytes[start] == 0)
			start++;
		byte[] result = new byte[bytes.length - start];
		System.arraycopy(bytes, start, result, 0, result.length);
		return result;
	}

	public static boolean isKeySizeValid(KeySizeRange[] ranges, int bits)
	{
		for (int i = 0; i < ranges.length; i++)
		{
			KeySizeRange range = ranges[i];
			if (bits >= range.min && bits <= range.max && (range.step == 0 || (bits - range.min) % range.step == 0))
				return true;
		}
		return false;
	}

	/** Called for a key size outside the ranges: throws an error that names them. */
	public static void validateKeySizeRanges(KeySizeRange[] ranges) throws SignatureException
	{
		StringBuffer text = new StringBuffer("Invalid key size. Valid sizes:");
		for (int i = 0; i < ranges.length; i++)
			text.append(" ").append(ranges[i].min).append("-").append(ranges[i].max).append(" step ").append(ranges[i].step);
		throw new SignatureException(text.toString());
	}
}
