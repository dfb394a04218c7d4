/*
 * Base implementation of ICrypto whose byte-level Init, Encrypt and Decrypt return false or null.
 * Its string methods turn text into bytes, pass them through the subclass's Encrypt or Decrypt,
 * and write the result as Base64 or lowercase hex. Any exception is swallowed and the method
 * returns null.
 */
package com.alvelix.util;

import android.content.Context;
import android.util.Base64;

public class CryptoBase implements ICrypto 
{
	
	public boolean Init(Context context, String key1, String key2)
	{
		return false;
	}
	
	public boolean Init(Context context, byte[] key1, byte[] key2)
	{
		return false;
	}
	
	public byte[] Encrypt(byte[] btSrc)
	{
		return null;
	}
	
	public byte[] Decrypt(byte[] btSrc)
	{
		return null;
	}
	
	@Override
	public String EncryptBase64(String strSrc) 
    {
		String strRet = null;
    	try
    	{
    		// Uses the platform default charset, and the decrypt methods rebuild text with new
    		// String(decoded), so both sides must share that charset.
    		byte[] encrypted1 = strSrc.getBytes();
        	
        	if(encrypted1 != null)
        	{
        		encrypted1 = Encrypt(encrypted1);
        		
        		if(encrypted1 != null)
        		{
        			String str = null ;
        	        // Base64.DEFAULT inserts line breaks and a trailing newline, and DecryptBase64
        	        // decodes with the same flag, which accepts them.
        	        str = Base64.encodeToString(encrypted1, Base64.DEFAULT) ;
        			strRet = str;
        		}  		
        	}
        }
        catch (Exception e)
    	{  	    	
    	}        
    	
    	return strRet;
    }
	
	@Override
	public String DecryptBase64(String strSrc) 
   	{  	    
		String strRet = null;
		try
		{
			 byte[] decoded ;
		     // Malformed Base64 throws IllegalArgumentException, which the empty catch turns into
		     // a null result.
		     decoded = Base64.decode(strSrc, Base64.DEFAULT) ;
		     
			if(decoded != null)
			{
				decoded = Decrypt(decoded);
				
				if(decoded != null)
		    	{    		    		
					strRet = new String(decoded);
		    	}
			}
			        
		}
		catch (Exception e)
		{  	    	
    	}
                
    	
    	return strRet;
   	}
	@Override
	public String EncryptHexa(String strSrc) 
    {
		String strRet = null;
    	try
    	{
    		byte[] encrypted1 = strSrc.getBytes();
        	
        	if(encrypted1 != null)
        	{
        		encrypted1 = Encrypt(encrypted1);
        		
        		if(encrypted1 != null)
        		{
        			String str = null ;
        	       
        			// Produces two lowercase hex digits per byte.
        			str = StringEncrypt.byteArrayToHexString(encrypted1);
        	       
        			strRet = str;
        		}  		
        	}
        }
        catch (Exception e)
    	{  	    	
    	}        
    	
    	return strRet;
    }
	@Override
	public String DecryptHexa(String strSrc) 
   	{  	    
		String strRet = null;
		try
		{
			// convertHexToBytes returns null for non-hex characters or an odd digit count, and the
			// null check then makes the method return null.
			byte[] decoded = StringEncrypt.convertHexToBytes(strSrc);
			
			if(decoded != null)
			{
				decoded = Decrypt(decoded);
				
				if(decoded != null)
		    	{    		    		
					strRet = new String(decoded);
		    	}
			}
			        
		}
		catch (Exception e)
		{  	    	
    	}
                
    	
    	return strRet;
   	}
}
