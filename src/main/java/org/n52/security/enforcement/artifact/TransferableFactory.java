/*
 * One shared factory builds a Transferable from a stream or from a string by storing the bytes in
 * a Payload.
 */
package org.n52.security.enforcement.artifact;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class TransferableFactory {

	private static final TransferableFactory sInstance = new TransferableFactory();

	public static TransferableFactory getInstance() {
		return sInstance;
	}

	public Transferable createStreamTransferable(String contentType, InputStream in, String encoding)
		throws IOException
	{
		// Reads the whole stream into memory and leaves closing it to the caller.
		return new Transferable(contentType, new Payload(in.readAllBytes(), encoding));
	}

	public Transferable createTextualTransferable(String contentType, String text, String encoding)
		throws UnsupportedEncodingException
	{
		// Encodes with the same UTF-8 fallback as Payload.getAsString while storing the given
		// encoding, so the text decodes back unchanged.
		byte[] data = text.getBytes(encoding == null ? "UTF-8" : encoding);
		return new Transferable(contentType, new Payload(data, encoding));
	}
}
