/*
 * Lets fragments ask their host activity to show or hide the soft keyboard. Each call is delegated
 * to MyPushGenericActivity when the fragment is attached to one; otherwise it only logs an error
 * through DebugLog.
 */
package br.com.lanbevio.mypush.v2.generic.view;

import android.support.v4.app.Fragment;

import com.velnenix.tech.instrumentation.log.DebugLog;

public class MyPushGenericFragment extends Fragment {
    private static final String TAG = "MyPushGenericFragmentTAG";
    protected void forceShowKeyboard(){
        // getActivity returns null while the fragment is not attached, and that case lands in the
        // else branch, where it is logged instead of causing a crash.
        if (getActivity() != null && getActivity() instanceof MyPushGenericActivity){
            ((MyPushGenericActivity)getActivity()).forceShowKeyboard();
        }else{
            DebugLog.e(TAG, "Not possible to show keyboard, fragment.getActivity() is null or does not extends MyPushGenericActivity");
        }
    }

    /**
     * Uses the same guard as forceShowKeyboard; when the host does not qualify, the hide request
     * is dropped after logging rather than retried later.
     */
    protected void forceHideKeyboard(){
        if (getActivity() != null && getActivity() instanceof MyPushGenericActivity){
            ((MyPushGenericActivity)getActivity()).forceHideKeyboard();
        }else{
            DebugLog.e(TAG, "Not possible to hide keyboard, fragment.getActivity() is null or does not extends MyPushGenericActivity");
        }
    }
}
