// Stand-in for the ksoap2 library (no registry serves it): posts the envelope as SOAP 1.1 over
// HTTP and parses the answer's Body into a SoapObject in envelope.bodyIn.
package org.ksoap2.transport;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Posts the envelope's XML with a quoted SOAPAction header and stores the first element inside
 * Body as envelope.bodyIn.
 */
public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.toXml().getBytes("UTF-8"));
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Element body;
		try (InputStream in = connection.getInputStream()) {
			body = (Element) factory.newDocumentBuilder().parse(in)
					.getElementsByTagNameNS("http://schemas.xmlsoap.org/soap/envelope/", "Body").item(0);
		}
		Element response = firstElement(body.getFirstChild());
		SoapObject result = new SoapObject(response.getNamespaceURI(), response.getLocalName());
		for (Element child = firstElement(response.getFirstChild()); child != null;
				child = firstElement(child.getNextSibling())) {
			// Nested elements become flat text here; ksoap2 builds nested SoapObjects.
			result.addProperty(child.getLocalName(), child.getTextContent());
		}
		envelope.bodyIn = result;
	}

	private static Element firstElement(Node node) {
		while (node != null && !(node instanceof Element)) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}
}
