/*
 * Shows local photos in a grid and lets the user pick some of them. Each time the activity
 * resumes, a background task loads the photos and marks each one as selected (selectStatus 1),
 * unselected (2) or the last-used photo (3), then hands the list to the inner adapter. The adapter
 * puts a camera tile and a gallery tile ahead of the photos. Taps and drag gestures change each
 * photo's status and keep selectedPhotoList and the static maps in AlbumUtil in step, and
 * updateButton then refreshes the bottom bar. The send button returns the chosen paths through
 * setResult; crop, camera and gallery picks all lead to CropImageActivity, whose result is passed
 * back the same way.
 */
package com.peltenia.image.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.Picasso;
import com.peltenia.app.util.FileUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.image.AlbumUtil;
import com.peltenia.image.LocalPhotoInfo;
import com.peltenia.image.PhotoMagicStickUtils;
import com.peltenia.image.event.LoadImageEvent;
import com.peltenia.image.preview.PictureViewerActivity;
import com.peltenia.image.view.GestureSelectGridView;
import com.peltenia.mobile.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class PhotoListActivity extends CustomTitleActivity {

    final static String TAG = PhotoListActivity.class.getSimpleName();
    /**
     * Intent extra key for the selection limit. initData uses it only when the value is positive;
     * otherwise maxSelectNum stays at its default of 4.
     */
    public static final String MAX_SELECT = "PHOTOLIST_MAX_SELECT";
    /**
     * Put under FROM_WHERE_KEY in the intents that start the preview and crop screens, so those
     * screens can tell where they were opened from.
     */
    final static String FROM_PHOTO_LIST = "FROM_PHOTO_LIST";

    private static final int REQUEST_CODE_FOR_TROOP_ALBUM = 100;
    public static int THUMB_WIDHT = 200;
    /**
     * Request code for the camera capture started by handleSysJump and handled in
     * onActivityResult.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 121;// 拍照
    private static final int PHOTO_POSITION_INVALID = -1;
    GestureSelectGridView mGridView;
    /**
     * initData sets this to a fixed recent-album id. It keys the per-album entries in
     * AlbumUtil.sSelectItemPosMap and AlbumUtil.sLastAlbumPhotoCountMap.
     */
    String albumId;
    String albumName;
    boolean isWaitForResult = false;
    /**
     * Scroll-position restore runs only on the first load finished by this instance; later resumes
     * only refresh the data.
     */
    boolean firstResume = true;
    private boolean isFinishRestartInitActivity;
    /**
     * Static, so it outlives this instance. It holds the first visible grid position saved when
     * the preview opens, and -1 means nothing is saved. onPostExecute reads it and then resets it.
     */
    private static int sPhotoListFirstPos = -1;
    /**
     * A new task is created in every onResume and cancelled in onPause.
     */
    AsyncTask<Object, Object, List<LocalPhotoInfo>> queryPhotoTask;
    private boolean mHasSended;
    public NetworkImageView emptyImage;
    CheckBox troopAlbumSend;
    /**
     * Paths of the selected photos, in the order they were picked. It starts from the caller's
     * PhotoConst.PHOTO_PATHS extra and is written back into the intents sent to the preview and
     * crop screens.
     */
    ArrayList<String> selectedPhotoList;
    PhotoListAdapter photoListAdapter = null;
    View bottomBar;
    Button cropBtn;
    Button previewBtn;
    Button sendBtn;
    static final String FROM_WHERE_KEY = "FROM_WHERE";
    /**
     * Default limit of 4. A value of 1 makes a tap replace the previous pick, and makes send
     * return a single "result" path instead of a list.
     */
    int maxSelectNum = 4;
    /**
     * When true, a tap clears the AlbumUtil cache and the selection, and keeps only the tapped
     * photo. Drag gestures do nothing in this mode.
     */
    boolean isSingleMode = false;
    boolean isSendToAIO = false;
    private boolean isSingleDirectBack = false;
    private boolean isSingleNeedEdit = false;
    private boolean isCallFromPlugin = false;
    private boolean isRecodeLastAlbumPath = false;
    private boolean isSend = false;
    private boolean isContainGif = false;
    private int mCurrentQualityType;// 当前选中的质量类型
    private String customSendBtnText = null;

    /**
     * addAndRemovePhoto moves this forward at most once every 700 ms when a drag runs into the
     * selection limit.
     */
    long lastTime;// prevent so much selection in so short time
    /**
     * Grid position of the current pick when maxSelectNum is 1. Zero means no pick yet; this
     * cannot clash with a real photo, because positions 0 and 1 are the camera and gallery tiles.
     */
    private int lastPosition = 0;
    /**
     * Side length of a square grid cell, computed by initConfig and used by the grid columns and
     * by each cell's layout params.
     */
    int mImageWidth;
    int mImageHeight;

    private int mHorizontalSpacing;
    private int mVerticalSpacing;
    private int mEdgePadding;
    /**
     * File the camera app is asked to write to. onActivityResult checks it before going on to
     * crop.
     */
    private File takepicfile;
    private int curType;
    public final static int TYPE_PHOTOLIST = 12;
    /**
     * Read from the caller's "requestCode" extra and used as the result code when the send button
     * returns the selection.
     */
    private int requestCode = -1;
    /**
     * Request code for the system gallery pick started from the gallery tile.
     */
    private static int RESULT_LOAD_IMAGE = 28;
    /**
     * Progress dialog shown while photos load. It is created once and reused by
     * showProgressDialog.
     */
    private Dialog pd;

    private AdapterView.OnItemClickListener mPhotoListItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid positions 0 and 1 are the camera and gallery tiles, not photos, so they are
            // sent to handleSysJump.
            if (position < 2) {
                handleSysJump(position);
                return;
            }

            PhotoListAdapter adapter = ((PhotoListAdapter) parent.getAdapter());
            LocalPhotoInfo photoInfo = adapter.getItem(position);
            LogUtil.d("OnSelectListener", 1, "onItemClick" + position);
            if (!isSingleMode) {
                // A full list blocks only new picks: a photo that is already selected can still be
                // tapped off. A limit of 1 is exempt because a new pick replaces the old one
                // below.
                int oldSelectStatus = photoInfo.selectStatus;
                // 达到选择上限时提示
                if ((oldSelectStatus != 1) && selectedPhotoList.size() >= maxSelectNum
                        && maxSelectNum != 1) {
                    ToastUtil.showShort(getThisActivity(),
                            "照片选择达到上限");
                    return;
                }
                // Status 1 becomes 2, and any other status, including the last-used mark 3,
                // becomes 1. A tapped last-used photo is therefore selected.
                photoInfo.selectStatus = (oldSelectStatus == 1) ? 2
                        : 1;
                boolean isSelected = (photoInfo.selectStatus == 1);
                String path = photoInfo.path;
                if (isSelected) {
                    // With a limit of 1, the previous pick is first turned off and dropped from
                    // the list and from both AlbumUtil maps. For example, picking position 5 and
                    // then 8 sets 5 back to status 2 and leaves only 8's path in
                    // selectedPhotoList.
                    if (maxSelectNum == 1) {
                        if (lastPosition != 0 && lastPosition != position) {
                            LocalPhotoInfo photoInfoLast = adapter.getItem(lastPosition);
                            photoInfoLast.selectStatus = 2;
                            String pathlast = photoInfoLast.path;

                            selectedPhotoList.remove(pathlast);

                            HashMap<String, Integer> itemPosMap = AlbumUtil.sSelectItemPosMap.get(albumId);
                            if (itemPosMap != null) {
                                itemPosMap.remove(pathlast);
                            }

                            HashMap<String, Pair<String, String>> selectItemAlbum = AlbumUtil.sSelectItemAlbum;
                            if (selectItemAlbum.containsKey(pathlast)) {
                                selectItemAlbum.remove(pathlast);
                            }
                        }
                        lastPosition = position;
                    }
                    if (emptyImage != null && !TextUtils.isEmpty(path)) {
                        emptyImage.setImageUriPath(path);
                    }
                    selectedPhotoList.add(path);
                    // Records, for this album, the first visible grid position at the moment each
                    // path was picked. On the next first load, onPostExecute scrolls to the entry
                    // added most recently.
                    LinkedHashMap<String, Integer> itemPosMap = AlbumUtil.sSelectItemPosMap.get(albumId);
                    if (itemPosMap == null) {
                        itemPosMap = new LinkedHashMap<String, Integer>();
                        AlbumUtil.sSelectItemPosMap.put(albumId, itemPosMap);
                    }
                    itemPosMap.put(path, mGridView.getFirstVisiblePosition());

                    // Remembers the album id and name each path came from. An existing entry is
                    // kept, so the first album recorded for a path wins.
                    HashMap<String, Pair<String, String>> selectItemAlbum = AlbumUtil.sSelectItemAlbum;
                    if (!selectItemAlbum.containsKey(path)) {
                        Pair<String, String> pair = new Pair<String, String>(albumId, albumName);
                        selectItemAlbum.put(path, pair);
                    }
                } else {
                    // Deselecting undoes both steps above: the path leaves the list, the per-album
                    // position map and the album lookup.
                    selectedPhotoList.remove(path);

                    HashMap<String, Integer> itemPosMap = AlbumUtil.sSelectItemPosMap.get(albumId);
                    if (itemPosMap != null) {
                        itemPosMap.remove(path);
                    }

                    HashMap<String, Pair<String, String>> selectItemAlbum = AlbumUtil.sSelectItemAlbum;
                    if (selectItemAlbum.containsKey(path)) {
                        selectItemAlbum.remove(path);
                    }

                }

                getIntent().getStringExtra("PhotoConst.INIT_ACTIVITY_CLASS_NAME");
                // Redraws the cells with their new status and updates the button counts and
                // enabled state.
                adapter.notifyDataSetChanged();
                updateButton();
            } else {// 单选模式
                // The single pick is written into this activity's own intent together with the
                // album id and name, under the same keys that the crop path uses.
                AlbumUtil.clearCache();
                selectedPhotoList.clear();
                selectedPhotoList.add(photoInfo.path);
                Intent intent = getIntent();
                intent.putExtra("ALBUM_NAME", albumName);
                intent.putExtra("ALBUM_ID", albumId);
                intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", selectedPhotoList);
                if (selectedPhotoList.size() == 1) {
                    intent.putExtra("PhotoConst.SINGLE_PHOTO_PATH", selectedPhotoList.get(0));
                }
                if (isSingleDirectBack) {
                } else if (isSingleNeedEdit) {

                } else {
                }
            }
        }
    };

    /**
     * Fits three square cells across the screen. The width left after two edge paddings and two
     * gaps is split three ways; for example, a 1080 px screen with 6 px padding and 4 px spacing
     * gives (1080 - 12 - 8) / 3 = 353 px.
     */
    private void initConfig() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        mEdgePadding = getResources().getDimensionPixelSize(R.dimen.new_photo_list_cell_edge_padding);
        mHorizontalSpacing = getResources().getDimensionPixelSize(
                R.dimen.new_photo_list_cell_horizontal_spacing);
        mVerticalSpacing = getResources()
                .getDimensionPixelSize(R.dimen.new_photo_list_cell_vertical_spacing);

        mImageWidth = (display.getWidth() - mEdgePadding * 2 - mHorizontalSpacing * 2) / 3;
        mImageHeight = mImageWidth;
    }

    private final static int COLUMN_COUNT = 3;

    /**
     * Drag selection. mSelectedOperation records whether the drag started on a selected photo, and
     * every photo the drag covers gets the opposite state. mMaxIndex and mMinIndex track how far
     * the drag has reached on each side, so that cells it has left again can be set back.
     */
    GestureSelectGridView.OnSelectListener mOnSelectChangeListener =
            new GestureSelectGridView.OnSelectListener() {
                boolean mSelectedOperation;
                int mMaxIndex = Integer.MIN_VALUE;
                int mMinIndex = Integer.MAX_VALUE;

                @Override
                public void onSelectBegin(int beginIndex) {
                    if (!isSingleMode) {
                        LocalPhotoInfo info = photoListAdapter.getItem(beginIndex);
                        // The camera and gallery tiles hold no photo to select.
                        if (info == null) {
                            return;
                        }
                        // Starting on a selected photo makes the whole drag deselect; starting on
                        // an unselected one makes it select.
                        mSelectedOperation = info.selectStatus == 1;
                        boolean bReturn = addAndRemovePhoto(info, !mSelectedOperation);
                        if (bReturn) {
                            updateButton();
                            mGridView.invalidateViews();
                        }
                        LogUtil.d("OnSelectListener", 1,
                                "onSelectBegin beginIndex:" + beginIndex);
                    }
                }

                @Override
                public void onSelectChanged(int beginIndex, int selectIndex) {
                    if (!isSingleMode) {
                        LogUtil.d("OnSelectListener", 1,
                                "onSelectChanged beginIndex:" + beginIndex + " selectIndex:"
                                        + selectIndex);

                        // Puts the range in ascending order whichever way the finger moves, and
                        // widens the farthest reach on that side.
                        int startIndex = beginIndex;
                        int endIndex = selectIndex;
                        if (selectIndex < beginIndex) {
                            startIndex = selectIndex;
                            endIndex = beginIndex;

                            if (mMinIndex > selectIndex) {
                                mMinIndex = selectIndex;
                            }

                        } else {
                            if (mMaxIndex < selectIndex) {
                                mMaxIndex = selectIndex;
                            }
                        }

                        // Applies the drag's state to every cell between the start and the current
                        // cell. The tiles give null and addAndRemovePhoto skips them.
                        for (int i = startIndex; i <= endIndex; i++) {
                            LocalPhotoInfo info = photoListAdapter.getItem(i);
                            addAndRemovePhoto(info, !mSelectedOperation);
                        }

                        // Cells past the current end, up to the farthest point reached, get the
                        // reverse state. For example, a drag from 4 over unselected photos out to
                        // 9 and back to 7 selects 4 to 9, and this loop then deselects 8 and 9.
                        for (int i = endIndex + 1; i <= mMaxIndex; i++) {
                            LocalPhotoInfo info = photoListAdapter.getItem(i);
                            addAndRemovePhoto(info, mSelectedOperation);
                        }

                        // The same reset on the low side, for cells below the current start that
                        // the drag reached earlier.
                        for (int i = mMinIndex; i < startIndex; i++) {
                            LocalPhotoInfo info = photoListAdapter.getItem(i);
                            addAndRemovePhoto(info, mSelectedOperation);
                        }

                        updateButton();
                        mGridView.invalidateViews();
                    }
                }

                @Override
                public void onSelectEnd() {
                    if (!isSingleMode) {
                        LogUtil.d("OnSelectListener", 1, "onSelectEnd");

                        // Clears the drag state so that the next gesture starts fresh.
                        mSelectedOperation = false;
                        mMaxIndex = Integer.MIN_VALUE;
                        mMinIndex = Integer.MAX_VALUE;
                    }
                }
            };

    /**
     * Sets one photo to the given state and returns true only when its status and
     * selectedPhotoList actually change; callers use this to decide whether to redraw.
     */
    private boolean addAndRemovePhoto(LocalPhotoInfo photoInfo, boolean isSelected) {
        boolean changed = false;
        // A drag across the camera and gallery tiles passes no photo for them.
        if (photoInfo == null) {
            return changed;
        }
        int oldSelectStatus = photoInfo.selectStatus;
        // Asking for the state the photo is already in does nothing.
        if ((oldSelectStatus == 1) && isSelected) {
            return changed;
        }

        if ((oldSelectStatus == 2) && !isSelected) {
            return changed;
        }

        // Selecting an unselected photo while the list already holds maxSelectNum paths changes
        // nothing here; it only moves lastTime forward when at least 700 ms have passed.
        if ((oldSelectStatus == 2) && isSelected
                && (selectedPhotoList.size() >= maxSelectNum)) {
            long currentTime = System.currentTimeMillis();
            long slot = currentTime - lastTime;
            if (slot >= 700) {
                lastTime = currentTime;
            }
        } else {
            if (isSelected) {
                selectedPhotoList.add(photoInfo.path);
                photoInfo.selectStatus = 1;
            } else {
                selectedPhotoList.remove(photoInfo.path);
                photoInfo.selectStatus = 2;
            }

            changed = true;
        }

        return changed;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qq_photo_list);

        getWindow().setBackgroundDrawable(null);

        initConfig();
        initData();
        initUI();

        Intent intent = getIntent();
        if (LogUtil.isColorLevel()) {
            LogUtil.d("SELECT_PHOTO_TRACE", 1, TAG
                    + " onCreate(),extra is:" + intent.getExtras());
        }
        if (LogUtil.isColorLevel()) {
            LogUtil.d("SELECT_PHOTO_TRACE", 1, TAG
                    + ",hashCode is:" + System.identityHashCode(this));
        }
    }

    // 初始化
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private void initUI() {
        emptyImage = new NetworkImageView(this);
        previewBtn = (Button) findViewById(R.id.preview_btn);
        cropBtn = (Button) findViewById(R.id.crop_btn);
        sendBtn = (Button) findViewById(R.id.send_btn);
        bottomBar = findViewById(R.id.tool_bar);
        // Three columns of the computed width. Edge padding is set on the left and right only; top
        // and bottom padding keep their layout values.
        mGridView = (GestureSelectGridView) findViewById(R.id.photo_list_gv);
        mGridView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mGridView.setNumColumns(3);
        mGridView.setColumnWidth(mImageWidth);
        mGridView.setHorizontalSpacing(mHorizontalSpacing);
        mGridView.setVerticalSpacing(mVerticalSpacing);
        mGridView.setPadding(mEdgePadding, mGridView.getPaddingTop(), mEdgePadding,
                mGridView.getPaddingBottom());
        // Taps go to the item listener and drags go to the gesture listener; both change the same
        // selection state.
        mGridView.setOnItemClickListener(mPhotoListItemClickListener);
        mGridView.setOnIndexChangedListener(mOnSelectChangeListener);
        // The over-scroll setting exists only on API levels above 8, hence the version check.
        if (Build.VERSION.SDK_INT > 8) {
            mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // The adapter starts empty and gets its photos from onPostExecute after the background
        // load.
        photoListAdapter = new PhotoListAdapter(this);
        mGridView.setAdapter(photoListAdapter);

        // initData clears albumName, so at this point the fallback title is the one applied.
        if (albumName != null) {
            setTitle(albumName);
        } else {
            setTitle("最近照片");
        }

        // setBottomBtn sets the listeners and initial text; updateButton then sets the enabled
        // state from the preselected paths.
        setBottomBtn();// 底部按钮事件
        updateButton();// 按钮

    }

    // 初始化数据
    private void initData() {
        // Registration here is matched by unregister in onDestroy; while registered,
        // onEventMainThread receives LoadImageEvent posts.
        EventBus.getDefault().register(this);

        Intent intent = getIntent();
        if (LogUtil.isColorLevel()) {
            LogUtil.d("SELECT_PHOTO_TRACE", 1, TAG
                    + " initData(),intent extras is:" + intent.getExtras());
        }
        intent.getBooleanExtra("album_enter_directly", false);
        albumId = "$RecentAlbumId";
        albumName = null;
        // Paths passed in by the caller start out selected. A missing extra becomes an empty list,
        // so later code can call size and add without null checks.
        selectedPhotoList = intent.getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
        if (selectedPhotoList == null) {
            selectedPhotoList = new ArrayList<String>();
        }
        requestCode = intent.getIntExtra("requestCode", -1);
        isWaitForResult = intent.getBooleanExtra("PhotoConst.HANDLE_DEST_RESULT", false);
        isSingleDirectBack = intent.getBooleanExtra("PhotoConst.IS_SINGLE_DERECTBACK_MODE", false);
        isSingleNeedEdit = intent.getBooleanExtra("PhotoConst.IS_SINGLE_NEED_EDIT", false);
        isCallFromPlugin = intent.getBooleanExtra("PhotoConst.IS_CALL_IN_PLUGIN", false);
        isRecodeLastAlbumPath =
                intent.getBooleanExtra("PhotoConst.IS_RECODE_LAST_ALBUMPATH", true);

        mCurrentQualityType = intent.getIntExtra("PhotoConst.CURRENT_QUALITY_TYPE", 0);
        if (maxSelectNum > 1) {
            isSingleMode = false;
        }
        // Only a positive extra replaces the default; a missing, zero or negative value keeps 4.
        int value = intent.getIntExtra(MAX_SELECT, -1);
        if (value > 0) {
            maxSelectNum = value;
        }
        isFinishRestartInitActivity = intent.getBooleanExtra("PhotoConst.IS_FINISH_RESTART_INIT_ACTIVITY", false);//重启
        isSend = intent.getBooleanExtra("PhotoConst.SEND_FLAG", false);
        if (isSend) {
        }
        // Replaces the default send label in setBottomBtn when the caller provides one.
        customSendBtnText = intent.getStringExtra("PhotoConst.CUSTOM_SENDBTN_TEXT");
    }

    private void setBottomBtn() {
        // 底部按钮处理
        bottomBar.setVisibility(View.VISIBLE);

        // updateButton later sets the label again from the selection count.
        sendBtn.setText(customSendBtnText != null ? customSendBtnText : "确定");

        previewBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored in this activity's own intent, and that same intent is
                // retargeted to PictureViewerActivity, so the viewer gets every extra the list was
                // started with.
                Intent intent = getIntent();
                intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", selectedPhotoList);

                intent.putExtra(FROM_WHERE_KEY, FROM_PHOTO_LIST);
                // Saved in the static field so that a newly created list can scroll back to where
                // the user was.
                sPhotoListFirstPos = mGridView.getFirstVisiblePosition();
                intent.setClass(PhotoListActivity.this,PictureViewerActivity.class);
                startActivity(intent);
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turned off at once so that a second tap cannot fire before finish completes.
                sendBtn.setClickable(false);
                // updateButton enables this button only while at least one path is selected, so
                // get(0) has an element to return.
                if (maxSelectNum == 1) {
                    Intent it = new Intent();
                    it.putExtra("result", selectedPhotoList.get(0));
                    setResult(requestCode,it);
                    finish();
                } else {
                    // Several photos go back as a list, under the key that brings a selection in.
                    Intent it = new Intent();
                    it.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", selectedPhotoList);
                    setResult(requestCode,it);
                    finish();
                }
            }
        });

        cropBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入裁剪
                if (selectedPhotoList != null && selectedPhotoList.size() > 0) {
                    Intent intent = getIntent();
                    intent.putExtra("ALBUM_NAME", albumName);
                    intent.putExtra("ALBUM_ID", albumId);
                    intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", selectedPhotoList);
                    // The crop output goes to a new file under FileUtil.SDCARD_PATH, named by the
                    // current time in milliseconds.
                    String targetPath = FileUtil.SDCARD_PATH + System.currentTimeMillis() + ".jpg";
                    intent.putExtra("PhotoConst.TARGET_PATH", targetPath);
                    intent.putExtra("image_path",selectedPhotoList.get(0));
                    if (selectedPhotoList.size() == 1) {
                        intent.putExtra("PhotoConst.SINGLE_PHOTO_PATH", selectedPhotoList.get(0));
                    }
                    intent.putExtra(FROM_WHERE_KEY, FROM_PHOTO_LIST);
                    int size = selectedPhotoList.size();
                    // Hands the newest pick and the adapter count to AlbumUtil, which can later
                    // mark and scroll to that photo as the last-used one.
                    if (size > 0) {
                        String path = selectedPhotoList.get(size - 1);
                        AlbumUtil.putRecordLastPosData(intent, albumId, path, photoListAdapter.getCount(),
                                isRecodeLastAlbumPath);
                    }
                    intent.setClass(PhotoListActivity.this, CropImageActivity.class);
                    // CLEAR_TOP together with SINGLE_TOP reuses a crop screen already in the task
                    // instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intent,CROP);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Puts the selection and quality type back into the intent and closes; unlike the send
        // button, this calls no setResult.
        Intent intent = getIntent();
        intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", selectedPhotoList);
        intent.putExtra("PhotoConst.CURRENT_QUALITY_TYPE", mCurrentQualityType);
        finish();
    }

    @Override
    public void finish() {
        // Every close goes through here, including send and crop completion, so all of them get
        // the same exit animation.
        super.finish();
        overridePendingTransition(R.anim.activity_pic_out, R.anim.activity_out_bottom);// 关闭该Activity消失动画
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    /**
     * Request code for CropImageActivity, used by the crop button and by both the camera and
     * gallery branches.
     */
    private static final int CROP = 134;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A crop that returns a non-empty "image_path" ends this screen; that path is passed back
        // as "result", with CROP as the result code.
        if (requestCode == CROP) {
            if (data != null) {
                String path = data.getStringExtra("image_path");
                if(!TextUtils.isEmpty(path)) {
                    Intent it = new Intent();
                    it.putExtra("result", path);
                    setResult(requestCode, it);
                    finish();
                }
            }
        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && null != data) {
            // A gallery pick returns a content Uri, which is resolved to a file path through the
            // MediaStore DATA column.
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor =
                    getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // This assigns the path field, so the value outlives this call. An empty cursor
                // or one without the column gives the URI's own path too.
                path = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : selectedImage.getPath();
                cursor.close();
            } else {
                path = selectedImage.getPath();
            }
            // The resolved path goes into this activity's intent as both the source and the single
            // photo, and crop is started just as for a grid pick.
            if (!TextUtils.isEmpty(path)) {
                Intent intent = getIntent();

                String targetPath = FileUtil.SDCARD_PATH + System.currentTimeMillis() + ".jpg";
                intent.putExtra("PhotoConst.TARGET_PATH", targetPath);
                intent.putExtra("image_path", path);
                intent.putExtra("PhotoConst.SINGLE_PHOTO_PATH", path);
                intent.putExtra(FROM_WHERE_KEY, FROM_PHOTO_LIST);

                intent.setClass(this, CropImageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent,CROP);
            }
        } else if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {
            // Only a non-empty file at takepicfile goes on to crop; otherwise the camera result is
            // dropped.
            if (takepicfile != null && takepicfile.exists() && takepicfile.length() > 0) {
                Intent intent = getIntent();
                String targetPath = FileUtil.SDCARD_PATH + System.currentTimeMillis() + ".jpg";
                intent.putExtra("PhotoConst.TARGET_PATH", targetPath);
                intent.putExtra("image_path", takepicfile.getAbsolutePath());
                intent.putExtra("PhotoConst.SINGLE_PHOTO_PATH", takepicfile.getAbsolutePath());
                intent.putExtra(FROM_WHERE_KEY, FROM_PHOTO_LIST);
                intent.setClass(this, CropImageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(intent,CROP);
            }
        }
    }

    /**
     * The first call builds and shows the dialog. Later calls cancel the existing one and show it
     * again. Any exception is logged and pd is cleared, so the next call builds a new dialog.
     */
    private void showProgressDialog() {
        try {
            if (pd != null) {
                cancleProgressDailog();
            } else {
                pd= new Dialog(this, R.style.qZoneInputDialog);
                pd.setCancelable(true);
                pd.show();
                pd.setContentView(R.layout.photo_preview_progress_dialog);
            }
            if (!pd.isShowing()) {
                pd.show();
            }
        } catch (Exception e) {
            LogUtil.e("PhotoListActivity", 1, "dialog error");
            pd = null;
        }
    }
    private void cancleProgressDailog() {
        if (pd != null) {
            pd.cancel();
        }
    }

    /**
     * Holds the file path resolved from the latest gallery pick in onActivityResult; it starts
     * empty.
     */
    String path = "";
    @Override
    protected void onResume() {
        super.onResume();
        // The photo list is queried again on every resume, so the grid matches the device each
        // time the user comes back.
        queryPhotoTask = new AsyncTask<Object, Object, List<LocalPhotoInfo>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // The empty view is removed while loading so that it does not flash before results
                // arrive; onPostExecute puts it back only for an empty result.
                mGridView.setEmptyView(null);
                showProgressDialog();
            }

            @Override
            protected List<LocalPhotoInfo> doInBackground(Object... params) {
                List<LocalPhotoInfo> photoList =
                        PhotoMagicStickUtils.getAllPhotoes(PhotoListActivity.this, albumId,
                                albumName, isContainGif);
                if (photoList == null) {
                    if (LogUtil.isColorLevel()) {

                        LogUtil.d("SELECT_PHOTO_TRACE", 1, "photoList is null");
                    }
                } else {
                    // 剔除已不存在的已选图片
                    if (selectedPhotoList != null && selectedPhotoList.size() != 0) {
                        for (int i = 0; i < selectedPhotoList.size(); i++) {
                            String tempPath = selectedPhotoList.get(i);
                            File file = new File(tempPath);
                            if (!file.exists()) {
                                selectedPhotoList.remove(i);
                                // Stepping back one keeps the index on the element that moved into
                                // the removed slot. For [a, b, c] with b missing, b is removed at
                                // index 1, i returns to 0, and the next pass checks c at index 1.
                                i--;
                            }
                        }
                    }
                    LocalPhotoInfo info = null;
                    for (int i = 0; i < photoList.size(); i++) {
                        info = photoList.get(i);
                        if (info.path == null) {
                            continue;
                        }
                        // Paths already in the selection are shown as selected; every other photo
                        // is either the last-used mark or unselected.
                        if (selectedPhotoList != null && selectedPhotoList.contains(info.path)) {
                            info.selectStatus = 1;
                        } else {
                            // If this album has no recorded count, count stays 0. This loop runs
                            // only for a non-empty list, so no photo can get status 3 in that
                            // case.
                            long timeSlot = System.currentTimeMillis() - AlbumUtil.sLastAlbumRecordTime;
                            int count = 0;
                            if (AlbumUtil.sLastAlbumPhotoCountMap.containsKey(albumId)) {
                                count = AlbumUtil.sLastAlbumPhotoCountMap.get(albumId);
                            }

                            // 图片数量未变且在300s内时标记上次选择的位置
                            if (isRecodeLastAlbumPath && timeSlot <= 300000 && count == photoList.size()
                                    && info.path.equals(AlbumUtil.sLastAlbumPath)) {
                                info.selectStatus = 3;
                            } else {
                                info.selectStatus = 2;
                            }

                        }

                    }
                    if (LogUtil.isColorLevel()) {
                        LogUtil.d("SELECT_PHOTO_TRACE", 1,
                                "photoList size is:" + photoList.size());
                    }
                }
                return photoList;
            }

            @Override
            protected void onPostExecute(List<LocalPhotoInfo> result) {
                // The result is loaded whether or not it is empty. setPhotoList accepts null and
                // leaves only the two tiles.
                cancleProgressDailog();
                photoListAdapter.setPhotoList(result);
                if (result == null || result.size() == 0) {
                    mGridView.setEmptyView(findViewById(R.id.empty_view));
                }
                // On the first load, the scroll target comes from the position saved by the
                // preview button if there is one; otherwise from the newest per-album pick record;
                // otherwise from the first photo marked 3.
                if (firstResume) {
                    firstResume = false;
                    int firstPos = sPhotoListFirstPos;
                    if (firstPos == -1) {//初次进入
                        LinkedHashMap<String, Integer> itemPosMap = AlbumUtil.sSelectItemPosMap.get(albumId);
                        if (itemPosMap != null) {
                            int size = itemPosMap.size();
                            if (size > 0) {
                                Set<String> keys = itemPosMap.keySet();
                                // Keys keep insertion order, so the last key is the most recent
                                // pick, and its value is the first visible position saved when it
                                // was picked.
                                firstPos = itemPosMap.get(keys.toArray()[size - 1]);
                            }
                        }
                        if (firstPos == -1 && isRecodeLastAlbumPath && result != null) {
                            int i = 0;
                            for (LocalPhotoInfo imageInfo : result) {
                                if (imageInfo.selectStatus == 3) {
                                    firstPos = i;
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        }
                    } else {//从预览界面返回
                        sPhotoListFirstPos = -1;
                    }
                    // Keeps the target inside the adapter's range. For example, 50 with 30 items
                    // becomes 29, and -1 becomes 0.
                    int itemCount = photoListAdapter.getCount();
                    if (itemCount == 0) {
                        firstPos = 0;
                    } else if (firstPos > itemCount - 1) {
                        firstPos = itemCount - 1;
                    } else if (firstPos < 0) {
                        firstPos = 0;
                    }

                    if (LogUtil.isColorLevel()) {
                        LogUtil.d("SELECT_PHOTO_TRACE", 1,
                                "EPhotoListActivity,start to position,firstPos is:" + firstPos);
                    }
                    mGridView.setSelection(firstPos);
                }
                photoListAdapter.notifyDataSetChanged();
                updateButton();
            }
        };
        queryPhotoTask.execute();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // cancel(true) interrupts the background query; AsyncTask does not call onPostExecute for
        // a cancelled task.
        if (queryPhotoTask != null) {
            queryPhotoTask.cancel(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @SuppressWarnings("CheckStyle")
    public void onEventMainThread(LoadImageEvent event) {
        if (event != null && event.type == TYPE_PHOTOLIST) {
            event.updateView();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData.
        EventBus.getDefault().unregister(this);
        photoListAdapter = null;
    }

    /**
     * Syncs the bottom bar with selectedPhotoList. For example, three selected paths enable send
     * and preview, put the count 3 in brackets after the label, and disable crop. An empty list
     * also resets the quality type to 0.
     */
    private void updateButton() {

        String send = "确定";
        if (selectedPhotoList.size() > 0) {
            sendBtn.setEnabled(true);
            previewBtn.setEnabled(true);
            sendBtn.setText(send + "(" + selectedPhotoList.size() + ")");
        } else {
            sendBtn.setText(send);
            sendBtn.setEnabled(false);
            mCurrentQualityType = 0;
            previewBtn.setEnabled(false);
        }

        int size = selectedPhotoList.size();
        // Crop handles one image, so it is enabled only when exactly one path is selected.
        if (size == 1) {
            cropBtn.setEnabled(true);
        }else {
            cropBtn.setEnabled(false);
        }
        if (size > 0) {
            previewBtn.setEnabled(true);
        } else {
            previewBtn.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("选择照片", null);
    }

    /**
     * Tile 0 starts a camera capture into a time-named file in the external storage root; tile 1
     * opens the system picker for external images. Both results return to onActivityResult.
     */
    protected void handleSysJump(int position) {
        if (position == 0) {
            Intent cameraintent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takepicfile = new File(Environment.getExternalStorageDirectory(), getPhotoFileName());
            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(takepicfile));
            startActivityForResult(cameraintent, PHOTO_REQUEST_TAKEPHOTO);

        } else if (position == 1) {
            Intent i =
                    new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

            startActivityForResult(i, RESULT_LOAD_IMAGE);
        }
    }

    /**
     * Builds a name from the literal IMG, an underscore, the date and time to the second, and
     * ".jpg"; two captures within the same second get the same name.
     */
    private String getPhotoFileName() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }
    /**
     * Reads only the image bounds and returns the smallest power of two at which the scaled width
     * is below 480 and the scaled height is below 960. For example, 2000x1500 gives 2000/4 = 500
     * (still too wide) and then 250 by 187 at 8, so the result is 8.
     */
    private static int getImageScale(final String imagePath) {

        final BitmapFactory.Options option = new BitmapFactory.Options();

        option.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imagePath, option);

        int scale = 1;

        while (option.outWidth / scale >= IMAGE_MAX_WIDTH
                || option.outHeight / scale >= IMAGE_MAX_HEIGHT) {
            scale *= 2;
        }
        return scale;
    }

    private static int IMAGE_MAX_WIDTH = 480;
    private static int IMAGE_MAX_HEIGHT = 960;

    /**
     * Puts the camera icon on position 0 and the gallery icon on position 1; any other position
     * leaves the view unchanged.
     */
    public void handleSystemView(int position, ImageView imageView) {
        if (imageView != null) {
            int drawableid = -1;
            if (position == 0) {
                drawableid = R.drawable.photolist_camera;
            } else if (position == 1) {
                drawableid = R.drawable.photolist_gallery;
            }
            if (drawableid != -1) {
                Drawable drawable = getResources().getDrawable(drawableid);
                imageView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Two fixed tiles come first, followed by every loaded photo, so adapter position p maps to
     * photo p - 2.
     */
    private class PhotoListAdapter extends BaseAdapter {
        private ArrayList<LocalPhotoInfo> mAllImages;
        private LayoutInflater mInflater;
        private Activity activity;
        private Drawable mDefaultPhotoDrawable;
        private Resources mResources;

        public PhotoListAdapter() {
            mAllImages = new ArrayList<LocalPhotoInfo>();
            mInflater = getLayoutInflater();
            mResources = getResources();
            mDefaultPhotoDrawable = mResources.getDrawable(R.drawable.qzone_defaultphoto);
        }

        public PhotoListAdapter(PhotoListActivity photoListActivity) {
            this();
            activity = photoListActivity;
        }

        @Override
        public int getCount() {
            // The two extra entries are the camera and gallery tiles.
            return mAllImages.size() + 2;
        }

        /**
         * Returns null for the two tiles. A position past the end raises an exception, which is
         * caught and also gives null; callers treat null as "not a photo".
         */
        @Override
        public LocalPhotoInfo getItem(int position) {
            LocalPhotoInfo info = null;
            try {
                if (position < 2) {
                    info = null;
                } else {
                    info = mAllImages.get(position - 2);
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return info;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            Holder holder = null;
            if (view == null) {
                // New cells take the square size from initConfig; recycled cells reuse the views
                // cached in their Holder.
                view = mInflater.inflate(R.layout.qq_photo_select_item, null);
                view.setLayoutParams(new AbsListView.LayoutParams(mImageWidth, mImageHeight));
                holder = new Holder();
                holder.mImageView = (ImageView) view.findViewById(R.id.photo_select_item_photo_iv);
                holder.mSelectedColorView = (ImageView) view
                        .findViewById(R.id.photo_select_item_selected_color_iv);
                holder.mSelectedIconView = (ImageView) view
                        .findViewById(R.id.photo_select_item_selected_icon_iv);

                view.setTag(holder);
            } else {
                holder = (Holder) view.getTag();
            }

            ImageView imageView = holder.mImageView;
            ImageView selectedColorIV = holder.mSelectedColorView;
            ImageView selectedIconIV = holder.mSelectedIconView;

            imageView.setAdjustViewBounds(false);

            LocalPhotoInfo imageInfo = getItem(position);
            if (position < 2) {
                int drawableid = -1;
                // Cancels any pending photo load on this recycled view, so a late image cannot
                // replace the tile icon.
                Picasso.with(context).cancelRequest(imageView);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                if (position == 0) {
                    drawableid = R.drawable.photolist_camera;
                } else if (position == 1) {
                    drawableid = R.drawable.photolist_gallery;
                }
                imageView.setImageResource(drawableid);
                selectedColorIV.setVisibility(View.INVISIBLE);
                selectedIconIV.setVisibility(View.INVISIBLE);

            } else {
                // Photos are decoded at 360x360 with center crop; the placeholder shows until
                // loading finishes.
                Picasso.with(PhotoListActivity.this).load(new File(imageInfo.path)).placeholder(R.drawable.image_bg_transparent).resize(360, 360).centerCrop().into(imageView);

                if (imageInfo != null) {
                    // Status 1 shows the selection overlay and icon. Status 3 shows only the
                    // last-used background. Every other status clears both, because a recycled
                    // view may still carry the previous cell's look.
                    switch (imageInfo.selectStatus) {
                        case 1:
                            selectedColorIV.setVisibility(View.VISIBLE);
                            selectedIconIV.setVisibility(View.VISIBLE);

                            if (view.getBackground() != null) {
                                view.setBackgroundDrawable(null);
                            }

                            break;
                        case 2:
                            selectedColorIV.setVisibility(View.INVISIBLE);
                            selectedIconIV.setVisibility(View.INVISIBLE);

                            if (view.getBackground() != null) {
                                view.setBackgroundDrawable(null);
                            }

                            break;
                        case 3:
                            selectedColorIV.setVisibility(View.INVISIBLE);
                            selectedIconIV.setVisibility(View.INVISIBLE);

                            if (view.getBackground() == null) {
                                view.setBackgroundResource(R.drawable.aio_sendimage_lastmark);
                            }

                            break;
                        default:
                            selectedColorIV.setVisibility(View.INVISIBLE);
                            selectedIconIV.setVisibility(View.INVISIBLE);

                            if (view.getBackground() != null) {
                                view.setBackgroundDrawable(null);
                            }

                            break;
                    }
                }
            }

            return view;
        }

        /**
         * Copies the entries into the adapter's own list; a null or empty input leaves only the
         * two tiles.
         */
        public void setPhotoList(List<LocalPhotoInfo> photoList) {
            mAllImages.clear();
            if (photoList == null || photoList.size() == 0) {
                return;
            }
            mAllImages.addAll(photoList);
        }



        /**
         * Caches the cell's child views in the tag, so that recycled cells skip findViewById.
         */
        private class Holder {
            ImageView mImageView;
            ImageView mSelectedColorView;
            ImageView mSelectedIconView;
            ImageView mDrawable;
        }
    }

}
