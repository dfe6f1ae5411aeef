/*
 * Extends BaseDaemon with a license check before startup: a positive status from checkRuntimeKey
 * marks the daemon licensed, otherwise checkLicense receives the license type derived from the
 * machine key, and then the base start runs.
 */
package cdata.jdbc.rss;

import BranoNia.LicenseInfo;
import BranoNia.BaseDaemon;
import BranoNia.LicenseManager;

public class rss2015Daemon extends BaseDaemon { 
    
  @Override
  public void start(String arg) throws Exception { 
    int[] status = new int[1];
    LicenseManager.checkRuntimeKey(13, getClass(), null, status);
    String licinfo = LicenseInfo.LIC_TYPE_OF_LICENSE(LicenseManager.GetMachineKey());
    if (status[0] > 0)
      licensed = true;
    else
      checkLicense(licinfo, "Acme JDBC Driver For RSS 2015");
    super.start(arg);
  }    
    
}
