/*
 * Fetches one four-hour slice of the previous day's orders through a web-service stub, streams the
 * reply as XML into a per-day directory, and mails that directory late in the evening. main works
 * out the slice from the current hour through getStartDate, getEndDate and getHour, then splits
 * the strings with getDate and getTime. It skips the fetch when the slice's file already holds
 * data. generateNorriNorReport re-registers https before each call and retries a failed call after
 * a five-minute sleep. Each helper reads the clock on its own, and so does the mail check.
 */
package norrinor;

import com.flipkart.crm.smartchk.client.Xml_BulkExportStub;

import email.SendHTMLMail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.axis2.AxisFault;
import org.apache.commons.httpclient.contrib.ssl.StrictSSLProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

public class NorriNorMain {

	public static void main(String[] args) throws IOException {
		NorriNorMain norriNorMain=new NorriNorMain();
		String date=norriNorMain.getStartDate();
		String endDate=norriNorMain.getEndDate();
		// getStartDate returns the form "yyyy-MM-dd HHmmss", so getDate yields the day and getTime
		// the six-digit time.
		String startDateDay=norriNorMain.getDate(date);
		String startDateTime=norriNorMain.getTime(date);
		String endDateTime=norriNorMain.getTime(endDate);
		int hour=norriNorMain.getHour();
		String dirPath="/var/log/flipkart/erp/smartchk/fetch/"+startDateDay;
		// At hour 10, for example, getHour gives 8, so the file is Smartchk<day>_8.xml, matching
		// the slice 080000 to 115959 of the previous day.
		String fileName=dirPath+"/Smartchk"+startDateDay+"_"+hour+".xml";
		File file=new File(fileName);
		// A non-empty file marks the slice as done, so reruns within the same band do not fetch
		// again; an empty file is fetched again.
		if(file.exists() && file.length()!=0){
			System.out.println("File Already Exist Not to do Anything");
		}else{
			// Both slice bounds lie on the previous day, so the start day fills both date fields.
			norriNorMain.generateNorriNorReport(startDateDay, startDateDay, startDateTime, endDateTime, fileName, dirPath);     			
		}
		DateTime sendMailDate=DateTime.now();
		int sendMailHour=sendMailDate.getHourOfDay();
		System.out.println("send mail hour check :: "+sendMailHour);
		// Mail goes out only when the run ends in minutes 26 through 55 of hour 23, and it sends
		// the directory of the day just fetched, not today's.
		if(sendMailHour==23){
			int sendMailMinute=sendMailDate.getMinuteOfHour();
			System.out.println("send mail minute :: "+sendMailMinute+" send mail hour :: "+sendMailHour);
			if(sendMailMinute>25 && sendMailMinute<=55){
				System.out.println("send mail minute ");
				SendHTMLMail.sendAutoRetryMail("Please find the NorriNor attached Files ", dirPath);	
			}
		}
	}

	/**
	 * Requests the orders between the given dates and times and serializes the reply under the
	 * element Smartchk-detail into fileName; like main, it does nothing if that file is already
	 * non-empty.
	 */
	public void generateNorriNorReport(String startDate,String endDate,String starTime,String endTime,String fileName,String dirPath){
		Xml_BulkExportStub stub=null;

		try {
			// If the stub cannot be built, stub stays null; the loop still runs and flushes an
			// empty writer but never sets flag, so it sleeps and retries until the passes run out.
			stub=new Xml_BulkExportStub();

		} catch (AxisFault e1) {
			e1.printStackTrace();
		}	     	// request filled with the start and end values
		Xml_BulkExportStub.GetAllOrders request=new Xml_BulkExportStub.GetAllOrders();
		request.setStartdate(startDate);
		request.setStarttime(starTime);
		request.setEnddate(endDate);
		request.setEndtime(endTime);

		DateTime currentTime=DateTime.now();

		System.out.println("Current Time :: "+currentTime.toString("yyyy-MM-dd HH:mm")+" \t FileName :: "+fileName+"\t Dir Name ::"+dirPath);
		File file=new File(dirPath);
		File xmlFile=new File(fileName);
		XMLStreamWriter writer=null;
		boolean flag=false;
		if(xmlFile.exists() && xmlFile.length()!=0){
			System.out.println("File Already Exist Do Not Write to File");
		}else{
			System.out.println("Either File does not exist or it is empty");
			// The directory and an empty file are made only when the directory is missing;
			// otherwise the FileOutputStream below creates or truncates the file itself.
			if(!file.exists()){
				if(file.mkdirs()){
					System.out.println("Directory created successfully");
				}else{
					System.out.println("Failed to create Directory");
				}
				if(!xmlFile.exists()){
					try {
						if(xmlFile.createNewFile()){
							System.out.println("File Created SuccessFully");
						}else
							System.out.println("Failed to create File");
					} catch (IOException e) {
						System.out.println("Failed to create File");
						e.printStackTrace();
					}
				}
			}
			System.out.println("Write to file");

			try{
				// A writer left null by a failure here skips the retry loop entirely.
				writer=XMLOutputFactory.newInstance().createXMLStreamWriter(new FileOutputStream(fileName),"UTF-8");
			} catch (FileNotFoundException e) {
				System.out.println("File Not found Exception");
				e.printStackTrace();
			} catch (XMLStreamException e) {
				System.out.println("XMLStreamException 1");
				e.printStackTrace();
			}			
			// startRetryTime moves a fixed five minutes per pass instead of rereading the clock,
			// so the bound counts passes, not elapsed time: three passes, or four when the two
			// clock readings differ by even a millisecond.
			DateTime startRetryTime=DateTime.now();
			// retry for 15 minutes
			DateTime endRetryTime=DateTime.now().plusMinutes(15);
			while(writer != null && startRetryTime.isBefore(endRetryTime))
			{
				startRetryTime=startRetryTime.plusMinutes(5);	
				try {
					if(stub!=null){
						System.out.println(" request is :: "+request);
						// gets all orders for the inserted start and end values
						System.out.println("Request start time :: "+DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
						// Runs before every attempt, so each call sees a freshly registered https
						// protocol.
						unregisterProtocol();
						// The response streams straight into the file; an exception partway leaves
						// partial output, which the reopen in finally truncates.
						stub.getAllOrders(request).serialize(new QName("Smartchk-detail"),writer);
						System.out.println("Request end time :: "+DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
						flag=true;
					}


					// Also reached with flag false when stub is null, closing this writer before
					// finally replaces it.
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
				}finally
				{
					System.out.println("Inside finally flag value :: "+flag);
					// On success the loop ends here; the writer was already flushed and closed
					// above.
					if(flag==true){
						System.out.println("Before Break flag ::"+flag);
						break;
					}else{
						try {
							// the next try writes the file afresh, not after what this try left in it
							writer=XMLOutputFactory.newInstance().createXMLStreamWriter(new FileOutputStream(fileName),"UTF-8");
							//starting sleep
							Thread.sleep(300000L);
							// continue inside finally skips the After Catch line; after the sleep
							// the while condition decides on another pass, so the last failed pass
							// still sleeps before the loop ends.
							continue;
						} catch (InterruptedException e) {
							System.out.println("Error in Sleep");
							e.printStackTrace();
						} catch (FileNotFoundException | XMLStreamException e) {
							System.out.println("Failed to reopen File");
							e.printStackTrace();
							// A null writer ends the loop at the next condition check.
							writer=null;
						}
					}
				}
				System.out.println("After Catch");
			}
		}
		System.out.println("Done.... ");
	}

	// to get date
	public String getDate(String Date){
		// Returns the part before the first space, the day of a getStartDate string; a string with
		// no space comes back whole.
		String[] date=Date.split(" ");
		System.out.println("Date is :: "+date[0]);
		return date[0];
	}
	// to get time
	public String getTime(String Date){
		// Returns the part after the first space, such as 080000; a string with no space makes
		// index 1 throw ArrayIndexOutOfBoundsException.
		String[] date=Date.split(" ");
		System.out.println("Time is :: "+date[1]);
		return date[1];
	}

	// only checks whether the dir is present
	public void removeDir(String dirDate,String dirPath){
		System.out.println("In remove Dir "+dirDate);

		// dirPath and dirDate are joined with no separator added, so dirPath must end with one;
		// the method only logs what it finds.
		File dir=new File(dirPath+dirDate);
		System.out.println("Dir Path :: "+dir.getAbsolutePath());
		System.out.println(" exist value "+dir.exists()+dir.isDirectory()+dir.getAbsolutePath());
		if(dir.isDirectory()){
			System.out.println("Directory Present ::: ");
		}	
	}	

	/**
	 * Adds 0, 4, 8, 12, 16 or 20 hours to midnight of the previous day according to the current
	 * hour's band, e.g. at 10:xx the band 9 to 12 adds 8, giving 080000. An hour on a band's upper
	 * edge, such as 4 or 8, belongs to that band, and getHourOfDay never exceeds 23, so every hour
	 * matches exactly one branch and the string is never empty.
	 */
	public String getStartDate(){
		LocalDateTime startDate=LocalDateTime.now().minusDays(1).withMillisOfDay(0);
		DateTime currentDate=DateTime.now();
		int hour=currentDate.getHourOfDay();
		System.out.println("hour is :: "+hour);	
		String startDateString="" ;
		if(hour>=0  && hour<=4 ){
			startDateString=startDate.toString("yyyy-MM-dd HHmmss");
		}
		if(hour>4  && hour<=8){
			startDate=startDate.plusHours(4);
			startDateString=startDate.toString("yyyy-MM-dd HHmmss");
		}
		if(hour>8  && hour<=12){
			startDate=startDate.plusHours(8);
			startDateString=startDate.toString("yyyy-MM-dd HHmmss");
		}

		if(hour>12  && hour<=16){
			startDate=startDate.plusHours(12);
			startDateString=startDate.toString("yyyy-MM-dd HHmmss");
		}

		if(hour>16  && hour<=20){
			startDate=startDate.plusHours(16);
			startDateString=startDate.toString("yyyy-MM-dd HHmmss");
		}

		if(hour>20  && hour<=24){
			startDate=startDate.plusHours(20);
			startDateString=startDate.toString("yyyy-MM-dd HHmmss");
		}
		System.out.println("StartDate :: "+startDateString);
		return startDateString;
	}


	public String getEndDate(){
		// Uses the same bands as getStartDate and adds 3:59:59 more, e.g. at hour 10 the previous
		// day at 115959, so both bound the same four-hour slice when they read the same hour.
		LocalDateTime endDate=LocalDateTime.now().minusDays(1).withMillisOfDay(0);
		DateTime currentDate=DateTime.now();
		int hour=currentDate.getHourOfDay();
		String endDateString="";
		System.out.println(" end hour :: "+hour);
		if(hour>=0  && hour<=4 ){
			endDate=endDate.plusHours(3).plusMinutes(59).plusSeconds(59);
			endDateString=endDate.toString("yyyy-MM-dd HHmmss");
		}
		if(hour>4  && hour<=8){
			endDate=endDate.plusHours(7).plusMinutes(59).plusSeconds(59);
			endDateString=endDate.toString("yyyy-MM-dd HHmmss");
		}
		if(hour>8  && hour<=12){
			endDate=endDate.plusHours(11).plusMinutes(59).plusSeconds(59);
			endDateString=endDate.toString("yyyy-MM-dd HHmmss");
		}

		if(hour>12  && hour<=16){
			endDate=endDate.plusHours(15).plusMinutes(59).plusSeconds(59);
			endDateString=endDate.toString("yyyy-MM-dd HHmmss");
		}

		if(hour>16  && hour<=20){
			endDate=endDate.plusHours(19).plusMinutes(59).plusSeconds(59);
			endDateString=endDate.toString("yyyy-MM-dd HHmmss");
		}

		if(hour>20  && hour<=24){
			endDate=endDate.plusHours(23).plusMinutes(59).plusSeconds(59);
			endDateString=endDate.toString("yyyy-MM-dd HHmmss");
		}
		System.out.println("endDateString :: "+endDateString);
		return endDateString;
	}

	//method to get hour
	public int getHour(){
		// Returns the band's start hour, the same hour getStartDate adds, used as the file name
		// suffix.
		DateTime currentDate=DateTime.now();
		int hour=currentDate.getHourOfDay();
		System.out.println("in get hour :: "+hour);
		int fileHour=0;
		// whenever the hour variable matches condition the value of file name is set 
		if(hour>=0 && hour<=4)
		{
			fileHour=0;
		}

		if(hour>4 && hour<=8)
		{
			fileHour=4;
		}

		if(hour>8 && hour<=12)
		{
			fileHour=8;
		}

		if(hour>12 && hour<=16)
		{
			fileHour=12;
		}

		if(hour>16 && hour<=20)
		{
			fileHour=16;
		}

		if(hour>20 && hour<=24)
		{
			fileHour=20;
		}	
		System.out.println("file hour :: "+fileHour);
		return fileHour;
	}

	/**
	 * Replaces the global https entry in the Commons HttpClient Protocol registry with one on port
	 * 443 backed by StrictSSLProtocolSocketFactory. The factory is built first, so if its
	 * constructor throws, the existing registration stays in place.
	 */
	public void unregisterProtocol() {
		System.out.println(" In unregister protocol ... ");
		try {
			StrictSSLProtocolSocketFactory strictSSLProtocolSocketFactory = new StrictSSLProtocolSocketFactory();
			Protocol.unregisterProtocol("https");
			Protocol authhttps = new Protocol("https",
					(ProtocolSocketFactory) strictSSLProtocolSocketFactory, 443);
			Protocol.registerProtocol("https", authhttps);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the JVM-wide HttpsURLConnection defaults and leaves the Commons HttpClient registry
	 * used by unregisterProtocol untouched. An exception from getInstance or init leaves both
	 * defaults unchanged.
	 */
	public static void disableCertificateValidation() {
		System.out.println(" Disabling certificate :: ");
		// Create a trust manager that validates certificate chains with the default trust store
		TrustManager[] trustCerts = new TrustManager[] { new X509TrustManager() {
			// The empty array names no accepted issuers to the peer.
			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
			public void checkClientTrusted(X509Certificate[] certs, String authType) {
			}
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				try {
					// A new factory is built on every server check; init with a null KeyStore
					// loads the platform default trust store, and its first trust manager does the
					// actual check.
					TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					factory.init((KeyStore) null);
					((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(certs, authType);
				} catch (NoSuchAlgorithmException | KeyStoreException e) {
					// Wrapping keeps the method's CertificateException contract, so a setup
					// failure fails the handshake instead of letting it pass.
					throw new CertificateException(e);
				}
			}
		} };

		// Check the certificate hostname as the default verifier does
		final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
		// defaultVerifier is captured before setDefaultHostnameVerifier replaces it, so hv calls
		// the previous default instead of itself.
		HostnameVerifier hv = new HostnameVerifier() {
			public boolean verify(String hostname, SSLSession session) {
				return defaultVerifier.verify(hostname, session);
			}
		};

		// Install the trust manager and the hostname verifier
		try {
			// With a null key manager array no client certificate is offered.
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(null, trustCerts, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			HttpsURLConnection.setDefaultHostnameVerifier(hv);
		} catch (Exception e) {
		}
	}

}
