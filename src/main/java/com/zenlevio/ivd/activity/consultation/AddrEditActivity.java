/*
 * Form screen that creates or edits a pickup address and saves it to the server on a background
 * thread. The city is picked in CityListActivity, and the result is kept in mProvince and mCity.
 * save validates the fields and copies them into mObj. A Handler created on the UI thread then
 * closes the wait dialog and either returns the saved address or shows an error toast.
 */
package com.zenlevio.ivd.activity.consultation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.base.AddressAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.entity.base.Address;
import com.zenlevio.ivd.entity.base.Person;

import java.util.concurrent.ExecutionException;

/**
 * 新增或编辑取件地址（extra "obj" 为要编辑的地址）；保存后以 "obj" 返回地址，并带回调用方的 "flag"
 */
public class AddrEditActivity extends TopActivity {

	/**
	 * Request code for the city picker; onActivityResult matches on it.
	 */
	private static final int RESULT_CITY = 1000;

	/**
	 * The address being edited, or a fresh Address when adding; save fills it in place and sends
	 * it back.
	 */
	private Address mObj;
	private String mProvince;
	/**
	 * Stays null until a city is picked or loaded from an edited address, and while it is null
	 * save refuses to proceed.
	 */
	private String mCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addr_edit);
		mObj = (Address) getIntent().getSerializableExtra("obj");
		initTopbar(mObj == null ? "新增地址" : "编辑地址", "保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		if (mObj == null) {
			mObj = new Address();
		} else {
			mProvince = mObj.getProvince();
			mCity = mObj.getCity();
			setViewText(R.id.addr_edit_name, mObj.getName());
			setViewText(R.id.addr_edit_mobile, mObj.getMobile());
			setViewText(R.id.addr_edit_city, mProvince + mCity);
			setViewText(R.id.addr_edit_county, mObj.getCounty());
			setViewText(R.id.addr_edit_detail, mObj.getDetailAddress());
		}
		findViewById(R.id.addr_edit_city).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AddrEditActivity.this, CityListActivity.class), RESULT_CITY);
			}
		});
	}

	private void setViewText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	private String getViewText(int id) {
		return ((TextView) findViewById(id)).getText().toString().trim();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled picker leaves the previous province and city untouched.
		if (requestCode == RESULT_CITY && resultCode == RESULT_OK) {
			mProvince = data.getStringExtra("province");
			mCity = data.getStringExtra("city");
			setViewText(R.id.addr_edit_city, mProvince + mCity);
		}
	}

	public void save() {
		// Texts are trimmed, so blanks count as empty; the county may be left empty.
		if ("".equals(getViewText(R.id.addr_edit_name)) || "".equals(getViewText(R.id.addr_edit_mobile))
				|| mCity == null || "".equals(getViewText(R.id.addr_edit_detail))) {
			Toast.makeText(this, "请填写收件人、电话、所在城市和详细地址", Toast.LENGTH_SHORT).show();
			return;
		}
		mObj.setName(getViewText(R.id.addr_edit_name));
		mObj.setMobile(getViewText(R.id.addr_edit_mobile));
		mObj.setProvince(mProvince);
		mObj.setCity(mCity);
		mObj.setCounty(getViewText(R.id.addr_edit_county));
		mObj.setDetailAddress(getViewText(R.id.addr_edit_detail));
		// The owner is sent as a Person holding only the current user's id.
		Person person = new Person();
		person.setId(MyApplication.getInstance().getCurrentUserId());
		mObj.setPerson(person);

		final CustomDialog waitDialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_wait_dialog);
		waitDialog.setText("保存中...");
		waitDialog.show();
		// Built inside save on the UI thread, so its messages run there and may touch views and
		// finish the activity.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				waitDialog.dismiss();
				switch (msg.what) {
				case ThreadState.SUCCESS:
					Intent data = new Intent();
					data.putExtra("obj", mObj);
					// The caller's flag is echoed back so the caller can tell which request this
					// result answers.
					data.putExtra("flag", getIntent().getStringExtra("flag"));
					setResult(RESULT_OK, data);
					finish();
					break;
				case ThreadState.NET_ERROR: // 网络异常
					Toast.makeText(AddrEditActivity.this, "网络异常，请检查网络后重试！", Toast.LENGTH_SHORT).show();
					break;
				case ThreadState.ERROR: // 操作失败
					Toast.makeText(AddrEditActivity.this, "操作失败，请稍后重试！", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Response response = new AddressAction().saveOrUpdate(mObj);
					if (response != null && "success".equals(response.getMessage())) {
						// 新地址取服务器给的 id
						if (mObj.getId() == null && response.getObject() != null) {
							mObj.setId(response.getObject().toString());
						}
						handler.sendEmptyMessage(ThreadState.SUCCESS);
					} else {
						handler.sendEmptyMessage(ThreadState.ERROR);
					}
				} catch (ExecutionException e) {
					// An ExecutionException from the request is reported as a network failure. Any
					// other exception, or a reply whose message is not "success", is reported as a
					// general failure.
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		}).start();
	}
}
