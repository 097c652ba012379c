package net.obnenix.yixin.patient.utils;

public class ToolUtils {

	/** True for null or "". */
	public static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
