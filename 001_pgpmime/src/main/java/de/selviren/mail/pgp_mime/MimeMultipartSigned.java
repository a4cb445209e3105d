package de.selviren.mail.pgp_mime;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MimeMultipartSigned extends MimeMultipart {

  private final static String PROTOCOL = "application/pgp-signature";
  private final static String MIME_TYPE = "multipart/signed";

  public MimeMultipartSigned(DataSource dataSource) throws MessagingException {
     super(dataSource);
  }

  /**
   * Should only be called by #createInstance
   * @param contentType The content type of the multipart.
   */
  protected MimeMultipartSigned(String contentType) throws MessagingException {
    this.contentType = contentType;
    updateHeaders();
  }

  /**
   * Creates a pgp/mime signed multipart object and signes the content of the given bodypart (using the bodypartsigner given).
   * @param bodyPart The body part to be signed
   */
  public static MimeMultipartSigned createInstance(BodyPart bodyPart, BodyPartSigner signer) throws MessagingException {
    signer.setContentPart(bodyPart);
    return createInstance(signer);
  }

  /**
   * Creates a pgp/mime signed mimemultiparts object and signs the given content.
   * @param multipart Is the multipart containing the message content which will have to be signed
   */
  public static MimeMultipartSigned createInstance(Multipart multipart, BodyPartSigner signer) throws MessagingException {
     MimeBodyPart bodyPart = new MimeBodyPart();
     bodyPart.setContent(multipart);
     return createInstance(bodyPart, signer);
  }

  /**
   * Creates a pgp/mime signed multipart object and signs the content part set in the given signer.
   *
   * @param signer The signer holding the bodypart to be signed
   */
  public static MimeMultipartSigned createInstance(BodyPartSigner signer) throws MessagingException {
    signer.sign();

    MimeMultipartSigned signedMultipart = new MimeMultipartSigned(
        MimeMultipartSigned.MIME_TYPE + "; "
        + "micalg=pgp-" + signer.getMICAlg() + "; "
        + "protocol=\"" + MimeMultipartSigned.PROTOCOL + "\"; "
        + "boundary=\"" + MimeMultipartSigned.getBoundary() + "\""
        );
    signedMultipart.addBodyPart(signer.getContentPart(), 0);
    signedMultipart.addBodyPart(signer.getSignaturePart(), 1);

    return signedMultipart;
  }

  /**
   * Verifies the signature using the given verifier.
   */
  public void verify(BodyPartVerifier verifier) throws MessagingException {
    verifier.setContentPart(this.getBodyPart(0));
    verifier.setSignaturePart(this.getBodyPart(1));

    ContentType contentType = new ContentType(this.getContentType());

    String protocol = contentType.getParameter("protocol");
    if (!MimeMultipartSigned.PROTOCOL.equals(protocol))
      throw new PGPMimeException("The protocol should be " + MimeMultipartSigned.PROTOCOL + " but is " + protocol + ".");

    verifier.verify();
  }

  /**
   * Will return the bodypart containing the real content of the email (e.g. Multipart mixed containing the mail
   * text and a attachment).
   */
  public BodyPart getContentPart() throws MessagingException {
    return this.getBodyPart(0);
  }

  /**
   * We do not want that any subtype is set. As the signed message is a multipart, we do not want to be
   * able to change this.
   */
  public void setSubType(String subtype) {
   return;
  }

  /**
   * Before we write the mime parts to the output stream, we have to be sure that the headers contain exactly
   * what is needed for this MimeMultipartSigned
   */
  public void writeTo(OutputStream os) throws MessagingException, IOException {
    this.updateHeaders();
    super.writeTo(os);
  }

   private static String getBoundary() {
    return "SignedBoundary."+ System.currentTimeMillis();
  }
}
