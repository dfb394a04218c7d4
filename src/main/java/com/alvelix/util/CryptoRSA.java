/*
 * RSA encryption with a key pair read from a PKCS#12 keystore in the app's assets. Init opens the
 * asset named key1 with password key2, picks an alias, keeps its public and private keys and sets
 * the decrypt block size from the modulus. Encrypt uses the public key and cuts the input into
 * 80-byte chunks that are encrypted separately and concatenated. Decrypt uses the private key and
 * cuts the ciphertext into modulus-sized blocks. Init must succeed before either is called.
 */
package com.alvelix.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.alvelix.MLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Enumeration;

import javax.crypto.Cipher;

public class CryptoRSA extends CryptoBase
{
	/**
	 * 80 bytes stays under the PKCS#1 v1.5 limit of modulus bytes minus 11, which is 117 for a
	 * 1024-bit key.
	 */
	private final int ENCRYPT_BLOCK_SIZE = 80;
	/**
	 * 128 bytes matches a 1024-bit modulus; Init replaces it with the loaded key's size.
	 */
	private int DECRYPT_BLOCK_SIZE = 128;
	
	private RSAPublicKey pubKey;
	private PrivateKey priKey;
	
	@Override
	public boolean Init(Context context, String key1, String key2)
	{
		boolean ret = false;
		
	    try 
	    {  
	        AssetManager asset = context.getAssets();
	        BufferedInputStream bis = new BufferedInputStream(asset.open(key1));
	        KeyStore keystore = KeyStore.getInstance("pkcs12");
	        char[] nPassword = key2.toCharArray();
	        keystore.load(bis, nPassword);
	        bis.close();
	  
	        // An empty keystore makes nextElement throw, and Init returns false.
	        Enumeration<String> es = keystore.aliases();
	        String alias = "";
	        String c1 = es.nextElement();
	        String c2 = es.hasMoreElements() ? es.nextElement() : null;
	 
	        // With two or more aliases, the shorter of the first two wins and a tie keeps the
	        // first. For example, "mykey" then "k" selects "k".
	        if(null != c2 && c2.length()< c1.length())
	            alias = c2;
	 
	        else
	            alias = c1;
	 
	        Certificate cert = keystore.getCertificate(alias);
	        // getCertificate returns null for an unknown alias, and the resulting
	        // NullPointerException makes Init return false.
	        pubKey = (RSAPublicKey)cert.getPublicKey();
	        MLog.d("alias", alias);
	        if (null == pubKey)
	        {
	        	MLog.e("pubKey", alias);
	        }
	        // The private key is read with the same password as the keystore.
	        priKey = (PrivateKey)keystore.getKey(alias, nPassword);

	        // Each RSA ciphertext block is as long as the modulus, so a 2048-bit key gives 256.
	        DECRYPT_BLOCK_SIZE = pubKey.getModulus().bitLength() / Byte.SIZE;
	        
	    	ret = true;
	    	
	    } 
	    catch (Exception e) 
	    {
	        e.printStackTrace();
	    } 
		return ret;
	}
	
	@Override
	public byte[] Encrypt(byte[] btSrc)
	{
		byte[] encodeEncryp = null;
		try 
		{
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);
			//Ouput Block
			if(btSrc.length >= ENCRYPT_BLOCK_SIZE)
			{
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int blockSize = 0;
		        // A 200-byte input becomes chunks of 80, 80 and 40, giving three modulus-sized
		        // blocks. An input of exactly 80 takes this branch and yields a single block.
		        for (int offSet = 0; offSet < btSrc.length; offSet += blockSize) 
		        {
		            // buffer not full to encryptionblock
		            if (btSrc.length - offSet > ENCRYPT_BLOCK_SIZE) 
		            {
		                blockSize = ENCRYPT_BLOCK_SIZE;
		            } 
		            else 
		            {
		                blockSize = btSrc.length - offSet;
		            }
		            // Each doFinal resets the cipher, so every chunk is encrypted on its own.
		            byte[] cache = cipher.doFinal(btSrc, offSet, blockSize);
		            out.write(cache);
		        }
		        out.close();
		        encodeEncryp = out.toByteArray();
			}
			else
			{
				encodeEncryp = cipher.doFinal(btSrc);
			}	
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}	
		
		return encodeEncryp;
	}
	
	@Override
	public byte[] Decrypt(byte[] btSrc)
	{
		byte[] decodeEncryp = null;
		try 
		{
		    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		    cipher.init(Cipher.DECRYPT_MODE, priKey);
		   
		    // Input of exactly one block goes to the single doFinal below.
		    if(btSrc.length > DECRYPT_BLOCK_SIZE)
		    {
		    	// Sized to the ciphertext length, which is enough because each decrypted chunk is
		    	// shorter than its block.
		    	decodeEncryp = new byte[btSrc.length];
		        int blockSize = 0;
		        int offSet = 0;
		        for (int ptr = 0; ptr < btSrc.length; ptr += blockSize) 
		        {
		            // buffer not full to decryptionblock
		            if(btSrc.length - ptr > DECRYPT_BLOCK_SIZE) 
		            {
		                blockSize = DECRYPT_BLOCK_SIZE;
		            } 
		            else 
		            {
		                blockSize = btSrc.length  - ptr;
		            }
		            
		            byte[] cache = cipher.doFinal(btSrc, ptr, blockSize);
		            // offSet counts the plaintext bytes written, and the buffer is trimmed to that
		            // count after the loop.
		            System.arraycopy(cache, 0, decodeEncryp, offSet, cache.length);
		            offSet += cache.length;		            
		        }
		        // plaintext is shorter than the ciphertext buffer
		        decodeEncryp = Arrays.copyOf(decodeEncryp, offSet);
		    }
		    else
		    {
		    	decodeEncryp = cipher.doFinal(btSrc);
		    }
		}
		catch (Exception e) 
		{
		    e.printStackTrace();
		} 
		     
		return decodeEncryp;
	}

}
