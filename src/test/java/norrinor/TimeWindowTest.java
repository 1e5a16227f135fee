/*
 * Freezes the Joda clock at fixed instants to check the window strings of NorriNorMain's four-hour
 * blocks and TimeWindow's one-hour block, both on the previous day. After each test, the system
 * clock is restored, along with the default zone saved when the test instance was made.
 */
package norrinor;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.junit.After;
import org.junit.Test;

public class TimeWindowTest {
	/**
	 * This is captured before any test changes the default zone, so reset can put it back.
	 */
	private final DateTimeZone zone = DateTimeZone.getDefault();

	@After
	public void reset() {
		DateTimeUtils.setCurrentMillisSystem();
		DateTimeZone.setDefault(zone);
	}

	private static void at(int hour, int minute) {
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 5, 9, hour, minute).getMillis());
	}

	@Test
	public void fourHourWindowTurnsAfterHourFour() {
		NorriNorMain norriNorMain = new NorriNorMain();
		// At 04:59 the block is still hours 0 to 3. It switches to hours 4 to 7 only at 05:00.
		at(4, 59);
		assertEquals("2015-05-08 000000", norriNorMain.getStartDate());
		assertEquals("2015-05-08 035959", norriNorMain.getEndDate());
		assertEquals(0, norriNorMain.getHour());
		at(5, 0);
		assertEquals("2015-05-08 040000", norriNorMain.getStartDate());
		assertEquals("2015-05-08 075959", norriNorMain.getEndDate());
		assertEquals(4, norriNorMain.getHour());
	}

	@Test
	public void oneHourWindowIsYesterdaysCurrentHour() {
		at(13, 20);
		assertEquals("2015-05-08 130000", TimeWindow.getStartDate());
		assertEquals("2015-05-08 135959", TimeWindow.getEndDate());
		assertEquals(13, TimeWindow.getHour());
	}

	@Test
	public void windowsKeepTheClockHourOnTheDayAfterAClockChange() {
		// In this zone the asserts require the same clock hour, 13, on the previous calendar day.
		// At 13:20 the four-hour window is 120000 to 155959.
		DateTimeZone.setDefault(DateTimeZone.forID("Europe/Berlin"));
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 3, 30, 13, 20).getMillis());
		assertEquals("2015-03-29 130000", TimeWindow.getStartDate());
		assertEquals("2015-03-29 135959", TimeWindow.getEndDate());
		assertEquals("2015-03-29 130000", TimeWindow.getDateTime(true, false, false));
		assertEquals("2015-03-29 135959", TimeWindow.getDateTime(false, true, false));
		NorriNorMain norriNorMain = new NorriNorMain();
		assertEquals("2015-03-29 120000", norriNorMain.getStartDate());
		assertEquals("2015-03-29 155959", norriNorMain.getEndDate());
	}
}
