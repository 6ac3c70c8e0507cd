/*
 * Callback that receives each new Location.
 */
package br.com.lanbevio.mypush.services;

import android.location.Location;

public interface OnNewLocationListener
{
	public void onNewLocationReceived(Location location);
}
