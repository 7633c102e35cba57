package com.lormetro.playground;

/**
 * A file packed in the APK: its asset name, and where it lies inside the APK as
 * AssetManager.openFd reports it. Native code reads the fields.
 */
public class ApkFileInfo
{
	public String filename;
	public long offset;
	public long length;

	public ApkFileInfo(String filename, long offset, long length)
	{
		this.filename = filename;
		this.offset = offset;
		this.length = length;
	}
}
