/*
 * Reply holder with a count and a positionList whose entries pair an integer id with a name.
 */
package net.obnenix.yixin.patient.NewBean;

import java.util.List;

public class PostBean {
	public String code;
	public String message;
	public Result result;

public class Result {
	public int count;
	public List<Positionlist> positionList;

	public class Positionlist {
		public int id;
		public String name;

	}

}}
