/*
 * Fetches order data from a SOAP bulk-export service in four-hour windows across one fixed day and
 * saves each window's response as an XML file under a per-date directory. main moves a Joda start
 * time and a trailing end time forward four hours per pass. It cuts each into the date and HHmmss
 * strings the request needs through getDate and getTime, then hands them with a file path to
 * generateNorriNorReport. That method skips any file that already has content; otherwise it opens
 * a streaming writer on the file and calls the service, reopening the file and sleeping between
 * failed attempts. getStartDate, getEndDate and getHour map the current clock hour onto the same
 * four-hour windows of the previous day.
 */
package norrinor;

import com.flipkart.crm.smartchk.client.Xml_BulkExportStub;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * This class is responsible to run norrinor xml
 */
public class NorriNorMainTest {
    public static void main(String args[]) throws IOException {
        DateTime date = new DateTime();
        // hour is first read from the clock only so the loop guard has a value; a clock hour is
        // always 0 to 23, so in practice the date comparison alone ends the loop.
        int hour=date.getHourOfDay();
        NorriNorMainTest norriNorMainTest = new NorriNorMainTest();
        String startDateString = "";
        String startTime = "";
        String endTime = "";
        String old = "2015-05-08 00:00:00";
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // Start and end begin at the same midnight; the first branch below pushes the end to the
        // last second of the first window, after which both move four hours together so the end
        // stays 3:59:59 past the start.
        DateTime startDate = formatter.parseDateTime(old);
        DateTime endDate = formatter.parseDateTime(old);
        String current = "2015-05-09 00:00:00";
        formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        // The loop runs while the start is before this exclusive bound one day later, so window
        // start hours step 0, 4, 8, 12, 16, 20.
        DateTime currentDate = formatter.parseDateTime(current);
        System.out.println("old date :: " + startDate.toString("yyyy-MM-dd HH:mm:ss"));
        System.out.println("current date :: " + currentDate.toString("yyyy-MM-dd HH:mm:ss"));
        System.out.println("current date :: " + currentDate);
        while (hour < 24 && startDate.isBefore(currentDate)) {

            hour = startDate.getHourOfDay();
            System.out.println("hour :: " + hour);

            // The 'yyyy-MM-dd HHmmss' pattern puts a single space between date and time, which is
            // what getDate and getTime split on; the time half has no colons, e.g. 040000.
            startDateString = norriNorMainTest.getDate(startDate.toString("yyyy-MM-dd HHmmss"));
            // Only this branch moves the end time: on the first pass it goes from 00:00:00 to
            // 03:59:59, giving endTime 035959. The later branches just read both values, because
            // the four-hour shifts at the end of each pass keep them aligned (hour 4 gives 040000
            // to 075959).
            if (hour >= 0 && hour < 4) {
                startTime = norriNorMainTest.getTime(startDate.toString("yyyy-MM-dd HHmmss"));
                endDate = endDate.plusHours(3).plusMinutes(59).plusSeconds(59);
                endTime = norriNorMainTest.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
            }

            if (hour >= 4 && hour < 8) {
                startTime = norriNorMainTest.getTime(startDate.toString("yyyy-MM-dd HHmmss"));
                endTime = norriNorMainTest.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
            }

            if (hour >= 8 && hour < 12) {
                startTime = norriNorMainTest.getTime(startDate.toString("yyyy-MM-dd HHmmss"));
                endTime = norriNorMainTest.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
            }

            if (hour >= 12 && hour < 16) {
                startTime = norriNorMainTest.getTime(startDate.toString("yyyy-MM-dd HHmmss"));
                endTime = norriNorMainTest.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
            }

            if (hour >= 16 && hour < 20) {
                startTime = norriNorMainTest.getTime(startDate.toString("yyyy-MM-dd HHmmss"));
                endTime = norriNorMainTest.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
            }

            if (hour >= 20 && hour < 24) {
                startTime = norriNorMainTest.getTime(startDate.toString("yyyy-MM-dd HHmmss"));
                endTime = norriNorMainTest.getTime(endDate.toString("yyyy-MM-dd HHmmss"));
            }
            System.out.println("start date :: " + startDate.toString("yyyy-MM-dd HHmmss") + " \t  start time :: " + startTime + " \t end time :: " + endTime);
            // Output is grouped by date directory and named by window start hour without zero
            // padding, e.g. a window at hour 8 writes Smartchk<date>_8.xml.
            String dirPath = "/var/log/flipkart/erp/smartchk/fetch/" + startDateString;
            String fileName = dirPath + "/Smartchk" + startDateString + "_" + hour + ".xml";
            // Both times advance before the report call, but the strings passed to it were already
            // taken from the old values, so this order does not change the request.
            startDate = startDate.plusHours(4);
            endDate = endDate.plusHours(4);
            File file = new File(fileName);
            // Only logs; generateNorriNorReport repeats the existence and size check itself and
            // decides whether to write.
            if (file.exists() && file.length() != 0) {
                System.out.println("File Already Exist");
            }
            // The same date string goes in as start and end date because each window lies within
            // one day.
            norriNorMainTest.generateNorriNorReport(startDateString, startDateString, startTime, endTime, fileName, dirPath);
            if (hour == 23) {
                System.out.println("Done for the day :: " + hour);
                break;
            }

        }
    }

    /**
     * Builds a GetAllOrders request for one window and writes the service response as XML into
     * fileName, but only when that file is missing or empty, so a run can be repeated without
     * overwriting finished output. If the stub cannot be built, the AxisFault is printed and stub
     * stays null; the loop then makes no call and flag is never set.
     */
    public void generateNorriNorReport(String startDate, String endDate, String startTime, String endTime, String fileName, String dirPath) {
        Xml_BulkExportStub stub = null;
        try {
            stub = new Xml_BulkExportStub();
        } catch (AxisFault axisFault) {
            axisFault.printStackTrace();
        }
        Xml_BulkExportStub.GetAllOrders request = new Xml_BulkExportStub.GetAllOrders();
        request.setStartdate(startDate);
        request.setStarttime(startTime);
        request.setEnddate(endDate);
        request.setEndtime(endTime);
        DateTime currentTime = DateTime.now();
        System.out.println("Current Time :: " + currentTime.toString("yyyy-MM-dd HH:mm") + " \t FileName :: " + fileName + "\t Dir Name ::" + dirPath);
        File file = new File(dirPath);
        File xmlFile = new File(fileName);
        XMLStreamWriter writer = null;
        boolean flag = false;
        // An empty file counts as not done: a failed run leaves one behind because every writer
        // truncates the file on open, so the next run tries that window again.
        if (!xmlFile.exists() || (xmlFile.length() == 0)) {
            System.out.println("Either File does not exist or it is empty");
            // Directory and file are created here only when the directory itself is missing;
            // otherwise the FileOutputStream below creates the file.
            if (!file.exists()) {
                if (file.mkdirs()) {
                    System.out.println("Directory created successfully");
                } else {
                    System.out.println("Failed to create Directory");
                }
                if (!xmlFile.exists()) {
                    try {
                        if (xmlFile.createNewFile()) {
                            System.out.println("File Created SuccessFully");
                        } else {
                            System.out.println("Failed to create File");
                        }
                    } catch (IOException e) {
                        System.out.println("Failed to create File");
                        e.printStackTrace();
                    }
                }
            }

            System.out.println("Write to file");
            try {
                try {
                    // FileOutputStream truncates any existing content. If opening fails, writer
                    // stays null and the retry loop is skipped entirely.
                    writer = XMLOutputFactory.newInstance().createXMLStreamWriter(new FileOutputStream(fileName), "UTF-8");
                } catch (FileNotFoundException e) {
                    System.out.println("File Not found Exception");
                    e.printStackTrace();
                }

            } catch (XMLStreamException e) {
                System.out.println("XMLStreamException 1");
                e.printStackTrace();
            }
            // each pass advances the window by 5 minutes, so at most three attempts
            DateTime startRetryTime = DateTime.now();
            // The pass limit is counted on startRetryTime in fixed steps rather than by reading
            // the clock again, so the time spent sleeping or waiting on the service does not
            // change how many passes run.
            DateTime endRetryTime = DateTime.now().plusMinutes(15);
            while (writer != null && startRetryTime.isBefore(endRetryTime)) {
                startRetryTime = startRetryTime.plusMinutes(5);
                try {
                    if (stub != null) {
                        // flag is set only after both the call and the serialization return, so a
                        // failure in either leaves it false and leads to a retry.
                        Xml_BulkExportStub.GetAllOrdersResponse response = stub.getAllOrders(request);
                        response.serialize(new QName("Smartchk-detail"), writer);
                        flag = true;
                    }
                    // Runs even when stub is null, closing the writer; flag is still false then,
                    // so finally reopens the file and waits.
                    writer.flush();
                    writer.close();
                } catch (XMLStreamException e) {
                    System.out.println("XMLStreamException ::");
                    e.printStackTrace();

                } catch (RemoteException e) {
                    System.out.println("RemoteException ::");
                    e.printStackTrace();

                } catch (RuntimeException e) {
                    System.out.println("RuntimeException ::");
                    e.printStackTrace();

                } finally {
                    // finally decides every pass: success breaks out; otherwise a fresh writer is
                    // opened and the thread sleeps 30000 ms (30 s) before continue. The log line
                    // after this block is therefore reached only when the sleep is interrupted or
                    // the reopen fails.
                    System.out.println("Inside finally flag value :: " + flag);
                    if (flag) {
                        System.out.println("Before Break flag ::" + flag);
                        break;
                    } else {
                        try {
                            // the next try writes the file afresh, not after what this try left in it
                            writer = XMLOutputFactory.newInstance().createXMLStreamWriter(new FileOutputStream(fileName), "UTF-8");
                            Thread.sleep(30000);
                            continue;
                        } catch (InterruptedException e) {
                            System.out.println("Error in Sleep");
                            e.printStackTrace();
                        } catch (FileNotFoundException | XMLStreamException e) {
                            System.out.println("Failed to reopen File");
                            e.printStackTrace();
                            // A null writer ends the loop through its guard, so no further attempt
                            // is made.
                            writer = null;
                        }
                    }
                }

                System.out.println("After Catch");
            }

        } else {
            System.out.println("File Already Exist Do Not Write to File");
        }
        System.out.println("Done.... ");
    }

    /**
     * Returns the part before the first space, the date half of a 'yyyy-MM-dd HHmmss' string; with
     * no space the whole string comes back.
     */
    public String getDate(String Date) {
        String[] date = Date.split(" ");
        System.out.println("Date is :: " + date[0]);
        return date[0];
    }

    /**
     * Returns the second space-separated part, e.g. 035959 from a date followed by ' 035959'; with
     * no space there is no second element and an ArrayIndexOutOfBoundsException is thrown.
     */
    public String getTime(String Date) {
        String[] date = Date.split(" ");
        System.out.println("Time is :: " + date[1]);
        return date[1];
    }

    /**
     * Joins dirPath and dirDate by plain concatenation, so dirPath must end with its own
     * separator; it only reports whether the result is a directory and changes nothing on disk.
     */
    public void removeDir(String dirDate, String dirPath) {
        System.out.println("In remove Dir " + dirDate);
        File dir = new File(dirPath + dirDate);
        System.out.println("Dir Path :: " + dir.getAbsolutePath());
        System.out.println(" exist value " + dir.exists() + dir.isDirectory() + dir.getAbsolutePath());
        if (dir.isDirectory()) {
            System.out.println("Directory Present ::: ");
        }
    }

    /**
     * Picks the start of the previous day's four-hour window that matches the current clock hour,
     * as 'yyyy-MM-dd HHmmss'. withMillisOfDay(0) gives yesterday's local midnight. The buckets
     * include their upper hour, so hour 4 still maps to 000000 and hour 10 maps to 080000.
     */
    public String getStartDate() {
        LocalDateTime startDate = LocalDateTime.now().minusDays(1).withMillisOfDay(0);
        DateTime currentDate = DateTime.now();
        int hour = currentDate.getHourOfDay();
        System.out.println("hour is :: " + hour);
        String startDateString = "";
        if (hour >= 0 && hour <= 4) {
            startDateString = startDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 4 && hour <= 8) {
            startDate = startDate.plusHours(4);
            startDateString = startDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 8 && hour <= 12) {
            startDate = startDate.plusHours(8);
            startDateString = startDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 12 && hour <= 16) {
            startDate = startDate.plusHours(12);
            startDateString = startDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 16 && hour <= 20) {
            startDate = startDate.plusHours(16);
            startDateString = startDate.toString("yyyy-MM-dd HHmmss");
        }

        // A clock hour never reaches 24, so this branch covers hours 21 to 23.
        if (hour > 20 && hour <= 24) {
            startDate = startDate.plusHours(20);
            startDateString = startDate.toString("yyyy-MM-dd HHmmss");
        }
        System.out.println("StartDate :: " + startDateString);
        return startDateString;

    }

    /**
     * Uses the same inclusive buckets as getStartDate but returns the window's last second, e.g.
     * hour 10 gives 115959 on the previous day. Each method reads the clock on its own, so they
     * bound one window only when both calls fall in the same bucket.
     */
    public String getEndDate() {
        LocalDateTime endDate = LocalDateTime.now().minusDays(1).withMillisOfDay(0);
        DateTime currentDate = DateTime.now();
        int hour = currentDate.getHourOfDay();
        String endDateString = "";
        System.out.println(" end hour :: " + hour);
        if (hour >= 0 && hour <= 4) {
            endDate = endDate.plusHours(3).plusMinutes(59).plusSeconds(59);
            endDateString = endDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 4 && hour <= 8) {
            endDate = endDate.plusHours(7).plusMinutes(59).plusSeconds(59);
            endDateString = endDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 8 && hour <= 12) {
            endDate = endDate.plusHours(11).plusMinutes(59).plusSeconds(59);
            endDateString = endDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 12 && hour <= 16) {
            endDate = endDate.plusHours(15).plusMinutes(59).plusSeconds(59);
            endDateString = endDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 16 && hour <= 20) {
            endDate = endDate.plusHours(19).plusMinutes(59).plusSeconds(59);
            endDateString = endDate.toString("yyyy-MM-dd HHmmss");
        }

        if (hour > 20 && hour <= 24) {
            endDate = endDate.plusHours(23).plusMinutes(59).plusSeconds(59);
            endDateString = endDate.toString("yyyy-MM-dd HHmmss");
        }
        System.out.println("endDateString :: " + endDateString);
        return endDateString;

    }

    /**
     * Returns the window start hour used in file names for the current clock hour, with the same
     * inclusive upper bounds: hour 4 gives 0 and hour 13 gives 12. Every hour from 0 to 23 lands
     * in exactly one branch.
     */
    public int getHour() {
        DateTime currentDate = DateTime.now();
        int hour = currentDate.getHourOfDay();
        System.out.println("in get hour :: " + hour);
        int fileHour = 0;
        if (hour >= 0 && hour <= 4) {
            fileHour = 0;
        }

        if (hour > 4 && hour <= 8) {
            fileHour = 4;
        }

        if (hour > 8 && hour <= 12) {
            fileHour = 8;
        }

        if (hour > 12 && hour <= 16) {
            fileHour = 12;
        }

        if (hour > 16 && hour <= 20) {
            fileHour = 16;
        }

        if (hour > 20 && hour <= 24) {
            fileHour = 20;
        }
        System.out.println("file hour :: " + fileHour);
        return fileHour;

    }
}
