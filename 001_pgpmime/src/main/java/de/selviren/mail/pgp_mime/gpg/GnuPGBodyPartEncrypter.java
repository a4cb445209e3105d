/*
 * Runs the gpg binary to encrypt a body part for a list of recipients, or to decrypt one, and
 * serves as both encrypter and decrypter for MimeMultipartEncrypted. To encrypt, the caller sets
 * the content part, calls encrypt, then reads the control part and encrypted part, which become
 * parts 0 and 1 of the multipart. To decrypt, the caller sets the control and encrypted parts,
 * calls decrypt, then reads the content part. Both directions share the three part fields: encrypt
 * replaces controlPart and encryptedPart, and decrypt replaces contentPart.
 */
package de.selviren.mail.pgp_mime.gpg;

import de.selviren.mail.pgp_mime.BodyPartDecrypter;
import de.selviren.mail.pgp_mime.BodyPartEncrypter;
import de.selviren.mail.pgp_mime.PGPAuthenticator;
import de.selviren.mail.pgp_mime.PGPMimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class GnuPGBodyPartEncrypter extends GnuPGExecuter
    implements BodyPartEncrypter, BodyPartDecrypter {

  private BodyPart contentPart;
  private BodyPart encryptedPart;
  private BodyPart controlPart;

  private PGPAuthenticator authenticator;
  private String[] recipientIDs;


  /**
   * Leaves recipientIDs null, so an instance built this way can decrypt, but encrypt always throws
   * "No recipients specified!".
   */
  public GnuPGBodyPartEncrypter(String binaryPath, PGPAuthenticator authenticator) {
    super(binaryPath);
    this.authenticator = authenticator;
  }

  /**
   * Leaves authenticator null, so encrypt works but decrypt throws because there is no passphrase
   * source.
   */
  public GnuPGBodyPartEncrypter(String binaryPath, String[] recipientIDs) {
    super(binaryPath);
    this.recipientIDs = recipientIDs;
  }

  public GnuPGBodyPartEncrypter(String binaryPath, PGPAuthenticator authenticator, String[] recipientIDs) {
    super(binaryPath);
    this.recipientIDs = recipientIDs;
    this.authenticator = authenticator;
  }

  public void encrypt() throws MessagingException {
    if (contentPart == null)
      throw new PGPMimeException("There is no content part set to sign!");
    // Null and empty recipient arrays are both rejected before any file is written or any process
    // is started.
    if (recipientIDs == null || recipientIDs.length == 0)
      throw new PGPMimeException("No recipients specified!");
    try {
      controlPart = new MimeBodyPart();
      // Body of the control part; decrypt trims before comparing, so the trailing newline still
      // passes its check.
      controlPart.setContent("Version: 1\n", "application/pgp-encrypted");

      // gpg reads its input from the returned file and writes its result to encryptedFile through
      // --output.
      File contentFile = writeBodyPart(contentPart);
      File encryptedFile = createTempFile();

      // The command is one string, for example recipients {"A","B"} give "<bin> --yes --batch
      // --armor --recipient A --recipient B --output <encrypted> --encrypt <content>".
      String command = binaryPath;
      command += " --yes";      // Answer yes to all questions
      command += " --batch";    // As we do it automatically we have to set non-interactive mode
      command += " --armor";    // for mime purposes we have to use armored format
      // Now we add the recipients
      for (int i = 0; i < recipientIDs.length; i++)
        command += " --recipient " + recipientIDs[i];
      command += " --output " + encryptedFile.getAbsolutePath();
      command += " --encrypt " + contentFile.getAbsolutePath();

      startProcess(command);

      // Only exit code 0 counts as success; any other code throws before encryptedPart is
      // replaced.
      int pExitValue = joinProcess();
      switch (pExitValue) {
        case 0: // everything was ok!
          break;
        default:
          throw new PGPMimeException("Encryption failed! Exit Code: " + pExitValue);
      }

      encryptedPart = new MimeBodyPart();
      // The encrypted part reads its body from gpg's output file through a FileDataSource.
      encryptedPart.setDataHandler(new DataHandler(new FileDataSource(encryptedFile)));
      updateHeaders(encryptedPart);
      // The content type found here gets "; name=encrypted.asc" appended, so a type T becomes "T;
      // name=encrypted.asc" and the armored block carries a file name.
      String contentType = encryptedPart.getContentType();

      // Now we have to add the name=encrypted.asc to the contenttype:
      encryptedPart.setHeader("Content-Type", contentType + "; name=encrypted.asc");
    } catch (IOException IOEx) {
      // IO and interrupt failures are both wrapped in PGPMimeException with the cause kept, so
      // callers only see MessagingException.
      throw new PGPMimeException("Encryption failed!", IOEx);
    } catch (InterruptedException INTEx) {
      throw new PGPMimeException("Encryption failed!", INTEx);
    }
  }

  /**
   * All three checks run before any file or process is touched: both parts must be set and an
   * authenticator must supply the passphrase.
   */
  public void decrypt() throws MessagingException {
    if (controlPart == null)
      throw new PGPMimeException("The control bodypart was not set!");
    if (encryptedPart == null)
      throw new PGPMimeException("The encrypted bodypart was not set!");
    if (authenticator == null)
      throw new PGPMimeException("An authenticator has to be set!");
    try {
      // The control part must hold String content that equals "Version: 1" once trimmed: "Version:
      // 1\n" as written by encrypt passes, while "Version: 2" or non-String content throws.
      Object controlContent = controlPart.getContent();

      if (!(controlContent instanceof String))
        throw new PGPMimeException("The control bodypart should contain a string as content");
      else {
        if (!((String)controlContent).trim().equals("Version: 1"))
          throw new PGPMimeException("The content of the control bodypart MUST contain: Version: 1");
      }
    } catch (IOException ioex) {
      throw new PGPMimeException("Error reading content", ioex);
    }

    try {
      File encryptedFile = writeBodyPart(encryptedPart);
      File contentFile = createTempFile();

      String command = binaryPath;
      command += " --yes"; // Answer yes to all questions
      command += " --batch"; // As we do it automatically we have to set non-interactive mode
      command += " --passphrase-fd 0"; // We send the passphrase over the inputstream
      command += " --output " + contentFile.getAbsolutePath();
      command += " --decrypt " + encryptedFile.getAbsolutePath();

      startProcess(command);
      // The passphrase is sent right after the start, because --passphrase-fd 0 makes gpg read it
      // from standard input.
      sendPassPhrase(authenticator.getPassphrase());

      int pExitValue = joinProcess();
      switch (pExitValue) {
        case 0: // everything was ok!
          FileInputStream fis = new FileInputStream(contentFile);
          // MimeBodyPart(InputStream) parses headers and body from the decrypted file, so the
          // plaintext is read back as a MIME entity with its own headers.
          contentPart = new MimeBodyPart(fis);
          fis.close();
          break;
        default:
          throw new PGPMimeException("Decryption failed! Exit Code: " + pExitValue);
      }
    } catch (IOException IOEx) {
      throw new PGPMimeException("Decryption failed!", IOEx);
    } catch (InterruptedException INTEx) {
      throw new PGPMimeException("Decryption failed!", INTEx);
    }
  }

  public void setContentPart(BodyPart contentPart) {
    this.contentPart = contentPart;
  }

  /**
   * Returns whatever was last set or produced; after decrypt this is the parsed plaintext part.
   */
  public BodyPart getContentPart() { return contentPart; }

  public void setEncryptedPart(BodyPart encryptedPart) {
    this.encryptedPart = encryptedPart;
  }

  public BodyPart getEncryptedPart() { return encryptedPart; }

  public void setControlPart(BodyPart controlPart) {
    this.controlPart = controlPart;
  }

  public BodyPart getControlPart() { return controlPart; }
}
