package de.selviren.mail.pgp_mime.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 *
 * Thread that reads a stream and prints its lines to a logger.
 **/
public class StreamPrinterThread extends Thread {
	
	private InputStream inputStream;
	
	/**
	 * Empty until run reads lines. Call getBuffer only after join() on this thread, otherwise the
	 * content may be partial.
	 */
	private String buffer = "";
	
	private Logger logger = Logger.getLogger(StreamPrinterThread.class);
	
	/** creates a new Instance reading the given stream. */
	public StreamPrinterThread(InputStream inputStream) {

		// The reader built in run wraps this buffered stream.
		this.inputStream = new BufferedInputStream(inputStream);
		
	} //StreamPrinterThread(InputStream)
	
	/** 
	 * starts the reading and printing to the logger. 
	 **/
	public void run() {
		
		// Any exception ends reading, and buffer keeps the lines read so far.
		try {
			// Bytes are decoded with the platform default charset.
			InputStreamReader isr = new InputStreamReader(inputStream);
			BufferedReader br = new BufferedReader(isr);
	
			String line = br.readLine();
			while (line != null)  {
				// Every line gets "\n" whatever terminator it had. For example, "a\r\nb" is stored
				// as "a\nb\n".
				buffer += line+"\n";
				logger.debug(line);
				line = br.readLine();
			}
		} catch(Exception ex) {
			// reading stops silently on error
		}
		
	} //run()
	
	/** returns the content read from the stream (line breaks marked with \n). */
	public String getBuffer() {
		return(buffer);
	} // getBuffer

} //StreamPrinterThread
