/*
 * Reply holder with a count and a cityList whose entries hold only a name.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class CityBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public List<CityList> cityList;
	public int count;

	public class CityList {
		public String name;
		

	}

}}
