/*
 * A popup window with copy, delete and forward buttons for a message, all set up in the
 * constructor. It inflates its layout, finds the three buttons, sizes itself and makes itself
 * dismissible. Each button gets its own listener object that is handed this popup, so the listener
 * can reach the public context, buttons and content view, plus the shared CallLogManager.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.mobiledialer.golden_plus.one_plus.R;

public final class ImsOptionsPopup extends PopupWindow {
    public Context context;
    public Button copyButton;
    public Button deleteButton;
    public Button forwardButton;
    CallLogManager dataManager;
    public View contentView;

    public ImsOptionsPopup(Context context) {
        super(context);
        this.context = context;
        this.contentView = LayoutInflater.from(this.context).inflate(R.layout.ims_popup_options_layout, null);
        setContentView(this.contentView);
        // The data manager is fetched once here so the option listeners can reach it through the
        // popup.
        this.dataManager = CallLogManager.getInstance(this.context);
        this.copyButton = (Button) this.contentView.findViewById(R.id.im_popup_me_copy_textview);
        this.deleteButton = (Button) this.contentView.findViewById(R.id.im_popup_me_delete_textview);
        this.forwardButton = (Button) this.contentView.findViewById(R.id.im_popup_me_forward_textview);
        // The popup sizes itself to the buttons.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside-touch dismissal together with focus needs a non-null background drawable on
        // older platform versions; the empty BitmapDrawable supplies one.
        setOutsideTouchable(true);
        setFocusable(true);
        setBackgroundDrawable(new BitmapDrawable());
        this.copyButton.setOnClickListener(new OptionCopyListener(this));
        this.deleteButton.setOnClickListener(new OptionDeleteListener(this));
        this.forwardButton.setOnClickListener(new OptionForwardListener(this));
    }
}
