package BranoNia;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The runtime licence: a key given as RTK or installed on this machine, which the licence service
 * must accept for this machine's node id.
 */
public class LicenseManager
{
	/** Where the installer keeps the runtime key the licence service gave. */
	static File machineKeyFile()
	{
		return new File(System.getProperty("user.home"), ".rss2015" + File.separator + "runtime.key");
	}

	/**
	 * Throws unless the runtime key (rtk, else the installed one) is valid for the product on this
	 * machine; status[0] is then positive.
	 */
	public static void checkRuntimeKey(int product, Class caller, String rtk, int[] status) throws SQLException
	{
		String key = !Strings.isEmpty(rtk) ? rtk : checkMachineKey(product, caller, status);
		if (Strings.isEmpty(key))
			throw new SQLException("No licence was found for " + caller.getName() + " (product " + product
				+ "). Install one with the jar's -install option, or give its runtime key as RTK.");
		try {
			LicenseService.validate(key, LIC_GETNODEID());
		} catch (Exception e) {
			throw new SQLException("The licence is not valid: " + e.getMessage());
		}
		status[0] = 1;
	}

	/** The runtime key installed on this machine, or null. */
	public static String checkMachineKey(int product, Class caller, int[] status)
	{
		String key = GetMachineKey();
		return key.length() == 0 ? null : key;
	}

	/** The installed runtime key, or "". */
	public static String GetMachineKey()
	{
		try {
			return new String(Files.readAllBytes(machineKeyFile().toPath()), StandardCharsets.UTF_8).trim();
		} catch (Exception e) {
			return "";
		}
	}

	/** Keeps the runtime key the licence service gave. */
	public static void installMachineKey(String key) throws Exception
	{
		machineKeyFile().getParentFile().mkdirs();
		Files.write(machineKeyFile().toPath(), key.getBytes(StandardCharsets.UTF_8));
	}

	/** This machine's id: a digest of its host name and network hardware addresses. */
	public static String LIC_GETNODEID()
	{
		List<String> parts = new ArrayList<String>();
		try {
			parts.add(InetAddress.getLocalHost().getHostName());
		} catch (Exception e) {
			parts.add(String.valueOf(System.getenv("HOSTNAME")));
		}
		try {
			for (Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
				byte[] mac = e.nextElement().getHardwareAddress();
				if (mac != null)
					parts.add(java.util.HexFormat.of().formatHex(mac));
			}
		} catch (Exception e) {
		}
		Collections.sort(parts);
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(String.join("|", parts).getBytes(StandardCharsets.UTF_8));
			String hex = java.util.HexFormat.of().withUpperCase().formatHex(digest, 0, 8);
			return hex.substring(0, 4) + "-" + hex.substring(4, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
