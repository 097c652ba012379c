package net.obnenix.yixin.patient.course;

/**
 * The doctor on whose behalf a patient's details are asked for (AppToolKit.doctor).
 */
public class Doctor {
	private String id;

	public String getId() {
		return id;
	}
}
