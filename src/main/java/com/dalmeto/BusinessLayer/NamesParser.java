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
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(vnstrXML.getBytes("UTF-8")))
					.getElementsByTagName("item");
			List<Item> items = new ArrayList<Item>();
			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);
				Item item = new Item();
				item.id = Integer.parseInt(getValue(element, "id"));
				item.title = getValue(element, "title");
				item.desc = getValue(element, "desc");
				item.pubDate = getValue(element, "pubDate");
				items.add(item);
			}
			return items;
		} catch (Exception e) {
			Log.e("NamesParser", "Error al leer el XML: " + e.getMessage());
			return null;
		}
	}

	private String getValue(Element element, String vnstrTag) {
		return element.getElementsByTagName(vnstrTag).item(0).getTextContent();
	}
}
