package norrinor;

import static org.junit.Assert.assertEquals;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;

public class TimeWindowTest {
	@After
	public void reset() {
		DateTimeUtils.setCurrentMillisSystem();
	}

	private static void at(int hour, int minute) {
		DateTimeUtils.setCurrentMillisFixed(new DateTime(2015, 5, 9, hour, minute).getMillis());
	}

	@Test
	public void fourHourWindowTurnsAfterHourFour() {
		NorriNorMain norriNorMain = new NorriNorMain();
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
}
