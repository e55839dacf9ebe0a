/*
 * Screen for changing the user's presence state and note, and for uploading a profile picture. The
 * chosen state and note live in static fields, so a recreated view shows the last choice.
 * postStatus saves them to the "MobileDialer" preferences and announces the change with a local
 * broadcast. Tapping a state check box selects it and posts at once, while tapping the note area
 * opens an edit dialog handled by StatusOkListener and StatusCancelListener. Picture changes go
 * from openImageChooser through onActivityResult (request 100) to ProfilePictureUploader, and the
 * finished upload is reported through an "uploadComplete" broadcast to a receiver that exists
 * while the view does.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.afilechooser.FilePathUtils;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.itelmobiledialer.util.Emoticons;
import com.elvalio.itelmobiledialer.util.ImageFileUtil;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class ImsStatusChangeFragment extends Fragment implements View.OnClickListener {
    /**
     * One of "available", "busy", "away" or "closed", or empty before any choice; static, so it
     * outlives this fragment instance.
     */
    public static String presenceStatus = "";
    public static String presenceNote = "";
    private ImageView ownerImage;
    private CheckedTextView availableCheck;
    private CheckedTextView busyCheck;
    private CheckedTextView awayCheck;
    private CheckedTextView offlineCheck;
    private LinearLayout statusLayout;
    private SharedPreferences prefs;
    private TextView currentStateText;
    /**
     * The check box currently treated as selected; selectStatus compares it by reference to decide
     * whether to toggle.
     */
    private CheckedTextView selectedStatusView = null;
    TextView statusTextView;
    /**
     * File URI handed to camera apps as their output target; onActivityResult reads it back or
     * deletes the unused file.
     */
    Uri imageUri;
    private ViewGroup rootView = null;
    private String imagePath;
    private String username;
    private String password;
    private BroadcastReceiver uploadReceiver = new UploadCompleteReceiver(this);

    // Offers the camera apps alongside the gallery picker
    static void openImageChooser(ImsStatusChangeFragment fragment) {
        try {
            // If file creation fails, imageUri is null and no camera is offered.
            fragment.imageUri = Uri.fromFile(ImageFileUtil.createImageFile());
        } catch (IOException e) {
            fragment.imageUri = null;
            Log.e("Jdoe", "Expetion creating Image File " + e);
            e.printStackTrace();
        }
        // Each camera app gets its own explicit copy of the capture intent with the output extra
        // set, so the photo is written to imageUri.
        List cameraIntents = new ArrayList();
        Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        if (fragment.imageUri != null) {
            for (ResolveInfo info : fragment.getActivity().getPackageManager().queryIntentActivities(captureIntent, 0)) {
                String packageName = info.activityInfo.packageName;
                Intent intent = new Intent(captureIntent);
                intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                intent.setPackage(packageName);
                intent.putExtra("output", fragment.imageUri);
                cameraIntents.add(intent);
            }
        }
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction("android.intent.action.GET_CONTENT");
        Intent chooser = Intent.createChooser(galleryIntent, "Select Source");
        // The camera intents are added as extra entries in the gallery chooser; with no camera
        // apps or no file, only the gallery is offered.
        chooser.putExtra("android.intent.extra.INITIAL_INTENTS", (Parcelable[]) cameraIntents.toArray(new Parcelable[0]));
        // Request code 100 is the value onActivityResult checks for.
        fragment.startActivityForResult(chooser, 100);
    }

    /**
     * Deletes the file at the given path and reports whether deletion succeeded.
     */
    private static boolean deleteFile(String fullPath) {
        return new File(fullPath).delete();
    }

    /**
     * Maps one of the four check box ids to its view, presence string and platform presence icon;
     * offline is stored as "closed". Any other id returns without changing anything.
     */
    private void selectStatus(int id) {
        CheckedTextView vi = null;
        int imageId = 0;
        String status = "";
        switch (id) {
            case R.id.ims_status_available_chek:
                vi = this.availableCheck;
                status = "available";
                imageId = android.R.drawable.presence_online;
                break;
            case R.id.ims_status_busy_chek:
                vi = this.busyCheck;
                status = "busy";
                imageId = android.R.drawable.presence_busy;
                break;
            case R.id.ims_status_away_chek:
                vi = this.awayCheck;
                status = "away";
                imageId = android.R.drawable.presence_away;
                break;
            case R.id.ims_status_offline_chek:
                vi = this.offlineCheck;
                status = "closed";
                imageId = android.R.drawable.presence_offline;
                break;
            default:
                return;
        }
        CheckedTextView[] views = new CheckedTextView[]{this.availableCheck, this.busyCheck, this.awayCheck, this.offlineCheck};
        // Unchecks every other box that is checked, so at most one state stays checked.
        for (int i = 0; i < 4; i++) {
            if (views[i] != vi && vi.getId() != views[i].getId() && views[i].isChecked()) {
                views[i].toggle();
            }
        }
        // Toggles only on a real change; re-selecting the current state must leave it checked
        // instead of flipping it off.
        if (this.selectedStatusView != vi) {
            vi.toggle();
            this.selectedStatusView = vi;
        }
        // Only the static field changes here; nothing is saved until postStatus runs.
        presenceStatus = status;
        this.currentStateText.setText(vi.getText().toString());
        this.currentStateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = (ViewGroup) inflater.inflate(R.layout.ims_status_change_new_layout, null);
        // Stored credentials are read for the picture upload and default to empty strings.
        this.prefs = getActivity().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        this.username = this.prefs.getString("username", "");
        this.password = this.prefs.getString("password", "");
        this.statusTextView = (TextView) this.rootView.findViewById(R.id.ims_status_textview);
        this.currentStateText = (TextView) this.rootView.findViewById(R.id.ims_status_current_state);
        this.availableCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_available_chek);
        this.availableCheck.setOnClickListener(this);
        this.busyCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_busy_chek);
        this.busyCheck.setOnClickListener(this);
        this.awayCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_away_chek);
        this.awayCheck.setOnClickListener(this);
        this.offlineCheck = (CheckedTextView) this.rootView.findViewById(R.id.ims_status_offline_chek);
        this.offlineCheck.setOnClickListener(this);
        // Restores the last state from the static field without posting it; an empty or unknown
        // value leaves all boxes unchecked.
        if (presenceStatus.equals("available")) {
            selectStatus(R.id.ims_status_available_chek);
        } else if (presenceStatus.equals("busy")) {
            selectStatus(R.id.ims_status_busy_chek);
        } else if (presenceStatus.equals("away")) {
            selectStatus(R.id.ims_status_away_chek);
        } else if (presenceStatus.equals("closed")) {
            selectStatus(R.id.ims_status_offline_chek);
        }
        this.statusLayout = (LinearLayout) this.rootView.findViewById(R.id.ims_status_layout);
        this.statusLayout.setOnClickListener(this);
        this.statusTextView.setText(Emoticons.getSmiledText(getActivity(), this.prefs.getString("presence_note", "")));
        this.ownerImage = (ImageView) this.rootView.findViewById(R.id.ownerImage);
        // Tries the saved profile picture first, then the owner's contact photo, then a
        // placeholder image.
        Bitmap bitmap = ProfilePictureUploader.decodeBitmap(ProfilePictureUploader.getProfilePictureFile(getActivity(), null).getAbsolutePath(), this.ownerImage.getHeight(), this.ownerImage.getWidth());
        if (bitmap != null) {
            this.ownerImage.setImageBitmap(bitmap);
        } else {
            Uri photoUri = CallerInfo.getOwnerPhotoUri(getActivity());
            if (photoUri != null) {
                this.ownerImage.setImageURI(photoUri);
            } else {
                this.ownerImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }
        ImageView uploadImage = (ImageView) this.rootView.findViewById(R.id.upload_image);
        // The upload icon is hidden when no profile-picture base URL is configured, which makes it
        // unclickable even though a listener is still attached.
        if (SIPProvider.getInstance().profilePictureBaseUrl.isEmpty()) {
            uploadImage.setVisibility(View.GONE);
        }
        uploadImage.setOnClickListener(new UploadImageClickListener(this));
        // The receiver is unregistered in onDestroyView(), so registration and removal stay paired per view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(this.uploadReceiver, new IntentFilter("uploadComplete"));
        return this.rootView;
    }

    public final void postStatus() {
        // The note shown on screen becomes the static note before saving.
        presenceNote = this.statusTextView.getText().toString();
        // commit writes both preferences synchronously before the broadcast tells the dialer about
        // the change.
        this.prefs.edit().putString("presence_note", presenceNote).putString("presence_status", presenceStatus).commit();
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The broadcast carries only the "changestatus" key with an empty array; receivers act on
        // the key's presence.
        intent.putExtra("changestatus", new String[0]);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        // Redisplays the note with emoticon images; setTextKeepState keeps the view's current
        // selection.
        this.statusTextView.setTextKeepState(Emoticons.getSmiledText(getActivity(), presenceNote));
        Toast.makeText(getActivity(), R.string.status_posted, Toast.LENGTH_LONG).show();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("Jdoe", "On activity result");
                // No result intent is treated as a camera capture, because camera apps given an
                // output file may return none. An intent with no action is treated as a gallery
                // pick. Otherwise the action decides, e.g. a gallery reply with a content URI and
                // null action sets isCamera false and uses data.getData().
                boolean isCamera = true;
                if (data == null) {
                    isCamera = true;
                } else {
                    String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals("android.media.action.IMAGE_CAPTURE");
                    }
                }
                Uri selectedImageUri = isCamera ? this.imageUri : data == null ? null : data.getData();
                if (!isCamera && this.imageUri != null) {
                    // For a gallery pick the pre-created camera file, if any, is unused and is deleted.
                    deleteFile(FilePathUtils.getPath(getActivity(), this.imageUri));
                }
                Log.d("Jdoe", "Image uri " + selectedImageUri);
                if (selectedImageUri != null) {
                    this.imagePath = FilePathUtils.getPath(getActivity(), selectedImageUri);
                    // Uploads only when the URI resolves to an existing local file path; otherwise
                    // the user is told the path failed.
                    if (this.imagePath != null && new File(this.imagePath).exists()) {
                        new ProfilePictureUploader(getActivity()).upload(SIPProvider.getInstance().profilePictureBaseUrl.toString(), this.ownerImage, this.username, this.password, this.imagePath);
                    } else {
                        Toast.makeText(getActivity(), "Selected file path could not be resolved", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
                }
                return;
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Toast.makeText(getActivity(), "No image was selected", Toast.LENGTH_SHORT).show();
                if (this.imageUri != null) {
                    deleteFile(FilePathUtils.getPath(getActivity(), this.imageUri));
                }
                return;
            } else {
                // Any other result code is ignored.
                return;
            }
        }
    }

    @Override
    public final void onDestroyView() {
        // Unregisters before the view is torn down, pairing with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(this.uploadReceiver);
        super.onDestroyView();
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            // The note area opens an editing dialog instead of posting directly.
            case R.id.ims_status_layout:
                AlertDialog.Builder statusAlert = new AlertDialog.Builder(getActivity());
                statusAlert.setTitle(R.string.set_status);
                EditText statusInput = new EditText(getActivity());
                statusInput.setText(this.statusTextView.getText().toString());
                // Notes are capped at 500 characters, and the cursor starts at the end of the
                // existing text.
                statusInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
                statusInput.setSelection(statusInput.getText().toString().length());
                statusAlert.setView(statusInput);
                // The OK and cancel listeners receive this fragment and the input field so they
                // can apply or drop the edit.
                statusAlert.setPositiveButton(R.string.ok_button, new StatusOkListener(this, statusInput));
                statusAlert.setNegativeButton(R.string.cancel, new StatusCancelListener(this));
                statusAlert.create().show();
                return;
            default:
                // Any other clicked id is treated as a state box and posted at once; postStatus
                // still runs even if selectStatus ignored the id.
                selectStatus(v.getId());
                postStatus();
                return;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        ((InputMethodManager) getActivity().getSystemService("input_method")).hideSoftInputFromWindow(this.statusTextView.getWindowToken(), 0);
    }
}
