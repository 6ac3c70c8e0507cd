/*
 * Singleton that runs runtime permission requests for one activity at a time. requestPermissions
 * expands group codes through GroupPermission, stores the combined names in the static
 * cachePermission and asks the system with REQUEST_CODE_MANY. The activity must forward the result
 * to onResponsePermission, which either offers to ask again or points to the app's settings
 * screen. isAuthorizedAllPermissions later checks the cached names and clears them once all are
 * granted. Below API 23 no request is made and authorization is reported true.
 */
package br.com.lanbevio.mypush.v2.permissions;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import br.com.lanbevio.mypush.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HelperPermission {

    private static final String TAG = HelperPermission.class.getSimpleName();
    /**
     * Keeps the activity from the last with call until another with call replaces it.
     */
    private static HelperPermission helperPermission = null;
    /**
     * Static, so it survives switching activities; set by requestPermissions and cleared only when
     * every cached permission is granted.
     */
    private static String [] cachePermission = null;
    private AlertDialog dialogRationale = null;


    private boolean allPermissionsAuthorized = false;
    private final int titleRationale = R.string.title_msg_permissions;
    private final int msgRationale01 = R.string.msg_rationale01;
    private final int msgRationale02 = R.string.msg_rationale02;
    private final int iconDialog = R.drawable.channel_messages_button_0;

   private Activity activity;

    private HelperPermission(Activity activity){
        this.activity = activity;
    }

    /**
     * Later calls return that same instance, bound to the activity passed in.
     */
    public static HelperPermission with(final Activity activity){
        if(helperPermission==null){
            helperPermission = new HelperPermission(activity);
        }else if(helperPermission.activity != activity){
            helperPermission.activity = activity;
            helperPermission.dialogRationale = null;
        }

        return helperPermission;
    }

    /**
     * Dado pacotes de permissões para requisitar, as adiciona se aplicável.<br>
     * Nome - Permissão <br>
     * LOCATION - Localização<br>
     * STORAGE - Armazenamento<br>
     * CAMERA - Câmera<br>
     * AUDIO - Audio<br>
     * CONTACT - Contato<br>
     * PHONE - Telefone<br>
     * CALENDAR - Calendario<br>
     * SENSORS - Sensores<br>
     * SMS - Mensagem<br>
     * @param requestCode Permissões solicitadas.
     */
    public void requestPermissions(int...requestCode) {


        if (isMarshmallow()) {
            List<String> permissionJoinList = new ArrayList<>();
            // Codes are joined in order, e.g. LOCATION then CAMERA gives coarse location, fine
            // location, camera. Each code must be a GroupPermission group constant: for any other,
            // getGroupPermissions returns null and this loop throws NullPointerException.
            for (int code : requestCode) {
                String[] permissionGroup = GroupPermission.getGroupPermissions(code);
                for (String s : permissionGroup)
                    permissionJoinList.add(s);
            }

            // With no codes the list is empty, so nothing is requested and cachePermission keeps
            // its earlier value.
            if (!permissionJoinList.isEmpty()){
                cachePermission = permissionJoinList.toArray(new String[0]);
                ActivityCompat.requestPermissions(activity, cachePermission, GroupPermission.REQUEST_CODE_MANY);
            }

            Log.i(TAG,"requestPermissions_1(): ");
        }
        
    }


    /**
     * Used by the ask-again dialog to request the same array once more; the answer comes back
     * through onResponsePermission.
     */
    private void requestPermissions(String[] permissionGroup) {
        if(!(permissionGroup.length<=0))
            ActivityCompat.requestPermissions(activity, permissionGroup, GroupPermission.REQUEST_CODE_MANY);
        Log.i(TAG,"requestPermissions_2(): ");
    }

    public void onResponsePermission(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Log.i(TAG,"onResponsePermission: Permissions: "+ Arrays.asList(permissions));
        String[] groupPermission = permissions;

        //No caso da resposta da solicitação for negada...
        if(!(grantResults.length <=0) && grantResults[0] ==
                PackageManager.PERMISSION_DENIED){

            // Only the first result is examined. If any permission still allows a rationale, the
            // user denied without "never ask again" and gets the ask-again dialog. Otherwise every
            // permission returned false from shouldShowRequestPermissionRationale, so
            // verifyOnePermission returns false on its first element and the settings dialog is
            // shown. Example: camera denied with "never ask again" ticked gives no rationale, so
            // the settings dialog opens.
            boolean isDenied = isPermissionDenied(groupPermission);
            if(isDenied){
                Log.i(TAG,"isDenied : requestPermissions ");
                showDialogRationale(getTextRes(titleRationale),
                        getTextRes(msgRationale01), groupPermission);
            }else {
                //...e o usuário marcou para não perguntar novamente
                boolean neverAsk = verifyOnePermission(groupPermission);
                if(!neverAsk){
                    Log.i(TAG,"neverAsk : showDialogRationale ");
                    showDialogRationale(getTextRes(titleRationale),
                            getTextRes(msgRationale02), callSettings);
                }
            }
        }
    }


    /**
     * On API 23 and above it checks cachePermission. When that is null, because nothing was
     * requested or a previous check cleared it, isAllPermissionGranted treats it as granted and
     * this returns true. Any missing permission shows the settings dialog and returns false.
     */
    public boolean isAuthorizedAllPermissions() {

        boolean authorized;
        if(isMarshmallow()==false){
            authorized = true;
        }else {
            isAuthorizedAllPermissions(cachePermission);
            if(allPermissionsAuthorized == false){
                showDialogRationale(getTextRes(titleRationale),
                                    getTextRes(msgRationale02), callSettings);
            }
            authorized = allPermissionsAuthorized;
        }

        return authorized;
    }

    private boolean isAuthorizedAllPermissions(String[] groupPermission) {

        boolean authorizedAll = isAllPermissionGranted(groupPermission);

        if(authorizedAll){
            allPermissionsAuthorized = true;
            cachePermission = null;
        }else
            allPermissionsAuthorized = false;

        return allPermissionsAuthorized;
    }


    /**
     * Null or empty input counts as all granted; otherwise it returns false at the first
     * permission not granted.
     */
    private boolean isAllPermissionGranted(String[]permissions) {
        boolean result = false;

        if (permissions != null && permissions.length > 0) {
            for (String permission : permissions) {

                boolean isGranted = (ActivityCompat.checkSelfPermission(activity,permission) ==
                        PackageManager.PERMISSION_GRANTED);

                Log.i(TAG, "Permission [" + permission + "] is granted? " + isGranted );
                if (!isGranted)
                    return result;
            }
        }

        return true;
    }

    private boolean isPermissionDenied(String[] permissions){
        boolean result=false;
        Log.i(TAG,"verifyIsPermissionDenied(): ");
        for (String perm : permissions) {
            boolean denied = ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
            if (denied) {
                Log.i(TAG,"verifyIsPermissionDenied(): is denied: "+perm);
                result=true;
                break;
            }
        }
        return result;
    }

    /**
     * Returns false as soon as one permission reports "never ask again", and true only if none
     * does, including for an empty array.
     */
    private boolean verifyOnePermission(String[] permissions) {
        boolean result = false;

        Log.i(TAG,"verifyOnePermission(): ");
        for (String perm : permissions) {
            boolean neverAsk = isCheckedNeverAskAgain(perm);
            if (neverAsk)
                return result;
        }
        return true;
    }


    /**
     * A false from shouldShowRequestPermissionRationale is read here as "never ask again" ticked.
     */
    private boolean isCheckedNeverAskAgain(String permissionName) {

        boolean isNeverAskAgain = !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName);

        if (!isNeverAskAgain) {
            Log.i(TAG, "Permission not checked never as again "+permissionName);
        } else {
            Log.i(TAG, "Permission checked never ask again "+permissionName );
        }
        return isNeverAskAgain;
    }

    /**
     * Runtime permissions exist only from API 23 (M), the version this compares against.
     */
    private boolean isMarshmallow(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }


    private String getTextRes(int resourceString){
        return activity.getString(resourceString).toString();
    }

    /**
     * Shows the dialog whose OK button opens the app's settings, at most one at a time.
     */
    private void showDialogRationale(@NonNull String title, @NonNull String message,
                                     @NonNull DialogInterface.OnClickListener callSettings){

        Log.i(TAG,"showDialogRationale():  ");

        // At most one Settings dialog at a time. The field is cleared when the dialog is
        // dismissed.
        if (dialogRationale != null)
            return;

        dialogRationale = new AlertDialog.Builder(activity)
                .setIcon(iconDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, callSettings)
                .create();
        dialogRationale.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Compares with the field so it clears only the dialog that is still tracked, not
                // a newer one stored there later.
                if (dialogRationale == dialog)
                    dialogRationale = null;
            }
        });
        dialogRationale.show();
    }

    private void showDialogRationale(@NonNull String title, @NonNull String message,
                                     String[] permissions) {

        Log.i(TAG,"showDialogRationale2():  ");
        // Clears the guard without dismissing the dialog it pointed to. The ask-again dialog shown
        // here is not stored in the field, so the one-at-a-time check does not cover it.
        dialogRationale = null;
        new AlertDialog.Builder(activity)
                .setIcon(iconDialog)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Asks again for the same names that came back denied.
                        requestPermissions(permissions);
                    }
                })
                .create()
                .show();
    }


    private void openSettingsScreen() {

        Log.i(TAG,"openSettingsScreen(): Open Settings Default System");


        Intent settings = new Intent();
        settings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A "package:" URI with the app's package name makes ACTION_APPLICATION_DETAILS_SETTINGS
        // open this app's own details screen.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        settings.setData(uri);
        activity.startActivity(settings);

    }

    /**
     * OK button of the settings dialog. It clears the field before leaving, so a later denial can
     * show the dialog again.
     */
    private DialogInterface.OnClickListener callSettings=new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Log.i(TAG,"OnClickListener callSettings:  ");
            dialog.dismiss();
            dialogRationale = null;
            openSettingsScreen();
        }
    };

}
