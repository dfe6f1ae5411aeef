package BranoNia;

/** What a licence allows. */
public class LicenseInfo
{
	/** The licence type the licence service grants the key; "" for none. */
	public static String LIC_TYPE_OF_LICENSE(String machineKey)
	{
		return Strings.isEmpty(machineKey) ? "" : LicenseService.licenseType(machineKey);
	}
}
