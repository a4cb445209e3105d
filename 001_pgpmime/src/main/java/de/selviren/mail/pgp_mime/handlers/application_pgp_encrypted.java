package de.selviren.mail.pgp_mime.handlers;

import com.sun.mail.handlers.text_plain;

import javax.activation.ActivationDataFlavor;

/**
 * handler for the <code>application/pgp-encrypted</code> datatype
 **/
public class application_pgp_encrypted extends text_plain {

	/**
	 * The flavor's representation class is String.
	 */
	private static ActivationDataFlavor pgpEncryptedDF = new ActivationDataFlavor(String.class, "application/pgp-encrypted", "Controll information.");
	
	/** 
	 * return the DataFlavor associated with this DataContentHandler 
	 **/
	protected ActivationDataFlavor getDF() {

		// Overrides getDF so the inherited plain-text handling reports application/pgp-encrypted
		// instead of text/plain.
		return(pgpEncryptedDF);
		
	} //getDF()

} //application_pgp_encrypted
