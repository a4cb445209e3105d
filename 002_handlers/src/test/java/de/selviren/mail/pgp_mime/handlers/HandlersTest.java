/*
 * Parses a hand-built multipart/signed message with boundary b and a short fixed signature, so gpg
 * is never run. It checks that the content comes back as MimeMultipartSigned and that the
 * signature part reads as a String. Writing that multipart back through a DataHandler must
 * reproduce BODY byte for byte.
 */
package de.selviren.mail.pgp_mime.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.selviren.mail.pgp_mime.MimeMultipartSigned;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

import org.junit.Test;

public class HandlersTest {

  private static final String BODY = "--b\r\n"
      + "Content-Type: text/plain\r\n\r\nHello world\r\n"
      + "--b\r\n"
      + "Content-Type: application/pgp-signature; name=signature.asc\r\n\r\n"
      + "-----BEGIN PGP SIGNATURE-----\r\n\r\niQEzBAABAgAdFiEE\r\n-----END PGP SIGNATURE-----\r\n"
      + "\r\n--b--\r\n";

  @Test
  public void signedMessageReadsBackAndWritesOutUnchanged() throws Exception {
    String contentType = "multipart/signed; micalg=pgp-sha1; protocol=\"application/pgp-signature\"; boundary=b";
    MimeMessage message = new MimeMessage(Session.getInstance(new Properties()),
        new ByteArrayInputStream(("Content-Type: " + contentType + "\r\n\r\n" + BODY).getBytes("US-ASCII")));

    MimeMultipartSigned signed = (MimeMultipartSigned) message.getContent();
    assertTrue(signed.getBodyPart(1).getContent() instanceof String);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new DataHandler(signed, contentType).writeTo(out);
    // Exact equality means writing the multipart out again changes none of its bytes, boundaries
    // and line ends included.
    assertEquals(BODY, out.toString("US-ASCII"));
  }
}
