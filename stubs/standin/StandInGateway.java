/*
 * Stand-in for a Transaction Gateway server and one CICS region behind it, on loopback, for the
 * example and the tests. A real installation runs a real gateway and region instead.
 *
 * Each connection gets a thread that answers serialized ECIRequests. A program call (extend mode
 * 0, or 1 to keep a unit of work open) "runs the program" by upper-casing the ASCII letters of the
 * commarea's data: from byte 177 for ELACSV, from byte 0 otherwise. Extend mode 2 commits and 4
 * backs out the unit of work named by the LUW token. Units of work belong to their connection.
 *
 * Usage: java -cp target/classes standin.StandInGateway PORT SYSTEM
 */
package standin;

import com.ibm.ctg.client.ECIRequest;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInGateway implements Runnable {

	private final ServerSocket serverSocket;
	private final String systemName;
	private final PrintStream log;
	private final AtomicInteger lastToken = new AtomicInteger();

	/** Listens on loopback at port (0 for a free one) and logs each request to log. */
	public StandInGateway(int port, String systemName, PrintStream log) throws IOException {
		this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.systemName = systemName;
		this.log = log;
	}

	public static void main(String[] args) throws IOException {
		StandInGateway gateway = new StandInGateway(Integer.parseInt(args[0]), args[1], System.out);
		System.out.println("Stand-in gateway for " + args[1] + " listening on "
				+ InetAddress.getLoopbackAddress().getHostAddress() + ":" + gateway.getPort());
		gateway.run();
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	/** Accepts connections until close(), each served on its own thread. */
	public void run() {
		try {
			while (true) {
				Socket socket = serverSocket.accept();
				Thread t = new Thread(() -> serve(socket));
				t.setDaemon(true);
				t.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	public void close() throws IOException {
		serverSocket.close();
	}

	private void serve(Socket socket) {
		// LUW token -> number of calls in that unit of work, for this connection only
		Map<Integer, Integer> luws = new HashMap<>();
		try (Socket s = socket) {
			ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(s.getInputStream());
			while (true) {
				ECIRequest request = (ECIRequest) in.readObject();
				handle(request, luws);
				out.reset();
				out.writeObject(request);
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed the connection; its open units of work are dropped
			log.println(systemName + " connection closed");
		} catch (IOException | ClassNotFoundException e) {
			log.println("connection failed: " + e);
		}
	}

	private void handle(ECIRequest request, Map<Integer, Integer> luws) {
		int mode = request.Extend_Mode;
		int token = request.Luw_Token;
		int rc = 0;
		Integer calls = null;
		if (mode == 0 || mode == 1) {
			if (!systemName.equalsIgnoreCase(request.Server))
				rc = -22;
			else if (request.Userid == null || request.Userid.trim().length() == 0)
				rc = -27;
			else if (mode == 1 && token != 0 && !luws.containsKey(token))
				rc = -8;
			else {
				runProgram(request);
				if (mode == 1) {
					if (token == 0)
						token = lastToken.incrementAndGet();
					luws.merge(token, 1, Integer::sum);
					request.Luw_Token = token;
				}
			}
		} else {
			calls = luws.remove(token);
			if (calls == null)
				rc = -8;
		}
		request.Cics_Rc = rc;
		log.println(systemName + " program=" + request.Program + " user=" + request.Userid
				+ " transid=" + request.Transid + " extend=" + mode + " token=" + request.Luw_Token
				+ " length=" + request.Commarea_Length + " rc=" + rc);
		if (calls != null)
			log.println(systemName + " " + (mode == 2 ? "commit" : "backout") + " LUW " + token + " calls=" + calls);
	}

	private static void runProgram(ECIRequest request) {
		byte[] commarea = request.Commarea;
		int start = "ELACSV".equals(request.Program) ? 177 : 0;
		for (int i = start; i < request.Commarea_Length; i++) {
			if (commarea[i] >= 'a' && commarea[i] <= 'z')
				commarea[i] -= 'a' - 'A';
		}
	}
}
