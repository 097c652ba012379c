package net.obnenix.yixin.patient.course;

/**
 * The doctor on whose behalf a patient's details are asked for (AppToolKit.doctor): the main
 * doctor last picked for a new treatment record.
 */
public class Doctor {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
