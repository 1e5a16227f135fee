/*
 * Runs the report generators against orders read from a temporary text file, which the
 * smartchk.orders system property names. Before each test, four orders are written. After each
 * test, the property is cleared and the Joda clock is unfrozen, so no test leaks state into the
 * next. The tests compare the report file with exact XML, which pins both the window bounds and
 * the output format.
 */
package norrinor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FetchReportTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void orders() throws IOException {
		File orders = tmp.newFile("orders.txt");
		// The orders sit on both sides of window edges, at 035959, 040000, 105959 and 110000. This
		// shows that both bounds are inclusive and that the neighbours are left out. For example,
		// 040000 to 075959 takes OD2 alone.
		Files.write(orders.toPath(), ("2015-05-08 035959 OD1 approved\n2015-05-08 040000 OD2 approved\n"
				+ "2015-05-08 105959 OD3 rejected\n2015-05-08 110000 OD4 approved\n").getBytes("UTF-8"));
		// The order source reads this property to find the file to search.
		System.setProperty("smartchk.orders", orders.getPath());
	}

	@After
	public void reset() {
		System.clearProperty("smartchk.orders");
		DateTimeUtils.setCurrentMillisSystem();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void fourHourReportHoldsTheWindowsOrdersAndKeepsAnExistingFile() throws IOException {
		File dir = tmp.newFolder("2015-05-08");
		File file = new File(dir, "Smartchk2015-05-08_4.xml");
		NorriNorMain norriNorMain = new NorriNorMain();
		norriNorMain.generateNorriNorReport("2015-05-08", "2015-05-08", "040000", "075959", file.getPath(), dir.getPath());
		String xml = "<Smartchk-detail><order datetime=\"2015-05-08 040000\">OD2 approved</order></Smartchk-detail>";
		assertEquals(xml, read(file));

		// A whole-day window would match all four orders, yet the file must stay unchanged. An
		// existing report is therefore not rewritten.
		norriNorMain.generateNorriNorReport("2015-05-08", "2015-05-08", "000000", "235959", file.getPath(), dir.getPath());
		assertEquals(xml, read(file));
	}

	@Test
	public void oneHourReportFetchesYesterdaysHour() throws IOException {
		// With the clock frozen at 10:20, the one-hour window is the previous day's ten o'clock
		// hour, 100000 to 105959. It catches OD3 but not OD4 at 110000.
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 5, 9, 10, 20).getMillis());
		String date = TimeWindow.getDateTime(true, false, false);
		String endDate = TimeWindow.getDateTime(false, true, false);
		assertEquals("2015-05-08 100000", date);
		assertEquals("2015-05-08 105959", endDate);
		assertEquals("10", TimeWindow.getDateTime(false, false, true));

		File dir = tmp.newFolder("2015-05-08");
		File file = new File(dir, "Smartchk2015-05-08_10.xml");
		new NorriNorOneHour().generateNorriNorReport(TimeWindow.getDate(date), TimeWindow.getDate(date),
				TimeWindow.getTime(date), TimeWindow.getTime(endDate), file.getPath(), dir.getPath());
		assertEquals("<Smartchk-detail><order datetime=\"2015-05-08 105959\">OD3 rejected</order></Smartchk-detail>", read(file));
	}

	@Test
	public void missingFileReportCreatesItsFolder() throws IOException {
		// The folder is not created beforehand, so the generator must create it before writing the
		// report.
		File dir = new File(tmp.getRoot(), "smarchck_missing_files");
		File file = new File(dir, "Smartchk2015-05-08_03.xml");
		new NorriNorFileRead().generateNorriNorReport("2015-05-08", "2015-05-08", "030000", "035959", file.getPath(), dir.getPath());
		assertEquals("<Smartchk-detail><order datetime=\"2015-05-08 035959\">OD1 approved</order></Smartchk-detail>", read(file));
	}

	@Test(timeout = 10000)
	public void reportThatCannotBeOpenedIsNotTried() throws IOException {
		// A plain file stands where the report folder should be, so the report path inside it
		// cannot be opened. The timeout makes the call fail if it keeps trying, and the file must
		// stay empty.
		File blocked = tmp.newFile("2015-05-08");
		new NorriNorMainTest().generateNorriNorReport("2015-05-08", "2015-05-08", "000000", "035959",
				new File(blocked, "Smartchk2015-05-08_0.xml").getPath(), blocked.getPath());
		assertEquals("", read(blocked));
	}
}
