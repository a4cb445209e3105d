package de.selviren.mail.pgp_mime;

import javax.mail.MessagingException;

/**
 * Thrown when signing, verifying, encrypting or decrypting a PGP/MIME body part fails.
 */
public class PGPMimeException extends MessagingException {

  public PGPMimeException(String message) {
    super(message);
  }

  public PGPMimeException(String message, Exception cause) {
    super(message, cause);
  }
}
