/*
 * Declares the callbacks of a profile data component: a validation check, filling a
 * UserWorkProfileDTO, receiving one, and receiving an avatar Uri.
 */
package br.com.lanbevio.mypush.profile.controller;

import android.net.Uri;

import br.com.lanbevio.mypush.profile.model.UserWorkProfileDTO;

public interface IProfileDataChangeReport {
	boolean validate();
	void prepareToSave(UserWorkProfileDTO workProfile);
	void dataReady(UserWorkProfileDTO workProfileDTO);
	void avatarSelected(Uri photo);
}
