/*
 * Shows short messages to the user, either as a toast pinned to the top centre of the screen or as
 * a modal alert with a single OK button. Each message is logged before it is shown. Toasts are
 * built through the create factories and appear only when show is called.
 */
package com.alvelix.slauncher.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.alvelix.MLog;

public final class MessageBox {
	Toast toast;
	
	private MessageBox(Context context, int key){
		this(context,context.getString(key));
	}
	
	private MessageBox(Context context, String message){
		MLog.i("MBToast", message);
		toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	public void show(){
		toast.show();
	}
	
	public static MessageBox create(Context context, int key){
		return new MessageBox(context, key);
	}
	
	public static MessageBox create(Context context, String message){
		return new MessageBox(context, message);
	}
	
	public static void Alert(Context context, String message){
		 AlertDialog.Builder builder = new AlertDialog.Builder(context);
		  builder.setMessage(message);
		  builder.setNeutralButton("OK", null);
    AlertDialog alert = builder.create();
    MLog.d("Alert", message);
    alert.show();  
	}
}
