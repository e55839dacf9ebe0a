/*
 * Runnable posted by CallLogAdapter that sets one row's contact image for a phone number. It reads
 * the adapter's photoCache first and calls CallerInfo.getContactPhoto only on a miss, storing the
 * result even when it is null.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.CallerInfo;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

final class CallLogAdapterImageTask implements Runnable {
    final CallLogAdapter adapter;

    private final String number;

    private final CallLogViewHolder holder;

    CallLogAdapterImageTask(CallLogAdapter callLogAdapter, String number, CallLogViewHolder callLogViewHolder) {
        this.adapter = callLogAdapter;
        this.number = number;
        this.holder = callLogViewHolder;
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
        // A null photo, whether cached or just fetched, falls back to the phonebook placeholder
        // image.
        if (bitmap == null) {
            this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            this.holder.contactImage.setImageBitmap(bitmap);
        }
    }
}
