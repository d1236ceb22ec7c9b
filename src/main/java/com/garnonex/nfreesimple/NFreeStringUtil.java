/*
 * Builds the '$'-delimited payloads sent to Unity. Each helper appends one value followed by '$'
 * and returns the same builder so that calls chain; for example, addIntValue(7) then
 * addResultValue(SUCCESS) gives '7$0$'.
 */
package com.garnonex.nfreesimple;

public class NFreeStringUtil {

	public static StringBuilder addByteValue(StringBuilder xml, byte nValue) {
		xml.append(nValue);
		xml.append("$");

		return xml;
	}

	public static StringBuilder addIntValue(StringBuilder xml, int nValue) {
		xml.append(nValue);
		xml.append("$");

		return xml;
	}
	
	public static StringBuilder addLongValue(StringBuilder xml, long nValue) {
		xml.append(nValue);
		xml.append("$");

		return xml;
	}

	public static StringBuilder addFloatVallue(StringBuilder xml, float fVlaue) {
		xml.append(fVlaue);
		xml.append("$");

		return xml;
	}
	
	public static StringBuilder addDoubleValue(StringBuilder xml, double dValue) {
		xml.append(dValue);
		xml.append("$");

		return xml;
	}
	
	public static StringBuilder addStringValue(StringBuilder xml, String data) {
		if (data == null)
			data = "";

		// Strings are length-prefixed after every '$' becomes '#@#', and the length counts the
		// replaced text: 'a$b' is written '5$a#@#b$', and null is written '0$$'.
		data = data.replaceAll("[$]", "#@#");
		xml.append(data.length());
		xml.append("$");
		xml.append(data);
		xml.append("$");
		
		return xml;
	}

	public static StringBuilder addBooleanValue(StringBuilder xml, boolean bValue) {
		String strVal = "false";
		
		if (bValue) {
			strVal = "true";
		}
		xml.append(strVal);
		xml.append("$");
		
		return xml;
	}

	public static StringBuilder addResultValue(StringBuilder xml, NFreeMusicResult nValue) {
		xml.append(nValue.get());
		xml.append("$");

		return xml;
	}
}
