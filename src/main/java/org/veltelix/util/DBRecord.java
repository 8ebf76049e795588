package org.veltelix.util;

import java.io.Serializable;

/** One course: a row of the course table and an entry of course_config.json. */
public class DBRecord implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	private String courseID;
	private String path;
	private String zipPath;
	private int status;

	/** The status saved while a download runs, put back if it fails. */
	public int statusBackup;

	public DBRecord() {
	}

	public DBRecord(String name, String courseID, String path, String zipPath, int status) {
		this.name = name;
		this.courseID = courseID;
		this.path = path;
		this.zipPath = zipPath;
		this.status = status;
	}

	public String getName() {
		return name;
	}

	public String getCourseID() {
		return courseID;
	}

	public String getPath() {
		return path;
	}

	public String getZipPath() {
		return zipPath;
	}

	public void setZipPath(String zipPath) {
		this.zipPath = zipPath;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
