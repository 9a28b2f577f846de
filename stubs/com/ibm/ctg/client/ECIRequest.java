/*
 * Stand-in for the Transaction Gateway's ECI request class, with only the fields and constructors
 * that the driver uses. A real installation uses the gateway's own client jar instead.
 */
package com.ibm.ctg.client;

import java.io.Serializable;

public class ECIRequest implements Serializable {

	public int Call_Type;
	public String Server;
	public String Userid;
	public String Password;
	public String Program;
	public String Transid;
	public byte[] Commarea;
	public int Commarea_Length;
	public int Extend_Mode;
	public int Luw_Token;
	public int Cics_Rc;
	public String Abend_Code;

	public ECIRequest() {
	}

	public ECIRequest(int callType, String server, String userid, String password, String program,
			String transid, byte[] commarea, int commareaLength, int extendMode, int luwToken) {
		Call_Type = callType;
		Server = server;
		Userid = userid;
		Password = password;
		Program = program;
		Transid = transid;
		Commarea = commarea;
		Commarea_Length = commareaLength;
		Extend_Mode = extendMode;
		Luw_Token = luwToken;
	}
}
