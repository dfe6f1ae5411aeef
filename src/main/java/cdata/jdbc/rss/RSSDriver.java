/*
 * Registers a java.sql.Driver that recognises three RSS URL prefixes and turns a URL plus
 * Properties into an opened InternalConnection wrapped by JdbcFactory. Loading the class sets the
 * message language and registers one instance with DriverManager. connect and getPropertyInfo
 * share the same steps: the caller's property keys lose their spaces and are lowercased, the
 * prefix and one separator character are cut from the URL, and the rest is parsed by
 * RowLookup.parseConnectionString. In both, values from the URL win over the supplied properties,
 * which win over the built-in defaults.
 */
package cdata.jdbc.rss;

import BranoNia.RowLookup;
import BranoNia.JdbcFactory;
import BranoNia.InternalConnection;
import BranoNia.DriverSQLException;
import BranoNia.Messages;
import BranoNia.LicenseManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class RSSDriver implements Driver {

  /**
   * Tested before rssUrlPrefix wherever both are stripped, because "jdbc:rss" is itself a prefix
   * of this string and would otherwise claim these URLs and cut at the wrong length.
   */
  private static final String rssBusUrlPrefix = "jdbc:rssbus:rss";
  private static final String  cdataUrlPrefix = "jdbc:cdata:rss";
  /**
   * Also matches the start of rssBusUrlPrefix and of strings such as "jdbc:rssfoo", so the order
   * of checks matters.
   */
  private static final String       rssUrlPrefix = "jdbc:rss";


 static {
    Messages.setLanguage("en");
    // A registration failure is swallowed, so the class still loads but DriverManager will not
    // offer this driver.
    try {
      DriverManager.registerDriver(new RSSDriver());
    } catch (Exception e) {
    }
  }
 
 
 /**
  * Returns the result of LicenseManager.checkMachineKey, turning both a null result and any
  * exception into an empty string so callers never receive null.
  */
 public static String getRTK() {
   String rtk = null;
   try { 
     rtk = LicenseManager.checkMachineKey(13, new RSSDriver().getClass(), new int[1] ); 
   } catch (Exception e) {}
   if (rtk == null) {
     return "";
   } else {
     return rtk;
   } 
 }
 
  public boolean acceptsURL(String url) throws SQLException {
    String urlstr = url.toLowerCase();
    if (url != null && (urlstr.startsWith(rssBusUrlPrefix) || urlstr.startsWith(cdataUrlPrefix) || 
        (urlstr.startsWith(rssUrlPrefix) && (!urlstr.startsWith("jdbc:rss:\\") && !urlstr.startsWith("jdbc:rss://"))))) {
      return true;
    } else {
      return false;
    }
  }

  public Connection connect(String url) throws SQLException {
    // Delegates with an empty Properties, so only URL values and defaults apply.
    return connect(url, new Properties());
  }

  public Connection connect(String url, Properties info) throws SQLException {
    // Check whether the driver understands this URL:
    if (!acceptsURL(url)) {
      // Returning null rather than throwing follows the java.sql.Driver contract and lets
      // DriverManager try its other registered drivers.
      return null;
    }
    
    // Strip the prefix from the URL:
    String strippedUrl = "";
    // The +1 skips one separator after the prefix: "jdbc:cdata:rss:URL=x" leaves "URL=x". A URL
    // that is exactly a prefix leaves strippedUrl empty. The bus prefix is tested first because it
    // starts with the shorter rss prefix.
    if(url.toLowerCase().startsWith(rssBusUrlPrefix) && url.length() > rssBusUrlPrefix.length()) {
      strippedUrl = url.substring(rssBusUrlPrefix.length() + 1); 
    } else if(url.toLowerCase().startsWith(rssUrlPrefix) && url.length() > rssUrlPrefix.length()) {
      strippedUrl = url.substring(rssUrlPrefix.length() + 1);
    } else if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()) {
      strippedUrl = url.substring(cdataUrlPrefix.length() + 1);
    }
    
    // Process the URL and connection properties:

    InternalConnection iConnection = null;
    Properties defaults = null;
    try {
      // Construction failures are rethrown as DriverSQLException carrying only the message.
      iConnection = new InternalConnection("JDBC Driver");
    } catch (Exception e){
      throw new DriverSQLException(e.getMessage());
    }
    Properties props = new Properties();
    // Normalising keys lets callers write "Auth Token" or "AUTHTOKEN" and still match the
    // lowercase lookups below. Two keys that normalise alike collapse to one entry, and whichever
    // is put last wins.
    for(Iterator it = info.keySet().iterator(); it.hasNext(); ) {
      String key = (String)it.next();
      props.put(key.replace(" ", "").toLowerCase(), info.get(key));
    }
     try {
          // Every known property is set from the caller's value or its default before the URL is
          // parsed, so URL values set afterwards overwrite them: Timeout=30 in info with
          // Timeout=90 in the URL leaves 90, and with neither it stays "60".
          iConnection.connectionUrl = url;
              
          iConnection.setProperty("AuthToken", props.getProperty("authtoken", ""));
          iConnection.setProperty("AutoCache", props.getProperty("autocache", "false").toString());
          iConnection.setProperty("CacheConnection", props.getProperty("cacheconnection", ""));
          iConnection.setProperty("CacheDriver", props.getProperty("cachedriver", ""));
          iConnection.setProperty("CacheLocation", props.getProperty("cachelocation", ""));
          iConnection.setProperty("CacheMetadata", props.getProperty("cachemetadata", "false").toString());
          iConnection.setProperty("FirewallPassword", props.getProperty("firewallpassword", ""));
          iConnection.setProperty("FirewallPort", props.getProperty("firewallport", ""));
          iConnection.setProperty("FirewallServer", props.getProperty("firewallserver", ""));
          iConnection.setProperty("FirewallType", props.getProperty("firewalltype", "NONE"));
          iConnection.setProperty("FirewallUser", props.getProperty("firewalluser", ""));
          iConnection.setProperty("Location", props.getProperty("location", ""));
          iConnection.setProperty("Logfile", props.getProperty("logfile", ""));
          iConnection.setProperty("MaxLogFileSize", props.getProperty("maxlogfilesize", ""));
          iConnection.setProperty("Offline", props.getProperty("offline", "false").toString());
          iConnection.setProperty("Other", props.getProperty("other", ""));
          iConnection.setProperty("Password", props.getProperty("password", ""));
          iConnection.setProperty("ProxyAuthScheme", props.getProperty("proxyauthscheme", ""));
          iConnection.setProperty("ProxyAutoDetect", props.getProperty("proxyautodetect", "True").toString());
          iConnection.setProperty("ProxyPassword", props.getProperty("proxypassword", ""));
          iConnection.setProperty("ProxyPort", props.getProperty("proxyport", ""));
          iConnection.setProperty("ProxyServer", props.getProperty("proxyserver", ""));
          iConnection.setProperty("ProxySSLType", props.getProperty("proxyssltype", ""));
          iConnection.setProperty("ProxyUser", props.getProperty("proxyuser", ""));
          iConnection.setProperty("PseudoColumns", props.getProperty("pseudocolumns", ""));
          iConnection.setProperty("QueryCache", props.getProperty("querycache", ""));
          iConnection.setProperty("Readonly", props.getProperty("readonly", "false").toString());
          iConnection.setProperty("RTK", props.getProperty("rtk", ""));
          iConnection.setProperty("SSLCert", props.getProperty("sslcert", ""));
          iConnection.setProperty("SupportEnhancedSQL", props.getProperty("supportenhancedsql", "true").toString());
          iConnection.setProperty("Tables", props.getProperty("tables", ""));
          iConnection.setProperty("Timeout", props.getProperty("timeout", "60"));
          iConnection.setProperty("URL", props.getProperty("url", ""));
          iConnection.setProperty("User", props.getProperty("user", ""));
          iConnection.setProperty("Verbosity", props.getProperty("verbosity", "1"));

      //Parse the URL.
      Hashtable parms = RowLookup.parseConnectionString(strippedUrl);
      for (Enumeration e = parms.keys() ; e.hasMoreElements() ;) {
        String key = (String)e.nextElement();
        String value = ((String)parms.get(key)).trim();
        iConnection.setProperty(key.replace(" ", ""), value);
      }
      
      //Try to make the connection.
      iConnection.open();

      // OK, try to create the driver interface.
      return JdbcFactory.createConnection(iConnection);
    } catch (Exception e) {
      // Any failure in setup, parsing, opening or wrapping is reduced to its message inside a
      // DriverSQLException.
      throw new DriverSQLException(e.getMessage());
    }
  }

  /**
   * Both version numbers are 0 here, while the metadata class reports its own driver version
   * numbers.
   */
  public int getMajorVersion() { 
    return 0;
  }

  public int getMinorVersion() { 
    return 0;
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
    // A null info is treated as empty, so only the URL and defaults feed the result.
    if (info == null) {
      info = new Properties();
    }
    // info keys are normalised as in connect
    Properties props = new Properties();
    for(Iterator it = info.keySet().iterator(); it.hasNext(); ) {
      String key = (String)it.next();
      props.put(key.replace(" ", "").toLowerCase(), info.get(key));
    }
    // From here info refers to the normalised copy, so the lowercase lookups below match however
    // the caller spelled the keys.
    info = props;
    // Strip the prefix from the URL:
    String strippedUrl = "";
    // Same prefix stripping as connect, including testing the longer bus prefix before the plain
    // one.
    if(url.toLowerCase().startsWith(rssBusUrlPrefix) && url.length() > rssBusUrlPrefix.length()) {
      strippedUrl = url.substring(rssBusUrlPrefix.length() + 1); 
    } else if(url.toLowerCase().startsWith(rssUrlPrefix) && url.length() > rssUrlPrefix.length()) {
      strippedUrl = url.substring(rssUrlPrefix.length() + 1);
    } else if (url.toLowerCase().startsWith(cdataUrlPrefix) && url.length() > cdataUrlPrefix.length()) {
      strippedUrl = url.substring(cdataUrlPrefix.length() + 1);
    }

    Hashtable parms = new Hashtable();
    // Unlike acceptsURL, this test is case-sensitive: a URL such as "JDBC:RSS:..." is still
    // stripped above, but its parameters are not parsed, leaving only property and default values.
    if (url != null && (url.startsWith(rssUrlPrefix) || url.startsWith(rssBusUrlPrefix) || url.startsWith(cdataUrlPrefix))) 
    {
      try {
        parms = RowLookup.parseConnectionString(strippedUrl);
      } 
      catch (Exception e) 
      {
        throw new DriverSQLException(e.getMessage());
      }
    }
    // Keys lose their spaces and are lowercased, and values are trimmed, as in connect.
    Hashtable newparms = new Hashtable();
      // URL keys are lowercased here too, so the containsKey checks below compare keys in the same
      // form.
      for (Enumeration e = parms.keys() ; e.hasMoreElements() ;) {
        String key = (String)e.nextElement();
        String value = ((String)parms.get(key)).trim();
        newparms.put(key.replace(" ", "").toLowerCase(), value);
      }

    String name = "";
    String value = "";
    
      // Each known property is added only when the URL did not supply it, so URL values win over
      // info and info over the default; with Timeout=30 in info and none in the URL the entry is
      // timeout=30.
      name = "AuthToken";
      value = info.getProperty("authtoken", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "AutoCache";
      value = info.getProperty("autocache", "false").toString();
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "CacheConnection";
      value = info.getProperty("cacheconnection", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "CacheDriver";
      value = info.getProperty("cachedriver", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "CacheLocation";
      value = info.getProperty("cachelocation", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "CacheMetadata";
      value = info.getProperty("cachemetadata", "false").toString();
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "FirewallPassword";
      value = info.getProperty("firewallpassword", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "FirewallPort";
      value = info.getProperty("firewallport", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "FirewallServer";
      value = info.getProperty("firewallserver", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "FirewallType";
      value = info.getProperty("firewalltype", "NONE");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "FirewallUser";
      value = info.getProperty("firewalluser", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Location";
      value = info.getProperty("location", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Logfile";
      value = info.getProperty("logfile", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "MaxLogFileSize";
      value = info.getProperty("maxlogfilesize", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Offline";
      value = info.getProperty("offline", "false").toString();
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Other";
      value = info.getProperty("other", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Password";
      value = info.getProperty("password", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "ProxyAuthScheme";
      value = info.getProperty("proxyauthscheme", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "ProxyAutoDetect";
      value = info.getProperty("proxyautodetect", "True").toString();
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "ProxyPassword";
      value = info.getProperty("proxypassword", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "ProxyPort";
      value = info.getProperty("proxyport", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "ProxyServer";
      value = info.getProperty("proxyserver", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "ProxySSLType";
      value = info.getProperty("proxyssltype", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "ProxyUser";
      value = info.getProperty("proxyuser", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "PseudoColumns";
      value = info.getProperty("pseudocolumns", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "QueryCache";
      value = info.getProperty("querycache", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Readonly";
      value = info.getProperty("readonly", "false").toString();
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "RTK";
      value = info.getProperty("rtk", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "SSLCert";
      value = info.getProperty("sslcert", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "SupportEnhancedSQL";
      value = info.getProperty("supportenhancedsql", "true").toString();
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Tables";
      value = info.getProperty("tables", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Timeout";
      value = info.getProperty("timeout", "60");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "URL";
      value = info.getProperty("url", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "User";
      value = info.getProperty("user", "");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
      name = "Verbosity";
      value = info.getProperty("verbosity", "1");
      if (!newparms.containsKey(name.toLowerCase())) {
        newparms.put(name.toLowerCase(), value);
      }
      
    // Names are collected and sorted so the returned array is in alphabetical order of lowercased
    // key, whatever order the Hashtable iterates in.
    List parmnames = new ArrayList();
    for (Enumeration e = newparms.keys() ; e.hasMoreElements() ;) {
      parmnames.add(((String)e.nextElement()).toLowerCase());
    }
    Collections.sort(parmnames);
    List result = new ArrayList();
    for (int i = 0; i < parmnames.size(); i++) {
      String key = (String)parmnames.get(i);
      String val = (String)newparms.get(key);
      // The keys "user" and "password" are reported with a trailing space appended, e.g. "user "
      // rather than "user", so their names differ from the plain lowercased keys.
      if (key.equalsIgnoreCase("user")) {
        key = key + " ";
      } else if (key.equalsIgnoreCase("password")) {
        key = key + " ";
      } 
      result.add(createPropertyInfo(key, val));
    }
    // Each entry carries only a name and value; the other DriverPropertyInfo fields keep their
    // constructor defaults.
    DriverPropertyInfo[] retval = (DriverPropertyInfo[])result.toArray(new DriverPropertyInfo[0]);
    return retval;
  }

  private DriverPropertyInfo createPropertyInfo(String name, String value) {
    // The description given to the constructor is null, and a null value stays null.
    DriverPropertyInfo toReturn = new DriverPropertyInfo(name, null);
    toReturn.value = value != null ? value.toString() : null;
    return toReturn;
  }

  public boolean jdbcCompliant() { 
    // Reports that the driver does not claim full JDBC compliance.
    return false;
  }

  public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException {
    // Callers asking for a java.util.logging parent logger always get this exception.
    throw new java.sql.SQLFeatureNotSupportedException("The driver does not log through java.util.logging.");
  }

}
