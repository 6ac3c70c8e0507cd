/*
 * Base for the main tabs; each subclass must handle being reselected.
 */
package br.com.lanbevio.mypush.v2.main.view;

import br.com.lanbevio.mypush.v2.generic.view.MyPushGenericFragment;

public abstract class MainGenericFragment extends MyPushGenericFragment {

    protected abstract void onFragmentReselected();

}
