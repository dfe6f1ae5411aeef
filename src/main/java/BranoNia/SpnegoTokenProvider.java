/*
 * Obtains a first SPNEGO token for a service. It logs in through JAAS with an inline Configuration
 * that names Krb5LoginModule and a callback handler that supplies the name and password. Then,
 * under Subject.doAs, it creates a GSS context to the service principal and returns the token from
 * initSecContext. The realm and KDC system properties may be set for the login and are restored or
 * cleared in the finally block. An optional StringBuffer collects a step-by-step trace, and every
 * failure surfaces as AuthException.
 */
package BranoNia;

import java.io.IOException;
import java.security.PrivilegedAction;
import java.util.HashMap;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

import sun.security.krb5.Config;

class SpnegoTokenProvider {
    /**
     * Stays null if the Oid constructor throws. It serves both as the name's mechanism and as the
     * context's mechanism.
     */
    private static Oid kerberosOid = null;        
    static {
    	try {
    		// GSSUtil.GSS_SPNEGO_MECH_OID
    		kerberosOid = new Oid("1.3.6.1.5.5.2");
    	}catch(GSSException ex){    		
    	}
    }
    
	public static byte[] getSpnegoToken(String userName, String userDomain, String userPassword,
			String userSPN, String userOptions, String userRealm, String userKDC, 
			boolean autoSet, StringBuffer debugInfo) 
	{
		if (debugInfo != null) {
			debugInfo.append("Starting get SPNEGO\\Kerberos authentication token.").append("\r\n");
			debugInfo.append("Parameters:").append("\r\n");
			debugInfo.append("\tname=\"").append(userName).append("\", domain=\"").append(userDomain).append("\"");
			// The trace masks the password: a non-null password shows as asterisks, and a null one
			// prints as null.
			debugInfo.append(", password=\"").append(userPassword != null ? "********" : null).append("\"");
			debugInfo.append(", spn=\"").append(userSPN).append("\", options=\"").append(userOptions).append("\"");
			debugInfo.append(", realm=\"").append(userRealm).append("\", kdc=\"").append(userKDC).append("\"");
			debugInfo.append(", autoSet=\"").append(autoSet).append("\"").append("\r\n");
		}
		
		// The prior values are captured before any change, so the finally block can restore them,
		// or clear them if they were unset.
		String oldRealm = System.getProperty("java.security.krb5.realm");
		boolean realmChanged = false; 
		String oldKDC = System.getProperty("java.security.krb5.kdc");
		boolean kdcChanged = false; 
		try {
			// A name with "/" and no "@" is rewritten: "CORP/alice" becomes "alice@CORP". Other
			// names pass through unchanged.
			final String principalName = SpnegoTokenProvider.toUserPrincipal(userName); 
			
			if (debugInfo != null) debugInfo.append("UserName: ").append(principalName).append("\r\n");

			final HashMap<String, String> options = new HashMap<String, String>();
			{
				// Options are semicolon-separated key=value pairs passed to the login module; for
				// example, "debug=true;a=b" gives two entries. A piece with fewer than two parts
				// is skipped, and anything after the second part is ignored.
				String[] optionPairs = Strings.split(userOptions, ";", true, false);
				for(int i = 0; i < optionPairs.length; i++) {
					String[] optionPairArray = Strings.split(optionPairs[i], "=", true, false);
					if (optionPairArray.length >= 2) {
						options.put(optionPairArray[0], optionPairArray[1]);
					}
				}
			}

			// test Krb5 config
			try {
				// A configuration that fails to load or names no realm or KDC lands in the catch,
				// and only then, with autoSet, are realm and KDC derived.
				Config krb5Cfg = Config.getInstance();
				String realm = krb5Cfg.getDefaultRealm();
				String kdcList = krb5Cfg.getKDCList(realm);
				if (debugInfo != null)
					debugInfo.append("Realm(config): ").append(realm).append("\r\n");
				if (debugInfo != null)
					debugInfo.append("KDC(config): ").append(kdcList).append("\r\n");
			}catch(Throwable ex) {
				// The realm comes from userDomain, or else from the text after the principal's
				// last "@". The KDC comes from the text after the SPN's last "/", or else its last
				// "@"; for example, "HTTP/web01" gives "web01".
				if (autoSet) {
					if (Strings.isEmpty(userRealm)) {
						if (Strings.isEmpty(userDomain)) {
							int pos = principalName.lastIndexOf("@");
							if (pos >= 0) {
								userRealm = principalName.substring(pos + 1);
							}
						}else {
							userRealm = userDomain;
						}
					}
					if (Strings.isEmpty(userKDC)) {
						int pos = userSPN.lastIndexOf("/");
						if (pos < 0) {
							pos = userSPN.lastIndexOf("@");
						}
						if (pos >= 0) {
							userKDC = userSPN.substring(pos + 1);
						}
					}			
				}
			}
			
			// Each property is set only for a non-empty value, and its flag makes the finally
			// block restore only what was actually changed.
			if (! Strings.isEmpty(userRealm)) {
				realmChanged = true;
				System.setProperty("java.security.krb5.realm", userRealm);
				if (debugInfo != null) debugInfo.append("Realm: ").append(userRealm).append("\r\n");
			}			
			if (! Strings.isEmpty(userKDC)) {
				kdcChanged = true;
				System.setProperty("java.security.krb5.kdc", userKDC);
				if (debugInfo != null) debugInfo.append("KDC: ").append(userKDC).append("\r\n");
			}
						
			if (debugInfo != null) {
				debugInfo.append("Starting login.").append("\r\n");
			}
			
			// The inline Configuration returns one REQUIRED Krb5LoginModule entry with the parsed
			// options, whatever name is requested. The handler supplies the principal name only
			// when it is non-empty.
			LoginContext lc = new LoginContext(SpnegoTokenProvider.class.getName(),
				null,
				new CallbackHandler() {
	                public void handle(Callback callbacks[]) throws IOException,
	                        UnsupportedCallbackException {
	                    for (int i = 0; i < callbacks.length; i++) {
	                        if (callbacks[i] instanceof NameCallback && (!Strings.isEmpty(principalName))) {
	                            ((NameCallback) callbacks[i]).setName(principalName);
	                        } else if (callbacks[i] instanceof PasswordCallback) {
	                            ((PasswordCallback) callbacks[i]).setPassword(userPassword.toCharArray());
	                        }
	                    }
	                }
	            },				
				new Configuration() {
		            @Override
		            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
		                AppConfigurationEntry[] entries = new AppConfigurationEntry[1];
		                entries[0] = new AppConfigurationEntry(
		                	"com.sun.security.auth.module.Krb5LoginModule",
		                	AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
		                	options);
		                
		                return entries;
		            }

		            @Override
		            public void refresh() {
		            }
		        }				
			);
			
			// login must succeed before getSubject; the subject carries the credentials used
			// inside doAs.
			lc.login();			
			final Subject subject = lc.getSubject();
			if (debugInfo != null) {
				debugInfo.append("Finished login.").append("\r\n");
			}
			
			if (debugInfo != null) {
				debugInfo.append("Starting get security context.").append("\r\n");
				debugInfo.append("SPN: ").append(SpnegoTokenProvider.toServicePrincipal(userSPN)).append("\r\n");
			}
			
			GSSManager manager = GSSManager.getInstance();			
			// toServicePrincipal turns "HTTP/web01" into "HTTP@web01", the service@host form that
			// NT_HOSTBASED_SERVICE expects.
			final GSSContext gssContext = manager.createContext(
					manager.createName(SpnegoTokenProvider.toServicePrincipal(userSPN),
							GSSName.NT_HOSTBASED_SERVICE,
							kerberosOid),
					kerberosOid,
					null,
					GSSContext.DEFAULT_LIFETIME);
			
			byte[] authToken;
			try {
				// Get mutually authenticated GSS security context			
				authToken = Subject.doAs(subject, new PrivilegedAction<byte[]>() {
					public byte[] negotiate() {
						try {
							// set up the desired context configuration
							gssContext.requestMutualAuth(true);  // mutual authentication
							gssContext.requestConf(true);  // will use confidentiality
							gssContext.requestInteg(true);  // will use integrity (actually it depends on remote side)
							gssContext.requestReplayDet(true);  // will use replay detection
							gssContext.requestSequenceDet(true);  // will use sequence detection			
							
							// get the serialized token
							return gssContext.initSecContext(new byte[0], 0, 0);
						} catch (GSSException ex) {
							return null;
						}
					}
					public byte[] run() {return negotiate();}
				});
			}finally {
				// Disposed whether or not a token was produced. authToken is assigned before this
				// runs.
				gssContext.dispose();
			}
			
			if (authToken == null || authToken.length <= 0) {
				throw new AuthException(0, "Cannot get SPNEGO/Kerberos authentication token.");
			}
			if (debugInfo != null) {
				debugInfo.append("Finished get security context.").append("\r\n");
			}
			
			return authToken;
		}catch(Throwable ex) {
			if (debugInfo != null) debugInfo.append("ERROR: ").append(ex.getMessage()).append("\r\n");
			throw new AuthException(ex, 0, "Cannot get SPNEGO/Kerberos authentication token.");
		}finally {
			if (debugInfo != null) debugInfo.append("Finished get SPNEGO\\Kerberos authentication token.").append("\r\n");
			
			// The properties are process-wide, so restoring them here keeps this call's realm and
			// KDC from staying set after it returns.
			if (realmChanged) {
				if (oldRealm != null) {
					System.setProperty("java.security.krb5.realm", oldRealm);
				}else {
					System.clearProperty("java.security.krb5.realm");
				}
			}
			if (kdcChanged) {
				if (oldKDC != null) {
					System.setProperty("java.security.krb5.kdc", oldKDC);
				}else {
					System.clearProperty("java.security.krb5.kdc");
				}
			}			
		}
	}
	
	private static String toServicePrincipal(String principalName) {
		if (Strings.isEmpty(principalName)) return principalName;
		// Only a name with "/" and no "@" changes, and every "/" becomes "@".
		if ((!principalName.contains("@")) && (principalName.contains("/"))) {
			return principalName.replace('/', '@');
		}else {
			return principalName;
		}
	}

	private static String toUserPrincipal(String principalName) {
		if (Strings.isEmpty(principalName)) return principalName;
		if ((!principalName.contains("@")) && (principalName.contains("/"))) {
			// The name is split at the first "/": the part before it becomes the domain after "@",
			// and the rest becomes the user.
			int pos = principalName.indexOf("/");
			String domain = principalName.substring(0, pos);
			String user = principalName.substring(pos + 1);
			return user + "@" + domain;
		}else {
			return principalName;
		}
	}
}
