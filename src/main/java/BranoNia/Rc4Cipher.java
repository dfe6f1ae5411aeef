package BranoNia;

/** Implements the RC4 stream cipher. */
public class Rc4Cipher extends StreamCipherBase {

	// Private fields
	private int[] sbox = new int[256];
	/**
	 * Index 0 holds i and index 1 holds j between calls to apply, so successive calls continue one
	 * keystream.
	 */
	private int[] state = new int[2];

	/** Creates a new instance. */
	public Rc4Cipher() {
		state[1] = 0;
		state[0] = 0;
	}

	/**
	 * Sets the key of this cipher.
	 *
	 * @param key the key to initialize with
	 */
	public void setKey(byte[] key) {
		// Clear the state
		state[1] = 0;
		state[0] = 0;

		// Nothing more to do if no key passed
		if (key == null || key.length == 0) {
			// Only the indexes were reset; the S box keeps its previous contents.
			return;
		}

		// Fill the S box
		for (int i = 0; i < 256; i++) {
			sbox[i] = i;
		}

		int j = 0, tmp;
		for (int i = 0; i < 256; i++) {
			// The mask keeps j in 0..255 even though Java bytes are signed.
			j = (j + sbox[i] + key[i % key.length]) & 0xFF;
			tmp = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = tmp;
		}
	}

	/**
	 * Encrypts the specified data.
	 *
	 * @param data the data to encrypt
	 */
	public void encrypt(byte[] data) {
		// Encryption and decryption are the same XOR with the keystream.
		apply(data);
	}

	/** {@inheritDoc} */
	@Override
	public void apply(byte[] data) {
		if (data == null || data.length <= 0) {
			return;
		}

		int i = state[0];
		int j = state[1];
		int tmp;

		for (int k = 0; k < data.length; k++) {
			i = (i + 1) & 0xff;
			j = (j + sbox[i]) & 0xff;
			tmp = sbox[i];
			sbox[i] = sbox[j];
			sbox[j] = tmp;

			data[k] = (byte)((data[k] ^ sbox[(sbox[i] + sbox[j]) & 0xff]) & 0xff);
		}

		state[0] = i;
		state[1] = j;
	}
}
