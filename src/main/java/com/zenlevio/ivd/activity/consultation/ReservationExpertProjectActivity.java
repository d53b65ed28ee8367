/*
 * Shows an expert and the consultation services on offer. Only the remote consultation button
 * leads anywhere; the other service buttons show a not-supported toast. The expert arrives either
 * as JSON or as a serializable object, and the login state read on each resume decides whether
 * that button opens login or the consultation screen.
 */
package com.zenlevio.ivd.activity.consultation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.LoginActivity;
import com.zenlevio.ivd.component.CircleImageView;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.entity.base.Expert;

public class ReservationExpertProjectActivity extends Activity{
	private Expert experts;
	private boolean online;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reservation_expert_project);
		initView();
	}
	private void initView(){
		// A flag extra must be present. When it is course, the expert comes as a Gson JSON string;
		// otherwise it comes as a serializable extra.
		if(getIntent().getStringExtra("flag").equals("course")){
			String expertString = getIntent().getStringExtra("expert");
			Gson gson = new Gson();
			experts = gson.fromJson(expertString,Expert.class);
		}else{
		experts = (Expert) getIntent().getSerializableExtra("expert");
		}
		// Loads the expert photo by id, and the callback places it in the round image view.
		ImageGet.getInstance().getImage(experts.getId(), "PersonAction", null, new ImageGet.OnImageGetListener() {
			
			@Override
			public void onImageGet(Bitmap bitmap, String url) {
				CircleImageView circleImageView = (CircleImageView)findViewById(R.id.civ_reservation_expert_project_photo);
				circleImageView.setImageBitmap(bitmap);
			}
		});
		
	}
	/**
	 * Reread on every resume, so returning from LoginActivity picks up the new login state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sharedPreferences = getSharedPreferences("MobileRemoteMedical-AWD",
                MODE_PRIVATE);
		online = sharedPreferences.getBoolean("online", false);
	}
	/**
	 * Shared click handler for the screen's buttons, dispatched on view id.
	 */
	public void click(View view){
		switch (view.getId()) {
		case R.id.bt_reservation_expert_project_ramote_coinsultaion:
			// When not logged in, login opens and this screen stays, so onResume rereads the flag
			// on return.
			if(!online){
				 Intent i = new Intent(this, LoginActivity.class);
                 startActivity(i);
			}else{
			
			Intent intent = new Intent(ReservationExpertProjectActivity.this,ConsultationAppActivity.class);
			// Sends the expert as JSON with flag course, the same form that initView accepts.
			Gson gson = new Gson();
			String json = gson.toJson(experts);
			intent.putExtra("flag", "course");
			intent.putExtra("expert",json);
			startActivity(intent);
			finish();
			}
			break;
		case R.id.bt_reservation_expert_project_remote_clinics:
			showToast("该专家暂未支持（远程门诊）服务");
			break;
		case R.id.bt_reservation_expert_project_the_remote_reading_piece_pathology:
		
			showToast("该专家暂未支持（远程读片  （病理））服务");
			break;
		case R.id.bt_reservation_expert_project_the_remote_reading_piece_vedio:
			showToast("该专家暂未支持（远程读片  （影像））服务");
			break;
		case R.id.bt_reservation_expert_project_read_report:
		
			showToast("该专家暂未支持（报告解读）服务");
			break;
		
		case R.id.bt_reserson_expert_project_back:
			finish();
		default:
			break;
		}
		
	}
	public void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
