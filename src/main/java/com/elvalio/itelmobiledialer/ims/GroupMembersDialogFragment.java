/*
 * Shows a group's members as a plain list titled with the group name. newInstance puts the
 * arguments in a bundle, so a recreated fragment still finds them.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.elvalio.itelmobiledialer.util.CallerInfo;

/** Lists the members of a group by name, or by number when they are not contacts. */
public class GroupMembersDialogFragment extends DialogFragment {

    static GroupMembersDialogFragment newInstance(String[] members, String groupName, String groupId) {
        GroupMembersDialogFragment fragment = new GroupMembersDialogFragment();
        Bundle args = new Bundle();
        args.putStringArray("members", members);
        args.putString("groupname", groupName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cloned so that names replace numbers only in the copy; a number whose contact name is
        // null or empty is shown as it is.
        String[] names = getArguments().getStringArray("members").clone();
        for (int i = 0; i < names.length; i++) {
            String name = CallerInfo.getContactName(getActivity(), names[i]);
            if (name != null && !name.equals("")) {
                names[i] = name;
            }
        }
        // The items have no listener, so tapping one only closes the dialog.
        return new AlertDialog.Builder(getActivity()).setTitle(getArguments().getString("groupname"))
            .setItems(names, null).create();
    }
}
