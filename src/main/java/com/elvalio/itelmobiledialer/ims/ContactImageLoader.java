/*
 * Caches contact photos by number for one context and puts the photo, or a placeholder when there
 * is none, into a given image view.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

import java.util.HashMap;

/** Contact photos by number, read once unless a refresh is asked for. */
final class ContactImageLoader {
    final Context context;
    final HashMap<String, Bitmap> photos = new HashMap<String, Bitmap>();

    ContactImageLoader(Context context) {
        this.context = context;
    }

    void loadImage(String number, ImageView view, boolean refresh) {
        // A number without a photo is cached as null too, and containsKey tells that apart from a
        // number not yet read, so it is only looked up again when refresh is set.
        if (refresh || !photos.containsKey(number)) {
            photos.put(number, CallerInfo.getContactPhoto(context, number));
        }
        Bitmap photo = photos.get(number);
        if (photo == null) {
            view.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            view.setImageBitmap(photo);
        }
    }
}
