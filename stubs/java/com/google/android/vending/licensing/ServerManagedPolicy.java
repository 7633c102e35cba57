package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for Google Play's licensing library (LVL): the policy that follows the licence
 * server's answer.
 */
public class ServerManagedPolicy implements Policy
{
	public ServerManagedPolicy(Context context, AESObfuscator obfuscator)
	{
	}
}
