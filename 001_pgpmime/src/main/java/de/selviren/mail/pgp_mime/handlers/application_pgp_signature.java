package de.selviren.mail.pgp_mime.handlers;

import com.sun.mail.handlers.text_plain;

import javax.activation.ActivationDataFlavor;

/**
 * handler for the <code>application/pgp-signature</code> datatype
 **/
public class application_pgp_signature extends text_plain {

	/**
	 * The representation class is String.
	 */
	private static ActivationDataFlavor pgpSignedDF = new ActivationDataFlavor(String.class, "application/pgp-signature", "A detached ascii armoured PGP signature.");
	
	/** 
	 * return the DataFlavor associated with this DataContentHandler 
	 **/
	protected ActivationDataFlavor getDF() {
		
		// Overriding getDF makes the inherited text handling advertise application/pgp-signature
		// rather than text/plain.
		return(pgpSignedDF);
		
	} //getDF()

} //application_pgp_signature
