package de.selviren.mail.pgp_mime.handlers;

import com.sun.mail.handlers.text_plain;

import javax.activation.ActivationDataFlavor;

/**
 * handler for the <code>application/pgp-signature</code> datatype
 **/
public class application_pgp_signature extends text_plain {

	/* Cached class object, looked up lazily. */
	static Class class$java$lang$String;

	/**
	 * The representation class is String, resolved on first use and kept in the static field for
	 * later lookups.
	 */
	private static ActivationDataFlavor pgpSignedDF = new ActivationDataFlavor((class$java$lang$String==null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String), "application/pgp-signature", "A detached ascii armoured PGP signature.");
	
	/** 
	 * return the DataFlavor associated with this DataContentHandler 
	 **/
	protected ActivationDataFlavor getDF() {
		
		// Overriding getDF makes the inherited text handling advertise application/pgp-signature
		// rather than text/plain.
		return(pgpSignedDF);
		
	} //getDF()

	/**
	 * Resolves a class by name. ClassNotFoundException is turned into NoClassDefFoundError because
	 * a static initialiser may not throw checked exceptions.
	 */
	static Class class$(String className) {
        try {
        	return(Class.forName(className));
        } catch(ClassNotFoundException e) {
        	throw(new NoClassDefFoundError(e.getMessage()));
        } //try
    } //class$(String)

	

	
} //application_pgp_signature
