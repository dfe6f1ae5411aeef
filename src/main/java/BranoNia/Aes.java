package BranoNia;

/**
 * The AES block cipher (FIPS-197) on 16-byte blocks: the key schedule and the forward and
 * inverse cipher, each working in place.
 */
class Aes
{
	private static final int[] SBOX = new int[256];
	private static final int[] INV_SBOX = new int[256];

	static {
		// the S-box: the multiplicative inverse in GF(2^8) followed by the affine transform
		int p = 1, q = 1;
		do {
			p = p ^ (p << 1) ^ ((p & 0x80) != 0 ? 0x1B : 0);
			p &= 0xFF;
			q ^= q << 1;
			q ^= q << 2;
			q ^= q << 4;
			q &= 0xFF;
			if ((q & 0x80) != 0)
				q ^= 0x09;
			int x = q ^ rotl8(q, 1) ^ rotl8(q, 2) ^ rotl8(q, 3) ^ rotl8(q, 4);
			SBOX[p] = (x ^ 0x63) & 0xFF;
		} while (p != 1);
		SBOX[0] = 0x63;
		for (int i = 0; i < 256; i++)
			INV_SBOX[SBOX[i]] = i;
	}

	private static int rotl8(int x, int shift)
	{
		return ((x << shift) | (x >>> (8 - shift))) & 0xFF;
	}

	private static int mul(int a, int b)
	{
		int r = 0;
		while (b != 0) {
			if ((b & 1) != 0)
				r ^= a;
			a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11B : 0);
			b >>= 1;
		}
		return r;
	}

	/**
	 * Expands a 16, 24 or 32-byte key into round key words, given to both tables, and returns the
	 * number of rounds (10, 12 or 14).
	 */
	static int expandKey(byte[] key, int[] encryptTable, int[] decryptTable)
	{
		int nk = key.length / 4;
		int rounds = nk + 6;
		int words = 4 * (rounds + 1);
		int rcon = 1;
		for (int i = 0; i < words; i++) {
			int w;
			if (i < nk) {
				w = ((key[4 * i] & 0xFF) << 24) | ((key[4 * i + 1] & 0xFF) << 16) | ((key[4 * i + 2] & 0xFF) << 8) | (key[4 * i + 3] & 0xFF);
			} else {
				int t = encryptTable[i - 1];
				if (i % nk == 0) {
					t = subWord((t << 8) | (t >>> 24)) ^ (rcon << 24);
					rcon = mul(rcon, 2);
				} else if (nk > 6 && i % nk == 4) {
					t = subWord(t);
				}
				w = encryptTable[i - nk] ^ t;
			}
			encryptTable[i] = w;
			decryptTable[i] = w;
		}
		return rounds;
	}

	private static int subWord(int w)
	{
		return (SBOX[(w >>> 24) & 0xFF] << 24) | (SBOX[(w >>> 16) & 0xFF] << 16) | (SBOX[(w >>> 8) & 0xFF] << 8) | SBOX[w & 0xFF];
	}

	private static void addRoundKey(byte[] s, int[] table, int round)
	{
		for (int c = 0; c < 4; c++) {
			int w = table[4 * round + c];
			for (int r = 0; r < 4; r++)
				s[4 * c + r] ^= (byte)(w >>> (24 - 8 * r));
		}
	}

	/** Encrypts the first 16 bytes of buffer. */
	static void encryptBlock(byte[] s, int[] table, int rounds)
	{
		addRoundKey(s, table, 0);
		for (int round = 1; round <= rounds; round++) {
			byte[] t = new byte[16];
			for (int c = 0; c < 4; c++)
				for (int r = 0; r < 4; r++)
					// SubBytes and ShiftRows: row r moves left by r columns
					t[4 * c + r] = (byte)SBOX[s[4 * ((c + r) % 4) + r] & 0xFF];
			if (round != rounds) {
				for (int c = 0; c < 4; c++) {
					int a0 = t[4 * c] & 0xFF, a1 = t[4 * c + 1] & 0xFF, a2 = t[4 * c + 2] & 0xFF, a3 = t[4 * c + 3] & 0xFF;
					t[4 * c] = (byte)(mul(a0, 2) ^ mul(a1, 3) ^ a2 ^ a3);
					t[4 * c + 1] = (byte)(a0 ^ mul(a1, 2) ^ mul(a2, 3) ^ a3);
					t[4 * c + 2] = (byte)(a0 ^ a1 ^ mul(a2, 2) ^ mul(a3, 3));
					t[4 * c + 3] = (byte)(mul(a0, 3) ^ a1 ^ a2 ^ mul(a3, 2));
				}
			}
			System.arraycopy(t, 0, s, 0, 16);
			addRoundKey(s, table, round);
		}
	}

	/** Decrypts the first 16 bytes of buffer. */
	static void decryptBlock(byte[] s, int[] table, int rounds)
	{
		addRoundKey(s, table, rounds);
		for (int round = rounds - 1; round >= 0; round--) {
			byte[] t = new byte[16];
			for (int c = 0; c < 4; c++)
				for (int r = 0; r < 4; r++)
					// InvShiftRows and InvSubBytes: row r moves right by r columns
					t[4 * ((c + r) % 4) + r] = (byte)INV_SBOX[s[4 * c + r] & 0xFF];
			System.arraycopy(t, 0, s, 0, 16);
			addRoundKey(s, table, round);
			if (round != 0) {
				for (int c = 0; c < 4; c++) {
					int a0 = s[4 * c] & 0xFF, a1 = s[4 * c + 1] & 0xFF, a2 = s[4 * c + 2] & 0xFF, a3 = s[4 * c + 3] & 0xFF;
					s[4 * c] = (byte)(mul(a0, 14) ^ mul(a1, 11) ^ mul(a2, 13) ^ mul(a3, 9));
					s[4 * c + 1] = (byte)(mul(a0, 9) ^ mul(a1, 14) ^ mul(a2, 11) ^ mul(a3, 13));
					s[4 * c + 2] = (byte)(mul(a0, 13) ^ mul(a1, 9) ^ mul(a2, 14) ^ mul(a3, 11));
					s[4 * c + 3] = (byte)(mul(a0, 11) ^ mul(a1, 13) ^ mul(a2, 9) ^ mul(a3, 14));
				}
			}
		}
	}
}
