package com.google.android.vending.licensing;

/**
 * Stand-in for Google Play's licensing library (LVL): in the library it hides the cached
 * licence answer on the device; the stand-in server's answer is never cached.
 */
public class AESObfuscator
{
	public AESObfuscator(byte[] salt, String applicationId, String deviceId)
	{
	}
}
