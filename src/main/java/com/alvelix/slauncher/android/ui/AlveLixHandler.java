/*
 * Shows short Android toasts for a few message codes and logs the chosen text. handleMessage is
 * static and takes the Context as an argument, so callers must pass both the Context and the
 * Message. It does nothing when the context is null.
 */
package com.alvelix.slauncher.android.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alvelix.MLog;

public class AlveLixHandler extends Handler {

	public static final int ADD_ARRAY = 1;
	public static final int UPDATE_OBJ = 2;
	public static final int INSERT_OBJ = 3;
	
	public static final int SET_TEXTVIEW = 101;
	
	public static final int REMOVE_OBJ = 4;
	public static final int ON_CLICK = 100;
	
	public static final int MSG_STRINGID = -2;
	public static final int ERROR_MSG = -1;
	public static final int SHOW_ALERT_MSG = -3;
	public static final int SUCCESS_MSG = 0;
	
	/**
	 * Only ADD_ARRAY with arg1 0, MSG_STRINGID, ERROR_MSG and SHOW_ALERT_MSG produce a toast. Any
	 * other code leaves sMsg empty, and an empty text never shows a toast.
	 */
	public static void handleMessage(Context context,Message msg) {
		if(context != null )
		{
			String sMsg = "";
			if(msg.what == ADD_ARRAY)
			{
				if(msg.arg1 == 0)
				{
					sMsg = "Không còn số liệu";
				}
				if (sMsg.length() > 0)
					Toast.makeText(context, sMsg, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == MSG_STRINGID)
			{
				// For MSG_STRINGID, arg1 carries a string resource id rather than a count.
				sMsg = context.getText(msg.arg1).toString();
				if (sMsg.length() > 0)
					Toast.makeText(context, sMsg, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == ERROR_MSG)
			{
				if(msg.obj != null) sMsg = (String)msg.obj;
				if (sMsg.length() > 0)
					Toast.makeText(context, sMsg, Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == SHOW_ALERT_MSG)
			{
				
				if(msg.obj != null) sMsg = (String)msg.obj;
				if (sMsg.length() > 0)
					Toast.makeText(context, sMsg, Toast.LENGTH_SHORT).show();
			}
			// This logs every handled message, including ones that showed nothing, in which case
			// the logged text is empty.
			MLog.d("Message", sMsg);
		}
	}
}
