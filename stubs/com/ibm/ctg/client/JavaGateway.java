/*
 * Stand-in for the Transaction Gateway's client connection, with only the members that the driver
 * uses. It sends each request as a serialized ECIRequest over TCP and waits for the reply, as the
 * stand-in server standin.StandInGateway answers. A real installation uses the gateway's own
 * client jar instead.
 */
package com.ibm.ctg.client;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

public class JavaGateway {

	private final String address;
	private final int port;
	private Socket socket;
	private ObjectOutputStream out;
	private ObjectInputStream in;

	public JavaGateway(String address, int port) {
		this.address = address;
		this.port = port;
	}

	public boolean isOpen() {
		return socket != null;
	}

	public void open() throws IOException {
		socket = new Socket(address, port);
		out = new ObjectOutputStream(socket.getOutputStream());
		out.flush();
		in = new ObjectInputStream(socket.getInputStream());
	}

	/**
	 * Sends the request and copies the reply's commarea, return code, abend code and LUW token
	 * into it.
	 */
	public void flow(ECIRequest request) throws IOException {
		if (!isOpen())
			throw new IOException("gateway " + address + ":" + port + " is not open");
		// reset, so that a request flowed again is sent with its new contents
		out.reset();
		out.writeObject(request);
		out.flush();
		ECIRequest reply;
		try {
			reply = (ECIRequest) in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		}
		request.Commarea = reply.Commarea;
		request.Commarea_Length = reply.Commarea_Length;
		request.Cics_Rc = reply.Cics_Rc;
		request.Abend_Code = reply.Abend_Code;
		request.Luw_Token = reply.Luw_Token;
	}

	public void close() throws IOException {
		Socket s = socket;
		socket = null;
		if (s != null)
			s.close();
	}

	public String getAddress() {
		return address;
	}

	public int getPort() {
		return port;
	}
}
