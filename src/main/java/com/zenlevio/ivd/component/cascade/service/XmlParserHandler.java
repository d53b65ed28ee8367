package com.zenlevio.ivd.component.cascade.service;

import com.zenlevio.ivd.component.cascade.model.CityModel;
import com.zenlevio.ivd.component.cascade.model.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * SAX handler for the two-level lists in the assets, e.g.
 * {@code <province name="云南省"><city name="昆明市"/></province>}: it is given the element names
 * from the outer level in, and reads the name attribute of the first two levels. Deeper levels
 * (such as district) are not kept, since nobody reads them.
 */
public class XmlParserHandler extends DefaultHandler {
	private String outerName;
	private String innerName;
	private List<ProvinceModel> dataList = new ArrayList<ProvinceModel>();
	private ProvinceModel current;

	/**
	 * Needs at least two names, outer then inner; fewer throws ArrayIndexOutOfBoundsException,
	 * extra ones are ignored.
	 */
	public XmlParserHandler(String... elementNames) {
		outerName = elementNames[0];
		innerName = elementNames[1];
	}

	public List<ProvinceModel> getDataList() {
		return dataList;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
			throws SAXException {
		// Matched on qName, so a prefixed element name must match exactly. Each outer element adds
		// a new entry, duplicates included.
		if (outerName.equals(qName)) {
			current = new ProvinceModel(attributes.getValue("name"));
			dataList.add(current);
		} else if (innerName.equals(qName) && current != null) {
			current.getCityList().add(new CityModel(attributes.getValue("name")));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (outerName.equals(qName)) {
			// Cleared so inner elements after this outer one closes are not added to it.
			current = null;
		}
	}
}
