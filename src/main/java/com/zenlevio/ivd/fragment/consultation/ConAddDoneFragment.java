/*
 * Final step of a consultation booking: when shown, the screen fetches the booking fee for the
 * host activity's chosen experts on a background thread and displays it. On confirmation it asks
 * FileServerAddrConfig to set up the file server address, submits the activity's reservation, then
 * uploads the selected images one at a time as report files for the saved reservation. Background
 * threads hand results back through Handlers. The upload chain runs through updateFile and the
 * ProgressSet callbacks, with mIndex shared between them. When no images remain, the selections
 * are cleared and the saved reservation goes to the activity's payment step.
 */
package com.zenlevio.ivd.fragment.consultation;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lornenia.gson.exclusionstrategy.JsonKit;
import com.lornenia.gson.typeadapter.DateTypeAdapter;
import com.lornenia.net.mode.Response;
import com.lornenia.rms.net.transitory.link.action.reservation.ReservationAction;
import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.MainActivity;
import com.zenlevio.ivd.activity.chatting.common.utils.ToastUtil;
import com.zenlevio.ivd.activity.common.FileServerAddrConfig;
import com.zenlevio.ivd.activity.consultation.ConsultationAppActivity;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.android.ThreadState;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.photo.util.Bimp;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.entity.reservation.Reservation;
import com.zenlevio.ivd.fragment.MyFragment;
import com.zenlevio.ivd.rms.net.transitory.link.action.ClientAction;

import java.util.Date;
import java.util.concurrent.ExecutionException;

public class ConAddDoneFragment extends Fragment implements ClientAction.ProgressSet{
	private View view;
	private LayoutInflater inflater;
	/**
	 * Created on confirmation and shared by the submit and upload steps; it stays open across all
	 * uploads and is dismissed only at the end or on failure.
	 */
	private CustomDialog waitDialog;
	/**
	 * Assigned in continueSave before the submit thread starts, because that thread posts its
	 * results and the timeout to it.
	 */
	private Handler handler;
	/**
	 * Reservation parsed from the server's save reply; each report upload is attached to it and it
	 * is passed on to payment.
	 */
	Reservation mObj;
	/**
	 * Position in Bimp.tempSelectBitmap of the next image to upload; updateFile advances it and
	 * finished compares it with the list size.
	 */
	public int mIndex = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		view = inflater.inflate(R.layout.con_app_expert_done, null);
		((ConsultationAppActivity)getActivity()).setState("success");
		
		// Both calls use the view inflated above, so they must follow the inflate.
		initPrice();
		listener();
		return view;
	}

	public void initPrice() {
		final CustomDialog dialog = new CustomDialog(getActivity(),
				R.style.MyDialog, R.layout.tip_wait_dialog);
		dialog.setText("加载中...");
		dialog.show();
		// Created on the UI thread, so handleMessage runs there and may touch views; it shadows
		// the field of the same name.
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// The wait dialog closes on any message; on ERROR the price text is left as it is.
				dialog.dismiss();
				switch (msg.what) {
				case ThreadState.SUCCESS:
					TextView price = (TextView) view.findViewById(R.id.textView2);
					price.setText("￥" + msg.obj);
					break;
				default:
					break;
				}
			};
		};

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ReservationAction action = new ReservationAction();
					// Builds a comma-separated id list, e.g. experts with ids 7 and 9 give "7,9";
					// a null or empty expert set sends "".
					StringBuilder expertIds = new StringBuilder();
					if (((ConsultationAppActivity) getActivity()).obj
							.getExpertSet() != null
							&& ((ConsultationAppActivity) getActivity()).obj
									.getExpertSet().size() > 0) {
						for (Person person : ((ConsultationAppActivity) getActivity()).obj
								.getExpertSet()) {
							if (expertIds.length() > 0) {
								expertIds.append(",");
							}
							expertIds.append(person.getId());
						}
					}
					String price = action.getBookingFeeAmount(expertIds.toString());

					handler.obtainMessage(ThreadState.SUCCESS, price).sendToTarget();
				} catch (Exception e) {
					handler.sendEmptyMessage(ThreadState.ERROR);
				}
			}
		}).start();
	}

	public void listener() {
		view.findViewById(R.id.con_app_consultation_info_add_done)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Kept so the timeOut and failure callbacks can show it again and the user
						// can retry.
						final CustomDialog dialog = new CustomDialog(
								getActivity(), R.style.MyDialog,
								R.layout.tip_ok_cancel_dialog);
						dialog.setCancelBtnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								}, "取消");
						dialog.setConfirmBtnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										waitDialog = new CustomDialog(getActivity(),
												R.style.MyDialog,
												R.layout.tip_wait_dialog);
										// Not cancelable, so the user cannot dismiss it while the
										// submission and uploads are running.
										waitDialog.setCancelable(false);
										waitDialog.setText("请稍后...");
										FileServerAddrConfig.getInstance()
								        		.initFileServerAdd(new FileServerAddrConfig.FileServerAddrConfigCallback() {
													
													@Override
													public void started() {
														waitDialog.show();
													}
													
													@Override
													public void finished() {
														continueSave();
													}
													
													@Override
													public void timeOut() {
														waitDialog.dismiss();
														ToastUtil.showMessage("获取文件服务器超时!");
														dialog.show();
													}
													
													@Override
													public void failure() {
														waitDialog.dismiss();
														ToastUtil.showMessage("获取文件服务器失败!");
														dialog.show();
													}
													
													@Override
													public void initiallzed() {
														waitDialog.show();
														continueSave();
													}
												});
									
									}
									
									private void continueSave(){
										waitDialog.setText("正在提交...");
										final ReservationAction action = new ReservationAction();
										action.progressSet=ConAddDoneFragment.this;
										final Reservation obj = ((ConsultationAppActivity) getActivity()).obj;

										String userId = MyApplication.getInstance().getCurrentUserId();
										Person proposer = new Person();
										proposer.setId(userId);
										
										
										handler = new Handler() {
											public void handleMessage(android.os.Message msg) {
												// On SUCCESS the wait dialog stays open, because
												// image uploads may still follow.
												if(msg.what!=ThreadState.SUCCESS){
													waitDialog.dismiss();
												}
												// Any reply other than the timeout cancels the
												// pending TIME_OUT message, so a late timeout cannot
												// show a failure after a result.
												if(msg.what!=ThreadState.TIME_OUT){
													removeMessages(ThreadState.TIME_OUT);
												}
												switch (msg.what) {
												case ThreadState.ERROR:
												case ThreadState.TIME_OUT:
													showToast("操作失败，请稍后重试！");
													break;
												case ThreadState.SUCCESS:
													com.lornenia.net.mode.Response response = (com.lornenia.net.mode.Response) msg.obj;
													if (response != null 
															&& "success".equals(response.getCode())) {
														
														// An empty exclusion list, so no fields are skipped
														// when the reply is parsed.
														String[] excluding = {};
														Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateTypeAdapter()).setExclusionStrategies(new JsonKit(excluding)).create();
														mObj  = gson.fromJson(response.getMessage(), Reservation.class);

														// If images are waiting, the upload chain starts and
														// the wrap-up is left to finished once the last
														// image is done.
														if(mIndex<Bimp.tempSelectBitmap.size() && Bimp.tempSelectBitmap.size()>0){
															updateFile();
															break;
														}
														if (waitDialog != null) {
															waitDialog.dismiss();
														}
														MainActivity.myFragment = new MyFragment();
														Bimp.selectBitmap.clear();
														Bimp.tempSelectBitmap.clear();
														((ConsultationAppActivity)getActivity()).goToPayActivity(mObj);
													} else {
														waitDialog.dismiss();
														showToast("操作失败，请稍后重试！");
													}
													break;
												case ThreadState.NET_ERROR:
													showToast("网络异常，请检查网络后重试！");
													break;
												default:
													break;
												}
											};
										};

										new Thread(new Runnable() {
											@Override
											public void run() {
												ReservationAction action = new ReservationAction();
												action.progressSet=ConAddDoneFragment.this;
												
												Reservation obj = ((ConsultationAppActivity) getActivity()).obj;
												// The present value decides which address fields are
												// cleared: "site" clears the medical address,
												// "visit" clears the medical site, "self" or
												// "nothing" clear both, and any other value keeps
												// both. These calls sit outside the try, so
												// getPresent must not be null.
												if (obj.getPresent().equals("site")) {
													obj.setMedicalAdd(null);
												}
												if (obj.getPresent().equals("visit")) {
													obj.setMedicalSite(null);
												}
												if (obj.getPresent().equals("self")
														|| obj.getPresent().equals("nothing")) {
													obj.setMedicalAdd(null);
													obj.setMedicalSite(null);
												}

												String userId = MyApplication.getInstance().getCurrentUserId();
												Person proposer = new Person();
												proposer.setId(userId);
												obj.setProposer(proposer);
												obj.setAppWay("reservation");

												try {
													// A 150000 ms (150 s) timeout is queued before the
													// blocking save; if the save returns first, the
													// handler removes it.
													handler.sendEmptyMessageDelayed(ThreadState.TIME_OUT,150000);
													com.lornenia.net.mode.Response response = action.saveOrUpdate(obj);
													handler.obtainMessage(ThreadState.SUCCESS, response).sendToTarget();

												} catch (ExecutionException e) {
													handler.sendEmptyMessage(ThreadState.NET_ERROR);
												} catch (Exception e) {
													handler.sendEmptyMessage(ThreadState.ERROR);
												}
											}
										}).start();
									
									}	
								}, "确定");
						dialog.show();
					}
				});
	}
	//上传检测报告
		public void updateFile(){
			// Uploads the image at mIndex on a new thread, with progressSet pointing back at this
			// fragment; the next upload is started from finished, not here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ReservationAction action = new ReservationAction();
					action.progressSet=ConAddDoneFragment.this;
					try {
						// The index is advanced before the upload runs. A thrown exception
						// steps it back, so the retry call resends the same image.
						action.reportFileUpdate(mObj, Bimp.tempSelectBitmap.get(mIndex++).getImagePath());
					
					} catch (Exception e) {
						mIndex--;
						updateFile();
					}
				}
			}).start();
		}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 入场动画效果
		AnimationSet animationSet = new AnimationSet(true);
		// Slides the view up from one full view height below its place to its final position.
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		// The slide takes 500 ms.
		translateAnimation.setDuration(500);
		animationSet.addAnimation(translateAnimation);

		getView().setAnimation(animationSet);
		getView().startAnimation(animationSet);
		
	}
	
	/**
	 * getActivity is null once the fragment is detached, so late messages then show no toast.
	 */
	public void showToast(String msg) {
		if (getActivity() != null) {
			Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the percentage reported for the current image; waitDialog is null until the user
	 * confirms.
	 */
	@Override
	public void progress(int i) {
		if (waitDialog!=null){
			waitDialog.setText("上传图片中"+i+"%");
		}
		
	}

	@Override
	public void finished(String result) {
		Gson gson = new Gson();
		// Only a reply that is neither empty nor the NONE marker is a JSON object to parse.
		Response res = null;
		if (result != null && !"".equals(result) && !"NONE".equals(result)) {
			res = gson.fromJson(result, Response.class);
		}
		
		// While images remain, the overall progress is mIndex out of the total, e.g. after the
		// first of 4 uploads mIndex is 1, 1/4.0*100 gives 25 and the text reads "已上传25%".
		if(mIndex<Bimp.tempSelectBitmap.size()){
			if(result!=null && !"".equals(result) && !"NONE".equals(result)) {
				int i = (int) (mIndex/(Bimp.tempSelectBitmap.size() + 0.0)*100);
				 waitDialog.setText("已上传"+i+"%");
			}
			// The next upload starts even when the reply was empty or NONE; only the progress text
			// is skipped.
			updateFile();
		}else{	
			// Last image done: this is the same wrap-up the submit handler runs when there are no
			// images to upload.
			if (waitDialog != null) {
				waitDialog.dismiss();
			}
			MainActivity.myFragment = new MyFragment();
			Bimp.selectBitmap.clear();
			Bimp.tempSelectBitmap.clear();
			((ConsultationAppActivity)getActivity()).goToPayActivity(mObj);
		
		}
	}
}
