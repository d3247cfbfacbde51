/*
 * Holds one scanned image: its path, name, thumbnail path, size and last-modified time. The folder
 * scan fills it through setters, and the grid adapter and sort read it through getters.
 */
package com.ixbenix.photoprinter.Attach;

public class PrintByImageData {
	/**
	 * The scan sets thumb_path to an empty string, not null, when no "_thumb" sibling file exists.
	 */
	private String f_path, thumb_path, f_name;
	private long f_size, f_lastModified;

	public void setFilePath(String data) {
		this.f_path = data;
	}
	
	public void setFileName(String data) {
		this.f_name = data;
	}

	public void setThumbPath(String data) {
		this.thumb_path = data;
	}	
	
	public void setFileSize(long data) {
		this.f_size = data;
	}	
	
	public void setFileLastModified(long data) {
		this.f_lastModified = data;
	}	
	
	public String getFilePath() {
		return this.f_path;
	}	

	public String getThumbPath() {
		return this.thumb_path;
	}	

	public String getFileName() {
		return this.f_name;
	}
	
	public long getFileSize() {
		return this.f_size;
	}	

	public long getFileLastModified() {
		return this.f_lastModified;
	}	

	/**
	 * Joins all five fields with " : ", including a trailing separator.
	 */
	public String toString() {
		return this.f_path + " : " + this.thumb_path + " : " + this.f_name + " : " + this.f_size + " : " + this.f_lastModified + " : ";
	}	
}
