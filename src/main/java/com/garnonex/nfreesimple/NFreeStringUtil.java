/*
 * Builds the '$'-delimited payloads sent to Unity. Each helper appends one value followed by '$'
 * and returns the same builder so that calls chain; for example, addIntValue(7) then
 * addResultValue(SUCCESS) gives '7$0$'.
 */
package com.garnonex.nfreesimple;

public class NFreeStringUtil {

	public static StringBuilder addByteValue(StringBuilder builder, byte nValue) {
		builder.append(nValue);
		builder.append("$");

		return builder;
	}

	public static StringBuilder addIntValue(StringBuilder builder, int nValue) {
		builder.append(nValue);
		builder.append("$");

		return builder;
	}
	
	public static StringBuilder addLongValue(StringBuilder builder, long nValue) {
		builder.append(nValue);
		builder.append("$");

		return builder;
	}

	public static StringBuilder addFloatValue(StringBuilder builder, float fValue) {
		builder.append(fValue);
		builder.append("$");

		return builder;
	}
	
	public static StringBuilder addDoubleValue(StringBuilder builder, double dValue) {
		builder.append(dValue);
		builder.append("$");

		return builder;
	}
	
	public static StringBuilder addStringValue(StringBuilder builder, String data) {
		if (data == null)
			data = "";

		// Strings are length-prefixed after every '$' becomes '#@#', and the length counts the
		// replaced text: 'a$b' is written '5$a#@#b$', and null is written '0$$'.
		data = data.replaceAll("[$]", "#@#");
		builder.append(data.length());
		builder.append("$");
		builder.append(data);
		builder.append("$");
		
		return builder;
	}

	public static StringBuilder addBooleanValue(StringBuilder builder, boolean bValue) {
		String strVal = "false";
		
		if (bValue) {
			strVal = "true";
		}
		builder.append(strVal);
		builder.append("$");
		
		return builder;
	}

	public static StringBuilder addResultValue(StringBuilder builder, NFreeMusicResult nValue) {
		builder.append(nValue.get());
		builder.append("$");

		return builder;
	}
}
