package de.selviren.mail.pgp_mime.handlers;

import com.sun.mail.handlers.text_plain;

import javax.activation.ActivationDataFlavor;

/**
 * handler for the <code>application/pgp-encrypted</code> datatype
 **/
public class application_pgp_encrypted extends text_plain {

	/* Cached class object, looked up lazily. */
	static Class class$java$lang$String;

	/**
	 * The flavor's representation class is String, looked up once and cached in the static field.
	 */
	private static ActivationDataFlavor pgpEncryptedDF = new ActivationDataFlavor((class$java$lang$String==null ? (class$java$lang$String = class$("java.lang.String")) : class$java$lang$String), "application/pgp-encrypted", "Controll information.");
	
	/** 
	 * return the DataFlavor associated with this DataContentHandler 
	 **/
	protected ActivationDataFlavor getDF() {

		// Overrides getDF so the inherited plain-text handling reports application/pgp-encrypted
		// instead of text/plain.
		return(pgpEncryptedDF);
		
	} //getDF()

	/**
	 * Resolves a class by name. A missing class becomes NoClassDefFoundError because static
	 * initialisers cannot throw checked exceptions.
	 */
	static Class class$(String className) {
        try {
        	return(Class.forName(className));
        } catch(ClassNotFoundException e) {
        	throw(new NoClassDefFoundError(e.getMessage()));
        } //try
    } //class$(String)

	
	

	
} //application_pgp_encrypted
