package de.selviren.mail.pgp_mime.gpg;

import de.selviren.mail.pgp_mime.PGPMimeException;
import de.selviren.mail.pgp_mime.util.StreamPrinterThread;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/**
 * Base class of the GnuPG signer and encrypter: runs the gpg command line and exchanges body parts with it
 * through temporary files.
 */
public class GnuPGExecuter {

  /** The gpg binary, optionally followed by options such as "--homedir DIR". */
  protected String binaryPath;

  private Process process;
  private StreamPrinterThread outputThread;
  private StreamPrinterThread errorThread;

  public GnuPGExecuter(String binaryPath) {
    this.binaryPath = binaryPath;
  }

  /** Creates a temporary file that is removed when the JVM exits. */
  protected File createTempFile() throws IOException {
    File file = File.createTempFile("pgpmime", ".tmp");
    file.deleteOnExit();
    return file;
  }

  /** Brings the headers up to date and writes the body part, headers and all, to a new temporary file. */
  protected File writeBodyPart(BodyPart bodyPart) throws IOException, MessagingException {
    updateHeaders(bodyPart);
    File file = createTempFile();
    OutputStream os = new FileOutputStream(file);
    try {
      bodyPart.writeTo(os);
    } finally {
      os.close();
    }
    return file;
  }

  /**
   * Updates the headers of the body part and of all parts nested in it, as JavaMail does when a message is
   * saved, so that the bytes gpg sees are the bytes the message carries later.
   */
  protected void updateHeaders(BodyPart bodyPart) throws MessagingException {
    try {
      Method updateHeaders = MimeBodyPart.class.getDeclaredMethod("updateHeaders");
      updateHeaders.setAccessible(true);
      updateHeaders.invoke(bodyPart);
    } catch (ReflectiveOperationException ex) {
      throw new PGPMimeException("Updating the headers failed!", ex);
    }
  }

  /** Starts the command and logs its standard output and standard error while it runs. */
  protected void startProcess(String command) throws IOException {
    process = Runtime.getRuntime().exec(command);
    outputThread = new StreamPrinterThread(process.getInputStream());
    errorThread = new StreamPrinterThread(process.getErrorStream());
    outputThread.start();
    errorThread.start();
  }

  /** Sends the passphrase to the standard input of the process (--passphrase-fd 0) and closes it. */
  protected void sendPassPhrase(String passphrase) throws IOException {
    OutputStream os = process.getOutputStream();
    os.write((passphrase + "\n").getBytes());
    os.close();
  }

  /** Waits for the process and its stream readers, and returns the exit code. */
  protected int joinProcess() throws InterruptedException {
    int exitValue = process.waitFor();
    outputThread.join();
    errorThread.join();
    return exitValue;
  }

  /** What the process wrote to its standard error; complete only after #joinProcess. */
  protected String getErrorOutput() {
    return errorThread.getBuffer();
  }
}
