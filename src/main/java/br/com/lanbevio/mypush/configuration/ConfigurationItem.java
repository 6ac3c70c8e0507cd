/*
 * Holds one settings row: its label, its tag, whether it shows a checkbox, its text color, the
 * controller that listens to it and its initial checked state. The shorter constructor fixes the
 * text color to Color.BLACK; the controller creates every row with that constructor.
 */
package br.com.lanbevio.mypush.configuration;

import android.graphics.Color;

public class ConfigurationItem 
{
	public String name;
	public String checkboxTag;
	public Boolean hasCheckbox;
	public int textColor;
	public ConfigurationActivityController listiner;
	public Boolean isChecked;
	
	public ConfigurationItem(String _name,Boolean _hasCheck, String _tag ,int _textColor, ConfigurationActivityController _listiners, boolean _isChecked) 
	{
		this.name = _name;
		this.hasCheckbox = _hasCheck;
		this.textColor = _textColor;
		this.checkboxTag = _tag;
		this.listiner = _listiners;
		this.isChecked = _isChecked;
	}
	
	public ConfigurationItem(String _name, Boolean _hasCheck, String _tag, ConfigurationActivityController _listiners, boolean _isChecked) 
	{
		this.name = _name;
		this.hasCheckbox = _hasCheck;
		this.textColor = Color.BLACK;
		this.checkboxTag = _tag;
		this.listiner = _listiners;
		this.isChecked = _isChecked;
	}
}
