package net.obnenix.yixin.patient.utils;

public class Utils {

	/** True for null, "" or blanks only. */
	public static boolean isNull(String text) {
		return text == null || text.trim().length() == 0;
	}
}
