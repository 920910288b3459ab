/*
 * Shows at most one static WaitProgressDialog. show does nothing while a dialog is showing or when
 * the activity is finishing, and hide dismisses the dialog and forgets it.
 */
package com.dallevio.travelbank.screen;

import android.app.Activity;
import android.text.TextUtils;

public class ProgressUtil {
	private static WaitProgressDialog pd;
	public static void show(Activity context,String msg){
		if(context.isFinishing()){return;}
		if(pd!=null&&pd.isShowing()){}
		else{
			pd = WaitProgressDialog.createDialog(context);
			if(!TextUtils.isEmpty(msg)){
				pd.setMessage(msg);
			}
			pd.setCancelable(true);
			pd.show();
		}
	}
	public static void hide(){
		if(pd!=null){
			pd.dismiss();
			pd=null;
		}
	}
}
