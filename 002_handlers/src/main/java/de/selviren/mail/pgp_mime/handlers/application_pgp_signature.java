/*
 * Handles detached ASCII-armoured signature parts of type application/pgp-signature as Strings,
 * inheriting all text handling and only swapping the reported data flavor.
 */
package de.selviren.mail.pgp_mime.handlers;

import com.sun.mail.handlers.text_plain;

import javax.activation.ActivationDataFlavor;

public class application_pgp_signature extends text_plain {

    private static ActivationDataFlavor pgpSignedDF = new ActivationDataFlavor(
        String.class,
        "application/pgp-signature",
        "A detached ascii armoured PGP signature."
    );
    
    protected ActivationDataFlavor getDF() {
        return pgpSignedDF;
    }

}
