/*
 * Stand-in for the maker's licence service, which this machine cannot reach. It refuses every
 * request: no activation, no runtime key and no licence type is ever granted.
 */
package BranoNia;

public class LicenseService
{
	/** Asks for activation of a product key for this node; always refused. */
	public static String activate(String product, String name, String email, String productKey, String nodeId) throws Exception
	{
		throw new Exception("The licence service refused the activation of " + product + ": it cannot be reached from this machine.");
	}

	/** Asks whether a runtime key is valid for this node; always refused. */
	public static void validate(String key, String nodeId) throws Exception
	{
		throw new Exception("The licence service refused the runtime key: it cannot be reached from this machine.");
	}

	/** The licence type the service grants the key: none. */
	public static String licenseType(String key)
	{
		return "";
	}
}
