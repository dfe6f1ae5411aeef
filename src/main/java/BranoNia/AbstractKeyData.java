package BranoNia;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;

/** Key material of one key type, built into JDK keys. */
abstract class AbstractKeyData
{
	protected int keyType;
	protected PublicKey publicKey;
	protected PrivateKey privateKey;

	/** The JDK key factory for the algorithm, from the named provider when one is given. */
	protected KeyFactory getKeyFactory(String algorithm, String provider) throws Exception
	{
		if (provider == null || provider.length() == 0)
			return KeyFactory.getInstance(algorithm);
		return KeyFactory.getInstance(algorithm, provider);
	}

	public abstract int getKeySize();
}
