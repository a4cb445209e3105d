/*
 * Handles application/pgp-encrypted parts as plain text Strings, reusing the inherited text
 * handling and only replacing the data flavor reported through getDF.
 */
package de.selviren.mail.pgp_mime.handlers;

import com.sun.mail.handlers.text_plain;

import javax.activation.ActivationDataFlavor;

public class application_pgp_encrypted extends text_plain {
    
    private static ActivationDataFlavor pgpEncryptedDF = new ActivationDataFlavor(
        String.class,
        "application/pgp-encrypted",
        "Controll information."
    );
    

    protected ActivationDataFlavor getDF() {
        return pgpEncryptedDF;
    }
    
}
