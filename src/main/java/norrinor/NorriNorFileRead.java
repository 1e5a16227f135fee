/*
 * Fetches order data from a SOAP bulk-export service for each time window listed in a local text
 * file, and writes each response as XML to a file per date and hour. main parses each line into a
 * date, start and end times and a file name, then calls generateNorriNorReport. That method leaves
 * files that already hold data untouched and makes up to three attempts at the service call.
 * Before each call it resets the https socket factory through unregisterProtocol.
 */
package norrinor;

import com.flipkart.crm.smartchk.client.Xml_BulkExportStub;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;
import org.joda.time.DateTime;

/**
 * Main Class for Smart Check automated file fetching
 */
public class NorriNorFileRead {

	public static void main(String[] args) throws IOException {

		DateTime date = DateTime.now();
		int hour = date.getHourOfDay();

		NorriNorFileRead norriNorFileRead = new NorriNorFileRead();

		String line = null;
		String dateTime[] = null;
		String startDateString = "";
		String startTime = "";
		String endTime = "";
		String hours = "";

		BufferedReader br = new BufferedReader(
				new FileReader(new File("/Users/sample.user/Desktop/smartchck2.txt")));
		while ((line = br.readLine()) != null) {
			// Each line is split on single spaces: token 0 is the date, token 1 the start time and
			// token 3 the end time, so a line with fewer than four tokens throws
			// ArrayIndexOutOfBoundsException. For a start time of 10:30:00 the hour is 10 and the
			// request time becomes 103000.
			dateTime = line.split(" ");
			startDateString = dateTime[0];
			startTime = dateTime[1];

			String[] hourArray = startTime.split(":");
			hours = hourArray[0];

			startTime = startTime.replaceAll(":", "");

			endTime = dateTime[3];
			endTime = endTime.replaceAll(":", "");

			System.out.println("start Date :: "+startDateString+ " starttime :: "+startTime+" endTime "+endTime+ " hour for file  "+hours);
			String dirPath = "/var/log/examplecorp/erp/smartchk/fetch/smarchck_missing_files";

			String fileName = dirPath + "/Smartchk" + startDateString + "_" + hours + ".xml";

			File file = new File(fileName);
			// This check only logs; the report method is called either way and repeats the check
			// itself.
			if (file.exists() && file.length() != 0) {
				System.out.println("File Already Exist");
			}

			// The same date is passed as both start and end date, so each request covers a window
			// within one day.
			norriNorFileRead.generateNorriNorReport(startDateString, startDateString, startTime, endTime, fileName,dirPath);
			// hour was read once at startup and is not the hour of the processed line.
			System.out.println("Done for the day :: "+hour);
		}
		br.close();
	}

	public void generateNorriNorReport(String startDate, String endDate,
			String startTime, String endTime, String fileName,String dirPath) {

		Xml_BulkExportStub stub = null;

		// If construction throws AxisFault, stub stays null; the request is still built, but no
		// call is made and flag never becomes true.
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

		System.out.println("startDate " + startDate);
		System.out.println("startTime " + startTime);
		System.out.println("endDate " + endDate);
		System.out.println("endTime " + endTime);

		DateTime currentTime = DateTime.now();

		System.out.println("Current Time :: "+currentTime.toString("yyyy-MM-dd HH:mm")+" \t FileName :: "+fileName+"\t Dir Name ::" +dirPath);
		
		File file = new File(dirPath);
		File xmlFile = new File(fileName);
		
		XMLStreamWriter writer = null;
		boolean flag = false;
		// Only a missing or zero-length file is fetched.
		if (!xmlFile.exists() || xmlFile.length() == 0) {
			System.out.println("Either File does not exist or it is empty");
			
			// The file is created here only when the directory was missing; otherwise the
			// FileOutputStream below creates or truncates it.
			if(!file.exists()){
				if (file.mkdirs())
					System.out.println("Directory created successfully");
				else
					System.out.println("Failed to create Directory");
				
				if(!xmlFile.exists()){
				try
				{
				if(xmlFile.createNewFile())
				{
				System.out.println("File Created SuccessFully");
				}
				else
				{
				System.out.println("Failed to create File");
				}
				}
				catch(IOException e)
				{
				System.out.println("Failed to create File");
				e.printStackTrace();
				}
				}
			}	
			System.out.println("Write to file");

			try {
				// If opening fails, writer stays null and the retry loop is skipped entirely.
				writer = XMLOutputFactory.newInstance().createXMLStreamWriter(new FileOutputStream(fileName), "UTF-8");
			} catch (FileNotFoundException e) {
				System.out.println("File Not found Exception");
				e.printStackTrace();
			} catch (XMLStreamException e) {
				System.out.println("XMLStreamException 1");
				e.printStackTrace();
			}

			// Fifteen minutes in five-minute steps allows at most three attempts, separated in
			// real time by the 30-second sleep.
			DateTime startretrytime = DateTime.now();
			DateTime endretrytime = DateTime.now().plusMinutes(15);

			while (writer != null && startretrytime.isBefore(endretrytime)) {
				startretrytime = startretrytime.plusMinutes(5);
				try{
				if (stub != null) {
					unregisterProtocol();
					// The response is serialized straight into the open writer under the element
					// name Smartchk-detail. flag is set once serialize returns, so a later flush
					// or close failure still ends the loop.
					stub.getAllOrders(request)
							.serialize(new QName("Smartchk-detail"), writer);
					flag = true;
				}

				writer.flush();
				writer.close();
				}catch (XMLStreamException e) {
					System.out.println("XMLStreamException ::");
					e.printStackTrace();
				} catch (RemoteException e) {
					System.out.println("RemoteException ::");
					e.printStackTrace();
				} catch (RuntimeException e) {
					System.out.println("RuntimeException ::");
					e.printStackTrace();
				}finally{
					System.out.println("Inside finally flag value :: "+flag);
					if(flag){
						System.out.println("Before Break flag ::"+flag);
						// A break inside finally ends the loop after a successful call, whatever
						// exception was caught.
						break;
					}
					try{
						// the next try writes the file afresh, not after what this try left in it
						writer = XMLOutputFactory.newInstance().createXMLStreamWriter(new FileOutputStream(fileName), "UTF-8");
						Thread.sleep(30000);
						continue;
					}catch (InterruptedException e) {
						// The writer was already reopened before the sleep, so after an
						// interruption control reaches the print below and the loop runs again.
						System.out.println("Error in Sleep");
						e.printStackTrace();
					} catch (FileNotFoundException | XMLStreamException e) {
						System.out.println("Failed to reopen File");
						e.printStackTrace();
						// A null writer fails the while condition and stops further attempts.
						writer = null;
					}
				}
				
				System.out.println("After Catch");
		
			}
		} else {
			System.out.println("File Already Exist Do Not Write to File");
		}

		System.out.println("Done.... ");
		return;
	}

	/**
	 * Replaces the process-wide https registration in commons-httpclient's Protocol registry with
	 * a new one using SSLProtocolSocketFactory on port 443. Later https connections resolved
	 * through that registry use this factory.
	 */
	public void unregisterProtocol() {
		System.out.println(" In unregister protocol ... ");
		SSLProtocolSocketFactory sslProtocolSocketFactory = new SSLProtocolSocketFactory();
		Protocol.unregisterProtocol("https");
		Protocol
				.registerProtocol(
						"https",
						new Protocol(
								"https",
								(ProtocolSocketFactory) sslProtocolSocketFactory,
								443));

	}
}
