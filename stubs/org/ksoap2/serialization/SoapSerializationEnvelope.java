// Replacement for ksoap2's SoapSerializationEnvelope (see org.ksoap2.SoapEnvelope): writes the
// request object as a SOAP 1.1 body and reads the first result of the reply.
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** With dotNet the parameters are written in the method's namespace, as .NET services read them. */
	public boolean dotNet;
	private Object bodyOut;
	private Object bodyIn;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public Object getResponse() {
		return bodyIn;
	}

	@Override
	public byte[] createRequestData() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:v=\"").append(ENV).append("\"><v:Body>");
		String method = dotNet ? request.name : "n0:" + request.name;
		xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(request.namespace)).append("\">");
		for (PropertyInfo property : request.properties) {
			xml.append('<').append(property.name);
			// This class types only Integer, as int, and writes any other class as string, whereas
			// ksoap2 maps more types.
			if (!dotNet && property.type instanceof Class) {
				xml.append(" i:type=\"d:").append(property.type == Integer.class ? "int" : "string").append('"');
			}
			xml.append('>').append(escape(String.valueOf(property.value))).append("</").append(property.name).append('>');
		}
		xml.append("</").append(method).append("></v:Body></v:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	@Override
	public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		bodyIn = null;
		// Depth 1 is the envelope, 2 the body, 3 the method's response or a fault, 4 its parts.
		String responseName = null;
		String responseNamespace = null;
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (parser.getDepth() == 3) {
				responseName = parser.getName();
				responseNamespace = parser.getNamespace();
			} else if (parser.getDepth() == 4) {
				String name = parser.getName();
				String namespace = parser.getNamespace();
				// nextText throws if a part has child elements, so only a text result is read,
				// always as a SoapPrimitive, whereas ksoap2 builds a SoapObject for such a part.
				String text = parser.nextText();
				boolean fault = "Fault".equals(responseName) && ENV.equals(responseNamespace);
				if (fault && "faultstring".equals(name)) {
					throw new IOException("SOAP fault: " + text);
				}
				if (!fault && bodyIn == null) {
					bodyIn = new SoapPrimitive(namespace, name, text);
				}
			}
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
