package de.selviren.mail.pgp_mime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.rules.ExternalResource;

/**
 * A throw-away GnuPG keyring in a short temporary folder: one key with a passphrase and an encryption subkey.
 * Stops the keyring's gpg-agent and removes the folder afterwards.
 */
public class GnuPGKeyring extends ExternalResource {

  public static final String USER = "test@example.org";
  public static final String PASSPHRASE = "secret";

  private File home;

  protected void before() throws Exception {
    home = Files.createTempDirectory("gpg").toFile();
    Files.write(new File(home, "gpg.conf").toPath(), "pinentry-mode loopback\n".getBytes());
    run("gpg", "--homedir", home.getPath(), "--batch", "--passphrase", PASSPHRASE,
        "--quick-gen-key", "Test User <" + USER + ">", "default", "default", "never");
  }

  protected void after() {
    try {
      run("gpgconf", "--homedir", home.getPath(), "--kill", "gpg-agent");
      run("rm", "-rf", home.getPath());
    } catch (Exception ex) {
      throw new IllegalStateException(ex);
    }
  }

  /** The gpg command line for this keyring, as the library takes it. */
  public String getBinaryPath() {
    return "gpg --homedir " + home;
  }

  public PGPAuthenticator getAuthenticator() {
    return new PGPAuthenticator() {
      public String getPassphrase() { return PASSPHRASE; }
      public boolean useDefaultLocalUser() { return false; }
      public String getLocalUser() { return USER; }
    };
  }

  private static void run(String... command) throws IOException, InterruptedException {
    Process process = new ProcessBuilder(command).inheritIO().start();
    if (process.waitFor() != 0)
      throw new IOException(command[0] + " failed");
  }
}
