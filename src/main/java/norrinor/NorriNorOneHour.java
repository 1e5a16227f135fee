/*
 * Fetches a single window of order data from a SOAP bulk-export service and saves it as XML, one
 * window per run. main gets the window's start, end and hour strings from TimeWindow and skips the
 * fetch when the target file already has content; otherwise it calls generateNorriNorReport. Late
 * in the day it also mails the date directory. Before each service call the report method
 * re-registers the https protocol with a strict socket factory, and it waits five minutes between
 * failed attempts. disableCertificateValidation installs JVM-wide HTTPS defaults that delegate to
 * the platform trust checks and the previous hostname verifier.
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

/**
 * This class is responsible to run norrinor xml
 */
public class NorriNorOneHour {
    public static void main(String args[]) throws IOException {
        NorriNorOneHour norriNorOneHour = new NorriNorOneHour();

        // The three flags select which TimeWindow value comes back; date supplies both the request
        // date and the start time, while only the time part of endDate is used.
        String date = TimeWindow.getDateTime(true, false, false);
        String endDate = TimeWindow.getDateTime(false, true, false);
        String startDate = TimeWindow.getDate(date);
        String startTime = TimeWindow.getTime(date);
        String endTime = TimeWindow.getTime(endDate);
        // hour is already a string here and goes straight into the file name.
        String hour = TimeWindow.getDateTime(false, false, true);
        String dirPath = "/var/log/flipkart/erp/smartchk/fetch/" + startDate;
        String fileName = dirPath + "/Smartchk" + startDate + "_" + hour + ".xml";
        File file = new File(fileName);
        // The same test is made again inside generateNorriNorReport; both treat an empty file as
        // unwritten, so a window that a failed run left empty is fetched again.
        if (file.exists() && file.length() != 0) {
            System.out.println("File Already Exist Not to do Anything");
        }
        else{
            // startDate is passed as both start and end date, so the window must lie within one
            // day.
            norriNorOneHour.generateNorriNorReport(startDate, startDate, startTime, endTime, fileName, dirPath);
        }

        DateTime sendMailDate = DateTime.now();
        int sendMailHour = sendMailDate.getHourOfDay();
        System.out.println("send mail hour check :: " + sendMailHour);
        // Mail goes out only for runs in hour 23 at minutes 1 to 55 inclusive; a run at minute 0
        // or 56 to 59 sends nothing, and each run inside that span sends its own mail.
        if (sendMailHour == 23) {
            int sendMailMinute = sendMailDate.getMinuteOfHour();
            System.out.println("send mail minute :: " + sendMailMinute + " send mail hour :: " + sendMailHour);
            if (sendMailMinute > 0 && sendMailMinute <= 55) {
                System.out.println("send mail minute ");
                // dirPath is the directory for this run's window date, built from startDate.
                SendHTMLMail.sendAutoRetryMail("Please find the NorriNor attached Files ", dirPath);
            }
        }
    }

    /**
     * Builds the request from the window strings and writes the service response into fileName
     * only when that file is missing or empty. A null stub after an AxisFault means no call is
     * made, and each pass only reopens the file and waits.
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
        System.out.println("startDate "+startDate);
        System.out.println("startTime "+startTime);
        System.out.println("endDate "+endDate);
        System.out.println("endTime "+endTime);
        DateTime currentTime = DateTime.now();
        System.out.println("Current Time :: " + currentTime.toString("yyyy-MM-dd HH:mm") + " \t FileName :: " + fileName + "\t Dir Name ::" + dirPath);
        File file = new File(dirPath);
        File xmlFile = new File(fileName);
        XMLStreamWriter writer = null;
        boolean flag = false;
        if (!xmlFile.exists() || (xmlFile.length() == 0)) {
            System.out.println("Either File does not exist or it is empty");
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
            // Passes are bounded by fixed five-minute steps on a counter, not by the clock; the
            // 300000 ms sleep below equals one such step, so real time roughly tracks the counter.
            DateTime endRetryTime = DateTime.now().plusMinutes(15);
            while (writer != null && startRetryTime.isBefore(endRetryTime)) {
                startRetryTime = startRetryTime.plusMinutes(5);
                try {
                    if (stub != null) {
                        System.out.println(" request is :: " + request);
                        System.out.println("Request start time :: " + DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
                        // Runs before every attempt, including retries, so the strict https
                        // registration is in place for each call.
                        unregisterProtocol();
                        Xml_BulkExportStub.GetAllOrdersResponse response = stub.getAllOrders(request);
                        response.serialize(new QName("Smartchk-detail"), writer);
                        System.out.println("Request end time :: " + DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
                        // Set only after the call and the serialization both return; any caught
                        // exception leaves it false and leads to another pass.
                        flag = true;
                    }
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
                    // Success breaks out; otherwise a new writer truncates the file and the thread
                    // sleeps 300000 ms (5 min) before continue. 'After Catch' is printed only when
                    // the sleep is interrupted or the reopen fails.
                    System.out.println("Inside finally flag value :: " + flag);
                    if (flag) {
                        System.out.println("Before Break flag ::" + flag);
                        break;
                    } else {
                        try {
                            // the next try writes the file afresh, not after what this try left in it
                            writer = XMLOutputFactory.newInstance().createXMLStreamWriter(new FileOutputStream(fileName), "UTF-8");
                            Thread.sleep(300000);
                            continue;
                        } catch (InterruptedException e) {
                            System.out.println("Error in Sleep");
                            e.printStackTrace();
                        } catch (FileNotFoundException | XMLStreamException e) {
                            System.out.println("Failed to reopen File");
                            e.printStackTrace();
                            // A null writer stops the loop at its guard.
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
     * Joins dirPath and dirDate with no separator and only reports on the result; nothing is
     * deleted.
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
     * Swaps the global 'https' entry in commons-httpclient's Protocol registry for one backed by
     * StrictSSLProtocolSocketFactory on port 443. The factory is built before the old entry is
     * removed, so if its constructor throws, the earlier registration stays in place.
     */
    public void unregisterProtocol() {
        System.out.println(" In unregister protocol ... ");
        try {
            StrictSSLProtocolSocketFactory strictSSLProtocolSocketFactory = new StrictSSLProtocolSocketFactory();
            Protocol.unregisterProtocol("https");
            Protocol.registerProtocol("https", new Protocol("https", (ProtocolSocketFactory) strictSSLProtocolSocketFactory, 443));
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Replaces the JVM-wide default SSL socket factory and hostname verifier for
     * HttpsURLConnection connections opened afterwards. Server certificates are still checked by
     * the platform's default trust manager.
     */
    public static void disableCertificateValidation() {

        System.out.println(" Disabling certificate :: ");
        TrustManager[] trustCerts = new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return new X509Certificate[0];
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                            // A null KeyStore makes the factory use the platform default trust
                            // store, and the first manager it returns is taken as the X509 one.
                            factory.init((KeyStore) null);
                            ((X509TrustManager) factory.getTrustManagers()[0]).checkServerTrusted(certs, authType);
                        } catch (NoSuchAlgorithmException | KeyStoreException e) {
                            throw new CertificateException(e);
                        }
                    }
                }
        };
        // The old default verifier is captured before the new one is installed; fetching it inside
        // verify instead would return hv itself once installed and recurse without end.
        final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
        HostnameVerifier hv = new HostnameVerifier() {
            public boolean verify(String hostname, SSLSession session) {
                return defaultVerifier.verify(hostname, session);
            }
        };
        try {
            // If context setup throws, neither default changes, since both setters run only after
            // init succeeds.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(hv);
        } catch (Exception e) {
        }
    }
}
