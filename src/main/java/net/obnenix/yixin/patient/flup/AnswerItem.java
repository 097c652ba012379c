package net.obnenix.yixin.patient.flup;

/**
 * 某题的回答
 * 
 */
public class AnswerItem {

	// 题目Id
	public String questionId = "";

	// 题目选项Id
	public String questionOptionId = "";

	// 填空内容
	public String content = "";

	// 图片本地路径
	public String imagePath = "";
}
