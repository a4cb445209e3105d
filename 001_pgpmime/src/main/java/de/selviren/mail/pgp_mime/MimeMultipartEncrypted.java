package de.selviren.mail.pgp_mime;

import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataSource;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

public class MimeMultipartEncrypted extends MimeMultipart {

  private final static String PROTOCOL = "application/pgp-encrypted";
  private final static String MIME_TYPE = "multipart/encrypted";

  public MimeMultipartEncrypted(DataSource ds)
      throws MessagingException {
    super(ds);
  }

  /**
   * Should only be called by #createInstance || only a very good reason to overwrite it
   * @param contentType The content type of the multipart.
   */
  protected MimeMultipartEncrypted(String contentType) throws MessagingException {
    this.contentType = contentType;
    updateHeaders();
  }

  /**
   * Creates a pgp/mime encrypted mimemultiparts object and does the encryption of the given content.
   * @param bodyPart Is the content to be encrypted.
   */
  public static MimeMultipartEncrypted createInstance(BodyPart bodyPart, BodyPartEncrypter encrypter) throws MessagingException {
    encrypter.setContentPart(bodyPart);
    return createInstance(encrypter);
  }

  /**
   * Creates a pgp/mime encrypted mimemultiparts object and encrypts the given content.
   *
   * @param multipart Is the multipart containing the message content which will have to be encrypted
   */
  public static MimeMultipartEncrypted createInstance(MimeMultipart multipart, BodyPartEncrypter encrypter) throws MessagingException {
    BodyPart bodyPart = new MimeBodyPart();
    bodyPart.setContent(multipart);
    return createInstance(bodyPart, encrypter);
  }

  public static MimeMultipartEncrypted createInstance(BodyPartEncrypter encrypter) throws MessagingException {
    encrypter.encrypt();

    MimeMultipartEncrypted newEncryptedMultipart = new MimeMultipartEncrypted(
        MimeMultipartEncrypted.MIME_TYPE + "; "
        + "protocol=\"" + MimeMultipartEncrypted.PROTOCOL + "\"; "
        + "boundary=\"" + MimeMultipartEncrypted.getBoundary() + "\""
        );
    newEncryptedMultipart.addBodyPart(encrypter.getControlPart(), 0);
    newEncryptedMultipart.addBodyPart(encrypter.getEncryptedPart(), 1);

    return newEncryptedMultipart;
  }

  /**
   * Decrypts the encrypted content and returns the decrypted bodypart. In could containe single parts,
   * as well as multiparts or any other MailObject. If you want these bodyparts, you have to convert
   * them to the right types first.  */
  public BodyPart decrypt(BodyPartDecrypter decrypter) throws MessagingException {
    decrypter.setControlPart(this.getBodyPart(0));
    decrypter.setEncryptedPart(this.getBodyPart(1));

    ContentType contentType = new ContentType(this.getContentType());

    String protocol = contentType.getParameter("protocol");
    if (!MimeMultipartEncrypted.PROTOCOL.equals(protocol))
      throw new PGPMimeException("The protocol should be " + MimeMultipartEncrypted.PROTOCOL + " but is " + protocol + ".");

    decrypter.decrypt();
    return decrypter.getContentPart();
  }

  /**
   * We do not want that any subtype is set. As the encrypted message is a multipart, we do not want to be
   * able to change this.
   */
  public void setSubType(String subtype) {
   return;
  }

  /**
   * Before we write the mime parts to the output stream, we have to be sure that the headers contain exactly
   * what is needed for this MimeMultipartEncrypted
   */
  public void writeTo(OutputStream os) throws MessagingException, IOException {
    this.updateHeaders();
    super.writeTo(os);
  }

  private static String getBoundary() {
    return "EncryptedBoundary."+ System.currentTimeMillis();
  }

}
