/*
 * Reply holder with a count and a departmentList whose entries pair an integer id with a name.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class DepartmentBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public int count;
	public List<Departmentlist> departmentList;

	public class Departmentlist {
		public int id;
		public String name;

	}

}}
