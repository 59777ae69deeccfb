/*
 * Decodes Base64 text to bytes using Android's default decoding flags.
 */
package com.belnoro.utlis;

import android.util.Base64;

public class Base64Helper
{
	public static byte[] decode(String encoded)
	{
		return Base64.decode(encoded, Base64.DEFAULT);
	}
}
