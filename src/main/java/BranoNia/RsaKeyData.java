/*
 * Holds RSA key components as nullable BigIntegers that subclasses fill in, and turns them into
 * java.security key objects through a KeyFactory. buildKeys needs a modulus and at least one
 * exponent. It builds a public key when the public exponent is set, and a private key when the
 * private exponent is set. The private key uses the CRT form only when the public exponent and
 * both primes are known, deriving any missing CRT values first. getKeySize reports the modulus bit
 * length.
 */
package BranoNia;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/** Base class for RSA keys. */
abstract class RsaKeyData extends AbstractKeyData {

	// Creates a new instance.
	protected RsaKeyData() {
		this.keyType = 1;
	}

	// Key property values
	protected BigInteger modulus = null;
	protected BigInteger publicExponent = null;
	protected BigInteger privateExponent = null;
	protected BigInteger primeP = null;
	protected BigInteger primeQ = null;
	protected BigInteger primeExponentP = null;
	protected BigInteger primeExponentQ = null;
	protected BigInteger crtCoefficient = null;

	/**
	 * Builds the appropriate keys from this key data.
	 *
	 * @param prov the provider name
	 *
	 * @throws AuthException if the key data isn't valid
	 */
	protected void buildKeys(String prov) throws AuthException {
		// The data checks run before the provider lookup, so missing components give a specific
		// message instead of the generic validation error.
		if (this.modulus == null) {
			throw new AuthException(280,
			                                      "RSA key data contained no modulus.");
		} else if (this.publicExponent == null && this.privateExponent == null) {
			throw new AuthException(280,
			                                      "RSA key data contained no public or private values.");
		}

		try {
			KeyFactory factory = getKeyFactory("RSA", prov);

			if (this.publicExponent != null) {
				this.publicKey = factory.generatePublic(new RSAPublicKeySpec(this.modulus,
				                                                                     this.publicExponent));
			}

			if (this.privateExponent != null) {
				// The CRT form is chosen only with both primes and the public exponent present,
				// because RSAPrivateCrtKeySpec requires all eight values.
				if (this.publicExponent != null && this.primeP != null && this.primeQ != null) {
					if (this.primeExponentP == null) {
						// Missing CRT values are derived and stored back into the fields: dP = d
						// mod (p-1), dQ = d mod (q-1), qInv = q^-1 mod p. For example, p=61, q=53
						// and d=2753 give 53, 49 and 38.
						this.primeExponentP = this.privateExponent.mod(this.primeP.subtract(BigInteger.ONE));
					}

					if (this.primeExponentQ == null) {
						this.primeExponentQ = this.privateExponent.mod(this.primeQ.subtract(BigInteger.ONE));
					}

					if (this.crtCoefficient == null) {
						this.crtCoefficient = this.primeQ.modInverse(this.primeP);
					}

					this.privateKey = factory.generatePrivate(new RSAPrivateCrtKeySpec(this.modulus,
					                                                                        this.publicExponent,
					                                                                        this.privateExponent,
					                                                                        this.primeP,
					                                                                        this.primeQ,
					                                                                        this.primeExponentP,
					                                                                        this.primeExponentQ,
					                                                                        this.crtCoefficient));
				} else {
					// Falls back to a plain private key from the modulus and private exponent
					// alone.
					this.privateKey = factory.generatePrivate(new RSAPrivateKeySpec(this.modulus,
					                                                                     this.privateExponent));
				}
			}
		} catch (Exception ex) {
			// Covers the provider lookup, rejected specs, and the ArithmeticException from
			// modInverse when q has no inverse mod p. The cause is dropped and replaced by a fixed
			// message.
			throw new AuthException(280,
			                                      "Could not validate RSA key data.");
		}
	}

	/** {@inheritDoc} */
	@Override
	public int getKeySize() {
		// A 2048-bit modulus reports 2048; 0 means no modulus was set.
		return this.modulus != null ? this.modulus.bitLength() : 0;
	}
}
