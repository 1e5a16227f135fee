/*
 * Sends an HTML message with every file of one folder attached, and retries when sending fails.
 * sendAutoRetryMail calls sendMail up to 12 times with a one-second pause after each failure.
 * sendMail reloads mail.properties on every call and builds a multipart message: the HTML body
 * first, then one part per file. It hands the message to Transport. Failures are only printed, so
 * after the last failed try the caller gets no error.
 */
package email;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Mails the files of a day folder, with the SMTP server, sender and recipients of mail.properties.
 */
public class SendHTMLMail {

	// sends the message with every file of dirPath attached, trying 12 times, once a second
	public static void sendAutoRetryMail(String message, String dirPath) {
		// Twelve failures mean about twelve seconds of waiting, because the loop also sleeps after
		// the last one. Then the method returns normally.
		for (int retry = 1; retry <= 12; retry++) {
			try {
				sendMail(message, dirPath);
				System.out.println("Mail sent for :: " + dirPath);
				return;
			} catch (MessagingException | IOException e) {
				System.out.println("Exception in sending mail, try " + retry + " ::");
				e.printStackTrace();
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				System.out.println("Error in Sleep");
				e.printStackTrace();
			}
		}
	}

	private static void sendMail(String message, String dirPath) throws MessagingException, IOException {
		Properties props = new Properties();
		// The properties are read from the classpath root on each attempt, so every retry builds a
		// fresh session from them.
		try (InputStream in = SendHTMLMail.class.getResourceAsStream("/mail.properties")) {
			props.load(in);
		}
		MimeMessage mail = new MimeMessage(Session.getInstance(props));
		// With no argument, the sender is taken from the session properties, such as mail.from.
		mail.setFrom();
		// mail.to may hold several comma-separated addresses, and all of them become TO
		// recipients.
		mail.setRecipients(Message.RecipientType.TO, InternetAddress.parse(props.getProperty("mail.to")));
		// Only the folder's own name goes into the subject, not its full path.
		mail.setSubject("NorriNor Files " + new File(dirPath).getName());
		Multipart content = new MimeMultipart();
		MimeBodyPart body = new MimeBodyPart();
		body.setContent(message, "text/html; charset=UTF-8");
		content.addBodyPart(body);
		// listFiles gives null for a missing path or a plain file. The IOException thrown then
		// counts as a failed try. An empty folder sends the body alone. The order of the
		// attachments follows listFiles and is not fixed.
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			throw new IOException("The folder " + dirPath + " can't be read");
		}
		for (File file : files) {
			MimeBodyPart attachment = new MimeBodyPart();
			attachment.attachFile(file);
			content.addBodyPart(attachment);
		}
		mail.setContent(content);
		Transport.send(mail);
	}
}
