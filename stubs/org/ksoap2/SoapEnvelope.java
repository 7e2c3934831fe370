// Stand-in for the ksoap2 library (no registry serves it): only the members that
// ManejadorWebServices calls.
package org.ksoap2;

import org.ksoap2.serialization.SoapObject;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public Object bodyIn;
	protected SoapObject bodyOut;

	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(SoapObject soapObject) {
		bodyOut = soapObject;
	}

	// A SOAP 1.1 envelope; the method's parameters take its namespace, as .NET services expect.
	public String toXml() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		xml.append('<').append(bodyOut.getName()).append(" xmlns=\"").append(bodyOut.getNamespace()).append("\">");
		for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
			String name = bodyOut.getPropertyName(i);
			xml.append('<').append(name).append('>').append(escape(String.valueOf(bodyOut.getProperty(i))))
					.append("</").append(name).append('>');
		}
		return xml.append("</").append(bodyOut.getName()).append("></soap:Body></soap:Envelope>").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
