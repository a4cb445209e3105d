package de.selviren.mail.pgp_mime.handlers;

import de.selviren.mail.pgp_mime.MimeMultipartEncrypted;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.ActivationDataFlavor;
import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.internet.MimeMultipart;

/**
 * handler for the <code>multipart/encrypted</code> datatype.
 *
 **/
public class multipart_encrypted implements DataContentHandler {
  
  /**
   * The representation class is MimeMultipartEncrypted, so getContent and writeTo deal in that
   * type, not a plain MimeMultipart.
   */
  private ActivationDataFlavor dataFlavor = new ActivationDataFlavor(MimeMultipartEncrypted.class, "multipart/encrypted", "Encrypted Multipart");

  /**
   * Return the DataFlavors for this
   * <code>DataContentHandler</code>.
   */
  public DataFlavor[] getTransferDataFlavors() {
    // This handler offers exactly one flavor.
    return new DataFlavor[]{dataFlavor};
  } //getTransferDataFlavors()
    
  /**
   * Return the Transfer Data of type DataFlavor from the DataSource.
   */
  public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
    // use our dataFlavor to check equality
    if(df.equals(dataFlavor)) {
      // Only an equal flavor yields content. Any other flavor gives null, and a null flavor throws
      // NullPointerException.
      return getContent(ds);
    } else {
	return null;
    }
  } //getTransferData(DataFlavor,DataSource)
    
  /**
   * Return the content.
   */
  public Object getContent(DataSource ds) throws IOException {
	  // A MessagingException while parsing the source is rewrapped as IOException, keeping its cause.
	  try {
		return(new MimeMultipartEncrypted(ds));
	  } catch (javax.mail.MessagingException e) {
		throw new IOException(e.toString(), e);
	  }
  } //getContent(DataSource)
    
  /**
   * Convert the object to a byte stream and write it to the
   * output stream.
   **/
  public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
	  // Only MimeMultipartEncrypted is accepted. Other types are rejected before anything is
	  // written to the stream.
	  if (!(obj instanceof MimeMultipartEncrypted)) {
		throw new IOException(
				new StringBuffer().append(dataFlavor.getMimeType())
					.append("\" DataContentHandler requires ")
					.append("MimeMultipart object, was given ")
					.append("object of type ")
					.append(obj.getClass().toString()).toString());
	  }
	 
	  // MessagingException is rewrapped as IOException, the only checked exception this method may
	  // throw. Only its text is kept, not the cause.
	  try {
		((MimeMultipart)obj).writeTo(os);
	  } catch (javax.mail.MessagingException e) {
		throw new IOException(e.toString());
	  }
  } //writeTo(Object,String,OutputStream)

} //multipart_encrypted
