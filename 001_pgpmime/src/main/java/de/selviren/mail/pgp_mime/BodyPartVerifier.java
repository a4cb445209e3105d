package de.selviren.mail.pgp_mime;

import javax.mail.BodyPart;
import javax.mail.MessagingException;

/**
 * Checks a detached signature against the signed body part.
 */
public interface BodyPartVerifier {

  void setContentPart(BodyPart contentPart);

  void setSignaturePart(BodyPart signaturePart);

  /** Throws BadSignatureException when the signature does not match. */
  void verify() throws MessagingException;
}
