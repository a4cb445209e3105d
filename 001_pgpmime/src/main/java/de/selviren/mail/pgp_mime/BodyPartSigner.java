package de.selviren.mail.pgp_mime;

import javax.mail.BodyPart;
import javax.mail.MessagingException;

/**
 * Creates a detached signature for a body part (RFC 3156, section 5).
 */
public interface BodyPartSigner {

  void setContentPart(BodyPart contentPart);

  BodyPart getContentPart();

  /** Signs the content part; afterwards #getSignaturePart holds the signature. */
  void sign() throws MessagingException;

  BodyPart getSignaturePart();

  /** The hash algorithm used by #sign, without the "pgp-" prefix. */
  String getMICAlg();
}
