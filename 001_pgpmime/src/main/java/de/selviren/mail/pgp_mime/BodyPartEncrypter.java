package de.selviren.mail.pgp_mime;

import javax.mail.BodyPart;
import javax.mail.MessagingException;

/**
 * Encrypts a body part into the two parts of a multipart/encrypted (RFC 3156, section 4).
 */
public interface BodyPartEncrypter {

  void setContentPart(BodyPart contentPart);

  /** Encrypts the content part; afterwards #getControlPart and #getEncryptedPart hold the result. */
  void encrypt() throws MessagingException;

  BodyPart getControlPart();

  BodyPart getEncryptedPart();
}
