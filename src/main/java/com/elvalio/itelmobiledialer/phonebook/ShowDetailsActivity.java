/*
 * Shows one contact as a full activity. It reads name, _id and lookup from the launching intent,
 * then fills a favourite star, a list of the contact's phone numbers and a header photo. The photo
 * is scaled to the screen width and cropped to a centred band about 160dp high. Each downward
 * scroll event widens the crop by 5dp at both edges, and lifting the finger restores the first
 * crop. The call, SMS and IM buttons strip the number to digits, broadcast it locally with the
 * dialer GUI action and finish the activity, while back first closes an open options layout.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {
    private ImageButton favButton = null;
    private String name = null;
    private String lookupKey = null;
    /**
     * Set from the _id extra in onCreate, so it is -1 when the intent lacks it; it is passed on as
     * a string, so 42 becomes "42".
     */
    Long contactId = null;
    String number = "";
    LinearLayout optionsLayout = null;
    private LinearLayout detailsLayout = null;
    private ImageButton callButton = null;
    private ImageButton smsButton = null;
    private ImageButton imsButton = null;

    private float screenWidth, screenHeight;

    private ImageView contactImage;
    private GestureDetector gestureDetector;

    private float imageHeight;
    /**
     * Pixels trimmed from both the top and the bottom of the scaled photo, so the band shown is
     * imageHeight minus twice this value.
     */
    private int scrollOffset;

    private Bitmap contactBitmap = null;
    private Bitmap croppedBitmap = null;

    /**
     * Set by any scroll gesture and cleared on finger lift, so lifting after a plain tap does not
     * reset the crop.
     */
    private boolean scrolling = false;

    ListView phoneNumberList;

    private Handler handler;

    private static float dpToPx(float dp, Context context) {
        Resources r = context.getResources();
        // DENSITY_DEFAULT is 160 dpi, so 160dp on a 320 dpi screen gives 320px and 5dp gives 10px;
        // results under one pixel are raised to 1.
        float px = dp * ((float) r.getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        if (px < 1) {
            px = 1;
        }
        return px;
    }

    final void updateFavouriteIcon() {
        boolean isFavourite = false;
        try {
            // Any failure while checking is logged and leaves the star off.
            isFavourite = CallerInfo.isFavourite(this, "" + contactId);

        } catch (Exception e) {
            Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + e.getMessage() + ")");
        }

        if (isFavourite) {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
        } else {
            favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
        }

    }

    @Override
    public void onBackPressed() {

        // Back first closes the options layout and re-enables clicks on the number list; the
        // activity closes only when the options are already hidden.
        if (optionsLayout.getVisibility() == View.VISIBLE) {
            optionsLayout.setVisibility(View.GONE);
            phoneNumberList.setClickable(true);
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Created with this activity when the field is initialised, registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);

    private void sendDialerIntent(String target, String extra) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        // The target string, startcall, startsms or startims, is the extra key, and the number is
        // its value.
        intent.putExtra(target, extra);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onClick(View view) {
        // Removes every non-digit, so "+1 (555) 123-4567" becomes "15551234567", and the plus sign
        // is lost too.
        number = number.replaceAll("\\D", "");
        switch (view.getId()) {
            case R.id.call_button:
                sendDialerIntent("startcall", number);
                // Each button finishes the activity right after broadcasting, whereas the fragment
                // version only hides its options.
                finish();
                Log.d("Call", number);
                break;
            case R.id.sms_button:
                sendDialerIntent("startsms", number);
                finish();
                Log.d("Call", number);
                break;
            case R.id.ims_button:
                sendDialerIntent("startims", number);
                finish();
                Log.d("Call", number);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.phonebook_show_details);

        handler = new Handler(getMainLooper());

        name = getIntent().getStringExtra("name");
        contactId = getIntent().getLongExtra("_id", -1);
        lookupKey = getIntent().getStringExtra("lookup");

        optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);

        callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
        callButton.setOnClickListener(this);

        smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
        smsButton.setOnClickListener(this);

        imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
        imsButton.setOnClickListener(this);

        // The options layout starts hidden; onBackPressed checks its visibility to choose between
        // closing it and leaving.
        optionsLayout.setVisibility(View.GONE);

        detailsLayout = (LinearLayout) findViewById(R.id.show_details);

        LocalBroadcastManager.getInstance(this).registerReceiver(dialpadReceiver, new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

        favButton = (ImageButton) findViewById(R.id.fav);
        View.OnClickListener fav_click_listener = new ActivityFavouriteListener(this);
        favButton.setOnClickListener(fav_click_listener);

        updateFavouriteIcon();
        ArrayList phonenoList = CallerInfo.getPhoneNumbers(this, "" + contactId);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists from API 13 on; older devices use the deprecated width and height
        // getters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
            screenWidth = size.x;
            screenHeight = size.y;
        }
        else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        gestureDetector = new GestureDetector(this, this);

        contactImage = (ImageView) findViewById(R.id.contact_image);

        contactImage.setMinimumHeight((int) dpToPx(160, this));
        final Uri uri = CallerInfo.getPhotoUri(this, contactId);
        // Without a photo URI the bundled no-image drawable is used; a photo that cannot be
        // decoded falls back to the same drawable below.
        if (uri == null) {
            contactBitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.pic_phonebook_no_image);
        } else {
            BufferedInputStream stream = null;
            try {
                stream = new BufferedInputStream(getContentResolver().openInputStream(uri));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            contactBitmap = CallerInfo.decode(stream);
            if (contactBitmap == null) {
                contactBitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.pic_phonebook_no_image);
            }
        }

        float screenScale;
        // A photo narrower than the screen is scaled up keeping its aspect: 240x200 on a 720px
        // screen gives scale 3 and imageHeight 600. A wider photo keeps its height and is resized
        // to the screen width.
        if (contactBitmap.getWidth() < screenWidth) {
            screenScale = screenWidth / contactBitmap.getWidth();
        } else {
            screenScale = 1;
        }

        imageHeight = contactBitmap.getHeight() * screenScale;
        contactBitmap = Bitmap.createScaledBitmap(contactBitmap,
                (int) screenWidth,
                (int) imageHeight, false);

        // Show only the middle band of the image, 160dp high
        scrollOffset = (int) ((imageHeight - dpToPx(160, this)) / 2);
        // A photo shorter than 160dp gives a negative offset, which is clamped to 0 so the whole
        // photo is shown.
        if (scrollOffset <= 0) {
            scrollOffset = 0;
        }

        // Continuing the example at 320 dpi, an offset of (600 - 320) / 2 = 140 keeps rows 140 to
        // 459, a 320px band.
        croppedBitmap = Bitmap.createBitmap(contactBitmap, 0, scrollOffset,
                contactBitmap.getWidth(), contactBitmap.getHeight() - scrollOffset * 2);

        contactImage.setImageBitmap(croppedBitmap);

        TextView nameView = (TextView) findViewById(R.id.display_name);

        phoneNumberList = (ListView) findViewById(R.id.phoneno);
        nameView.setText(name);
        PhoneNumberAdapter adapter = new PhoneNumberAdapter(this, this, phonenoList);
        phoneNumberList.setAdapter(adapter);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {

        // Restore the initial crop once the finger is lifted
        if (e.getAction() == MotionEvent.ACTION_UP) {
            Log.d("Debug", "on Up");
            if (scrolling) {
                scrolling = false;
                // Recomputes the starting offset and shows the saved first crop rather than
                // building a new one.
                scrollOffset = (int) ((imageHeight - dpToPx(160, this)) / 2);
                contactImage.setImageBitmap(croppedBitmap);
            }
        }
        // Every event, the lifting one included, still goes to the gesture detector, which drives
        // onScroll.
        return gestureDetector.onTouchEvent(e);
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return true;
    }

    @Override
    public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {

        return true;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        scrolling = true;

        // Each scroll event moves the crop by a fixed 5dp, whatever distance the gesture reports.
        int offset = (int) dpToPx(5, this);

        // Dragging down reveals more of the contact image
        if (distanceY < 0) {
            // Stepping stops once fewer than 5dp remain, so the offset never goes below zero; from
            // 140px at 10px a step, 14 events reach the full photo.
            if (scrollOffset >= offset) {
                scrollOffset -= offset;

                Bitmap tempBitmap = Bitmap.createBitmap(contactBitmap, 0, scrollOffset,
                        contactBitmap.getWidth(), contactBitmap.getHeight() - scrollOffset * 2);
                contactImage.setImageBitmap(tempBitmap);
            }
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent arg0) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ActivityTracker is told when this screen resumes here and when the user leaves it in
        // onUserLeaveHint.
        ActivityTracker.onActivityResumed();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ActivityTracker.onUserLeaving();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dialpadReceiver);
        super.onDestroy();
    }

}
