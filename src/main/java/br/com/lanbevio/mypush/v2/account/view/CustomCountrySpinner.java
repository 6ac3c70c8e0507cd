/*
 * Spinner subclass that passes each of the five Spinner constructors through unchanged, so it can
 * be inflated from layout XML through the AttributeSet variants or built in code with a display
 * mode; its onDetachedFromWindow override only calls the Spinner version.
 */
package br.com.lanbevio.mypush.v2.account.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomCountrySpinner extends Spinner
{
	Context context = null;

	public CustomCountrySpinner(Context context)
	{
		super(context);
	}

	public CustomCountrySpinner(Context context, int mode)
	{
		super(context, mode);

	}

	public CustomCountrySpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomCountrySpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public CustomCountrySpinner(Context context, AttributeSet attrs, int defStyle, int mode)
	{
		super(context, attrs, defStyle, mode);
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

}
