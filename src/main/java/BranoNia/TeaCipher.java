package BranoNia;

/** Implements the TEA block cipher. */
public class TeaCipher extends CipherBase {

	/**
	 * Converts a byte array to an int.
	 *
	 * @param a the byte array
	 * @param n the offset to start
	 *
	 * @return an int value
	 */
	private static int readInt(byte[] a, int n) {
		// Big-endian. Each mask removes the sign extension of a negative byte; without it, a byte
		// of 0x80 would set all higher bits.
		return (a[n] << 24) & 0xFF000000 | (a[n+1] << 16) & 0x00FF0000 | (a[n+2] << 8) & 0x0000FF00 | a[n+3] & 0x000000FF;
	}

	/**
	 * Writes an int to a byte array.
	 *
	 * @param v the int value
	 * @param a the byte array
	 * @param n the offset to start
	 */
	private static void writeInt(int v, byte[] a, int n) {
		// Big-endian, the inverse of readInt.
		a[n  ] = (byte)(v >>> 24);
		a[n+1] = (byte)(v >>> 16);
		a[n+2] = (byte)(v >>> 8);
		a[n+3] = (byte)(v);
	}

	/**
	 * Converts a byte array to an int array.
	 *
	 * @param bytes the initial byte array
	 * @param key the output int array
	 */
	static void bytesToKey(byte[] bytes, int[] key) {
		for (int n = 0; n < 4; n++) {
			// bytes needs at least 16 bytes and key at least 4 entries.
			key[n] = readInt(bytes, n * 4);
		}
	}

	/**
	 * Encrypts a block of data.
	 *
	 * @param block the 8-byte block
	 * @param key the key
	 * @param rounds the number of iterations
	 */
	static void encipher(byte[] block, int[] key, int rounds) {
		int y, z, sum;
		int delta = 0x9E3779B9;

		y = readInt(block, 0);
		z = readInt(block, 4);
		sum = 0;
		for (int c = 0; c < rounds; c++) {
			sum  += delta;
			// + binds tighter than ^, so each round XORs three sums; all additions wrap modulo
			// 2^32.
			y    += (z << 4) + key[0] ^ z + sum ^ (z >>> 5) + key[1];
			z    += (y << 4) + key[2] ^ y + sum ^ (y >>> 5) + key[3];
		}

		writeInt(y, block, 0);
		writeInt(z, block, 4);
	}

	/**
	 * Decrypts a block of data.
	 *
	 * @param block the 8-byte block
	 * @param key the key
	 * @param rounds the number of iterations
	 */
	static void decipher(byte[] block, int[] key, int rounds) {
		int y, z, sum;
		int delta = 0x9E3779B9;

		// Starts from the sum reached after the rounds, wrapped to 32 bits. 0x9E3779B9 * 32 wraps to
		// 0xC6EF3720, so both branches agree for 32 rounds.
		sum = rounds == 32 ? 0xC6EF3720 : rounds * delta;
		y   = readInt(block, 0);
		z   = readInt(block, 4);
		for (int c = 0; c < rounds; c++) {
			// Reverses encipher: z is undone before y, and sum drops after each round.
			z   -= (y << 4) + key[2] ^ y + sum ^ (y >>> 5) + key[3];
			y   -= (z << 4) + key[0] ^ z + sum ^ (z >>> 5) + key[1];
			sum -= delta;
		}

		writeInt(y, block, 0);
		writeInt(z, block, 4);
	}
}
