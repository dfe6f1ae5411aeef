/*
 * Holds nine connection values behind read-only getters, and clone delegates to the superclass
 * copy. The no-argument constructor sets every string to "" and the timeout to 0, so a default
 * instance never returns null from a getter.
 */
package BranoNia;

public class ConnectionSettings extends CloneableRecord{
	private String name;
	private String domain;
	private String password;
	private String spn;
	private String options;
	private String realm;
	private long timeout;
	private String kdc;
	private String extra;
	
	/**
	 * The parameter order differs from the field order: spn and timeout come first, and userName
	 * is stored as name.
	 */
	public ConnectionSettings(
			String spn,
			long timeout,
			String domain, 
			String password,
			String userName,
			String realm,
			String options,
			String kdc,
			String extra
			) {
		this.name = userName;		
		this.domain = domain;
		this.password = password;
		this.spn = spn;
		this.options = options;
		this.realm = realm;
		this.timeout = timeout;
		this.kdc = kdc;
		this.extra = extra;
	}	
	
	public ConnectionSettings() {
		this.name = "";		
		this.domain = "";
		this.password = "";
		this.spn = "";
		this.options = "";
		this.realm = "";
		this.timeout = 0;
		this.kdc = "";
		this.extra = "";
	}
	
	public String getName() {
		return name;
	}

	public String getDomain() {
		return domain;
	}

	public String getPassword() {
		return password;
	}

	public String getSpn() {
		return spn;
	}

	public String getOptions() {
		return options;
	}

	public String getRealm() {
		return realm;
	}

	public long getTimeout() {
		return timeout;
	}

	public String getKdc() {
		return kdc;
	}
	
	public String getExtra() {
		return extra;
	}
	
    @Override
    public Object clone()
        throws CloneNotSupportedException {
        return super.clone();
    }	
	
}
