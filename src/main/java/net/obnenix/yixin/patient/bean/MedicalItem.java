package net.obnenix.yixin.patient.bean;

/**
 * One image of a treatment record: its category (typeId "1".."7" with its label) and the uploaded
 * file's URL. URLServer.addTreatRecord sends the list as JSON.
 */
public class MedicalItem {
	private String id;
	private String path;
	private String description;
	private String typeId;
	private String type;

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public void setType(String type) {
		this.type = type;
	}
}
