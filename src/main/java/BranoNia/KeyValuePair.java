package BranoNia;

/** A pair class specifically for storing pairs of generic mappings. */
public class KeyValuePair extends BasePair {

	/**
	 * Creates a new instance.
	 *
	 * @param k the key
	 * @param v the value
	 */
	public KeyValuePair(Object k, Object v) {
		// Passes key and value to BasePair unchanged and adds no behaviour of its own.
		super(k, v);
	}
}
