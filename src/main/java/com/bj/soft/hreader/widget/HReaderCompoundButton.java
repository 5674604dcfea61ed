/*
 * A CompoundButton subclass whose drawing, checking and button-drawable overrides all hand
 * straight to CompoundButton, so it draws and toggles exactly like its parent. The constructors
 * that take a CharSequence, or a CharSequence and a text size, pass the parent only the context
 * and a null attribute set, so no XML attributes are applied through them.
 */
package com.bj.soft.hreader.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class HReaderCompoundButton extends CompoundButton {

	public HReaderCompoundButton(Context context, CharSequence model) {
		super(context, null);
	}

	public HReaderCompoundButton(Context context) {
		super(context);
	}

	public HReaderCompoundButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HReaderCompoundButton(Context context, CharSequence model,
			int textSize) {
		super(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
	}
	
	@Override
	public void setButtonDrawable(Drawable d) {
		super.setButtonDrawable(d);
	}
	
	@Override
	public void setButtonDrawable(int resid) {
		super.setButtonDrawable(resid);
	}

}
