/*
 * Caches one fragment per send-push tab in a process-wide singleton, so the pager and the activity
 * get the same instance for each tab. getInstance creates the singleton on first use and
 * overwrites its channel id on every call. Each fragment is built lazily with the channel id
 * current at that moment and then kept until clear drops the whole singleton.
 */
package br.com.lanbevio.mypush.v2.push.view;

import android.support.v4.app.Fragment;

import br.com.lanbevio.mypush.v2.push.view.fragment.SelectContatosFragment;
import br.com.lanbevio.mypush.v2.push.view.fragment.SelectGruposFragment;
import br.com.lanbevio.mypush.v2.push.view.fragment.TodosSeguidoresFragment;

public class SendPushFragmentTabsManager {

	private static SendPushFragmentTabsManager mInstance = null;
    private int channelId;

	// Singleton
	public static SendPushFragmentTabsManager getInstance(int _channelId) {

		if(mInstance == null)
            mInstance = new SendPushFragmentTabsManager(_channelId);

        // Runs even for an existing instance, so the latest caller's id wins, but fragments that
        // are already cached are not rebuilt.
        mInstance.setChannelId(_channelId);

		return (mInstance);

	}

    private SendPushFragmentTabsManager(int _channelId){
        channelId = _channelId;
    }

	/**
	 * After this, the next getInstance creates a new manager whose fragments are all unset.
	 */
	public static void clear(){
        mInstance = null;
    }

	/**
	 * These stay null until their getter is first called.
	 */
	private TodosSeguidoresFragment mTodosSeguidoresFragment;
	private SelectGruposFragment mSelectGruposFragment;
	private SelectContatosFragment mSelectContatosFragment;

	public TodosSeguidoresFragment getTodosFragment() {

		if(mTodosSeguidoresFragment == null){
			mTodosSeguidoresFragment = TodosSeguidoresFragment.newInstance(channelId);
		}

		return mTodosSeguidoresFragment;

	}

	public SelectGruposFragment getGruposFragment() {

		if(mSelectGruposFragment == null){
			mSelectGruposFragment = SelectGruposFragment.newInstance(channelId);
		}

		return mSelectGruposFragment;

	}

	public SelectContatosFragment getContatosFragment() {

		if(mSelectContatosFragment == null){
			mSelectContatosFragment = SelectContatosFragment.newInstance(channelId);
		}

		return mSelectContatosFragment;

	}

	// Returns the cached fragment for the given tab type, creating it on first use
	public Fragment getMainFragmentByType(SendPushFragmentType type) {

		Fragment ret = null;

		// Switching on a null type throws NullPointerException.
		switch(type) {

			case PUSH_TODOS: {
				ret = getTodosFragment();
				break;
			}
			case PUSH_GRUPOS: {
				ret = getGruposFragment();
				break;
			}
			case PUSH_CONTATOS: {
				ret = getContatosFragment();
				break;
			}

		}

		return(ret);
	}

	// Enumeration of main fragments
	public enum SendPushFragmentType {
		/**
		 * Listed in the order of pager positions 0 to 2, although the adapter maps positions to
		 * these values explicitly rather than by ordinal.
		 */
		PUSH_TODOS,
		PUSH_GRUPOS,
		PUSH_CONTATOS
	}

    public void setChannelId(int _channelId){
        channelId = _channelId;
    }

}
