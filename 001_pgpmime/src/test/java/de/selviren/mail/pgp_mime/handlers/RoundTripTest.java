/*
 * Puts signed and encrypted multiparts into complete messages, writes them to bytes and parses
 * them back. The tests check that the content comes back as MimeMultipartSigned or
 * MimeMultipartEncrypted and still verifies or decrypts. Changing "Hello" to "Jello" in the
 * written text must raise BadSignatureException. The last test checks that both handlers' writeTo
 * refuses an object that is a plain String.
 */
package de.selviren.mail.pgp_mime.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.selviren.mail.pgp_mime.BadSignatureException;
import de.selviren.mail.pgp_mime.GnuPGKeyring;
import de.selviren.mail.pgp_mime.MimeMultipartEncrypted;
import de.selviren.mail.pgp_mime.MimeMultipartSigned;
import de.selviren.mail.pgp_mime.gpg.GnuPGBodyPartEncrypter;
import de.selviren.mail.pgp_mime.gpg.GnuPGBodyPartSigner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.ClassRule;
import org.junit.Test;

/** Messages written to bytes and read back come back as signed or encrypted multiparts. */
public class RoundTripTest {

  @ClassRule
  public static GnuPGKeyring keyring = new GnuPGKeyring();

  /**
   * A single session with empty properties serves every write and read.
   */
  private static final Session SESSION = Session.getInstance(new Properties());

  private static String write(Multipart content) throws Exception {
    MimeMessage message = new MimeMessage(SESSION);
    message.setContent(content);
    message.saveChanges();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    message.writeTo(out);
    // ISO-8859-1 maps each byte to exactly one char and back, so the string keeps the bytes
    // unchanged and a String.replace can alter the signed bytes directly.
    return out.toString("ISO-8859-1");
  }

  private static Object readContent(String message) throws Exception {
    return new MimeMessage(SESSION, new ByteArrayInputStream(message.getBytes("ISO-8859-1"))).getContent();
  }

  /**
   * The signed content is a nested multipart/mixed with a UTF-8 attachment that holds non-ASCII
   * text. The bytes written after signing must still equal the bytes that were signed.
   */
  private static String signedMessage() throws Exception {
    MimeBodyPart text = new MimeBodyPart();
    text.setText("Hello world");
    MimeBodyPart attachment = new MimeBodyPart();
    attachment.setText("Grüße aus Köln", "UTF-8");
    attachment.setFileName("gruesse.txt");
    MimeMultipart mixed = new MimeMultipart();
    mixed.addBodyPart(text);
    mixed.addBodyPart(attachment);
    return write(MimeMultipartSigned.createInstance(mixed,
        new GnuPGBodyPartSigner(keyring.getBinaryPath(), keyring.getAuthenticator())));
  }

  @Test
  public void signedMessageReadBackVerifies() throws Exception {
    MimeMultipartSigned signed = (MimeMultipartSigned) readContent(signedMessage());
    GnuPGBodyPartSigner verifier = new GnuPGBodyPartSigner(keyring.getBinaryPath());
    signed.verify(verifier);

    // The verify messages are gpg's report, which names the signer's user id.
    assertTrue(verifier.getVerifyMessages().contains("Good signature"));
    assertTrue(verifier.getVerifyMessages().contains("Test User <" + GnuPGKeyring.USER + ">"));
  }

  @Test
  public void changedSignedContentFailsToVerify() throws Exception {
    // "Hello" occurs in the signed text part, so replacing it changes signed bytes and the
    // signature no longer matches.
    MimeMultipartSigned signed = (MimeMultipartSigned) readContent(signedMessage().replace("Hello", "Jello"));
    GnuPGBodyPartSigner verifier = new GnuPGBodyPartSigner(keyring.getBinaryPath());

    assertThrows(BadSignatureException.class, () -> signed.verify(verifier));
    // The verifier's messages can still be read after verify has thrown.
    assertTrue(verifier.getVerifyMessages().contains("BAD signature"));
  }

  @Test
  public void encryptedMessageReadBackDecrypts() throws Exception {
    // One encrypter, which holds both the authenticator and the recipient, is used to encrypt and
    // to decrypt.
    GnuPGBodyPartEncrypter encrypter = new GnuPGBodyPartEncrypter(keyring.getBinaryPath(),
        keyring.getAuthenticator(), new String[]{GnuPGKeyring.USER});
    MimeBodyPart text = new MimeBodyPart();
    text.setText("Hello world");
    String message = write(MimeMultipartEncrypted.createInstance(text, encrypter));

    MimeMultipartEncrypted encrypted = (MimeMultipartEncrypted) readContent(message);
    assertEquals("Hello world", encrypted.decrypt(encrypter).getContent());
  }

  @Test
  public void handlersRefuseOtherTypes() {
    // The object passed is the String "text" instead of a multipart, so writeTo throws
    // IOException.
    assertThrows(IOException.class,
        () -> new multipart_signed().writeTo("text", "multipart/signed", new ByteArrayOutputStream()));
    assertThrows(IOException.class,
        () -> new multipart_encrypted().writeTo("text", "multipart/encrypted", new ByteArrayOutputStream()));
  }
}
