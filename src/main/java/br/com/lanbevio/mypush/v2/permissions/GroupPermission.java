/*
 * Maps integer group codes to arrays of Android permission names. getGroupPermissions switches on
 * the code and returns the matching static array itself, not a copy, so a caller that writes into
 * it changes what later calls return. A code not in the switch, including REQUEST_CODE_MANY, gives
 * null. The private constructor means the class is used only through its static members.
 */
package br.com.lanbevio.mypush.v2.permissions;

import android.Manifest;

public class GroupPermission {

    /**
     * Not a group key: it is the request code HelperPermission passes to
     * ActivityCompat.requestPermissions for every combined request.
     */
    public static final int REQUEST_CODE_MANY=0;
    /**
     * Group keys used in the switch; they must stay distinct, since duplicate case labels do not
     * compile.
     */
    public static final int LOCATION=6484;
    public static final int STORAGE=6485;
    public static final int CAMERA=6486;
    public static final int AUDIO=6487;
    public static final int CONTACT=6488;
    public static final int PHONE=6489;
    public static final int CALENDAR=6496;
    public static final int SENSORS=6497;
    public static final int SMS=6498;


    private final static String[] GROUP_PERM_CALENDAR = {"android.permission.READ_CALENDAR","android.permission.WRITE_CALENDAR"};
    private final static String[] GROUP_PERM_SENSORS = {"android.permission.BODY_SENSORS"};
    private final static String[] GROUP_PERM_SMS= {"android.permission.READ_SMS","android.permission.SEND_SMS", "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS","android.permission.RECEIVE_WAP_PUSH","android.permission.RECEIVE_MMS"};

    private final static String[] GROUP_PERM_LOCATION = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private final static String[] GROUP_PERM_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final static String[] GROUP_PERM_CAMERA = {"android.permission.CAMERA"};
    private final static String[] GROUP_PERM_AUDIO = {Manifest.permission.RECORD_AUDIO};
    private final static String[] GROUP_PERM_PHONE = {"android.permission.READ_PHONE_STATE", "android.permission.CALL_PHONE"};
    private final static String[] GROUP_PERM_CONTACT =  new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.GET_ACCOUNTS"};

    private GroupPermission() { }

    /**
     * Retorna as permissões para o pacote de permissões informado.
     * @param requestCode Constante que indica o pacote de permissões solicitado.
     * @return Array de permissões inseridas
     */
    public static String[] getGroupPermissions(int requestCode) {

        // Stays null when no case matches, and callers receive that null.
        String[] permissions = null;
        switch (requestCode) {
            case LOCATION:
                permissions = GROUP_PERM_LOCATION;
                break;
            case STORAGE:
                permissions = GROUP_PERM_STORAGE;
                break;
            case CAMERA:
                permissions = GROUP_PERM_CAMERA;
                break;
            case AUDIO:
                permissions = GROUP_PERM_AUDIO;
                break;
            case CONTACT:
                permissions = GROUP_PERM_CONTACT;
                break;
            case PHONE:
                permissions = GROUP_PERM_PHONE;
                break;
            case CALENDAR:
                permissions = GROUP_PERM_CALENDAR;
                break;
            case SENSORS:
                permissions = GROUP_PERM_SENSORS;
                break;
            case SMS:
                permissions = GROUP_PERM_SMS;
                break;
        }

        return permissions;
    }
}
