// Replacement for the part of the ksoap2 library the report pages use (ksoap2 is served by no
// registry here): a SOAP 1.1 envelope, written for the request and read from the reply.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	protected SoapEnvelope(int version) {
		this.version = version;
	}

	/** The whole request document. */
	public abstract byte[] createRequestData() throws IOException;

	/** Reads the reply document; a SOAP fault is thrown as an IOException. */
	public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
