/*
 * Reply holder with a count and a countyList whose entries hold only a name.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class CountryBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public int count;
	public List<CountyList> countyList;

	public class CountyList {
		public String name;
		
	}

}}
