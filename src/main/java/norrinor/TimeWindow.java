/*
 * Computes string bounds for a one-hour fetch window on the previous day, keyed to the current
 * hour of the clock, and splits such strings into date and time parts. Each timestamp is built
 * from yesterday's local midnight plus the current hour and formatted as "yyyy-MM-dd HHmmss", so
 * one space separates the date from a six-digit time. getStartDate, getEndDate and getHour each
 * give one piece on its own, while getDateTime computes all three and returns the one its flags
 * select. getDate and getTime take a string in that format and return the part before or after the
 * space.
 */
package norrinor;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

/**
 * This class is used primarily to determine the time window for fetching the data.
 *
 */

public class TimeWindow  {

	/**
	 * Takes yesterday's date with withMillisOfDay(0) clearing the time, then adds the hour of the
	 * current clock reading, so at 14:37 it returns yesterday's date followed by "140000". The
	 * current minutes and seconds are dropped, so the result always lands on a whole hour.
	 */
	public static String getStartDate()
	{
		LocalDateTime oldDateLocal = LocalDateTime.now().minusDays(1).withMillisOfDay(0);
		DateTime currentDateLocal = DateTime.now();

		int hours = currentDateLocal.getHourOfDay();
	    System.out.println("hour is :: "+hours);
	    String startDateString = oldDateLocal.plusHours(hours).toString("yyyy-MM-dd HHmmss");

		System.out.println("StartDate :: "+startDateString);

		return startDateString;
	}


	/**
	 * Builds the end of the window from the same midnight-plus-current-hour start, then adds 59
	 * minutes and 59 seconds; at 14:37 the time part is "145959". The end stops one second short
	 * of the next hour's start, so consecutive windows do not overlap.
	 */
	public static String getEndDate()
	{
		LocalDateTime oldDateLocal = LocalDateTime.now().minusDays(1).withMillisOfDay(0);
		DateTime currentDateLocal = DateTime.now();

		int hours = currentDateLocal.getHourOfDay();

		String endDateString = oldDateLocal.plusHours(hours).plusMinutes(59).plusSeconds(59).toString("yyyy-MM-dd HHmmss");

		System.out.println(" end hour :: "+hours);
		System.out.println("endDateString :: "+endDateString);

		return endDateString;
	}


	/**
	 * Returns the current hour of day, 0 to 23, as a plain int. A file name built from it gets no
	 * leading zero (9, not "09"), unlike the fileHour string from getDateTime.
	 */
	public static int getHour()
	{
		DateTime currentDateLocal = DateTime.now();

		int hours = currentDateLocal.getHourOfDay();
		System.out.println("in get hour :: "+hours);

		int fileHour = hours;

		System.out.println("file hour :: "+fileHour);

		return fileHour;
	}


	/**
	 * Splits on a single space and returns the first piece, which for a "yyyy-MM-dd HHmmss" string
	 * is the date part. A string with no space comes back whole, and a null argument throws
	 * NullPointerException.
	 */
	public static String getDate(String Date)
	{
		String date[] = Date.split(" ");

		System.out.println("Date is :: "+date[0]);

		return date[0];
	}

	/**
	 * Returns the piece after the first space, such as "140000" from yesterday's date followed by
	 * " 140000". Input without a space throws ArrayIndexOutOfBoundsException because the split
	 * yields only one element; with more than one space, anything after the second space is
	 * dropped.
	 */
	public static String getTime(String Date)
	{
		String date[] = Date.split(" ");

		System.out.println("Time is :: "+date[1]);

		return date[1];
	}


		/**
		 * Returns yesterday's one-hour window matching the current hour: its start, its end or its two-digit hour,
		 * depending on which flag is set (the last set flag wins).
		 */
		public static String getDateTime(boolean startDateFlag, boolean endDateFlag, boolean hourFlag)
		{
			// Both bounds start from the same value, yesterday at local midnight. Each branch
			// below shifts them by the current hour, and shifts the end by a further 59:59.
			// LocalDateTime carries no zone, so adding hours here is plain clock arithmetic.
			LocalDateTime startDate = LocalDateTime.now().minusDays(1).withMillisOfDay(0);
			LocalDateTime endDate = LocalDateTime.now().minusDays(1).withMillisOfDay(0);
			DateTime currentDate = DateTime.now();
			// getHourOfDay gives 0 to 23, so exactly one of the 24 if-blocks below matches; each
			// block is tested, but their ranges do not overlap. Each block adds hours equal to the
			// start of its own range, so for any hour h the window runs from midnight+h to
			// midnight+h+00:59:59.
			int hours = currentDate.getHourOfDay();
		    System.out.println("hour is :: "+hours);
		    // Stays empty unless a flag below is set, so a call with all three flags false returns
		    // an empty string rather than null.
		    String returnString = "";
		    String startDateString = "";
			String endDateString = "";
			String fileHour ="";
			// Hour 0 needs no shift of the start, and plusHours(0) leaves the end at midnight
			// before the 59:59 is added, giving 000000 to 005959 and fileHour "00".
			if(hours >=0 && hours <1)
			{
				startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    endDate = endDate.plusHours(0).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "00";

			}
			 if(hours >=1 && hours <2)
			 {
			    startDate = startDate.plusHours(1);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(1).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "01";
			 }
			 if(hours >=2 && hours <3)
			 {
			    startDate = startDate.plusHours(2);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(2).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "02";
			 }
			 if(hours >=3 && hours <4)
			 {
			    startDate = startDate.plusHours(3);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(3).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "03";
			 }
			 
			  if(hours >=4 && hours <5)
			  {
			    startDate = startDate.plusHours(4);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(4).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    
			    fileHour = "04";

			  }
			   if(hours >=5 && hours <6)
			   {
			    startDate = startDate.plusHours(5);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(5).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "05";
			 
			   }
			   if( hours >=6 && hours <7)
			   {
			    startDate = startDate.plusHours(6);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(6).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    
			    fileHour = "06";
			   }
			   if( hours >=7 && hours <8)
			   {
			    startDate = startDate.plusHours(7);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    endDate = endDate.plusHours(7).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "07";
			   }
			   // Worked case: at 08:20 the start becomes yesterday at 080000, the end 085959 and
			   // fileHour "08". fileHour is always two digits, matching the hour part of the time
			   // strings.
			   if( hours >=8 && hours <9)
			   {
			    startDate = startDate.plusHours(8);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(8).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    
			    fileHour = "08";

			   }
			   if( hours >=9 && hours <10)
			   {
			    startDate = startDate.plusHours(9);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    endDate = endDate.plusHours(9).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "09";
			   }
			    if( hours >=10 && hours <11)
			    {
			    startDate = startDate.plusHours(10);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(10).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "10";
			   	
			   }
			    if( hours >=11 && hours <12)
			    {
			    startDate = startDate.plusHours(11);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(11).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "11";
			   }
			    if( hours >=12 && hours <13)
			    {
			    startDate = startDate.plusHours(12);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(12).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "12";
			   }
			    if( hours >=13 && hours <14)
			    {
			    startDate = startDate.plusHours(13);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(13).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "13";
			   
			   }
			    if( hours >=14 && hours <15)
			    {
			    startDate = startDate.plusHours(14);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(14).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "14";

			   	
			   }
			    if( hours >=15 && hours <16)
			    {
			    startDate = startDate.plusHours(15);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(15).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "15";

			   }
			    if( hours >=16 && hours <17)
			    {
			    startDate = startDate.plusHours(16);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			     
			    endDate = endDate.plusHours(16).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "16";

			   
			   }
			    if( hours >=17 && hours <18)
			    {
			    startDate = startDate.plusHours(17);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(17).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "17";

			   }
			    if( hours >=18 && hours <19)
			    {
			    startDate = startDate.plusHours(18);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(18).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "18";
			   
			   }
			    if( hours >=19 && hours <20)
			    {
			    startDate = startDate.plusHours(19);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(19).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "19";

			   
			   }
			    if( hours >=20 && hours <21)
			    {
			    startDate = startDate.plusHours(20);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			   
			    endDate = endDate.plusHours(20).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "20";

			   
			   }
			    if( hours >=21 && hours <22)
			    {
			    startDate = startDate.plusHours(21);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(21).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "21";
			   	
			   }
			    if( hours >=22 && hours <23)
			    {
			    startDate = startDate.plusHours(22);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(22).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
			    fileHour = "22";
			   
			   }
			    // The last block covers 23:00:00 to 23:59:59 of yesterday, so no window runs into
			    // today's date.
			    if( hours >=23 && hours <24)
			    {
			    startDate = startDate.plusHours(23);
			    startDateString = startDate.toString("yyyy-MM-dd HHmmss");
			    
			    endDate = endDate.plusHours(23).plusMinutes(59).plusSeconds(59);
			    endDateString = endDate.toString("yyyy-MM-dd HHmmss");
				fileHour = "23";
			   	
			   }
			    if(startDateFlag)
			    {
			    	System.out.println("StartDate :: "+startDateString);
			    	returnString = startDateString;
			    }

			    if(endDateFlag)
			    {
			    	System.out.println("endDateString :: "+endDateString);
			    	returnString = endDateString;
			    }

			    if(hourFlag)
			    {
			    	System.out.println("file hour :: "+fileHour);
			    	returnString = fileHour;
			    }

				return returnString;
		}
	}
