/*
 * Holds process-wide static state shared across screens: the login session values that
 * MainActivity's login handler fills in, the current Doctor, a fixed map from case type codes to
 * disease names, and a root folder path on external storage. The static block fills the map and
 * creates the folder once, when the class is first loaded.
 */
package net.obnenix.yixin.patient;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.obnenix.yixin.patient.course.Doctor;

public class AppToolKit {
	public static final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	public static boolean isExit = false;
	public static String userID = "";
	public static String token = "";
	public static String userStatus = "";
	public static String patientId = "";
	public static String patientThumb = "";
	public static Doctor doctor = new Doctor();
	public static String tellphone;
	public static final int APP_TYPE = 2;

	/** caseTypeId as AddPatient sends it, to its name. */
	public static Map<String, String> diseaseKindMap = new HashMap<String, String>();

	private static String storePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath();
	public static String rootPath = storePath + File.separator + R.string.app_root;

	static {
		diseaseKindMap.put("1", "冠心病");
		diseaseKindMap.put("2", "结构性心脏病");
		diseaseKindMap.put("3", "心律失常");
		diseaseKindMap.put("4", "心衰");
		diseaseKindMap.put("5", "其它");
		// mkdir creates only the last path level, and its boolean result is not checked.
		File folder = new File(rootPath);
		if (!folder.exists()) {
			folder.mkdir();
		}
	}
}
