package de.selviren.mail.pgp_mime;

import javax.mail.BodyPart;
import javax.mail.MessagingException;

/**
 * Decrypts the two parts of a multipart/encrypted back into the original body part.
 */
public interface BodyPartDecrypter {

  void setControlPart(BodyPart controlPart);

  void setEncryptedPart(BodyPart encryptedPart);

  /** Decrypts the encrypted part; afterwards #getContentPart holds the result. */
  void decrypt() throws MessagingException;

  BodyPart getContentPart();
}
