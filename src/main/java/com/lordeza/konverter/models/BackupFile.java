/*
 * Plain data holder for a backup file's name, category text, category count and path.
 */
package com.lordeza.konverter.models;

public class BackupFile {
	
	public String name;
	public String categories;
	public int countCategory;
	public String path;
	
}
