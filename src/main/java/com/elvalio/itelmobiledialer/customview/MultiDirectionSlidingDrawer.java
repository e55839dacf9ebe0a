/*
 * A vertical layout that finds its handle and content children by the ids given in XML and hides
 * the content after inflation. It toggles the content on each handle click and calls the open or
 * close listener after the change.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.elvalio.mobiledialer.golden_plus.one_plus.R;

/**
 * A drawer of two children, a handle and the content, named by the attributes handle and content.
 * A click on the handle shows or hides the content.
 */
public class MultiDirectionSlidingDrawer extends LinearLayout implements View.OnClickListener {

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}

	private final int handleId, contentId;
	private View content;
	private OnDrawerOpenListener openListener;
	private OnDrawerCloseListener closeListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MultiDirectionSlidingDrawer);
		// A missing attribute gives id 0.
		handleId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_handle, 0);
		contentId = a.getResourceId(R.styleable.MultiDirectionSlidingDrawer_content, 0);
		a.recycle();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only once inflation ends, so the lookups wait until here.
		findViewById(handleId).setOnClickListener(this);
		content = findViewById(contentId);
		// Starts closed whatever the XML says.
		content.setVisibility(GONE);
	}

	@Override
	public void onClick(View handle) {
		// Both listeners are called without a check, so each must be set before the handle is
		// first clicked.
		if (content.getVisibility() == VISIBLE) {
			content.setVisibility(GONE);
			closeListener.onDrawerClosed();
		} else {
			content.setVisibility(VISIBLE);
			openListener.onDrawerOpened();
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		openListener = listener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
		closeListener = listener;
	}
}
