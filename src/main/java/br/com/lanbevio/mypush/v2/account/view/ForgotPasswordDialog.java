/*
 * Plain Dialog on the given context, with no behaviour of its own.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.app.Dialog;
import android.content.Context;

public class ForgotPasswordDialog extends Dialog
{
	public ForgotPasswordDialog(Context context)
	{
		super(context);
	}
}
