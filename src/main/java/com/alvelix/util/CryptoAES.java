/*
 * Wraps AES under a key built from a string. Init makes one encrypting and one decrypting cipher
 * from the same key, and Encrypt and Decrypt reuse them, so Init must succeed before either is
 * called. The base class's string helpers reach these ciphers through the overridden Encrypt and
 * Decrypt.
 */
package com.alvelix.util;

import android.content.Context;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoAES  extends CryptoBase
{
	private Cipher mCipherEncryt;
	private Cipher mCipherDescryt;
	
	@Override
	public boolean Init(Context context, String key1, String key2)
	{
		boolean ret = false;
		
	    try 
	    {  	
	    	// A short key is padded with the decimal forms of the missing indices, so "abc"
	    	// becomes "abc3456789101112131415". Only the first 16 characters are kept, which gives
	    	// a 128-bit key.
	    	for(int i = key1.length(); i < 16; i++)
	    		key1 += Integer.toString(i);
	    	
	    	byte[] keyBytes = key1.substring(0, 16).getBytes(); 
	    	SecretKeySpec skeySpec = new SecretKeySpec(keyBytes,"AES");  
	    	
	    	// If the "BC" provider is not registered, getInstance throws, the catch prints the
	    	// trace and Init returns false.
	    	mCipherEncryt = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
	    	mCipherEncryt.init(Cipher.ENCRYPT_MODE, skeySpec);
	    	
	    	mCipherDescryt = Cipher.getInstance("AES/ECB/PKCS7Padding", "BC");
	    	mCipherDescryt.init(Cipher.DECRYPT_MODE, skeySpec);
	    	
	    	ret = true;
	    	
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    } 
		return ret;
	}
	
	public byte[] Encrypt(byte[] btSrc)
	{
		byte[] encodeEncryp = null;
		try 
		{
			// On any cipher error this prints the stack trace and returns null.
			encodeEncryp = mCipherEncryt.doFinal(btSrc);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		
		return encodeEncryp;
	}
	
	public byte[] Decrypt(byte[] btSrc)
	{
		byte[] decodeEncryp = null;
		try 
		{
			decodeEncryp = mCipherDescryt.doFinal(btSrc);
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}	
		
		return decodeEncryp;
	}
}
