package com.ibm.vgj.cso;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

/**
 * Driver that runs remote CICS programs through a CICS Transaction Gateway. Client unit-of-work
 * calls stay open and are kept in transactions until commit() or rollBack(). Server unit-of-work
 * calls finish within one call.
 */
public class CSOCicsECIDriver implements CSOPowerServerDriver {

	private Vector transactions;
	private Properties csoUidPwdProperties;

	public static final String CSOPWD = "CSOPWD";
	public static final String CSOUID = "CSOUID";
	public static final String PROPERTIES_FILE_NAME = "csouidpwd.properties";
	
	/**
	 * Bookkeeping for one open client unit-of-work: its gateway connection, the request that
	 * carries its LUW token, and the system name and transaction ID it is matched by.
	 */
	class TransactionInfo {
		private JavaGateway eciConn;
		private ECIRequest transaction;
		private String systemName;
        private String transactionID;
	
        TransactionInfo(JavaGateway eciConn,
						ECIRequest transaction,
						String systemName,
						String transactionID) {
			this.eciConn = eciConn;
			this.transaction = transaction;
			this.systemName = systemName;
            this.transactionID = transactionID;
		}

	    /**
	     * Matches when system name and transaction ID are equal, ignoring case. A null argument
	     * never matches, and this entry's own systemName and transactionID must be non-null.
	     */
	    public boolean equals(Object anObject) {
			TransactionInfo aTransactionInfo = anObject instanceof TransactionInfo ? (TransactionInfo) anObject : null;
			if (aTransactionInfo == null)
			    return false;

			if (systemName.equalsIgnoreCase(aTransactionInfo.systemName) &&
			    transactionID.equalsIgnoreCase(aTransactionInfo.transactionID))
					return true;
			else
				return false;
		}
	}
	
	/**
	 * Makes a call to a remote program. The parameters are converted
	 * into a commarea and the results from the call are passed back
	 * into the input array. The LUW type in the call options determines
	 * whether the call runs in a server unit-of-work or in a client
	 * unit-of-work that spans multiple calls.
	 * 
	 * @param name the target program name.
	 * @param input the array of arguments.
	 * @param outputTypes the array of output types. 
	 * @param aCSOCallOptions the call options.
	 */
	public void call(
		String name,
		byte[][] input,
		byte[][] outputTypes,
		CSOCallOptions aCSOCallOptions) throws CSOException{

			JavaGateway eciConn = null;
			// LUW type 1 is a server unit-of-work
			boolean isServerUOW = aCSOCallOptions.getLuwType() == 1L;
			
			String applicationName = getApplicationName(name,
							aCSOCallOptions.getExternalName(),
							aCSOCallOptions.getParmForm());
							
			String programName = getProgramName(name, aCSOCallOptions.getExternalName());
			// The commarea is built before the call and its returned contents are written back
			// into input afterwards, so input is both the argument list and the result holder.
			byte[] commarea = CSOCicsUtil.inputParameters(programName, input, aCSOCallOptions);
			byte[] cArea;
			// Any LUW type other than 1 is treated as a client unit-of-work.
			if (isServerUOW)
				cArea = handleServerUOW(applicationName, commarea, aCSOCallOptions);
			else
				cArea = handleClientUOW(applicationName, commarea, aCSOCallOptions);
				
			CSOCicsUtil.outputParameters(programName, cArea, input, aCSOCallOptions);
	}

	/**
	 * Calls a remote CICS program using a pre-established connection
	 * and the parameters set in the specified ECIRequest object, then checks
	 * the return code from the call.
	 * An exception is thrown if an error occurs while calling the program
	 * or if the return code indicates an error.
	 */
	public void callTransaction(JavaGateway eciConn, ECIRequest transaction) throws CSOException {
		try {
			// On a gateway I/O failure the message depends on the request. Commit and rollback
			// failures report the CICS return code; any other call reports the server and the I/O
			// message.
			eciConn.flow(transaction);
		} catch (IOException e) {
			// extend mode 2 is a commit, 4 is a rollback
			if (transaction.Extend_Mode == 2)
				throw new CSOException("CSO7610E", new Object[]{Integer.toString(transaction.Cics_Rc)} );
			else if (transaction.Extend_Mode == 4)
				throw new CSOException("CSO7620E", new Object[]{Integer.toString(transaction.Cics_Rc)} );
			else
				throw new CSOException("CSO7659E", new Object[]{transaction.Server, e.getMessage()} );
		}
		// The return code is checked only after flow succeeds.
		checkReturnCode(transaction);
	}

	/**
	 * Checks the return code from a call to a remote CICS program.
	 * If the return code indicates an error, an exception is thrown.
	 */
	public void checkReturnCode(ECIRequest transaction) throws CSOException {
		// A zero code returns normally. Each listed negative code has its own message, and all
		// other non-zero codes share CSO7658E. Every message gets program, server, user ID, code
		// and abend code, in that order.
		if (transaction.Cics_Rc != 0) {
			switch (transaction.Cics_Rc) {
				case -28:
					throw new CSOException("CSO7657E", new Object[]{transaction.Program,
					                                               transaction.Server,
					                                               transaction.Userid,
					                                               Integer.valueOf(transaction.Cics_Rc),
					                                               transaction.Abend_Code} );
					
				case -27:
					throw new CSOException("CSO7656E", new Object[]{transaction.Program,
					                                               transaction.Server,
					                                               transaction.Userid,
					                                               Integer.valueOf(transaction.Cics_Rc),
					                                               transaction.Abend_Code} );
					
				case -22:
					throw new CSOException("CSO7655E", new Object[]{transaction.Program,
					                                               transaction.Server,
					                                               transaction.Userid,
					                                               Integer.valueOf(transaction.Cics_Rc),
					                                               transaction.Abend_Code} );
					
				case -7:
					throw new CSOException("CSO7654E", new Object[]{transaction.Program,
					                                               transaction.Server,
					                                               transaction.Userid,
					                                               Integer.valueOf(transaction.Cics_Rc),
					                                               transaction.Abend_Code} );
					
				case -6:
					throw new CSOException("CSO7653E", new Object[]{transaction.Program,
					                                               transaction.Server,
					                                               transaction.Userid,
					                                               Integer.valueOf(transaction.Cics_Rc),
					                                               transaction.Abend_Code} );
					
				case -4:
					throw new CSOException("CSO7652E", new Object[]{transaction.Program,
					                                               transaction.Server,
					                                               transaction.Userid,
					                                               Integer.valueOf(transaction.Cics_Rc),
					                                               transaction.Abend_Code} );
					
				case -3:
					throw new CSOException("CSO7651E", new Object[]{transaction.Program,
					                                               transaction.Server,
					                                               transaction.Userid,
					                                               Integer.valueOf(transaction.Cics_Rc),
					                                               transaction.Abend_Code} );
					
				default:
					throw new CSOException("CSO7658E", new Object[]{transaction.Program,
					                                               transaction.Server,
					                                               transaction.Userid,
					                                               Integer.valueOf(transaction.Cics_Rc),
					                                               transaction.Abend_Code} );
					
			}
		}
	}

	/**
	 * Commits all outstanding client unit-of-work transactions.
	 */
	public void close() throws CSOException {
		// Close commits rather than rolls back. If a commit fails, commit() rolls back the
		// remaining entries.
		commit();
	}


	/**
	 * Closes the connection specified by eciConn.
	 * If reportError is true, an exception is thrown if the connection
	 * can not be closed.
	 */
	private void closeConnection(JavaGateway eciConn, boolean reportError)
	throws CSOException
	{
		// A null connection is skipped. With reportError false a close failure is swallowed, which
		// failure paths use so that the original error is the one thrown.
		try
		{
			if (eciConn != null)
				eciConn.close();
		}
		catch (IOException e)
		{
			if (reportError)
				throw new CSOException("CSO7670E", new Object[]{eciConn.getAddress(),
				                                               Integer.toString(eciConn.getPort())} );
		}
	}

	/**
	 * Entries are committed in insertion order, and each is removed only after its commit
	 * and close succeed. On the first failure the remaining entries are rolled back
	 * without reporting rollback errors, and the commit error is rethrown.
	 */
	public void commit() throws CSOException {
		if (transactions == null)
			return;
			
		TransactionInfo aTransactionInfo;
		Iterator iterator = transactions.iterator();
		while(iterator.hasNext()) {
			aTransactionInfo = (TransactionInfo)iterator.next();
			
			try {
				commitTransaction(aTransactionInfo);
				closeConnection(aTransactionInfo.eciConn, true);
			} catch (CSOException e) {
				rollBack(false);
				throw e;
			}
			iterator.remove();
		}
	}

	private void commitTransaction(TransactionInfo aTransactionInfo)
	throws CSOException
	{	
		// The stored request is reused for the commit so that it carries the unit-of-work's LUW
		// token.
		ECIRequest eciRequest = aTransactionInfo.transaction;
		// extend mode 2: commit
		eciRequest.Extend_Mode = 2;
		callTransaction(aTransactionInfo.eciConn, eciRequest);
	}


	public int descriptorByteOrder() {
		return 0;
	}

	public String getApplicationName(String targetName, String externalName, long parmForm)
	{
		// Parameter form 0 always targets the fixed program name ELACSV. Any other form uses the
		// program name.
		if (parmForm == 0L) {
			return "ELACSV";
		} else
			return getProgramName(targetName, externalName);
	}

	/**	
	 * Returns an open connection to a CTG (CICS Transaction Gateway) Server
	 * at that ctgLocation. The CTG Server is running at the port that is 
	 * specified by ctgPort. 
	 */
	public JavaGateway getOpenConnection(String ctgLocation, int ctgPort)
	throws CSOException {
		JavaGateway jgw = null;
		try
		{
			jgw = new JavaGateway(ctgLocation, ctgPort);
			// Opens only when the new gateway is not already open. Any I/O failure becomes
			// CSO7669E naming the location and port.
			if (!jgw.isOpen())
				jgw.open();
		}
		catch (IOException e)
		{
			throw new CSOException("CSO7669E", new Object[]{ctgLocation, Integer.toString(ctgPort)});
		}
		
		return jgw;
	}

	/**
	 * Returns the appropriate password. 
	 */
	public String getPassword(String specifiedPwd)
	throws CSOException {
		String pwd;
		// A null or blank password falls back to the CSOPWD property. If that property is absent
		// too, the specified value is returned unchanged, even if it is null or blank.
		if (specifiedPwd == null || specifiedPwd.trim().length() == 0)
			pwd = getProperty(CSOPWD, specifiedPwd);
		else
			pwd = specifiedPwd;
			
		return pwd;
	}

	public String getProgramName(String targetName, String externalName) {
		// A non-empty external name wins over the target name, and the result is upper-cased
		// either way.
		return (externalName != null && externalName.length() > 0) ? externalName.toUpperCase() : targetName.toUpperCase();
	}

	/**
	 * Retrieves the property value associated with the key.
	 * If the value is not set, the specified default value is
	 * returned.
	 */
	public String getProperty(String key, String default_value)
	throws CSOException
	{
		String result = default_value;

		// If the properties resource cannot be found, default_value is returned.
		loadPropertiesIfNecessary();
			
		if (csoUidPwdProperties != null)
			result = csoUidPwdProperties.getProperty(key, default_value);

		return result;
	}


	/**
	 * Returns a transaction constructed with parameters that are
	 * depending on the values that are specified in aCSOCallOptions.
	 * If the transaction has been previously created for this session,
	 * the cached transaction is returned after the commarea of the
	 * transaction is set using the value specified in the commarea
	 * parameter.
	 */
	public ECIRequest getTransaction(String applicationName,
	                                byte[] commarea,
	                                CSOCallOptions aCSOCallOptions,
	                                TransactionInfo aTransactionInfo)
	throws CSOException
	{
		String location = aCSOCallOptions.getCtgLocation();
		String port = aCSOCallOptions.getCtgPort().trim();
		String server = aCSOCallOptions.getLocation();
		String userid = getUserID(aCSOCallOptions.getUserId());
		String pwd = getPassword(aCSOCallOptions.getPassword());
		String transactionID = aCSOCallOptions.getServerID();

		ECIRequest transaction = null;
		// LUW type 1 is a server unit-of-work
		if (aCSOCallOptions.getLuwType() == 1L)
		{
			String tranID = aCSOCallOptions.getServerID() == null ? "" : aCSOCallOptions.getServerID();
			// Server unit-of-work: a new request is built on every call and nothing is cached. A
			// null server ID is sent as an empty string.
			transaction = new ECIRequest(12,
			                             server,
			                             userid,
			                             pwd,
			                             applicationName,
			                             tranID,
			                             commarea,
			                             commarea.length,
			                             0,
			                             0);
		}
		else
		{
			if (transactions == null)
				transactions = new Vector();
					
			// Client unit-of-work: when an existing entry is found, its request is reused with
			// only the commarea replaced, so the call continues that unit-of-work.
			int i = transactions.indexOf(aTransactionInfo);

			if (i != -1)
			{
				TransactionInfo aFoundTransactionInfo = (CSOCicsECIDriver.TransactionInfo)transactions.get(i);
				aTransactionInfo.eciConn = aFoundTransactionInfo.eciConn;
				transaction = aFoundTransactionInfo.transaction;
				transaction.Commarea = commarea;
				transaction.Commarea_Length = commarea.length;
			}
			else
			{
				// A new entry gets its own gateway connection, which stays open until commit or
				// rollback closes it. The port must be numeric or NumberFormatException is thrown;
				// validateCallOptions performs the same check.
				aTransactionInfo.eciConn = getOpenConnection(location, Integer.parseInt(port));
				
				// extend mode 1 keeps the unit-of-work open across calls
				aTransactionInfo.transaction = new ECIRequest(1,
								server,
				                                userid,
				                                pwd,
				                                applicationName,
				                                transactionID,
				                                commarea,
				                                commarea.length,
				                                1,
				                                0);
				transaction = aTransactionInfo.transaction;
			}
		}

		return transaction;
	}

	/**
	 * Returns the appropriate User ID. 
	 */
	public String getUserID(String specifiedUid)
	throws CSOException {
		String uid;
		// Same fallback as getPassword, using the CSOUID property.
		if (specifiedUid == null || specifiedUid.trim().length() == 0)
			uid = getProperty(CSOUID, specifiedUid);
		else
			uid = specifiedUid;
			
		return uid;
	}
	/**
	 * Handles a call to a program using a client unit-of-work. The first
	 * call to a program starts a transaction unit-of-work. The actually
	 * work is not committed until commit() function is called. A rollback()
	 * call rollback all outstanding changes.
	 */
	public byte[] handleClientUOW(
		String applicationName, 
		byte[] inArea, 
		CSOCallOptions aCSOCallOptions) 		
		throws CSOException {

		TransactionInfo aTransactionInfo = new TransactionInfo(null,
		                                                       null,
		                                                       aCSOCallOptions.getLocation(),
		                                                       aCSOCallOptions.getServerID());
		ECIRequest transaction = getTransaction(applicationName,
										inArea,
										aCSOCallOptions,
										aTransactionInfo);

		// debugging information...
		System.out.println("Making the call...");
		
		try
		{
			callTransaction(aTransactionInfo.eciConn, transaction);
		}
		catch (CSOException e)
		{
			// A new entry is not recorded, so its connection is closed here.
			if (!transactions.contains(aTransactionInfo))
				closeConnection(aTransactionInfo.eciConn, false);
			throw e;
		}
		
		// A new entry is recorded only after the call succeeds, so a failed call is never committed
		// or rolled back later. A continued unit-of-work is already recorded.
		if (!transactions.contains(aTransactionInfo))
			transactions.add(aTransactionInfo);		
		return transaction.Commarea;
	}
	
	/**
	 * Handles a call to a program within a transaction unit-of-work, the 
	 * changes are automatically committed by the transaction system.
	 */
	public byte[] handleServerUOW(
		String applicationName, 
		byte[] inArea, 
		CSOCallOptions aCSOCallOptions) 		
		throws CSOException {
		
		ECIRequest transaction = getTransaction(applicationName,
										inArea,
										aCSOCallOptions,
										null);

		// A server unit-of-work opens a connection used for this call only.
		JavaGateway jgw = getOpenConnection(aCSOCallOptions.getCtgLocation(),
										Integer.parseInt(aCSOCallOptions.getCtgPort().trim()));

		try
		{
			callTransaction(jgw, transaction);
		}
		catch (CSOException e)
		{
			// The close error is suppressed so the call's own error reaches the caller.
			closeConnection(jgw, false);
			throw e;
		}
	
		// After a successful call the connection is closed with errors reported.
		closeConnection(jgw, true);	
	
		return transaction.Commarea;
	}

	/**
	 * Build a cacheable table that contains the fields in the specified
	 * properties file in the fixed/resource location provided.
	 */
	public void loadPropertiesIfNecessary()
	throws CSOException
	{
		// Properties are loaded at most once per driver. A missing resource leaves the cache null,
		// so every later call looks for it again.
		if (csoUidPwdProperties != null)
			return;

		try
		{
			InputStream istream = getClass().getResourceAsStream("/" + PROPERTIES_FILE_NAME);
			if (istream == null)
			{
				return;
			}

			csoUidPwdProperties = new Properties();
			csoUidPwdProperties.load(istream);
			istream.close();		
		}
		catch (java.io.IOException e)
		{
			// Cleared so that a partly loaded table is never used and the next call tries again.
			csoUidPwdProperties = null;
			throw new CSOException("CSO7015E", new Object[]{PROPERTIES_FILE_NAME});
		}
	}

	/**
	 * Rolls back all outstanding client unit-of-work transactions.
	 */
	public void rollBack() throws CSOException {
		rollBack(true);
	}

	/**
	 * Every entry is rolled back and closed even after failures, and only the first error is kept.
	 * The list is emptied in all cases, and the error is thrown only when reportError is true.
	 */
	public void rollBack(boolean reportError) throws CSOException {
		if (transactions == null)
			return;
			
		TransactionInfo aTransactionInfo;
		CSOException rollBackException = null;
		
		Iterator iterator = transactions.iterator();
		while(iterator.hasNext()) {
			aTransactionInfo = (TransactionInfo)iterator.next();
			try {
				rollbackTransaction(aTransactionInfo);
			} catch (CSOException e) {
				if (rollBackException == null)
					rollBackException = e;
			}

			try {
				closeConnection(aTransactionInfo.eciConn, true);
			} catch (CSOException e) {
				if (rollBackException == null)
					rollBackException = e;
			}
		}
		transactions.removeAllElements();
		
		if (reportError && rollBackException != null)
			throw rollBackException;
	}

	private void rollbackTransaction(TransactionInfo aTransactionInfo)
	throws CSOException
	{
		ECIRequest eciRequest = aTransactionInfo.transaction;
		// The rollback goes out as a fresh request carrying only the extend mode and the LUW token
		// of the unit-of-work.
		ECIRequest rollbackRequest = new ECIRequest();
		// extend mode 4: rollback
		rollbackRequest.Extend_Mode = 4;
		rollbackRequest.Luw_Token = eciRequest.Luw_Token;
		callTransaction(aTransactionInfo.eciConn, rollbackRequest);
	}

	public CSOCallOptions validateCallOptions(CSOCallOptions aCSOCallOptions)
	throws CSOException {
	
		// A null or empty conversion table is replaced with the system default.
		if (aCSOCallOptions.getConversionTable() == null || aCSOCallOptions.getConversionTable().length() == 0)
			aCSOCallOptions.setConversionTable(CSOCallOptions.getDefaultConversionTableForSystem());

		try
		{
			// The port is parsed only to reject a non-numeric value early with CSO7640E, and the
			// result is discarded. Surrounding spaces are allowed because of trim().
			Integer.parseInt(aCSOCallOptions.getCtgPort().trim());
		}
		catch (NumberFormatException e)
		{
			throw new CSOException("CSO7640E", new Object[]{aCSOCallOptions.getCtgPort()});
		}
		
		return aCSOCallOptions;
	}
}
