/*
 * Pairs a picture File with a name for one entry; getFile returns whatever setFile last stored, or
 * null before any call.
 */
package com.bravimex.camera.core;

import java.io.File;

/**
 * One picture in the app's photo folder, as the failed-attempts grid shows it.
 */
public class Failure
{
	private File file;
	private String name;

	public File getFile()
	{
		return file;
	}

	public void setFile(File file)
	{
		this.file = file;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
