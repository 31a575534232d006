/*
 * Public-field holder for a file's id, name, sizes and download state.
 */
package com.vallalor.model;

public class AppFile {
	public int id;
	public String name;
	public int downloadSize;
	public int downloadState;
	public int size;
}
