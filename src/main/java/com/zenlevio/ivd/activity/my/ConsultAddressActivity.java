/*
 * Sets up a screen that only loads its layout and sets the top bar title, with no further
 * behaviour.
 */
package com.zenlevio.ivd.activity.my;

import android.os.Bundle;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;

public class ConsultAddressActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consult_address);
		initTopbar("咨询地址");
	}

}
