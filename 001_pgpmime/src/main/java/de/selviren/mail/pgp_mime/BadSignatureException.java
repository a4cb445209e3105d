package de.selviren.mail.pgp_mime;

/**
 * Thrown when a signature does not match the signed content.
 */
public class BadSignatureException extends PGPMimeException {

  public BadSignatureException(String message) {
    super(message);
  }
}
