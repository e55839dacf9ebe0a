/*
 * Shows one contact's details as a fragment, either in a fixed pane of the container activity or
 * pushed with arguments in place of the list. Name and _id come from the arguments or, after
 * recreation, from the "dataKey" bundle that onSaveInstanceState saves. Without either, the view is built empty, and
 * showContact later fills it with the same steps. The call, SMS and IM buttons broadcast the
 * digits-only number locally and then hide the options layout, while favourite and edit clicks go
 * to separate listener objects.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Shared by all instances; showContact sets it to true, and nothing in this class sets it back
     * to false.
     */
    public static boolean detailsUpdated = false;
    /**
     * Static, so it reflects whichever instance last created its view: true when that one had no
     * contact.
     */
    public static boolean hasNoArguments = false;

    private ImageButton favButton = null;
    private ImageButton editButton = null;
    private String name = null;
    /**
     * Read with a default of -1 when the bundle has no _id, and passed to CallerInfo in its string
     * form.
     */
    Long contactId = null;
    String number = "";
    private LinearLayout optionsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;

    private ImageView contactImage;
    private Bitmap contactBitmap = null;

    private ListView phoneNumberList;
    private TextView nameView;

    private Handler handler;
    private View rootView;
    /**
     * The bundle the current contact came from, kept so onSaveInstanceState can save it under "dataKey".
     */
    private Bundle arguments;
    ParallaxScrollView scrollView;

    final void updateFavouriteIcon() {
        boolean isFavourite = false;
        try {
            isFavourite = CallerInfo.isFavourite(getActivity(), "" + contactId);

        } catch (Exception e) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
        }

        if (isFavourite) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }

    }

    private BroadcastReceiver dialpadReceiver = new DialpadFragmentReceiver(this);

    private void sendDialerIntent(String target, String extra) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(target, extra);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // Removes every non-digit, so "(555) 123-4567" becomes "5551234567", and stores the result
        // back in the field.
        number = number.replaceAll("\\D", "");
        switch (view.getId()) {
            case R.id.call_button:
                sendDialerIntent("startcall", number);
                Log.d("Call", number);
                break;
            case R.id.sms_button:
                sendDialerIntent("startsms", number);
                Log.d("Call", number);
                break;
            case R.id.ims_button:
                sendDialerIntent("startims", number);
                Log.d("Call", number);
                break;
        }
        // The options layout is hidden after any click, even one whose id matches no case, and the
        // fragment stays open.
        optionsLayout.setVisibility(View.GONE);
    }

    public void onCall(View view) {

    }

    public void onSMS(View view) {

    }

    public void onChat(View view) {

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.phonebook_show_details, container, false);

        // Contact data comes from the arguments, or from the saved state after recreation
        Bundle args = null;
        // Arguments take priority over saved state; the saved bundle is read only when the
        // fragment was created without arguments.
        if (getArguments() != null) {
            args = getArguments();
        } else if (savedInstanceState != null) {
            args = savedInstanceState.getBundle("dataKey");
        }

        ShowDetailsFragment.hasNoArguments = args == null;

        if (!hasNoArguments) {
            arguments = args;
            name = arguments.getString("name");
            contactId = arguments.getLong("_id", -1);
        }

        handler = new Handler(getActivity().getMainLooper());

        optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);

        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);

        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);

        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);

        optionsLayout.setVisibility(View.GONE);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        nameView = (TextView)rootView.findViewById(R.id.display_name);
        phoneNumberList = (ListView)rootView.findViewById(R.id.phoneno);

        favButton = (ImageButton) rootView.findViewById(R.id.fav);
        editButton = (ImageButton) rootView.findViewById(R.id.edit);
        View.OnClickListener fav_click_listener = new FragmentFavouriteListener(this);
        View.OnClickListener edit_click_listener = new EditClickListener(this);
        favButton.setOnClickListener(fav_click_listener);
        editButton.setOnClickListener(edit_click_listener);

        contactImage = (ImageView) rootView.findViewById(R.id.contact_image);

        // scrollView is looked up here only when a contact is known; otherwise loadContactImage
        // finds it on first use.
        if(!hasNoArguments) {

            scrollView = (ParallaxScrollView)rootView.findViewById(R.id.scrollView);
            loadContactImage();
        }

        // With no contact, the name, star and number list stay empty until showContact fills them.
        if (!hasNoArguments) {
            updateFavouriteIcon();

            ArrayList phonenoList = CallerInfo.getPhoneNumbers(getActivity(), "" + contactId);
            nameView.setText(name);
            FragmentPhoneNumberAdapter adapter = new FragmentPhoneNumberAdapter(this, getActivity(), phonenoList);
            phoneNumberList.setAdapter(adapter);
        }
        return rootView;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved for a fragment that never received a contact, so after recreation it
        // comes back empty again.
        if (arguments != null) {
            outState.putBundle("dataKey", arguments);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    /**
     * Needs onCreateView to have run first, since the name view, number list, star and image view
     * are set there; args must not be null.
     */
    public final void showContact(Bundle args) {
        detailsUpdated = true;
        arguments = args;
        name = arguments.getString("name");
        contactId = arguments.getLong("_id", -1);

        updateFavouriteIcon();

        ArrayList phonenoList = CallerInfo.getPhoneNumbers(getActivity(), "" + contactId);
        nameView.setText(name);
        FragmentPhoneNumberAdapter adapter = new FragmentPhoneNumberAdapter(this, getActivity(), phonenoList);
        phoneNumberList.setAdapter(adapter);

        loadContactImage();

    }


    private void loadContactImage() {

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            contactBitmap = CallerInfo.getContactPhoto(getActivity(), contactId);
        } else {
            contactBitmap = CallerInfo.getContactPhotoLegacy(getActivity(), contactId);
        }

        // A null photo leaves the image view's current content unchanged.
        if(contactBitmap != null) {
            contactImage.setImageBitmap(contactBitmap);
        }
        // scrollView is still null when onCreateView ran without a contact, so it is found here
        // before the parallax image is set.
        if (scrollView == null) {
            scrollView = (ParallaxScrollView)rootView.findViewById(R.id.scrollView);
        }

        scrollView.setParallaxImage(contactImage);
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed();
    }

    @Override
    public final void onDestroy() {
        // Pairs with the registration in onCreateView and runs before the superclass call.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

}
