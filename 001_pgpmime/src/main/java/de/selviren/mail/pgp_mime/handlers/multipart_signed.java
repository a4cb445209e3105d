package de.selviren.mail.pgp_mime.handlers;

import de.selviren.mail.pgp_mime.MimeMultipartSigned;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.internet.MimeMultipart;

/**
 *
 * Handler for <code>multipart/signed</code> types.
 **/
public class multipart_signed implements DataContentHandler {
  
  /**
   * The representation class is MimeMultipartSigned, so content comes back as that type and
   * writeTo accepts only it.
   */
  private ActivationDataFlavor dataFlavor = new ActivationDataFlavor(MimeMultipartSigned.class, "multipart/signed", "Signed Multipart");

  /**
   * Return the DataFlavors for this
   * <code>DataContentHandler</code>.
   */
  public DataFlavor[] getTransferDataFlavors() {
    // A single flavor is offered. getTransferData compares against this same instance's flavor.
    return new DataFlavor[]{dataFlavor};
  } //getTransferDataFlavors()
    
  /**
   * Return the Transfer Data of type DataFlavor from the DataSource.
   */
  public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
    // use our dataFlavor to check equality
    if(df.equals(dataFlavor)) {
      // Only a flavor equal to ours returns content. Any other gives null, and a null flavor
      // throws NullPointerException.
      return getContent(ds);
    } else {
	return null;
    }
  } //getTransferData(DataFlavor,DataSource)
    
  /**
   * Return the content.
   */
  public Object getContent(DataSource ds) throws IOException {
	  // Parse failures are rewrapped as IOException, keeping their cause.
	  try {
		return(new MimeMultipartSigned(ds));
	  } catch (javax.mail.MessagingException e) {
		throw new IOException(e.toString(), e);
	  }
  } //getContent(DataSource)
    
  /**
   * Convert the object to a byte stream and write it to the
   * output stream.
   **/
  public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
	  // Objects of other types are refused before any byte is written to the output stream.
	  if (!(obj instanceof MimeMultipartSigned)) {
		throw new IOException(
				new StringBuffer().append(dataFlavor.getMimeType())
					.append("\" DataContentHandler requires ")
					.append("MimeMultipart object, was given ")
					.append("object of type ")
					.append(obj.getClass().toString()).toString());
	  }
	 
	  // The interface allows only IOException, so MessagingException is converted. Only its
	  // message text survives.
	  try {
		((MimeMultipart)obj).writeTo(os);
	  } catch (javax.mail.MessagingException e) {
		throw new IOException(e.toString());
	  }
  } //writeTo(Object,String,OutputStream)

} //multipart_signed
