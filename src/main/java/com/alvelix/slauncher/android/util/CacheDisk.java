/*
 * Stores a Java-serializable object as a private file in the app's storage and reads it back. Save
 * serializes the value to bytes before it opens the file, so a failed serialization never
 * truncates the file already there. Load reads the whole file into a buffer and deserializes it.
 * Both methods take the same path, relative to the app's files directory.
 */
package com.alvelix.slauncher.android.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public final class CacheDisk {
	
	public static void Save(Context context,String path,Object value) throws IOException{
		byte[] data = toBytes(value);
		// A value that cannot be serialized leaves the earlier file as it was.
		if (data == null)
			throw new IOException("Cannot serialize " + path);
		FileOutputStream ostream = context.openFileOutput(path, Context.MODE_PRIVATE);          
        try {
        	ostream.write(data);
        } finally {
        	ostream.close();
        }
	}
	
	public static Object Load(Context context,String path) throws IOException{
		FileInputStream instream = context.openFileInput(path);
		byte[] data;
		int nRead, nLen;
	    // The buffer is sized from available(), and the loop keeps reading until the buffer is
	    // full or the stream ends, because one read may return fewer bytes than asked.
	    nLen = instream.available();
	    data = new byte[nLen];
	    int offset = 0;
	    while (offset < nLen && (nRead = instream.read(data, offset, nLen - offset)) != -1) {
	    	offset += nRead;
	    }
	    instream.close();
	    
		return toObject(data);
	}
	
	/**
	 * Returns null if serialization fails; Save turns that null into an IOException.
	 */
	private static byte[] toBytes(Object obj){
		byte[] data = null;
		ByteArrayOutputStream bos;
		try {
			bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(obj);
			oos.flush();
			oos.close();
			bos.close();
			data = bos.toByteArray();
		} catch (IOException ex) {
		}
		return data;
	}
	
	/**
	 * Returns null instead of throwing when the bytes are not a valid serialized stream or name a
	 * class that cannot be found.
	 */
	private static Object toObject(byte[] data){
		Object obj = null;
		ObjectInputStream bStream;
		ByteArrayInputStream bbis = new ByteArrayInputStream(data);
		try {
			bStream = new ObjectInputStream(bbis);
			obj = bStream.readObject();
		} catch (StreamCorruptedException e) {
		} catch (IOException e) {
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
