/*
 * Holds one level's settings from the switch file: its level name and whether to print to logcat
 * and write to file, both false by default.
 */
package com.cmcm.cmcar.util.log;

public class Setting {

	private String type = null;
	private boolean isprint = false;
	private boolean iswrite = false;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public boolean isIsprint() {
		return isprint;
	}
	public void setIsprint(boolean isprint) {
		this.isprint = isprint;
	}
	public boolean isIswrite() {
		return iswrite;
	}
	public void setIswrite(boolean iswrite) {
		this.iswrite = iswrite;
	}
	
}
