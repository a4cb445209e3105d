/*
 * Runs the PGP/MIME multiparts against a real gpg through the GnuPGKeyring class rule, which
 * builds one throw-away keyring before the first test of the class and removes it after the last.
 * One test signs a text part and checks the content type, the part layout, the armored signature
 * and its digest. Another encrypts and then decrypts, expecting "Hello" back. The other tests
 * check refusals: no recipients, no authenticator, a wrong protocol, a wrong control part and a
 * gpg failure. Each refusal goes through assertMessage, which needs a PGPMimeException carrying
 * exactly the expected message.
 */
package de.selviren.mail.pgp_mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.selviren.mail.pgp_mime.gpg.GnuPGBodyPartEncrypter;
import de.selviren.mail.pgp_mime.gpg.GnuPGBodyPartSigner;

import java.util.Scanner;

import javax.mail.BodyPart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class PGPMimeTest {

  @ClassRule
  public static GnuPGKeyring keyring = new GnuPGKeyring();

  /**
   * setText gives a text/plain part; its content "Hello" is what the decrypt test compares
   * against.
   */
  private static MimeBodyPart textPart(String text) throws Exception {
    MimeBodyPart part = new MimeBodyPart();
    part.setText(text);
    return part;
  }

  /**
   * The same encrypter serves both ways, because it carries the keyring's authenticator
   * (passphrase) as well as the recipient; an unknown recipient here makes gpg fail.
   */
  private GnuPGBodyPartEncrypter encrypter(String recipient) {
    return new GnuPGBodyPartEncrypter(keyring.getBinaryPath(), keyring.getAuthenticator(), new String[]{recipient});
  }

  @Test
  public void signGivesContentAndArmoredSignature() throws Exception {
    MimeBodyPart content = textPart("Hello");
    MimeMultipartSigned signed = MimeMultipartSigned.createInstance(content,
        new GnuPGBodyPartSigner(keyring.getBinaryPath(), keyring.getAuthenticator()));

    // Only a prefix is compared because the boundary parameter that follows it differs on each
    // run.
    assertTrue(signed.getContentType().startsWith(
        "multipart/signed; micalg=pgp-sha256; protocol=\"application/pgp-signature\"; boundary="));
    assertEquals(2, signed.getCount());
    // The signed multipart hands back the very part it was given as its content part.
    assertEquals(content, signed.getContentPart());
    BodyPart signature = signed.getBodyPart(1);
    assertEquals("application/pgp-signature; name=signature.asc", signature.getContentType());
    assertTrue(((String) signature.getContent()).startsWith("-----BEGIN PGP SIGNATURE-----"));

    // The signature itself uses SHA-256 (OpenPGP digest algorithm 8), as micalg says.
    Process packets = new ProcessBuilder((keyring.getBinaryPath() + " --list-packets").split(" ")).start();
    // gpg --list-packets reads the armored signature from standard input, so the stream is closed
    // to give it end of input before the output is read.
    packets.getOutputStream().write(((String) signature.getContent()).getBytes());
    packets.getOutputStream().close();
    // With the delimiter \A, the Scanner returns the whole output of gpg as one token.
    assertTrue(new Scanner(packets.getInputStream()).useDelimiter("\\A").next().contains("digest algo 8,"));
  }

  @Test
  public void encryptThenDecryptGivesContentBack() throws Exception {
    MimeMultipartEncrypted encrypted = MimeMultipartEncrypted.createInstance(textPart("Hello"),
        encrypter(GnuPGKeyring.USER));

    assertTrue(encrypted.getContentType().startsWith(
        "multipart/encrypted; protocol=\"application/pgp-encrypted\"; boundary="));
    assertEquals("Version: 1\n", encrypted.getBodyPart(0).getContent());
    BodyPart encryptedPart = encrypted.getBodyPart(1);
    assertTrue(encryptedPart.isMimeType("application/octet-stream"));
    assertEquals("-----BEGIN PGP MESSAGE-----", new Scanner(encryptedPart.getInputStream()).nextLine());
    assertEquals("Hello", encrypted.decrypt(encrypter(GnuPGKeyring.USER)).getContent());
  }

  @Test
  public void missingRecipientsOrAuthenticatorAreRefused() throws Exception {
    MimeBodyPart content = textPart("Hello");
    // An empty recipient array is refused before gpg runs, and so is a signer built without an
    // authenticator.
    assertMessage("No recipients specified!", () -> MimeMultipartEncrypted.createInstance(content,
        new GnuPGBodyPartEncrypter(keyring.getBinaryPath(), new String[0])));
    assertMessage("An authenticator has to be set!", () -> MimeMultipartSigned.createInstance(content,
        new GnuPGBodyPartSigner(keyring.getBinaryPath())));
  }

  @Test
  public void wrongProtocolOrControlPartIsRefused() throws Exception {
    assertMessage("The protocol should be application/pgp-signature but is application/pgp-encrypted.",
        () -> new MimeMultipartSigned(twoParts("multipart/signed; protocol=\"application/pgp-encrypted\""))
            .verify(new GnuPGBodyPartSigner(keyring.getBinaryPath())));
    // The content type has no protocol parameter, so the message reports null.
    assertMessage("The protocol should be application/pgp-encrypted but is null.",
        () -> new MimeMultipartEncrypted(twoParts("multipart/encrypted")).decrypt(encrypter(GnuPGKeyring.USER)));
    // Here the protocol is right but the control part says "Version: 2", which is refused.
    assertMessage("The content of the control bodypart MUST contain: Version: 1",
        () -> new MimeMultipartEncrypted(twoParts("multipart/encrypted; protocol=\"application/pgp-encrypted\""))
            .decrypt(encrypter(GnuPGKeyring.USER)));
  }

  @Test
  public void gpgFailureIsReportedWithItsExitCode() throws Exception {
    // The recipient has no key in the keyring, so gpg exits with code 2 and the exception carries
    // that code.
    assertMessage("Encryption failed! Exit Code: 2",
        () -> MimeMultipartEncrypted.createInstance(textPart("Hello"), encrypter("nobody@example.org")));
  }

  /** A multipart whose first part is a control part of version 2. */
  private static ByteArrayDataSource twoParts(String contentType) throws Exception {
    // The "; boundary=b" appended to the content type must match the "--b" delimiters, and the
    // lines end in CRLF as MIME requires.
    return new ByteArrayDataSource("--b\r\nContent-Type: text/plain\r\n\r\nVersion: 2\r\n"
        + "--b\r\nContent-Type: application/octet-stream\r\n\r\nx\r\n--b--\r\n", contentType + "; boundary=b");
  }

  private static void assertMessage(String message, ThrowingRunnable runnable) {
    // assertThrows also accepts a subclass of PGPMimeException and returns the thrown exception so
    // that its message can be compared.
    assertEquals(message, assertThrows(PGPMimeException.class, runnable).getMessage());
  }
}
