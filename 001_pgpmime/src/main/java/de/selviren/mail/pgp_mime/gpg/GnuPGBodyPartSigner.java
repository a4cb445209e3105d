/*
 * Runs the gpg binary to create a detached ASCII-armored signature for a body part, or to check
 * one, and serves as signer and verifier for MimeMultipartSigned. To sign, the caller sets the
 * content part and calls sign. It then reads getMICAlg for the micalg parameter and reads the
 * content and signature parts for positions 0 and 1. To verify, the caller sets both parts and
 * calls verify. Afterwards getVerifyMessages holds gpg's error output. Signing needs an
 * authenticator for the passphrase; verifying never uses it.
 */
package de.selviren.mail.pgp_mime.gpg;

import de.selviren.mail.pgp_mime.BadSignatureException;
import de.selviren.mail.pgp_mime.BodyPartSigner;
import de.selviren.mail.pgp_mime.BodyPartVerifier;
import de.selviren.mail.pgp_mime.PGPAuthenticator;
import de.selviren.mail.pgp_mime.PGPMimeException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

public class GnuPGBodyPartSigner extends GnuPGExecuter implements BodyPartSigner, BodyPartVerifier {

  /**
   * Both the --digest-algo value and getMICAlg come from this, and MimeMultipartSigned turns
   * "sha256" into micalg=pgp-sha256, so the header names the digest that was actually used.
   */
  private final static String MICALG = "sha256";

  private String micalg = MICALG;
  private String verifyMessages;

  private BodyPart contentPart;
  private BodyPart signaturePart;

  private PGPAuthenticator authenticator;


  public GnuPGBodyPartSigner(String binaryPath, PGPAuthenticator authenticator) {
    super(binaryPath);
    this.authenticator = authenticator;
  }

  /**
   * Without an authenticator sign throws, but verify still works because it needs no passphrase.
   */
  public GnuPGBodyPartSigner(String binaryPath) {
    super(binaryPath);
  }

  public void sign() throws MessagingException {
    if (contentPart == null)
      throw new PGPMimeException("There is no content part set to sign!");
    if (authenticator == null)
      throw new PGPMimeException("An authenticator has to be set!");
    try {
      File contentFile = writeBodyPart(contentPart);
      File signatureFile = createTempFile();

      // We set the default micalg.
      micalg = MICALG;

      // Example result: "<bin> --yes --batch --passphrase-fd 0 --digest-algo sha256 --armor
      // [--local-user U] --output <sig> --detach-sign <content>".
      String command = binaryPath;
      command += " --yes"; // Answer yes to all questions
      command += " --batch"; // As we do it automatically we have to set non-interactive mode
      command += " --passphrase-fd 0"; // We send the passphrase over the inputstream
      command += " --digest-algo " + micalg; // The digest that micalg names
      command += " --armor"; // for mime purposes we have to use armored format
      // --local-user is added only when the authenticator does not ask for the default key; it
      // selects the signing key by getLocalUser.
      if (!authenticator.useDefaultLocalUser())
        command += " --local-user " + authenticator.getLocalUser();
      command += " --output " + signatureFile.getAbsolutePath();
      command += " --detach-sign " + contentFile.getAbsolutePath();

      startProcess(command);
      // The passphrase goes to gpg's standard input, as --passphrase-fd 0 requires, right after
      // the process starts.
      sendPassPhrase(authenticator.getPassphrase());

      int pExitValue = joinProcess();
      switch (pExitValue) {
        case 0:
          // everything was ok!
          // Read signature from created file and make it to a signature mimebodypart:
          FileInputStream fis = new FileInputStream(signatureFile);
          // The whole signature file is read into one buffer sized to its length and turned into a
          // String for the text body.
          byte[] buf = new byte[(int) signatureFile.length()];
          fis.read(buf);
          fis.close();

          signaturePart = new MimeBodyPart();
          signaturePart.setContent(new String(buf), "application/pgp-signature");
          updateHeaders(signaturePart);
          // This header is set after updateHeaders, so the Content-Type it writes, which names
          // signature.asc, is the last one set.
          signaturePart.setHeader("Content-Type", "application/pgp-signature; name=signature.asc");
          break;
        default:
          throw new PGPMimeException("Signing failed! Exit Code: " + pExitValue);
      }
    } catch (IOException IOEx) {
      throw new PGPMimeException("Signing failed!", IOEx);
    } catch (InterruptedException INTEx) {
      throw new PGPMimeException("Signing failed!", INTEx);
    }
  }

  public void verify() throws MessagingException {
    if (contentPart == null)
      throw new PGPMimeException("There is no content part set to verify!");
    if (signaturePart == null)
      throw new PGPMimeException("There is no signature part set, that we can use to verify the content part!");
    try {
      File contentFile = writeBodyPart(contentPart);
      File signatureFile = writeBodyPart(signaturePart);

      String command = binaryPath;
      command += " --yes";
      command += " --batch";
      command += " --verify";
      // gpg --verify takes the detached signature first and the signed data second, so these two
      // arguments must stay in this order.
      command += " " + signatureFile.getAbsolutePath();
      command += " " + contentFile.getAbsolutePath();

      startProcess(command);

      int pExitValue = joinProcess();
      // The error output is captured before the exit code is judged, so getVerifyMessages has
      // gpg's report even when a bad signature throws.
      verifyMessages = getErrorOutput();
      switch (pExitValue) {
        case 0: // Everything is ok
          break;
        // Exit code 1 is raised as BadSignatureException, so callers can tell a bad signature
        // apart from other failures, which throw PGPMimeException.
        case 1: // Some bad signatures have been found. Raise Exception
          throw new BadSignatureException("Found bad signature! Exit Code: " + pExitValue);
        default:
          throw new PGPMimeException("Verifying failed! Exit Code: " + pExitValue);
      }
    } catch (IOException IOEx) {
        throw new PGPMimeException("Verifying failed!", IOEx);
    } catch (InterruptedException INTEx) {
        throw new PGPMimeException("Verifying failed!", INTEx);
    }
  }

  public void setContentPart(BodyPart contentPart) {
    this.contentPart = contentPart;
  }

  public BodyPart getContentPart() { return contentPart; }

  public void setSignaturePart(BodyPart signaturePart) {
    this.signaturePart = signaturePart;
  }

  public BodyPart getSignaturePart() { return signaturePart; }

  public String getMICAlg() { return micalg; }

  public String getVerifyMessages() { return verifyMessages; }
}
