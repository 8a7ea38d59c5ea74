package kr.pelvovo.sdf.rep.com.vo;

import java.util.Date;

/**
 * One revision of a repository log: who, when, which revision and its comment.
 */
public class RepDataVO {
	private String author;
	private Date logDate;
	private long revision;
	private String comment;

	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public Date getLogDate() {
		return logDate;
	}
	public void setLogDate(Date logDate) {
		this.logDate = logDate;
	}
	public long getRevision() {
		return revision;
	}
	public void setRevision(long revision) {
		this.revision = revision;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
}
