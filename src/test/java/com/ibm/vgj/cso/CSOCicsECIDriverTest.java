/*
 * Runs CSOCicsECIDriver end to end against a StandInGateway started on a free loopback port for
 * each test. The assertions search the gateway's request log as text. Every test builds its
 * options through the options helper, so each call has passed validateCallOptions first. The tests
 * cover server and client units of work, commit, rollback and close, the mapping of error codes to
 * IDs, option validation, and the properties file used for a blank user. Units of work are told
 * apart by the tokens that luwTokens takes from the log.
 */
package com.ibm.vgj.cso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import com.ibm.ctg.client.ECIRequest;
import com.ibm.ctg.client.JavaGateway;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import standin.StandInGateway;

/** The driver as a caller uses it, against the stand-in gateway serving system CICSA. */
public class CSOCicsECIDriverTest {

	/**
	 * The gateway writes here from its own connection threads. The PrintStream flushes on each
	 * println, and the gateway logs before it replies, so a request's line is already here when
	 * the driver gets its answer.
	 */
	private final ByteArrayOutputStream log = new ByteArrayOutputStream();
	private StandInGateway gateway;
	/**
	 * JUnit makes a new instance for each test, so each test starts with a fresh driver and no
	 * open units of work.
	 */
	private final CSOCicsECIDriver driver = new CSOCicsECIDriver();

	@Before
	public void startGateway() throws Exception {
		gateway = new StandInGateway(0, "CICSA", new PrintStream(log, true));
		// run blocks in accept, so it needs its own thread; the close in stopGateway ends its
		// loop.
		new Thread(gateway).start();
	}

	@After
	public void stopGateway() throws Exception {
		gateway.close();
	}

	private CSOCallOptions options(long luwType, long parmForm, String serverID) throws CSOException {
		CSOCallOptions options = new CSOCallOptions();
		options.setLuwType(luwType);
		options.setParmForm(parmForm);
		options.setCtgLocation("localhost");
		// The blanks around the port and the lower-case system name check that validation accepts
		// the padded port and that the gateway matches system names ignoring case.
		options.setCtgPort(" " + gateway.getPort() + " ");
		options.setLocation("cicsa");
		options.setUserId("USER1");
		options.setPassword("pw");
		options.setServerID(serverID);
		return driver.validateCallOptions(options);
	}

	private static byte[][] parms(String... texts) {
		byte[][] parms = new byte[texts.length][];
		for (int i = 0; i < texts.length; i++)
			parms[i] = texts[i].getBytes(StandardCharsets.ISO_8859_1);
		return parms;
	}

	private static String text(byte[] b) {
		return new String(b, StandardCharsets.ISO_8859_1);
	}

	private String log() {
		return log.toString();
	}

	/** The LUW tokens of the logged program calls that kept a unit of work open, in order. */
	private List<String> luwTokens() {
		List<String> tokens = new ArrayList<>();
		// Only extend=1 lines match, so commit and backout requests, which are logged with extend
		// 2 and 4, add no tokens.
		Matcher m = Pattern.compile("extend=1 token=(\\d+)").matcher(log());
		while (m.find())
			tokens.add(m.group(1));
		return tokens;
	}

	static void assertFails(String messageId, ThrowingRunnable call) {
		CSOException e = assertThrows(CSOException.class, call);
		// Only the prefix is checked, because a CSOException message is its ID followed by its
		// inserts.
		assertTrue(e.getMessage(), e.getMessage().startsWith(messageId));
	}

	@Test
	public void serverUnitOfWorkInParmForm0CallsElacsvWithTheHeader() throws Exception {
		byte[][] input = parms("abc", "xy12");
		driver.call("prog", input, null, options(1, 0, null));
		assertEquals("ABC", text(input[0]));
		assertEquals("XY12", text(input[1]));
		// Form 0 calls ELACSV, not prog. The length 184 is the 177-byte header plus 3 and 4 bytes
		// of parameters.
		assertTrue(log(), log().contains("program=ELACSV user=USER1 transid= extend=0 token=0 length=184 rc=0"));
	}

	@Test
	public void serverUnitOfWorkInParmForm1CallsTheExternalName() throws Exception {
		CSOCallOptions options = options(1, 1, "TRN1");
		options.setExternalName("extprog");
		byte[][] input = parms("abc", "de");
		driver.call("prog", input, null, options);
		assertEquals("ABC", text(input[0]));
		assertEquals("DE", text(input[1]));
		// Form 1 calls the external name, upper-cased, with no header, so the length is 3 plus 2.
		assertTrue(log(), log().contains("program=EXTPROG user=USER1 transid=TRN1 extend=0 token=0 length=5 rc=0"));
	}

	@Test
	public void callErrors() throws Exception {
		CSOCallOptions unknownSystemInClientUnit = options(2, 0, "TRN1");
		unknownSystemInClientUnit.setLocation("CICSB");
		assertFails("CSO7655E", () -> driver.call("prog", parms("a"), null, unknownSystemInClientUnit));
		// The gateway logs this line only when it sees the connection end, which can happen after
		// the call returns. The loop therefore waits up to 100 times 20 ms. The test expects the
		// driver to drop its connection after a failed client unit of work.
		for (int i = 0; i < 100 && !log().contains("connection closed"); i++)
			Thread.sleep(20);
		assertTrue(log(), log().contains("connection closed"));

		CSOCallOptions unknownSystem = options(1, 0, null);
		unknownSystem.setLocation("CICSB");
		assertFails("CSO7655E", () -> driver.call("prog", parms("a"), null, unknownSystem));

		CSOCallOptions noGateway = options(2, 0, "TRN1");
		// A socket opened and closed at once on a free port leaves a port that is most likely
		// unused, so the connection fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			noGateway.setCtgPort("" + closed.getLocalPort());
		}
		assertFails("CSO7669E", () -> driver.call("prog", parms("a"), null, noGateway));
	}

	@Test
	public void checkReturnCodeMapsEachCode() throws Exception {
		// Codes -28, -27, -22, -7, -6, -4 and -3 each have their own ID. The other codes tried, -8
		// and 5, both give CSO7658E.
		int[] codes = {-28, -27, -22, -7, -6, -4, -3, -8, 5};
		String[] ids = {"CSO7657E", "CSO7656E", "CSO7655E", "CSO7654E", "CSO7653E", "CSO7652E", "CSO7651E",
				"CSO7658E", "CSO7658E"};
		ECIRequest request = new ECIRequest();
		// A fresh request with Cics_Rc 0 must pass without an exception.
		driver.checkReturnCode(request);
		for (int i = 0; i < codes.length; i++) {
			request.Cics_Rc = codes[i];
			assertFails(ids[i], () -> driver.checkReturnCode(request));
		}
	}

	@Test
	public void failedFlowsReportCommitRollbackOrCall() {
		// This gateway is never opened, so every flow fails with an IOException. The expected ID
		// shows from Extend_Mode whether a commit (2), a backout (4) or a call (1) failed.
		JavaGateway notOpen = new JavaGateway("localhost", gateway.getPort());
		int[] modes = {2, 4, 1};
		String[] ids = {"CSO7610E", "CSO7620E", "CSO7659E"};
		for (int i = 0; i < modes.length; i++) {
			ECIRequest request = new ECIRequest();
			request.Extend_Mode = modes[i];
			assertFails(ids[i], () -> driver.callTransaction(notOpen, request));
		}
	}

	@Test
	public void clientUnitOfWorkContinuesAcrossCallsUntilCommit() throws Exception {
		byte[][] first = parms("one");
		byte[][] second = parms("two");
		driver.call("prog", first, null, options(2, 0, "TRN1"));
		// The lower-case trn1 must join the TRN1 unit of work, so transaction IDs match ignoring
		// case; TRN2 opens a second unit.
		driver.call("prog", second, null, options(2, 0, "trn1"));
		driver.call("prog", parms("other"), null, options(2, 0, "TRN2"));
		assertEquals("ONE", text(first[0]));
		assertEquals("TWO", text(second[0]));
		List<String> tokens = luwTokens();
		assertEquals(tokens.get(0), tokens.get(1));
		assertTrue(!tokens.get(0).equals(tokens.get(2)));

		driver.commit();
		// One commit ends every open unit of work, each with the number of calls the gateway
		// counted for it.
		assertTrue(log(), log().contains("commit LUW " + tokens.get(0) + " calls=2"));
		assertTrue(log(), log().contains("commit LUW " + tokens.get(2) + " calls=1"));

		driver.call("prog", parms("again"), null, options(2, 0, "TRN1"));
		// The call after the commit opens a new unit of work, and the test expects close to commit
		// it.
		driver.close();
		tokens = luwTokens();
		assertTrue(!tokens.get(3).equals(tokens.get(0)));
		assertTrue(log(), log().contains("commit LUW " + tokens.get(3) + " calls=1"));
	}

	@Test
	public void rollBackBacksOutEveryOpenUnitOfWork() throws Exception {
		driver.call("prog", parms("one"), null, options(2, 0, "TRN1"));
		driver.call("prog", parms("two"), null, options(2, 0, "TRN2"));
		driver.rollBack();
		List<String> tokens = luwTokens();
		assertTrue(log(), log().contains("backout LUW " + tokens.get(0) + " calls=1"));
		assertTrue(log(), log().contains("backout LUW " + tokens.get(1) + " calls=1"));

		driver.commit();
		// After the rollback no unit of work is left open, so this commit must not reach the
		// gateway at all.
		assertTrue(log(), !log().contains("commit"));
	}

	@Test
	public void validateCallOptionsFillsTheTableAndRejectsABadPort() throws Exception {
		CSOCallOptions options = options(1, 0, null);
		assertEquals(CSOUtil.getLocalEncoding(), options.getConversionTable());
		options.setCtgPort("20x6");
		assertFails("CSO7640E", () -> driver.validateCallOptions(options));
	}

	@Test
	public void blankUserAndPasswordComeFromThePropertiesFile() throws Exception {
		CSOCallOptions blank = options(1, 1, "TRN1");
		blank.setUserId(" ");
		blank.setPassword("");
		// With no file, the blank user reaches the gateway, which refuses it with code -27; that
		// code maps to CSO7656E.
		assertFails("CSO7656E", () -> driver.call("prog", parms("a"), null, blank));

		// The file goes at the root of the test classes directory, where the driver is expected to
		// look for it. This driver already made a call before the file existed, so the test also
		// expects the file to be read again on later calls.
		File file = new File(new File(getClass().getResource("/").toURI()), CSOCicsECIDriver.PROPERTIES_FILE_NAME);
		Files.write(file.toPath(), "CSOUID=FILEUSER\nCSOPWD=filepw\n".getBytes(StandardCharsets.ISO_8859_1));
		try {
			driver.call("prog", parms("a"), null, blank);
			assertTrue(log(), log().contains("user=FILEUSER"));
			driver.call("prog", parms("a"), null, options(1, 1, "TRN1"));
			// A user set in the options takes precedence over the file.
			assertTrue(log(), log().contains("user=USER1"));
		} finally {
			// Deleting the file in finally keeps it from reaching other tests.
			file.delete();
		}
	}
}
