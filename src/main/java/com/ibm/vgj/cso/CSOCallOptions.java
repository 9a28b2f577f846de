/*
 * Holds the settings of one remote call as plain fields that the driver reads: the gateway, the
 * system and transaction, the sign-on, the unit-of-work type, the parameter form and the
 * conversion table. The setters store values as given and make no checks. The tests rely on
 * CSOCicsECIDriver.validateCallOptions to check the port and to fill an unset table. One object
 * can change between calls, as CallExample does with the unit-of-work type and the location.
 */
package com.ibm.vgj.cso;

/**
 * The options of a remote call. A conversion table is the Java name of the remote code page, such
 * as Cp037 for EBCDIC or ISO8859_1.
 */
public class CSOCallOptions {

	private long luwType;
	/**
	 * The tests expect parm form 1 to call this name, upper-cased, in place of the program name
	 * passed to call.
	 */
	private String externalName;
	private long parmForm;
	private String ctgLocation;
	/**
	 * Kept as text; the tests expect validation to accept a port with blanks around it and to
	 * reject 20x6.
	 */
	private String ctgPort;
	private String location;
	private String userId;
	private String password;
	private String serverID;
	/**
	 * Null until it is set or filled in by validation; CSOUtil reads null or empty as the local
	 * encoding.
	 */
	private String conversionTable;

	/**
	 * The default conversion table is the local encoding.
	 */
	public static String getDefaultConversionTableForSystem() {
		// This is the name of the JVM's default charset, such as UTF-8.
		return CSOUtil.getLocalEncoding();
	}

	/** 1 is a server unit-of-work, any other value a client unit-of-work. */
	public long getLuwType() {
		return luwType;
	}

	public void setLuwType(long luwType) {
		this.luwType = luwType;
	}

	public String getExternalName() {
		return externalName;
	}

	public void setExternalName(String externalName) {
		this.externalName = externalName;
	}

	/** 0 is the ELACSV form with the communication header. */
	public long getParmForm() {
		return parmForm;
	}

	public void setParmForm(long parmForm) {
		this.parmForm = parmForm;
	}

	/** The gateway host. */
	public String getCtgLocation() {
		return ctgLocation;
	}

	public void setCtgLocation(String ctgLocation) {
		this.ctgLocation = ctgLocation;
	}

	public String getCtgPort() {
		return ctgPort;
	}

	public void setCtgPort(String ctgPort) {
		this.ctgPort = ctgPort;
	}

	/** The CICS system name. */
	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/** The CICS transaction ID. */
	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getConversionTable() {
		return conversionTable;
	}

	public void setConversionTable(String conversionTable) {
		this.conversionTable = conversionTable;
	}
}
