/*
 * Reply holder for one article's details: text fields such as title, source, content, author, tags
 * and share text and images, plus integer share, like and visit counts and its informationId.
 */
package net.obnenix.yixin.patient.NewBean;

public class InfoDetails {
public String code;
public String message;
public Result result;
public class Result{
	 public String title;
     public String source;
     public String content;
     public String thumbnail;
     public String shareUrl;
     public String author;
     public String shareThumbnail;
     public String shareTiltle;
     public String tags;
     public int shareCount;
     public int likeCount;
     public int informationId;
     public int visitCount;
}
}
