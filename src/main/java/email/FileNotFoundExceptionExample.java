/*
 * Retries reading a fixed text file and printing its lines. A pass that reads to end of file sets
 * the flag, and the finally block then breaks out of the loop. A failed pass sleeps one second and
 * continues.
 */
package email;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.joda.time.DateTime;

public class FileNotFoundExceptionExample {
	private static final String filename = "/Users/sample.user/Desktop/input.txt";

	public static void main(String[] args) {
		BufferedReader rd = null;
	     DateTime startresponsetime = DateTime.now();
	     DateTime end = startresponsetime.plusHours(1);
	     boolean flag = false;
		// The counter runs from now to one hour later in five-minute steps, so there are at most
		// twelve passes. It counts passes rather than measuring real time.
		while(startresponsetime.isBefore(end)){
		
		 startresponsetime = startresponsetime.plusMinutes(5);
		 System.out.println("startresponsetime :: "+startresponsetime.toString("yyyy-MM-dd HH:mm:ss"));
		 try{
			// create a reader instance
			rd = new BufferedReader(new FileReader(new File(filename)));
			String inputLine = null;
			// read until there are no more lines to read
			while ((inputLine = rd.readLine()) != null) {
				// produce output
				System.out.println(inputLine);
			}
			flag = true;
		} catch (IOException ex) {
			System.err.println("An IOException was caught!");
			ex.printStackTrace();
		}finally{
			System.out.println("Inside finally flag value :: "+flag);
			if(!flag){
			try{
				Thread.sleep(1000);
				// A continue inside finally skips the break, so a failed read goes straight to the
				// next pass after the pause.
				continue;
			}catch (InterruptedException e) {
				System.out.println("Error in Sleep");
				e.printStackTrace();
				try{
					rd.close();
				}catch (IOException ex) {
					System.err.println("An IOException was caught!");
					ex.printStackTrace();
				}
			}
			}else{
				break;
			}
		}

	}
}
}
