/*
 * SAX handler that builds a Setting for each logprint element, taking the type from the element's
 * first attribute and the flags from the text inside its isprint and iswrite child elements.
 */
package com.cmcm.cmcar.util.log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingHandel extends DefaultHandler {

	private List<Setting> settingLists;
	private Setting setting;
	private String preTAG;
	
	public List<Setting> getSettingLists() {
		return settingLists;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		
		// preTAG is set at each start tag and cleared at each end tag, so only text directly
		// inside an element is read; Boolean.parseBoolean gives true for "true" in any letter case
		// and false for anything else.
		if (preTAG != null){
			String data = new String(ch, start, length);
			boolean iswriteorprint = Boolean.parseBoolean(data);
			if ("isprint".equals(preTAG)) {
				setting.setIsprint(iswriteorprint);
			}
			if ("iswrite".equals(preTAG)) {
				setting.setIswrite(iswriteorprint);
			}
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		
		if ("logprint".equals(localName)){
			setting = new Setting();
			setting.setType(attributes.getValue(0).trim());
		}
		this.preTAG = localName;
	}
	
	@Override
	public void startDocument() throws SAXException {
		// The list is rebuilt at each document start, so reusing the handler returns only the
		// latest parse's settings.
		settingLists = new ArrayList<Setting>();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("logprint".equals(localName)){
			settingLists.add(setting);
			setting=null;
		}
		this.preTAG = null;
	}

}
