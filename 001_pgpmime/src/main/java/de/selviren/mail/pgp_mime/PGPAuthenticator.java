package de.selviren.mail.pgp_mime;

/**
 * Supplies the key to sign or decrypt with and its passphrase. The caller of the library implements it.
 */
public interface PGPAuthenticator {

  /** The passphrase of the secret key. */
  String getPassphrase();

  /** true when the default key of the keyring is to be used, false to use #getLocalUser. */
  boolean useDefaultLocalUser();

  /** The user id of the key to sign with. */
  String getLocalUser();
}
