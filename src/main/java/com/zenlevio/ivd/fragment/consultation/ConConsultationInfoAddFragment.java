/*
 * Drives the consultation step where the user enters case details, attaches text-report photos and
 * picks how imaging material will be delivered. Photos come from the camera or the album into the
 * shared Bimp.tempSelectBitmap list. showPhoto rebuilds the thumbnail strip from that list,
 * decoding thumbnails on a worker thread and posting them to a Handler. The delivery choice is
 * stored on the host activity's obj through setPresent, and showMedical renders whichever mode is
 * set. onCreateView must run first, because it sets view and activity, which every other method
 * reads.
 */
package com.zenlevio.ivd.fragment.consultation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.consultation.AddrListActivity;
import com.zenlevio.ivd.activity.consultation.ConNearbyOrganListActivity;
import com.zenlevio.ivd.activity.consultation.ConsultationAppActivity;
import com.zenlevio.ivd.component.CustomDialog;
import com.zenlevio.ivd.component.CustomPopWindow;
import com.zenlevio.ivd.component.ImageGet;
import com.zenlevio.ivd.component.UtilPermission;
import com.zenlevio.ivd.component.UtilsAssist;
import com.zenlevio.ivd.component.photo.activity.AlbumActivity;
import com.zenlevio.ivd.component.photo.activity.GalleryActivity;
import com.zenlevio.ivd.component.photo.util.Bimp;
import com.zenlevio.ivd.component.photo.util.ImageItem;
import com.zenlevio.ivd.entity.base.Address;
import com.zenlevio.ivd.entity.base.Organ;

import java.io.File;
import java.io.InputStream;

/**
 * @describe : 填写资料
 */
public class ConConsultationInfoAddFragment extends Fragment {
    /**
     * Request codes that onActivityResult switches on. RESULT_ORGAN is shared by the nearby-site
     * list and AddrListActivity, whose results are told apart by the returned "flag" extra.
     */
    private static final int TAKE_PICTURE = 1;  /* 请求状态码 */
    private static final int RESULT_PHOTO = 2;  /* 请求状态码 */
    private static final int RESULT_ORGAN = 3;
    /**
     * view is the inflated root that every findViewById here searches. mView is the anchor that
     * showDialog uses to place its popup.
     */
    private View view, mView;
    /**
     * Host activity whose obj field is the consultation record this fragment reads and writes.
     */
    ConsultationAppActivity activity = null;
    private LayoutInflater inflater;
    private Uri mUri;
    /**
     * Target file for the latest camera capture; its path is stored in the ImageItem when the
     * capture succeeds.
     */
    private File mPhotoFile;

    /**
     * Chooses the branch in openForFlag: "SD" opens the report-photo chooser, and any other value
     * opens the nearby-site list.
     */
    private String mFlag;
    /**
     * URI handed to the camera as EXTRA_OUTPUT and read back in onActivityResult to decode the
     * capture.
     */
    private Uri imageUri;
    private int postion;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept because showPhoto inflates tiles later, inside its Handler.
        this.inflater = inflater;
        view = inflater.inflate(R.layout.con_app_consultation_info_add, null);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // ConsultationAppActivity.
        activity = (ConsultationAppActivity) getActivity();
        activity.setState("consultation");
        showPhoto();
        // showMedical calls getPresent().equals(...), so activity.obj must already have a non-null
        // present value when the view is created.
        showMedical();
        listener();
        return view;
    }


    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Request code for the app-settings screen; onActivityResult has no case for it, so its result
     * falls through to default.
     */
    public final int SET_REQEST = 1000;

    /**
     * The "SD" branch needs mView to be set first, because showDialog anchors its popup on it.
     */
    public void openForFlag() {
        if ("SD".equals(mFlag)) {
            showDialog();
        } else {
            Intent intent = new Intent(getActivity(), ConNearbyOrganListActivity.class);
            startActivityForResult(intent, RESULT_ORGAN);
        }
    }


    /**
     * The confirm button has the quit label and no listener. The cancel button has the settings
     * label, closes the dialog and opens this app's details page.
     * ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:<name>" URI.
     */
    public void showMissingPermissionDialog() {
        final CustomDialog dialog = new CustomDialog(getActivity(), R.style.MyDialog, R.layout.tip_delete_dialog);
        dialog.setTitle(getResources().getString(R.string.help));
        dialog.setText(getResources().getString(R.string.string_help_text));
        dialog.setConfirmBtnClickListener(null, getResources().getString(R.string.quit));
        dialog.setCancelBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, SET_REQEST);

            }
        }, getResources().getString(R.string.settings));
        dialog.show();
    }

    public void listener() {

        //上传文字报告
        view.findViewById(R.id.con_app_consultation_text_report_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the tapped view as the popup anchor before openForFlag reaches
                // showDialog.
                mView = view;
                mFlag = "SD";
                openForFlag();
            }
        });

        //下一步按钮
        view.findViewById(R.id.con_app_consultation_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getViewText never returns null, so an empty field compares equal to "". Only the
                // symptom field is required; the primary diagnosis may be empty.
                String primaryDiagnosis = getViewText(R.id.con_consultation_anemia);
                String symptom = getViewText(R.id.con_consultation_symptom);

                if (symptom.equals("")) {
                    showToast("请填写病情描述");
                    return;
                }

                activity.obj.setPrimaryDiagnosis(primaryDiagnosis);
                // The symptom text is stored as the clinical diagnosis on the shared record.
                activity.obj.setClinicalDiagnosis(symptom);

                // Created lazily and kept on the activity, so returning to this step reuses the
                // same expert-selection fragment.
                if (activity.conExpertSelectFragment == null) {
                    activity.conExpertSelectFragment = new ConExpertSelectFragment();
                }
                activity.switchFragment(ConConsultationInfoAddFragment.this, activity.conExpertSelectFragment, "ConConsultationInfoAddFragment");
            }
        });

        //切换影像取件方式
        view.findViewById(R.id.con_app_imagedata_organ_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the shown site reopens the site list so the user can pick again.
                Intent intent = new Intent(getActivity(), ConNearbyOrganListActivity.class);
                startActivityForResult(intent, RESULT_ORGAN);
            }
        });
        view.findViewById(R.id.con_app_imagedate_addr_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ConNearbyOrganListActivity.class);
                // The current pickup address goes along as the "addr" extra; the result still
                // arrives under RESULT_ORGAN.
                intent.putExtra("addr", activity.obj.getMedicalAdd());
                startActivityForResult(intent, RESULT_ORGAN);
            }
        });
        view.findViewById(R.id.con_app_consultation_imageData_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All three delivery views open the same chooser, each passing itself as the popup
                // anchor.
                showImageDataDialog(view);
            }
        });
        view.findViewById(R.id.con_app_consultation_imageData_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageDataDialog(view);
            }
        });
        view.findViewById(R.id.con_app_consultation_imageData_layout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageDataDialog(view);
            }
        });
    }

    /**
     * 根据id 获取编辑框内容
     *
     * @param id 控件id
     * @return String 内容
     */
    public String getViewText(int id) {
        // Appending "" turns the CharSequence into a String. A view id that is not a TextView
        // throws ClassCastException.
        return ((TextView) view.findViewById(id)).getText() + "";
    }

    /**
     * @param str 提示内容
     */
    public void showToast(String str) {
        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
    }


    /**
     * 选择切换图片对话框
     */
    protected void showDialog() {
        // The popup is anchored at mView, so callers must set mView before calling this.
        CustomPopWindow popWindow = new CustomPopWindow(getActivity(), R.id.body_bg_view, true, R.style.PopWindowAnimationFade, -1);
        popWindow.addText("请选择上传的文字报告", 0xff999999);
        popWindow.addButtonForGroup1("拍照", Color.TRANSPARENT, new ConfirmBtnClickListener("camera", popWindow));
        popWindow.addButtonForGroup1("从手机相册选择", Color.TRANSPARENT, new ConfirmBtnClickListener("album", popWindow));
        popWindow.addButtonForGroup2("取 消", 0xff777777, null);
        popWindow.showAtLocation(mView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Each choice maps to a present value: "null" to nothing, "organ" to site, "addr" to visit,
     * "my" to self.
     */
    protected void showImageDataDialog(View v) {
        CustomPopWindow popWindow = new CustomPopWindow(getActivity(), R.id.body_bg_view, true, R.style.PopWindowAnimationFade, -1);
        popWindow.addText("请选择影像资料寄件方式", 0xff999999);
        popWindow.addButtonForGroup1("无资料", Color.TRANSPARENT, new ConfirmBtnClickListener("null", popWindow));
        popWindow.addButtonForGroup1("送至站点", Color.TRANSPARENT, new ConfirmBtnClickListener("organ", popWindow));
        popWindow.addButtonForGroup1("上门取件", Color.TRANSPARENT, new ConfirmBtnClickListener("addr", popWindow));
        popWindow.addButtonForGroup1("自己邮寄", Color.TRANSPARENT, new ConfirmBtnClickListener("my", popWindow));
        popWindow.addButtonForGroup2("取 消", 0xff777777, null);
        popWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Every button first dismisses its popup, then acts on its type string; a type that matches no
     * branch only dismisses.
     */
    class ConfirmBtnClickListener implements View.OnClickListener {
        /**
         * The constructor always overwrites this default.
         */
        private String mType = "camera";
        private CustomPopWindow mPopWindow;

        public ConfirmBtnClickListener(String type, CustomPopWindow popWindow) {
            mType = type;
            mPopWindow = popWindow;
        }

        @Override
        public void onClick(View v) {
            mPopWindow.dismiss();
            if ("camera".equals(mType)) {
                UtilPermission.GetCameraPermission(getActivity(), new UtilPermission.OnSucceedPermission() {
                    @Override
                    public void onSucceed() {
                        // A millisecond timestamp in the file name gives each capture in the
                        // public DCIM folder its own file.
                        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        String filename = "cameraImg" + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        mPhotoFile = new File(path, filename);
                        //Android 7.0及以上
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            String authority = getActivity().getPackageName() + ".fileProvider";
                            imageUri = FileProvider.getUriForFile(getActivity(), authority, mPhotoFile);
                        } else {
                            imageUri = Uri.fromFile(mPhotoFile);
                        }

                        /*相机拍照*/
                        Intent i = new Intent();
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            //android7.0
                            //添加这一句表示对目标应用临时授权该Uri所代表的文件
                            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        }
                        i.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to imageUri, so the result Intent's
                        // data is not needed.
                        i.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(i, TAKE_PICTURE);
                    }
                });

            } else if ("album".equals(mType)) {
                Intent intent = new Intent(getActivity(), AlbumActivity.class);
                // Single-select album; its result comes back under RESULT_PHOTO, which only
                // redraws the strip from Bimp.tempSelectBitmap.
                intent.putExtra("isMultiSelect", false);
                startActivityForResult(intent, RESULT_PHOTO);
                getActivity().overridePendingTransition(R.anim.activity_translate_in, R.anim.activity_translate_out);
            } else if ("organ".equals(mType)) {
                // An already chosen site is reused without reopening the list. Otherwise location
                // permission is requested first, and the list opens once it is granted.
                if (activity.obj.getMedicalSite() != null) {
                    activity.obj.setPresent("site");
                    showMedical();
                } else {
                    UtilPermission.GetLocationPermission(getActivity(), new UtilPermission.OnSucceedPermission() {
                        @Override
                        public void onSucceed() {
                            mFlag = "organ";
                            openForFlag();
                        }
                    });
                }
            } else if ("addr".equals(mType)) {
                // An existing pickup address is reused. Otherwise AddrListActivity is started with
                // flag "addr" under RESULT_ORGAN, and that flag picks the Address branch in
                // onActivityResult.
                if (activity.obj.getMedicalAdd() != null) {
                    activity.obj.setPresent("visit");
                    showMedical();
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("flag", "addr");
                    intent.setClass(getActivity(), AddrListActivity.class);
                    startActivityForResult(intent, RESULT_ORGAN);
                }
            } else if ("my".equals(mType)) {
                // Self-mail and no-material need no extra data, so they only set the mode and
                // re-render.
                activity.obj.setPresent("self");
                showMedical();
            } else if ("null".equals(mType)) {
                activity.obj.setPresent("nothing");
                showMedical();
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TAKE_PICTURE:  //相机拍照返回
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Bitmap bm = null;

                        // The camera launch sets imageUri on every capture, so the stream branch
                        // is the usual one. The file branch covers imageUri being null while the
                        // file exists.
                        if (imageUri == null && mPhotoFile != null && mPhotoFile.exists()) {
                            bm = BitmapFactory.decodeFile(mPhotoFile.getAbsolutePath());
                        } else {
                            // openInputStream throws FileNotFoundException when the URI cannot be
                            // opened, and the catch below absorbs it.
                            InputStream inputStream = getActivity().getContentResolver().openInputStream(imageUri);

                            bm = BitmapFactory.decodeStream(inputStream);
                        }

                        if (bm != null) {
                            //显示图片
                            ImageItem takePhoto = new ImageItem();
                            takePhoto.setBitmap(bm);
                            takePhoto.setImagePath(mPhotoFile.getPath());
                            // The full bitmap is stored with its path in the shared list;
                            // showPhoto builds thumbnails from the path, not from this bitmap.
                            Bimp.tempSelectBitmap.add(takePhoto);
                            showPhoto();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case RESULT_PHOTO:  //相册返回
                // Both the album and the gallery opened from a tile return here; only RESULT_OK
                // redraws the strip.
                if (resultCode == Activity.RESULT_OK && requestCode == RESULT_PHOTO) {
                    showPhoto();
                }
                break;
            case RESULT_ORGAN: {
                // Null data means the user left the list without choosing, so the record stays as
                // it was.
                if (data != null) {
                    // The self-mail block is hidden because a site or an address has just replaced
                    // that mode.
                    view.findViewById(R.id.con_app_imagedata_my_layout).setVisibility(View.GONE);
                    // AddrListActivity returns flag "addr" with an Address; any other flag is read
                    // as an Organ from the site list.
                    if ("addr".equals(data.getStringExtra("flag"))) {
                        Address obj = (Address) data.getSerializableExtra("obj");
                        activity.obj.setMedicalAdd(obj);
                        activity.obj.setPresent("visit");
                    } else {
                        Organ obj = (Organ) data.getSerializableExtra("obj");
                        activity.obj.setMedicalSite(obj);
                        activity.obj.setPresent("site");
                    }
                    showMedical();
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Needs a non-null present value. "visit" needs getMedicalAdd() to be non-null, and "site"
     * needs getMedicalSite() to be non-null, or the field reads throw. For any other value the
     * block is shown and the label is left unchanged.
     */
    public void showMedical() {
        if (activity.obj.getPresent().equals("self")) { //自己邮寄
            ((TextView) view.findViewById(R.id.con_app_consultation_imageData_text)).setText("自已邮寄");
            view.findViewById(R.id.con_app_imagedate_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.con_app_imagedata_my_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.con_app_imagedate_addr_layout).setVisibility(View.GONE);
            view.findViewById(R.id.con_app_imagedata_organ_layout).setVisibility(View.GONE);
        } else if (activity.obj.getPresent().equals("nothing")) { //无
            ((TextView) view.findViewById(R.id.con_app_consultation_imageData_text)).setText("无资料");
            // Hiding the outer block also hides the address, site and self-mail rows inside it,
            // whatever their own visibility.
            view.findViewById(R.id.con_app_imagedate_layout).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.con_app_imagedate_layout).setVisibility(View.VISIBLE);

            Address addr = activity.obj.getMedicalAdd();
            Organ organ = activity.obj.getMedicalSite();

            if (activity.obj.getPresent().equals("visit")) {   //上门取件
                ((TextView) view.findViewById(R.id.con_app_consultation_imageData_text)).setText("上门取件");
                view.findViewById(R.id.con_app_imagedate_addr_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.con_app_imagedata_organ_layout).setVisibility(View.GONE);
                // Name and mobile are joined by five spaces; the address parts at the next line
                // are joined with no separator.
                setViewText(addr.getName() + "     " + addr.getMobile(), R.id.con_app_imagedate_addr_name);
                setViewText(addr.getProvince() + addr.getCity() + addr.getCounty() + addr.getDetailAddress(), R.id.con_app_imagedate_addr_addr);
            } else if (activity.obj.getPresent().equals("site")) {  //送至站点
                ((TextView) view.findViewById(R.id.con_app_consultation_imageData_text)).setText("送至站点");
                view.findViewById(R.id.con_app_imagedata_organ_layout).setVisibility(View.VISIBLE);
                view.findViewById(R.id.con_app_imagedate_addr_layout).setVisibility(View.GONE);
                setViewText(organ.getName(), R.id.con_app_imagedate_organ_name);
                // Distance is shown as the raw value followed by 米 (metres).
                setViewText(organ.getDistance() + "米", R.id.con_app_imagedate_organ_distance);
                final ImageView iv = (ImageView) view.findViewById(R.id.con_app_imagedate_organ_image);

                // The code handles both cases: a bitmap returned at once is shown directly, and a
                // null result shows the placeholder until the listener sets the loaded image.
                Bitmap bitmap = ImageGet.getInstance().getImage(organ.getId() + "", "OrganAction", new Point(100, 100), new ImageGet.OnImageGetListener() {
                    @Override
                    public void onImageGet(Bitmap bitmap, String url) {
                        iv.setImageBitmap(bitmap);
                    }
                });
                if (bitmap != null) {
                    iv.setImageBitmap(bitmap);
                } else {
                    iv.setImageResource(R.drawable.default_pictures_none);
                }
            }
        }
    }

    public void setViewText(String str, int id) {
        ((TextView) view.findViewById(id)).setText(str);
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Slides the page up from one full own-height below its place to its place over 500 ms
        // each time it resumes.
        AnimationSet set = new AnimationSet(true);
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(500);
        set.addAnimation(animation);
        // getView() is non-null here because onCreateView has returned the inflated view.
        getView().setAnimation(set);
        getView().startAnimation(set);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs on both hiding and showing, since hidden is not checked; it slides in from 1.5
        // heights above only when the activity's static mBack is "back".
        if ("back".equals(ConsultationAppActivity.mBack)) {
            AnimationSet set = new AnimationSet(true);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, -1.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            animation.setDuration(500);
            set.addAnimation(animation);
            getView().setAnimation(set);
            getView().startAnimation(set);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Rebuilds the whole strip on each call; removeAllViews keeps tiles from earlier calls from
     * piling up.
     */
    public void showPhoto() {
        HorizontalScrollView scrollView = (HorizontalScrollView) view.findViewById(R.id.con_app_consultation_text_report_scrollview);
        scrollView.setVisibility(View.VISIBLE);
        final LinearLayout reportStrip = (LinearLayout) view.findViewById(R.id.con_app_consultation_text_report_layout);
        reportStrip.removeAllViews();

        if (Bimp.tempSelectBitmap != null && Bimp.tempSelectBitmap.size() > 0) {
            // The wait dialog stays up until the message for the last list index arrives.
            final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialog, R.layout.tip_wait_dialog);
            dialog.setText("处理中...");
            dialog.show();
            // The Handler is created on the thread running showPhoto, normally the main thread, so
            // handleMessage is the only place that touches reportStrip and the inflated tile
            // views.
            final Handler handler = new Handler() {
                public void handleMessage(Message msg) {
                    BitmpIndex bitmpIndex = (BitmpIndex) msg.obj;
                    LinearLayout imageTile = (LinearLayout) inflater.inflate(R.layout.con_app_consultation_text_report_imageview, null);
                    // The tag holds the tile's list index, which the click handler passes to the
                    // gallery as "ID".
                    imageTile.setTag(bitmpIndex.getIndex());
                    ImageView imageView = (ImageView) imageTile.findViewById(R.id.con_app_consultation_text_report_imageview);
                    Bitmap bitmap = bitmpIndex.getBitmap();

                    imageView.setImageBitmap(bitmap);
                    if (bitmap != null && bitmap.isRecycled()) {
                        bitmap.recycle();
                    }

                    // Messages are handled only after showPhoto returns on this thread, so the add
                    // tile added below becomes the first child. Thumbnails follow in loop order
                    // because one worker posts them in sequence.
                    reportStrip.addView(imageTile);
                    imageTile.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            System.gc();
                            Intent intent = new Intent();
                            // The gallery opens in "show" mode at the tapped index; its result
                            // returns through RESULT_PHOTO and redraws the strip.
                            int position = (Integer) view.getTag();
                            intent.putExtra("ID", position);
                            intent.setClass(getActivity(), GalleryActivity.class);
                            intent.putExtra("flag", "show");
                            startActivityForResult(intent, RESULT_PHOTO);
                        }
                    });

                    // The wait dialog closes when this message's tile is the final list index. With
                    // one image: size 1, index 0, so 0 + 1 == 1 and the dialog is dismissed after
                    // the first tile.
                    if (Bimp.tempSelectBitmap.size() == bitmpIndex.getIndex() + 1) {
                        dialog.dismiss();
                    }
                }
            };
            Runnable runnable = new Runnable() {
                public void run() {
                    // The size is read again on each pass. Each path is scaled to a 95 by 95
                    // thumbnail off the main thread, so decoding does not block the UI.
                    for (int i = 0; i < Bimp.tempSelectBitmap.size(); i++) {
                        postion = i;
                        String path = Bimp.tempSelectBitmap.get(i).getImagePath();
                        Bitmap thumbnail = UtilsAssist.getImageThumbnail(path, 95, 95);
                        BitmpIndex bitmapIndex = new BitmpIndex(thumbnail, i);
                        // The what value 1000 is not read by handleMessage; only msg.obj is used.
                        Message message = handler.obtainMessage(1000, bitmapIndex);
                        message.sendToTarget();
                    }
                }
            };
            new Thread(runnable).start();
            // The add tile opens the same report chooser, using itself as the popup anchor.
            LinearLayout addTile = (LinearLayout) inflater.inflate(R.layout.con_app_consultation_text_report_addview, null);
            reportStrip.addView(addTile);
            addTile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mView = v;
                    showDialog();
                }
            });

        } else {
            // With no photos the strip is hidden, and the status line below still updates.
            scrollView.setVisibility(View.GONE);
        }

        // Counts against a cap of 30; with 4 photos it reads 已添加了4张,还可以添加26张.
        String str = "已添加了" + Bimp.tempSelectBitmap.size() + "张,还可以添加" + (30 - Bimp.tempSelectBitmap.size()) + "张";
        TextView statusView = (TextView) view.findViewById(R.id.con_app_consultation_text_report_text);
        statusView.setText(str);

    }


    /**
     * Carries a thumbnail and its list index from the worker thread to the Handler as Message.obj,
     * so each tile can be tagged with its position.
     */
    private class BitmpIndex {
        private Bitmap bitmap;
        private int index;

        private BitmpIndex(Bitmap bitmap, int index) {
            this.bitmap = bitmap;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public void setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

}
