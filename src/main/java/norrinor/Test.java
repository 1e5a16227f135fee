/*
 * Drives the report generator over a fixed one-day range, calling it once for each four-hour slice
 * of the day. The start and end strings are parsed into DateTime values. The outer loop advances
 * one day at a time, and an inner loop walks 4-hour windows from midnight. For every window it
 * derives a start and end time, builds the output XML path from the date and the window hour, and
 * passes these to NorriNorMain.generateNorriNorReport.
 */
package norrinor;

import java.io.File;

import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This class is used primarily for test .
 *
 */
public class Test
{
	static Logger log = Logger.getLogger(Test.class.getName());
	public static void main(String[] args) {

			String dataStartString = "2015-05-31 00:00:00";
			String dataEndString = "2015-06-01 00:00:00";
			NorriNorMain norriNorMain = new NorriNorMain();
			String startDateString = "";

			// String to DateTime
		   DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		   DateTime dataStartDate = formatter.parseDateTime(dataStartString );

		   formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		   DateTime dataEndDate = formatter.parseDateTime(dataEndString );

		   System.out.println(" datastart date :: "+dataStartDate);
		   System.out.println(" dataEndDate date :: "+dataEndDate);

			 DateTime oldDateLocal = dataStartDate;
			 DateTime currentDateLocal ;
			 DateTime startDate;
			 DateTime endDate;
			 String startTime = "";
			 String endTime = "";

			  while(dataStartDate.isBefore(dataEndDate)){
			  	// currentDateLocal marks the next midnight. The inner loop stops once
			  	// oldDateLocal, stepped by 4 hours, reaches it, so a day that starts at midnight
			  	// yields six windows.
			  	currentDateLocal = oldDateLocal.plusDays(1);
			  	System.out.println(" oldDateLocal :: "+oldDateLocal.toString("yyyy-MM-dd HH:mm:ss"));
			  	System.out.println(" currentDateLocal :: "+currentDateLocal.toString("yyyy-MM-dd HH:mm:ss"));
			    startDate = oldDateLocal;
				// endDate starts at the window start and is widened only once, by 3h59m59s, in the
				// hour 0–3 branch. After that both dates move by 4 hours together, so each later
				// end stays 03:59:59 after its start: 04:00:00 to 07:59:59, and so on up to
				// 20:00:00 to 23:59:59.
				endDate = oldDateLocal;
				int hour = 0;

				// one report per 4-hour window of the day
				while (hour < 24 && oldDateLocal.isBefore(currentDateLocal))
				{
						  hour = startDate.getHourOfDay();
						  System.out.println("hour :: "+ hour);

						  startDateString = norriNorMain.getDate(startDate.toString("yyyy-MM-dd HHmmss"));

						  if(hour >=0 && hour <4)
						  {
						    startTime =  norriNorMain.getTime(startDate.toString("yyyy-MM-dd HHmmss"));

						    endDate = endDate.plusHours(3).plusMinutes(59).plusSeconds(59);
						    endTime =  norriNorMain.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
						  }

						  if(hour >=4 && hour <8)
						  {
						    startTime = norriNorMain.getTime(startDate.toString("yyyy-MM-dd HHmmss"));

						    endTime =  norriNorMain.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
						  }
						   if(hour >=8 && hour <12)
						   {
						    startTime =  norriNorMain.getTime(startDate.toString("yyyy-MM-dd HHmmss"));

						    endTime = norriNorMain.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
						   }
						   if( hour >=12 && hour <16)
						   {
						    startTime = norriNorMain.getTime(startDate.toString("yyyy-MM-dd HHmmss"));

						    endTime = norriNorMain.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
						   }
						   if( hour >=16 && hour <20)
						   {
						    startTime = norriNorMain.getTime(startDate.toString("yyyy-MM-dd HHmmss"));

						    endTime = norriNorMain.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
						   }
						   if( hour >=20 && hour <24)
						   {
						    startTime = norriNorMain.getTime(startDate.toString("yyyy-MM-dd HHmmss"));

						    endTime = norriNorMain.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
						   }
						   System.out.println("start date :: "+ startDate.toString("yyyy-MM-dd HHmmss")+" \t  start time :: "+startTime+" \t end time :: "+endTime);

						   String baseDirectoryString = "/var/log/examplecorp/erp/smartchk/fetch/";
						   String filePathAsString = baseDirectoryString+startDateString;

						   String fileName = "Smartchk";
	 					   // The hour is appended without padding, so the 04:00 window writes to a
	 					   // name ending "_4.xml" inside a folder named by the date string.
	 					   String fileFullName = filePathAsString+"/"+fileName+startDateString+"_"+hour+".xml";

						    // Both dates are advanced here, after startTime and endTime were
						    // already read, so the report call below still gets the current
						    // window's times.
						    startDate = startDate.plusHours(4);
							endDate = endDate.plusHours(4);
						  if(true)
					      {
					        File f = new File(fileFullName);
					        // The existence check only prints a message; the report is generated
					        // either way.
					        if(f.exists() && f.length()!=0) 
					        { 
					        	System.out.println("File Already Exist");
					        }

                              norriNorMain.generateNorriNorReport(startDateString,startDateString,startTime, endTime, fileFullName,filePathAsString); 
					      }

					    if(hour == 23)
					    {
					    	System.out.println("Done for the day :: "+ hour);
					    	break;
					    }

					    oldDateLocal = oldDateLocal.plusHours(4);
				}

				// Together with plusDays(1) below, this leaves oldDateLocal at the next midnight
				// the inner loop already reached, ready for the next day's windows.
				oldDateLocal = oldDateLocal.minusDays(1);

				System.out.println("Inside while loop over :: ");

				dataStartDate = dataStartDate.plusDays(1);
				oldDateLocal = oldDateLocal.plusDays(1);

			  }
	}
}
