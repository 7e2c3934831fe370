/*
 * Parses an XML string into a list of Item objects: each element named item, at any depth, yields
 * one Item filled from the text of its first id, title, desc and pubDate descendants. Any failure,
 * including a missing tag or a non-numeric id, is logged and makes the whole call return null
 * rather than a partial list.
 */
package com.dalmeto.BusinessLayer;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class NamesParser {
	// Lee el XML <rss><item>...</item></rss> en orden de documento; null si no se puede leer
	public List<Item> getData(String vnstrXML) {
		try {
			NodeList onnodItems = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(vnstrXML.getBytes("UTF-8")))
					.getElementsByTagName("item");
			List<Item> oalstItems = new ArrayList<Item>();
			for (int i = 0; i < onnodItems.getLength(); i++) {
				Element onelmItem = (Element) onnodItems.item(i);
				Item onitmItem = new Item();
				onitmItem.id = Integer.parseInt(ObtenerValor(onelmItem, "id"));
				onitmItem.title = ObtenerValor(onelmItem, "title");
				onitmItem.desc = ObtenerValor(onelmItem, "desc");
				onitmItem.pubDate = ObtenerValor(onelmItem, "pubDate");
				oalstItems.add(onitmItem);
			}
			return oalstItems;
		} catch (Exception e) {
			Log.e("NamesParser", "Error al leer el XML: " + e.getMessage());
			return null;
		}
	}

	private String ObtenerValor(Element onelmItem, String vnstrEtiqueta) {
		// item(0) is null when the tag is absent, so getTextContent throws and the catch in
		// getData turns that into null.
		return onelmItem.getElementsByTagName(vnstrEtiqueta).item(0).getTextContent();
	}
}
