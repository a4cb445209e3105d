/*
 * Maps multipart/signed content to MimeMultipartSigned objects for the JavaBeans Activation
 * Framework. getContent builds the object from the raw DataSource, getTransferData forwards to it
 * only for the one supported flavor, and writeTo writes such an object back out.
 */
package de.selviren.mail.pgp_mime.handlers;

import de.selviren.mail.pgp_mime.MimeMultipartSigned;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMultipart;

public class multipart_signed implements DataContentHandler {
    
    private ActivationDataFlavor dataFlavor = new ActivationDataFlavor(
        MimeMultipartSigned.class,
        "multipart/signed",
        "Signed Multipart"
    );

    
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { dataFlavor };
    }

    
    /**
     * Any flavor other than the single multipart/signed one yields null rather than an error, so
     * callers must check the result.
     */
    public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
            if (df.equals(dataFlavor)) {
                return getContent(ds);
            } else {
                return null;
            }
    }

    
    /**
     * The interface only allows IOException, so a parse failure becomes an IOException that keeps
     * the MessagingException as its cause.
     */
    public Object getContent(DataSource ds) throws IOException {
        try {
            return new MimeMultipartSigned(ds);
        }
        catch (MessagingException ex) {
            throw new IOException(ex.toString(), ex);
        }
    }

    
    public void writeTo(Object obj, String type, OutputStream os) throws IOException {
            // Rejects anything but a MimeMultipartSigned before the cast below, naming the actual
            // class in the message.
            if (!(obj instanceof MimeMultipartSigned)) {
                throw new IOException(
                    dataFlavor.getMimeType() + "\" DataContentHandler requires MimeMultipart object, was given object of type " + obj.getClass().toString()
                    );
        }
        
        try {
            ((MimeMultipart)obj).writeTo(os);
        }
        catch (MessagingException e) {
            throw new IOException(e.toString());
        }
    }
}
