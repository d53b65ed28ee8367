/*
 * Lists the entries of one directory, folders first and then files that pass a suffix filter, and
 * lets the user tick files while the hosting activity keeps the selection. The hosting activity
 * must implement OnItemClickCallBack. The fragment reads the path and suffix arguments when
 * attached and builds the adapter at once, and the adapter scans the directory in its constructor.
 * Row taps go through onListItemClick: a file row clicks its own checkbox, whose listener reports
 * the new state to the host, and a folder row asks the host to open that folder. When the
 * directory cannot be listed, the adapter shows the host's current selection instead.
 */
package com.zenlevio.ivd.activity.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevio.ivd.R;
import com.zenlevio.ivd.component.NativeImageLoader;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChooseFileListFragment extends ListFragment {

    /**
     * Directory whose contents this fragment shows, taken from the "path" argument.
     */
    private String mPath;

    /**
     * Accepted file extensions from the "suffix" argument; null or empty lets every entry through
     * FilterBysuffix.
     */
    private String[] suffix;

    private OnItemClickCallBack mOnItemClickCallBack;

    private ListViewAdapter mAdapter;

    /**
     * Contract the host activity fulfils: it owns the set of selected paths, navigates when a
     * folder is chosen and is told which folder is on screen. isChecked is asked once for each
     * file row as it is built, and getSelected is read only when the directory listing fails.
     */
    public interface OnItemClickCallBack {

        public void enterFolder(String folderPath);

        public void updateSelectedState(String itemPath, boolean check);

        public boolean isChecked(String itemPath);

        public void updateCurrentPath(String folderPath);

        public Set<String> getSelected();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement the callback.
        // It must be assigned before the adapter below, because the adapter constructor lists the
        // directory and may call getSelected on it.
        mOnItemClickCallBack = (OnItemClickCallBack) getActivity();
        // Throws NullPointerException if the fragment was added without arguments.
        mPath = getArguments().getString("path");
        suffix = getArguments().getStringArray("suffix");
        mAdapter = new ListViewAdapter(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(mAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Tells the host which folder is displayed each time this fragment's view is created.
        mOnItemClickCallBack.updateCurrentPath(mPath);
        return inflater.inflate(R.layout.component_listview, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The tag is the row's data map, set in getView, so its "path" entry identifies the tapped
        // entry without relying on the item id.
        String path = (String) ((Map) v.getTag()).get("path");
        File file = new File(path);
        if (file.isFile()) {
            // Clicking the checkbox rather than setting its state directly lets its change
            // listener report the toggle through updateSelectedState.
            v.findViewById(R.id.cb_isChecked).performClick();

        } else if (file.isDirectory()) {
            mOnItemClickCallBack.enterFolder(path);
        }
    }

    /**
     * Adapter over a list of row maps with keys name, path and img, plus size and date for files;
     * getView tells folder rows apart only by their folder icon.
     */
    class ListViewAdapter extends BaseAdapter {

        private Context context;
        private List<Map<String, Object>> list = null;
        /**
         * Maps a lower-case extension to an icon resource; the "unknow" entry is the fallback that
         * getImageId uses.
         */
        private Map<String, Integer> imageMap = new HashMap<String, Integer>();

        public ListViewAdapter(Context context) {
            imageMap.put("xml", R.drawable.file_type_xml_icon);
            imageMap.put("zip", R.drawable.file_type_zip_icon);
            imageMap.put("rar", R.drawable.file_type_zip_icon);
            imageMap.put("log", R.drawable.file_type_xml_icon);
            imageMap.put("amr", R.drawable.file_type_music_icon);
            imageMap.put("mp3", R.drawable.file_type_music_icon);
            imageMap.put("mp4", R.drawable.file_type_video_icon);
            imageMap.put("unknow", R.drawable.file_type_unknow_icon);
            imageMap.put("dcm", R.drawable.file_type_dicom_icon);
            this.context = context;

            // The list is filled during construction, so getCount never sees a null list.
            refreshFileList();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; taps are resolved through the view tag instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Map<String, Object> itemData = list.get(position);
            int resourceId = (Integer) itemData.get("img");
            final String path = (String) itemData.get("path");
            String name = (String) itemData.get("name");
            // A new row view is inflated on every call and convertView is not used, so the
            // listener and the thumbnail below are bound to this call's view only.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.component_choose_file_listitem, null);
            final ImageView fileImageIV = (ImageView) view
                    .findViewById(R.id.iv_file_image);

            TextView fileNameTV = (TextView) view.findViewById(R.id.tv_file_name);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.cb_isChecked);
            TextView fileSizeTV = (TextView) view.findViewById(R.id.tv_file_size);
            TextView fileDateTV = (TextView) view.findViewById(R.id.tv_file_date);

            fileNameTV.setText(name);
            fileImageIV.setImageResource(resourceId);
            // Any row without the folder icon is treated as a file: it shows the checkbox, size
            // and date and hides the iv_right view.
            if (resourceId != R.drawable.file_type_folder_icon) {
                checkBox.setVisibility(View.VISIBLE);
                fileSizeTV.setVisibility(View.VISIBLE);
                fileSizeTV.setText(itemData.get("size") + "");
                fileDateTV.setVisibility(View.VISIBLE);
                fileDateTV.setText(itemData.get("date") + "");
                view.findViewById(R.id.iv_right).setVisibility(View.GONE);
                // The listener is attached before setChecked, so restoring the host's stored state
                // also passes through updateSelectedState whenever that state differs from the
                // checkbox's initial state.
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        mOnItemClickCallBack.updateSelectedState(path,
                                isChecked);
                    }
                });
                checkBox.setChecked(mOnItemClickCallBack.isChecked(path));
                // Image files first get the unknown-type icon from getImageId, because no image
                // extension is in imageMap, and a thumbnail then replaces it.
                if (isImage(name)) {
                    fileImageIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // A bitmap returned directly is applied at once, and one delivered later
                    // through the callback is applied to the same view; in both cases only a
                    // non-null bitmap is set.
                    Bitmap bitmap = NativeImageLoader.getInstance()
                            .loadNativeImage(path, new Point(50, 50),
                                    new NativeImageLoader.NativeImageCallBack() {
                                        @Override
                                        public void onImageLoader(Bitmap bitmap,
                                                                  String path) {
                                            if (bitmap != null) {
                                                fileImageIV
                                                        .setImageBitmap(bitmap);
                                            }
                                        }
                                    });
                    if (bitmap != null) {
                        fileImageIV.setImageBitmap(bitmap);
                    }
                }
            }
            // Stores the row map so onListItemClick can read the path back.
            view.setTag(itemData);
            return view;
        }

        /**
         * Rebuilds list in place: folders first, then files, each group ordered by name ignoring
         * case. Hidden entries whose names start with a dot are left out.
         */
        private void refreshFileList() {
            if (list != null) {
                list.clear();
            } else {
                list = new ArrayList<Map<String, Object>>();
            }

            File[] files = null;
            // Any exception from the listing, such as a SecurityException, is swallowed and leaves
            // files null, which is handled below the same way as a path that is not a readable
            // directory.
            try {
                files = new File(mPath)
                        .listFiles(new FilterBysuffix(suffix));
            } catch (Exception e) {
            }

            // listFiles returns null when mPath is not a directory or cannot be read; the list
            // then shows the host's selected files instead, and the method returns without listing
            // folder contents.
            if (files == null) {
                loadSelected();
                return;
            }

            // 文件夹排在文件前面，同类按名称排序
            Comparator<File> sortByName = new Comparator<File>() {
                // Folders sort before files, names within a group compare case-insensitively, and
                // null entries sort first. For example, folder b, file A.txt and folder a come out
                // as a, b, A.txt.
                public int compare(File f1, File f2) {
                    if (f1 == null || f2 == null) {
                        return (f1 != null) ? 1 : -1;
                    }
                    if (f1.isDirectory() && f2.isDirectory()) {
                        return (f1.getName().compareToIgnoreCase(f2.getName()));

                    } else {
                        if (f1.isDirectory() && !f2.isDirectory()) {
                            return -1;
                        } else if (f2.isDirectory() && !f1.isDirectory()) {
                            return 1;
                        } else {
                            return (f1.getName().compareToIgnoreCase(f2
                                    .getName()));
                        }
                    }
                }
            };
            Arrays.sort(files, sortByName);

            List<Map<String, Object>> lfolders = new ArrayList<Map<String, Object>>();
            List<Map<String, Object>> lfiles = new ArrayList<Map<String, Object>>();
            // The sorted order is kept within each group, and adding the folder list before the
            // file list puts every folder ahead of every file.
            for (File file : files) {
                String fileSuffix = "";
                // A folder is shown only when its own listing succeeds, so unreadable folders
                // never appear as rows.
                if (file.isDirectory() && file.listFiles() != null
                        && file.getName().indexOf(".") != 0) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", file.getName());
                    map.put("path", file.getPath());
                    map.put("img", R.drawable.file_type_folder_icon);
                    lfolders.add(map);
                } else if (file.isFile() && file.getName().indexOf(".") != 0) {
                    // For example, "Report.MP3" gives the suffix mp3 and therefore the music icon.
                    fileSuffix = getSuffix(file.getName()).toLowerCase();

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", file.getName());
                    map.put("path", file.getPath());
                    map.put("img", getImageId(fileSuffix));
                    map.put("size", FormetFileSize(file.length()));
                    map.put("date", getModifyDate(file));

                    lfiles.add(map);
                }
            }
            list.addAll(lfolders);
            list.addAll(lfiles);

        }

        /**
         * Builds one file row for each path in the host's selection set, in that set's iteration
         * order; nothing is added when getSelected returns null.
         */
        private void loadSelected() {
            Set<String> selected = mOnItemClickCallBack.getSelected();
            if (selected != null) {
                List<Map<String, Object>> lfiles = new ArrayList<Map<String, Object>>();
                for (String path : selected) {
                    // Paths that no longer exist still get rows: File.length and lastModified
                    // return 0 for them, so the size shows as "0.0B".
                    File file = new File(path);
                    String fileSuffix = getSuffix(file.getName()).toLowerCase();

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", file.getName());
                    map.put("path", file.getPath());
                    map.put("img", getImageId(fileSuffix));
                    map.put("size", FormetFileSize(file.length()));
                    map.put("date", getModifyDate(file));
                    lfiles.add(map);
                }
                list.addAll(lfiles);
            }
        }

        private String getSuffix(String filename) {
            // The last dot wins: "a.tar.gz" yields "gz", and "notes", which has no dot, yields an
            // empty suffix.
            int dotIndex = filename.lastIndexOf('.');
            if (dotIndex < 0) {
                return "";
            } else {
                return filename.substring(dotIndex + 1);
            }
        }

        private int getImageId(String fileSuffix) {
            if (imageMap == null) {
                return 0;
            }
            if (imageMap.containsKey(fileSuffix)) {
                return imageMap.get(fileSuffix);
            }
            // Unmapped suffixes, including the empty one, fall back to the unknown-type icon.
            return imageMap.get("unknow");
        }

        private boolean isImage(String filename) {
            // The name is lower-cased before matching, so "Photo.PNG" matches through the png
            // alternative; at least one character must come before the extension.
            String reg = ".+(.JPEG|.jpeg|.JPG|.jpg|.GIF|.gif|.BMP|.bmp|.PNG|.png)$";

            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(filename.toLowerCase());
            return matcher.find();
        }

        /**
         * Uses the largest of B, KB, MB and GB whose 1024-based threshold the size reaches, and
         * prints two decimals with the "#.00" pattern. For example, 1536 bytes gives 1536 / 1024 =
         * 1.5, printed as "1.50KB", and 512 gives "512.00B". A size of exactly 0 returns "0.0B"
         * early.
         */
        private String FormetFileSize(long fileS) {// 转换文件大小
            DecimalFormat df = new DecimalFormat("#.00");
            String fileSizeString = "0.0B";
            if (fileS == 0) {
                return fileSizeString;
            }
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

        /**
         * Formats the last-modified time as yyyy-MM-dd HH:mm in the device's default time zone; a
         * missing file has lastModified 0, which is the epoch.
         */
        private String getModifyDate(File file) {
            long time = file.lastModified();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(time);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return sdf.format(cal.getTime());
        }
    }
}
