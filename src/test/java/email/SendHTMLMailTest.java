/*
 * Checks SendHTMLMail against a GreenMail SMTP server that a rule starts fresh for each test, on
 * the port of ServerSetupTest. The assertions about received mail hold only if the test
 * classpath's mail.properties points at that server.
 */
package email;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetupTest;

public class SendHTMLMailTest {
	@Rule
	public GreenMailRule greenMail = new GreenMailRule(ServerSetupTest.SMTP);
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void mailsTheFolderFilesAttached() throws IOException, MessagingException {
		tmp.newFile("Smartchk2015-05-08_0.xml");
		tmp.newFile("Smartchk2015-05-08_4.xml");
		SendHTMLMail.sendAutoRetryMail("Please find the NorriNor attached Files ", tmp.getRoot().getPath());

		MimeMessage[] received = greenMail.getReceivedMessages();
		assertEquals(1, received.length);
		Multipart content = (Multipart) received[0].getContent();
		// Three parts: the HTML body first, then one attachment per temporary file.
		assertEquals(3, content.getCount());
		assertEquals("Please find the NorriNor attached Files ", content.getBodyPart(0).getContent());
		// The names are compared as sets because listFiles returns the files in no guaranteed
		// order.
		assertEquals(new HashSet<String>(Arrays.asList("Smartchk2015-05-08_0.xml", "Smartchk2015-05-08_4.xml")),
				new HashSet<String>(Arrays.asList(content.getBodyPart(1).getFileName(), content.getBodyPart(2).getFileName())));
	}

	@Test
	public void missingFolderSendsNothingAndReturns() {
		// The folder is never created, so every try fails. The call must still return, after about
		// twelve seconds of retries, without throwing or sending anything.
		SendHTMLMail.sendAutoRetryMail("Please find the NorriNor attached Files ", new File(tmp.getRoot(), "2015-05-08").getPath());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}
}
