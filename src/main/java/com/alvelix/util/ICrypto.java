/*
 * Contract for the crypto helpers: Init with key material, then byte-level Encrypt and Decrypt,
 * plus string variants that carry the ciphertext as Base64 or hex text.
 */
package com.alvelix.util;

import android.content.Context;

public interface ICrypto 
{
	public boolean Init(Context context, String key1, String key2);
	public boolean Init(Context context, byte[] key1, byte[] key2);
	
	public byte[] Encrypt(byte[] btSrc);
	public byte[] Decrypt(byte[] btSrc);
	
	public String EncryptBase64(String strSrc); //Encode Base64 String
    public String DecryptBase64(String strSrc); //Decode Base64 String
	
	public String EncryptHexa(String strSrc); 
    public String DecryptHexa(String strSrc); 
}
