/*
 * Runnable posted by CallLogListAdapter that sets one row's contact image for a phone number. It
 * checks that adapter's photoCache before calling CallerInfo.getContactPhoto, and caches the
 * result, null included.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

final class CallLogImageTask implements Runnable {
    final CallLogListAdapter adapter;

    private final String number;

    private final CallLogViewHolder holder;

    CallLogImageTask(CallLogListAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public final void run() {
        Bitmap bitmap;
        if (this.adapter.photoCache.containsKey(this.number)) {
            bitmap = (Bitmap) this.adapter.photoCache.get(this.number);
        } else {
            Bitmap photo = CallerInfo.getContactPhoto(this.adapter.fragment.getActivity(), this.number);
            this.adapter.photoCache.put(this.number, photo);
            bitmap = photo;
        }
        // A null photo, cached or fresh, falls back to the phonebook placeholder image.
        if (bitmap == null) {
            this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            this.holder.contactImage.setImageBitmap(bitmap);
        }
    }
}
