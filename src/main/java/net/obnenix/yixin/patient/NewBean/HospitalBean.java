/*
 * Reply holder with a count and a hospitalList whose entries pair an integer id with a name.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class HospitalBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public int count;
	public List<Hospitallist> hospitalList;

	public class Hospitallist {
		public int id;
		public String name;

	}

}}
