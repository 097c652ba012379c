/*
 * Reply holder with a count and a provinceList whose entries hold only a name, with no id.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class ProVinceBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public int count;
	public List<ProvinceList> provinceList;

	public class ProvinceList {
		public String name;
		

	}

}}
