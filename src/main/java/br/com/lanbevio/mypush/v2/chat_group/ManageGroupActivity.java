package br.com.lanbevio.mypush.v2.chat_group;

/**
 * The group screen of the v2 chat: creating (no group id, EXTRA_GROUP_OPTION "EXTRA_GROUP_CREATE"),
 * showing and editing a group, as contact.ui.ManageGroupActivity does it.
 */
public class ManageGroupActivity extends br.com.lanbevio.mypush.contact.ui.ManageGroupActivity {

    public static final String EXTRA_GROUP_OPTION = "groupOption";
}
