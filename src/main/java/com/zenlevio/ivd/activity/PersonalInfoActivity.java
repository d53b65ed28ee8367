/*
 * Lets the signed-in user view and edit their profile. onCreate starts a worker thread through
 * getPersonalInfo that loads a Person with PersonAction and fills the views via a main-thread
 * Handler. Each edit changes that same person field and then calls setSaveOrUpData, which sends
 * the whole Person on another worker thread. Edits come from a date picker, from
 * PersonalInfoEditActivity results, or from a camera or album photo routed through
 * onActivityResult. The mDestroy flag, set on leaving, makes both Handlers drop late replies.
 */
package com.zenlevio.ivd.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lornenia.rms.net.transitory.link.action.base.PersonAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.chatting.common.utils.FileAccessor;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CircleImageView;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.CustomPopWindow;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.component.UtilPermission;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.component.photo.activity.AlbumActivity;
import com.zenlevio.ivd.component.photo.util.Bimp;
import com.zenlevio.ivd.component.pickerview.TimePickerView;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.sys.SysCode;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class PersonalInfoActivity extends TopActivity{

	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, so each must be
	 * distinct.
	 */
	private static final int TAKE_PICTURE=1;
	private static final int RESULT_PHOTO=2;
	private static final int RESULT_NAME=4;
	private static final int REQUEST_PERSONAL_INFO_SEX=6;
	private static final int REQUEST_PERSONAL_INFO_IDCARD=5;
	
	private TextView name;
	private TextView sex;
	private TextView deteOfBirth;
	private TextView phoneNumber;
	private TextView IDNumber;
	private RelativeLayout calendar;
	private Uri mUri;
	private CircleImageView photo;
	private PersonAction action;
	private Person person;
	/**
	 * Set by backClick and onDestroy so that Handler messages arriving after the screen closes are
	 * ignored.
	 */
	private boolean mDestroy;
	private File mPhotoFile;
	private View mView;

	private TimePickerView pvTime;
	private SimpleDateFormat sdf;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		initTopbar("个人资料");
		initView();
		getPersonalInfo();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=false;
		// Only the first back event goes to backClick, so the caller always receives a result
		// intent. Repeats and other keys fall through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			ret = true;
			backClick();
		} else
			ret = super.onKeyDown(keyCode, event);
		return ret;
	}

	private void initView(){
		photo=(CircleImageView)findViewById(R.id.civ_personal_info_photo);
		name=(TextView)findViewById(R.id.tv_personal_info_name);
		sex=(TextView)findViewById(R.id.tv_personal_info_sex);
		deteOfBirth=(TextView)findViewById(R.id.tv_personal_info_deteofbirth);
		phoneNumber=(TextView)findViewById(R.id.tv_personal_info_phonenumber);
		IDNumber=(TextView)findViewById(R.id.tv_personal_info_IDnumber);
		calendar=(RelativeLayout)findViewById(R.id.calendar_layout);
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

		//时间选择器
		pvTime=new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
		//控制显示的时间 ,设置时间选择器范围
		Calendar c=Calendar.getInstance();
		// The year range runs from 100 years before the current year up to the current year.
		pvTime.setRange(c.get(Calendar.YEAR)-100, c.get(Calendar.YEAR));
		pvTime.setTime(new Date());
		pvTime.setCyclic(false);
		pvTime.setCancelable(true);
		pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(Date date) {
				deteOfBirth.setText(getTime(date));
				String time="";
				// With no stored birthday the compared text is empty, so any picked day counts as
				// a change.
				if(person.getBirthday()!=null){
					time=sdf.format(person.getBirthday());
				}
				// Compares yyyy-MM-dd strings, so choosing the same day again causes no save. The
				// date is parsed back from the label so the stored value keeps only day precision.
				if(!time.equals(getTime(date))){
					try {
						person.setBirthday(sdf.parse(deteOfBirth.getText()+""));
						setSaveOrUpData(person);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		});

		findViewById(R.id.bt_personal_info_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Write-storage permission is asked before the photo menu opens. The clicked view
				// is kept as the anchor for the popup.
				UtilPermission.GetWriteSDPermission(PersonalInfoActivity.this, new UtilPermission.OnSucceedPermission() {
					@Override
					public void onSucceed() {
						mView = v;
						showDialog();
					}
				});
			}
		});

		//页面返回事件
		findViewById(R.id.top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backClick();
			}
		});
	}

	/**
	 * Marks the screen as gone before finishing, then returns a display name. An empty-string name
	 * is replaced by the mobile number; a null name is not equal to "" and is passed as is.
	 */
	public void backClick(){
        mDestroy = true;
		Intent intent=new Intent();
		if (person!=null){
			if (!"".equals(person.getName())){
				intent.putExtra("name",person.getName());
			}else {
				intent.putExtra("name",person.getMobile());
			}
		}else {
			intent.putExtra("name","");
		}
		setResult(RESULT_OK,intent);
		finish();
	}

	protected void showDialog() {
		// Both photo choices share ConfirmBtnClickListener, told apart by type. The cancel button
		// gets no listener.
		final CustomPopWindow popWindow=new CustomPopWindow(PersonalInfoActivity.this,R.id.body_bg_view,true,R.style.PopWindowAnimationFade,-1);
		popWindow.addText("请上传头像", Color.parseColor("#999999"));
		popWindow.addButtonForGroup1("拍照",0, new ConfirmBtnClickListener("camera",popWindow));
		popWindow.addButtonForGroup1("从手机相册选择",0, new ConfirmBtnClickListener("album",popWindow));
		popWindow.addButtonForGroup2("取 消", Color.parseColor("#777777"), null);
		popWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
	}

	class ConfirmBtnClickListener implements View.OnClickListener
	{
		/**
		 * Any type other than "camera" opens the album.
		 */
		private String mType="camera";
		private CustomPopWindow mPopWindow;
		public ConfirmBtnClickListener(String type,CustomPopWindow popWindow)
		{
			mType=type;
			mPopWindow=popWindow;
		}
		@Override
		public void onClick(View v) {
			mPopWindow.dismiss();
			if ("camera".equals(mType)){
				UtilPermission.GetCameraPermission(PersonalInfoActivity.this ,new UtilPermission.OnSucceedPermission() {
					@Override
					public void onSucceed() {
						//在指定目录建立文件
						mPhotoFile=FileAccessor.getTackPicFilePath();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							String authority = getPackageName() + ".fileProvider";
							mUri = FileProvider.getUriForFile(PersonalInfoActivity.this, authority, mPhotoFile);
						} else {
							mUri=Uri.fromFile(mPhotoFile);
						}
						Intent intent =new Intent();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						}
						intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes the full image to mUri instead of returning a
						// thumbnail. The result is decoded from that URI in onActivityResult.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
						startActivityForResult(intent, TAKE_PICTURE);
					}
				});
			}else {
				Intent intent=new Intent(PersonalInfoActivity.this,AlbumActivity.class);
				startActivityForResult(intent, RESULT_PHOTO);
				overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The editor is committed only in the sex, name and ID branches, after a changed value is
		// saved.
		SharedPreferences mySharedPreferences = getSharedPreferences("MobileRemoteMedical-AWD", MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		switch (requestCode){
		case TAKE_PICTURE:
			if(resultCode==RESULT_OK){
				Bitmap bmp = null;
				try {
					InputStream is = null;
					// The file path is decoded directly only when mUri is null and the file
					// exists. Otherwise the image is read from the content resolver.
					if(mUri==null && mPhotoFile!=null && mPhotoFile.exists()){
						bmp =BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath());
					}else{
						is =getContentResolver().openInputStream(mUri);
						bmp = BitmapFactory.decodeStream(is);
						is.close();
					}
					if(bmp!=null){
						// showPhoto uses index 0 of the shared list, and the save Handler clears
						// it afterwards, so the next photo also lands at index 0.
						Bimp.selectBitmap.add(bmp);
						showPhoto();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;
		case RESULT_PHOTO:
			if (resultCode==RESULT_OK && requestCode==RESULT_PHOTO) {
				// Reads whatever bitmap is at index 0 of Bimp.selectBitmap and does nothing if the
				// list is empty.
				showPhoto();
			}
			break;
		case REQUEST_PERSONAL_INFO_SEX:
			if(requestCode==REQUEST_PERSONAL_INFO_SEX && resultCode==RESULT_OK){
				String sexName="";
				// With no sex on record the compared name is empty, so any returned value counts
				// as a change.
				if(person!=null && person.getSex()!=null){
					sexName=person.getSex().getName();
				}
				if(!data.getStringExtra("Sex").equals(sexName)){
					sex.setText(data.getStringExtra("Sex"));
					SysCode sexCode=new SysCode();
					sexCode.setName(data.getStringExtra("Sex"));
					sexCode.setId(data.getStringExtra("SexPid"));
					person.setSex(sexCode);
					setSaveOrUpData(person);
					// The id from "SexPid" is cached under "userSex", not the display name.
					editor.putString("userSex", data.getStringExtra("SexPid"));
					editor.commit();
				}
			}
			break;
		case RESULT_NAME:
			// Saves only when the returned name differs from the current one.
			if(requestCode==RESULT_NAME && resultCode==RESULT_OK && !data.getStringExtra("Name").equals(person.getName())){
				name.setText(data.getStringExtra("Name"));
				person.setName(data.getStringExtra("Name"));
				setSaveOrUpData(person);
				editor.putString("userName", data.getStringExtra("Name"));
				editor.commit();
			}
			break;
		case REQUEST_PERSONAL_INFO_IDCARD:
			// The same compare-then-save pattern is used for the ID card value returned under the
			// "IdCrad" key.
			if(requestCode==REQUEST_PERSONAL_INFO_IDCARD && resultCode==RESULT_OK &&!data.getStringExtra("IdCrad").equals(person.getCardId())){
				IDNumber.setText(data.getStringExtra("IdCrad"));
				person.setCardId(data.getStringExtra("IdCrad"));
				setSaveOrUpData(person);
				editor.putString("userCardId", data.getStringExtra("IdCrad"));
				editor.commit();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the first selected bitmap and stores it on the Person as bytes from
	 * UtilsAssist.Bitmap2Bytes, then triggers a full save.
	 */
	public void showPhoto(){
		if(Bimp.selectBitmap!=null && Bimp.selectBitmap.size()>0){
			photo.setImageBitmap(Bimp.selectBitmap.get(0));
			person.setPhotoFile(UtilsAssist.Bitmap2Bytes(Bimp.selectBitmap.get(0)));
			setSaveOrUpData(person);
		}
	}

	/**
	 * Dispatches on the id of the tapped row. The editor receives the row id under "id" and the
	 * current value under "Edit", and the request code chooses the onActivityResult branch. The
	 * birth date row opens the picker instead.
	 */
	public void edit(View view){
		Intent intent=new Intent(this, PersonalInfoEditActivity.class);
		switch (view.getId()) {
		case R.id.rl_personal_info_name:
			intent.putExtra("id", R.id.rl_personal_info_name);
			intent.putExtra("Edit", person.getName());
			startActivityForResult(intent, RESULT_NAME);
			break;
		case R.id.rl_personal_info_sex:
			intent.putExtra("id", R.id.rl_personal_info_sex);
			if(person.getSex()!=null){
				intent.putExtra("Edit", person.getSex().getName());
			}
			startActivityForResult(intent, REQUEST_PERSONAL_INFO_SEX);
			break;
		case R.id.rl_personal_info_dateofbirth:
			pvTime.show();
			break;
		case R.id.rl_personal_info_IDnumber:
			intent.putExtra("id", R.id.rl_personal_info_IDnumber);
			intent.putExtra("Edit", person.getCardId());
			startActivityForResult(intent, REQUEST_PERSONAL_INFO_IDCARD);
			break;
		default:
			break;
		}
	}
	/**
	 * Uses the shared yyyy-MM-dd formatter, the same one used to compare and parse birthdays.
	 */
	public String getTime(Date date) {
		return sdf.format(date);
	}

	/**
	 * Shows a wait dialog and runs saveOrUpdate on a new thread, using the action created in
	 * getPersonalInfo. The Handler is built on the calling main thread, so its replies run on the
	 * UI thread.
	 */
	public void setSaveOrUpData(final Person preson){
		final CustomDialog dialog = new CustomDialog(this, R.style.MyDialog, R.layout.tip_wait_dialog);
		dialog.setText("正在更新...");
		dialog.show();
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(mDestroy){
					return;
				}
				// Cleared on every reply, including a timeout, so a stale bitmap is not saved
				// again by a later showPhoto.
				Bimp.selectBitmap.clear();
				dialog.dismiss();
				switch(msg.what)
				{
				case ThreadState.TIME_OUT:
					showToast("网络超时，请重试！");
					break;
				case ThreadState.SUCCESS:
					// Drops the cached photo for this person so the next load fetches the saved
					// image.
					ImageGet.getInstance().removeBitmap(person.getId(), "PersonAction");
					// Cancels the pending 20-second timeout so no timeout toast follows a success.
					removeMessages(ThreadState.TIME_OUT);
					showToast((String)msg.obj);
					break;
				case ThreadState.ERROR:
					removeMessages(ThreadState.TIME_OUT);
					showToast("修改失败，请重试！");
					break;
				default:
					break;
				}
			}
		};
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Queued before the blocking call, so a reply that has not come after 20000 ms
					// (20 s) shows a timeout toast. A later real reply still shows its own toast.
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000L);
					// Only a message equal to "success" counts as saved. Any other message or an
					// exception reports an error.
					if("success".equals(action.saveOrUpdate(preson).getMessage())){
						handler.obtainMessage(ThreadState.SUCCESS, "修改成功").sendToTarget();
					}
					else{
						handler.sendEmptyMessage(ThreadState.ERROR);
					}
				}
				catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(runnable).start();
	}

	private void getPersonalInfo(){
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if(mDestroy){
					return;
				}
				switch(msg.what)
				{
				case ThreadState.TIME_OUT:
					showToast("网络超时，请重试！");
					break;
				case ThreadState.SUCCESS:
					removeMessages(ThreadState.TIME_OUT);
					person=(Person)msg.obj;
					// A Person with an empty id is treated as no data, and the views keep their
					// layout defaults.
					if(person!=null && !"".equals(person.getId())){
						ImageGet.getInstance().getImage(person.getId(), "PersonAction", null, new ImageGet.OnImageGetListener() {
							@Override
							public void onImageGet(Bitmap bitmap, String url) {
								photo.setImageBitmap(bitmap);
							}
						});

						name.setText(person.getName());
						if(person.getSex()!=null){
							sex.setText(person.getSex().getName());
						}
						if(person.getBirthday()!=null){
							deteOfBirth.setText(sdf.format(person.getBirthday()));
						}
						phoneNumber.setText(person.getMobile());
						IDNumber.setText(person.getCardId());
						// Opens the picker at the stored birthday, replacing the current date set
						// in initView.
						pvTime.setTime(person.getBirthday());
					}
					break;
				case ThreadState.ERROR:
					removeMessages(ThreadState.TIME_OUT);
					showToast("获取数据失败，请重试！");
					break;
				default:
					break;
				}
			}
		};
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT, 20000L);
					// Creates the action that setSaveOrUpData later reuses for saving.
					action=new PersonAction();
					String userId=MyApplication.getInstance().getCurrentUserId();
					handler.obtainMessage(ThreadState.SUCCESS, action.getPerson(userId)).sendToTarget();
				} catch (ExecutionException e) {
					// An ExecutionException is sent as NET_ERROR. The Handler has no case for it,
					// so it reaches the default branch.
					handler.sendEmptyMessage(ThreadState.NET_ERROR);
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		};
		new Thread(runnable).start();
	}

	public void showToast(String toast)
	{
		Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示日历
	 * 设置动画
	 */
	public void setCalendarViewShow(){
		calendar.setVisibility(View.VISIBLE);
		UtilsAssist.hideSoftInput(this);
		AnimationSet set = new AnimationSet(true);
		// Slides the calendar up from one full own height below into place over 300 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		translateAnimation.setDuration(300);
		set.addAnimation(translateAnimation);
		calendar.setAnimation(set);
	}

	/**
	 * 隐藏日历
	 */
	public void setCalendarViewGone(){
		UtilsAssist.hideSoftInput(this);
		AnimationSet set = new AnimationSet(true);
		// Builds the reverse slide, from its place down by its full height over 300 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		translateAnimation.setDuration(300);
		set.addAnimation(translateAnimation);
	}

	@Override
	protected void onDestroy() {
        // Set before the superclass call, so messages already queued on either Handler are
        // dropped.
        mDestroy = true;
        super.onDestroy();
	}

}
