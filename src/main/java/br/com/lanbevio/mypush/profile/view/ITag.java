/*
 * Declares a single contract for types that expose a name.
 */
package br.com.lanbevio.mypush.profile.view;

public interface ITag {
	public String getName();
}
