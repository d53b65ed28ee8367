/*
 * Lets the user pick files from external storage and returns their paths to the caller.
 * ChooseFileListFragment shows one folder at a time and calls back through OnItemClickCallBack to
 * enter a folder, show its path, toggle a file, or ask whether a path is checked. The selection
 * lives in a set on this activity, so it survives moving between folders. The count, the total
 * size and the confirm button are refreshed after each toggle, and confirm returns the paths as
 * the "selectedPath" extra with RESULT_OK.
 */
package com.zenlevio.ivd.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.activity.TopActivity;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ChooseFileListActivity extends TopActivity implements ChooseFileListFragment.OnItemClickCallBack {

    /**
     * Created on the first toggle, so it is null until the user checks a file; being a set,
     * checking the same path twice keeps one entry.
     */
    private Set<String> selectedPath;
    private Button lookUpBtn, confirmBtn;
    private TextView sizeTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.component_choose_file_list_activity);
        // When storage is not mounted, no list is shown and no buttons are wired.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            String sdPath = Environment.getExternalStorageDirectory().getPath();
            switchFragment(sdPath, false);
            findView();
            initListener();
        }
    }

    private void findView() {
        lookUpBtn = (Button)findViewById(R.id.btn_lookup_selected);
        confirmBtn = (Button)findViewById(R.id.btn_confirm_select);
        sizeTV = (TextView)findViewById(R.id.tv_selected_size);
    }

    private void initListener() {
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lookUpBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String tag = (String) v.getTag();
				// The button's tag acts as its state: "selected" pushes a view of the chosen files
				// (its pseudo path is a label, not a folder), and "all" pops it with back.
				if ("selected".equals(tag)) {
					switchFragment("已选择的文件", true);
					lookUpBtn.setTag("all");
					lookUpBtn.setText("取消查看");
				} else if ("all".equals(tag)) {
					ChooseFileListActivity.this.onBackPressed();
				}
			}
		});
        confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				// The paths are copied into an ArrayList so they can be put on the intent; the
				// caller's own intent, with its extras, is returned as the result.
				intent.putExtra("selectedPath", new ArrayList<String>(selectedPath));
				setResult(RESULT_OK, intent);
				getSupportFragmentManager().popBackStack();
				finish();
			}
		});
    }

    public void switchFragment(String path, boolean isAddToBack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ChooseFileListFragment fragment = new ChooseFileListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        // Each fragment gets the "suffix" array from the launching intent, so the same filter
        // applies in every folder.
        bundle.putStringArray("suffix", getIntent().getStringArrayExtra("suffix"));
        fragment.setArguments(bundle);
        ft.replace(R.id.frame_filelist_content, fragment);
        // Only nested folders and the selection view are added to the back stack, so back returns
        // to the parent folder and back from the root closes the activity.
        if (isAddToBack){
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        // Runs after every back press, including leaving a folder, so the look-up button always
        // returns to its "查看已选" state.
        super.onBackPressed();
        if (lookUpBtn != null) {
            lookUpBtn.setTag("selected");
            lookUpBtn.setText("查看已选");
        }
    }

    @Override
    public void enterFolder(String path) {
        switchFragment(path, true);
    }

    @Override
    public void updateCurrentPath(String path) {
        TextView tv = (TextView)findViewById(R.id.current_path);
        tv.setText(path);
    }

    @Override
    public void updateSelectedState(String path, boolean isChecked) {
        if (selectedPath == null){
            selectedPath = new HashSet<String>();
        }
        if (isChecked){
            selectedPath.add(path);
        }else {
            selectedPath.remove(path);
        }
        // The confirm button is enabled only while at least one path is selected, and its label
        // carries the count, for example "确定(3)".
        if (selectedPath.size() > 0){
            confirmBtn.setText("确定(" + selectedPath.size() + ")");
            confirmBtn.setEnabled(true);
        }else {
            confirmBtn.setText("确定(0)");
            confirmBtn.setEnabled(false);
        }
        calculateAllSize();
    }

    /**
     * 计算所有已选择的文件总大小
     */
    private void calculateAllSize() {
        long size = 0;
        // File.length gives 0 for a path that no longer exists, so such paths add nothing to the
        // total.
        for (String path : selectedPath){
            File file = new File(path);
            size += file.length();
        }
        sizeTV.setText("已选" + FormetFileSize(size));
    }

    /**
     * 转换文件大小
     */
    private String FormetFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        String wrongSize = "0.0B";
        // Zero returns early with "0.0B", because "#.00" would print 0 as ".00".
        if (fileS == 0) {
            return wrongSize;
        }
        // Thresholds are powers of 1024: 1536 bytes goes to the KB branch as 1536 / 1024 = 1.5,
        // printed as "1.50KB", and 3145728 bytes gives "3.00MB".
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    @Override
    public boolean isChecked(String path) {
        // Safe to call before any selection exists; it reports false until the set is created.
        return selectedPath == null ? false : selectedPath.contains(path);
    }

    @Override
    public Set<String> getSelected() {
        // Returns the live set itself, and null before the first toggle.
        return selectedPath;
    }
}
