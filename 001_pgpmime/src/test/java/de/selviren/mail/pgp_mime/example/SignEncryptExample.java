/*
 * A command-line demo. It signs the text with the given user's key and encrypts the signed
 * multipart to that same user. It then saves the result as a message file, parses the file back,
 * decrypts and verifies it. Signing comes before encryption, so decryption has to come before
 * verification. A wrong argument count exits with 2, and any MessagingException prints its message
 * and exits with 1.
 */
package de.selviren.mail.pgp_mime.example;

import de.selviren.mail.pgp_mime.MimeMultipartEncrypted;
import de.selviren.mail.pgp_mime.MimeMultipartSigned;
import de.selviren.mail.pgp_mime.PGPAuthenticator;
import de.selviren.mail.pgp_mime.gpg.GnuPGBodyPartEncrypter;
import de.selviren.mail.pgp_mime.gpg.GnuPGBodyPartSigner;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

/**
 * Signs and encrypts a line of text with the key of USER-ID in the keyring that GNUPGHOME names, writes the
 * message to OUTPUT-FILE, reads it back, decrypts and verifies it.
 */
public class SignEncryptExample {

  /**
   * Without --homedir, gpg is looked up on the PATH and uses its default keyring location.
   */
  private static final String GPG = "gpg";

  public static void main(String[] args) throws Exception {
    if (args.length != 4) {
      System.err.println("usage: SignEncryptExample OUTPUT-FILE USER-ID PASSPHRASE TEXT");
      System.exit(2);
    }
    final String userId = args[1];
    final String passphrase = args[2];
    // useDefaultLocalUser returns false, so signing uses the key of the user id given on the
    // command line.
    PGPAuthenticator authenticator = new PGPAuthenticator() {
      public String getPassphrase() { return passphrase; }
      public boolean useDefaultLocalUser() { return false; }
      public String getLocalUser() { return userId; }
    };
    Session session = Session.getInstance(new Properties());

    try {
      MimeBodyPart text = new MimeBodyPart();
      text.setText(args[3]);
      MimeMultipartSigned signed = MimeMultipartSigned.createInstance(text,
          new GnuPGBodyPartSigner(GPG, authenticator));
      MimeMultipartEncrypted encrypted = MimeMultipartEncrypted.createInstance(signed,
          new GnuPGBodyPartEncrypter(GPG, new String[]{userId}));

      MimeMessage message = new MimeMessage(session);
      message.setSubject("PGP/MIME example");
      message.setContent(encrypted);
      // saveChanges brings the headers up to date before the message is written.
      message.saveChanges();
      OutputStream out = new FileOutputStream(args[0]);
      message.writeTo(out);
      out.close();

      InputStream in = new FileInputStream(args[0]);
      MimeMultipartEncrypted readEncrypted = (MimeMultipartEncrypted) new MimeMessage(session, in).getContent();
      in.close();
      // Decrypting needs the passphrase from the authenticator, and the content of the decrypted
      // part is the signed multipart.
      MimeMultipartSigned readSigned = (MimeMultipartSigned) readEncrypted
          .decrypt(new GnuPGBodyPartEncrypter(GPG, authenticator)).getContent();
      // The verifier is built without an authenticator because checking a signature needs no
      // passphrase.
      GnuPGBodyPartSigner verifier = new GnuPGBodyPartSigner(GPG);
      readSigned.verify(verifier);

      System.out.println("Wrote " + args[0] + "; read back: " + readSigned.getContentPart().getContent());
      System.out.print(verifier.getVerifyMessages());
    } catch (MessagingException ex) {
      System.err.println(ex.getMessage());
      System.exit(1);
    }
  }
}
