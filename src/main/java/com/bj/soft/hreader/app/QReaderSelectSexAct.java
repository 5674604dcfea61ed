package com.bj.soft.hreader.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bj.soft.hreader.download.DownloadUtils;
import com.yxxinglin.xzid1636.R;

/**
 * Reading preference (男生 / 女生, stored under "qr_read_sex" as 1 / 2): the stored choice is
 * marked; tapping one stores it and closes the screen.
 */
public class QReaderSelectSexAct extends QReaderBaseActivity implements View.OnClickListener {

	/** fromSetting: opened from the settings screen, which the screen closes back to. */
	public static void start(Activity activity, boolean fromSetting) {
		// fromSetting is not passed on to the screen.
		activity.startActivity(new Intent(activity, QReaderSelectSexAct.class));
	}

	private Button mBoy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qreader_select_sex_act);
		// 0 when nothing is stored yet, so neither button is marked.
		int sex = DownloadUtils.getIntPref("qr_read_sex", 0);
		mBoy = (Button) findViewById(R.id.qr_select_boy);
		Button girl = (Button) findViewById(R.id.qr_select_girl);
		mBoy.setText(sex == 1 ? "男生 ✓" : "男生");
		girl.setText(sex == 2 ? "女生 ✓" : "女生");
		mBoy.setOnClickListener(this);
		girl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two buttons carry this listener, so anything other than mBoy is the girl's
		// button.
		DownloadUtils.setIntPref("qr_read_sex", v == mBoy ? 1 : 2);
		finish();
	}
}
