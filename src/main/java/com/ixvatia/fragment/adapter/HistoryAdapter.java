/*
 * Shows share history as one flat list in which each HistoryParent batch header is followed by its
 * HistoryChildItem rows, with the groups sorted by HistoryParentComparator. Every getView call
 * inflates a fresh row, and child rows load their icons through yNetDownLoad. A tap plays music
 * through MediaModule, opens a video, picture or APK, or launches an app, depending on the file
 * type and the fragment's type. Records are removed either from a confirmation dialog or on a
 * "remove_image" broadcast to the receiver registered in the constructor. Both paths update the
 * groups, the flat list and the picture list together and then notify the view.
 */
package com.ixvatia.fragment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.PictureDetailActivity;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.HistoryFragment;
import com.ixvatia.module.MediaModule;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.obj.HistoryChildItem;
import com.ixvatia.obj.HistoryParent;
import com.ixvatia.obj.HistoryParentComparator;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.IntentBuilder;
import com.ixvatia.tools.Utils;
import com.ixvatia.tools.yNetDownLoad;
import com.ixvatia.tools.yTask;
import com.ixvatia.view.CustomDialog;
import com.albevex.whtes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class HistoryAdapter extends BaseAdapter
{
    /**
     * Flattened rows backing getCount, getItem and getView: each group object followed by its
     * child items, in sorted group order. For example, group A with two items and group B with one
     * give [A, a1, a2, B, b1], a count of 5.
     */
    private List<Object>              mAllObjects          = new ArrayList<Object>();

    /**
     * Source groups, sorted with HistoryParentComparator in addDatas, which the constructor also
     * calls.
     */
    private List<HistoryParent>       mObjects;

    /**
     * Row whose delete icon was tapped most recently. The dialog's OK handler reads it, so it must
     * be set before deleteHistoryRecord shows the dialog.
     */
    public HistoryChildItem           selectedItem;
    
    /**
     * Maps an installed package name to its versionCode and is supplied by changeInstallApk. It
     * stays null until then, yet addInstalled and checkApplicationVersionIsNeedUpdate dereference
     * it.
     */
    private Map<String, Integer>            installedPackage            = null;

    private LayoutInflater            layoutInflater;

    public MyBroadcastReceive         mReceiver;

    public static final int           TYPE_SECTION_HEADER  = 0;

    public static final int           TYPE_SECTION_ITEM    = 1;

    private Activity                  mContext;

    private MediaModule               mMediaModule;

    /**
     * Delete-local-file checkbox of the dialog shown most recently. Each deleteHistoryRecord call
     * replaces it, and that dialog's OK handler reads it.
     */
    private CheckBox                  mCheckBox;

    private PackageManager	mPackageManager;

    private HistoryFragment           mFragment;

    /**
     * Copied from the fragment's type at construction and sent to PictureDetailActivity as the
     * "type" extra. Click handlers read mFragment.type directly instead.
     */
    private int                       mType                = 0;

    /**
     * Clickable area of the child row bound most recently. It is reassigned on each child bind
     * before that row's listener is attached.
     */
    private LinearLayout              mLinearLayout;

    /**
     * Picture records in flattened-row order, filled by addDatas.
     */
    private ArrayList<ShareFileHistroyObj> mImageList          = new ArrayList<ShareFileHistroyObj>();

    /**
     * Spinning animation handed to music records. resetNewAnimation replaces it before each use,
     * so every bind and every click passes a new instance.
     */
    private Animation                 mRotateAnimation;
    
    private Resources                 mResource;
    
    View.OnClickListener itemClickListener = new View.OnClickListener()
    {

        @Override
        public void onClick(View v)
        {
        }
    };

    /**
     * The fragment must be non-null because its type is read here. The constructor loads and sorts
     * the groups through addDatas, then registers for "remove_image" broadcasts. From API level 33
     * the receiver is registered as not exported, so broadcasts from other apps don't reach it.
     */
    public HistoryAdapter(Activity context, Collection<HistoryParent> objects,
            HistoryFragment fragment, MediaModule mediaModule)
    {
        layoutInflater = LayoutInflater.from(context);
        mObjects = new ArrayList<HistoryParent>();
        this.mContext = context;
        this.mMediaModule = mediaModule;
        this.mFragment = fragment;
        this.mResource = context.getResources();
        this.mPackageManager = context.getPackageManager();
        this.mType = fragment.type;
        addDatas(objects);
        mReceiver = new MyBroadcastReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("remove_image");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            mContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Replaces the content rather than adding to it: both lists are cleared first, which
     * notifyChangeDate relies on because it only appends. It doesn't call notifyDataSetChanged, so
     * callers must refresh the view themselves.
     */
    public void addDatas(Collection<HistoryParent> objects)
    {
        if (mObjects != null)
        {
            mObjects.clear();
        }
        if (mAllObjects != null)
        {
            mAllObjects.clear();
        }
        mObjects.addAll(objects);
        Collections.sort(mObjects, new HistoryParentComparator());
        notifyChangeDate();
        // Built from the sorted groups, so picture records sit here in the same order their rows
        // appear in the list. A tapped picture's index into this list is what
        // PictureDetailActivity receives.
        mImageList.clear();
        for (HistoryParent mParent : mObjects) {
        	for (HistoryChildItem mChildItem : mParent.items) {
				if (mChildItem.item.getFileType() == FileCategory.Picture.ordinal()) {
					mImageList.add(mChildItem.item);
				}
			}
		}
    }

    /**
     * Empties all three lists without notifying the view. getCount reports 0 once the view next
     * asks.
     */
    public void clearDatas()
    {
        if (mObjects != null)
        {
            mObjects.clear();
        }
        if (mAllObjects != null)
        {
            mAllObjects.clear();
        }
        if (mImageList != null) {
			mImageList.clear();
		}
    }
    
    /**
     * Keeps the caller's map itself, so later addInstalled calls write into that same map.
     */
    public void changeInstallApk(Map<String, Integer> installapk) {
    	this.installedPackage = installapk;
	}

    /**
     * Appends each group followed by its items to mAllObjects, without clearing the list or
     * notifying the adapter. It must therefore run only on an emptied list, as addDatas ensures.
     */
    private void notifyChangeDate()
    {
        int objectsSize = mObjects.size();
        for (int i = 0; i < objectsSize; i++)
        {
            mAllObjects.add(mObjects.get(i));
            int itemSize = mObjects.get(i).items.size();
            for (int y = 0; y < itemSize; y++)
            {
                mAllObjects.add(mObjects.get(i).items.get(y));
            }
        }
    }

    /**
     * False because getItemId returns the position, and positions shift when rows are removed.
     */
    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        Object item = mAllObjects.get(position);
        if (item instanceof HistoryParent)
        {
            final HistoryParent itemParent = (HistoryParent) item;
            // A new layout is inflated for every row and convertView is not reused, because header
            // and item rows use different layouts. As a result, nothing from a previously shown
            // row needs resetting.
            convertView = layoutInflater.inflate(R.layout.ixvatia_history_head_item, parent, false);
            ImageView imageview = (ImageView) convertView.findViewById(R.id.historyheadimage);
            // Only the topmost header keeps its image; later headers hide it.
            if (position != 0) {
				imageview.setVisibility(View.GONE);
			}
            TextView titleView = (TextView) convertView.findViewById(R.id.titleView);
            titleView.setText("  " + Utils.formatDateString(mContext, itemParent.batchTime));
        }
        else
            if (item instanceof HistoryChildItem)
            {
                final HistoryChildItem itemChild = (HistoryChildItem) item;
                final ShareFileHistroyObj itemChildParent = itemChild.item;
                convertView = layoutInflater.inflate(R.layout.ixvatia_history_item, parent, false);

                this.mLinearLayout = (LinearLayout) convertView.findViewById(R.id.historyPicD);

                TextView fileTextView = (TextView) convertView.findViewById(R.id.fileTitleTextView);
                TextView fileNumTextView = (TextView) convertView.findViewById(R.id.fileNumTextView);
                TextView fileVersionTextView = (TextView) convertView.findViewById(R.id.fileVersionTextView);

                final ImageView fileImageView = (ImageView) convertView.findViewById(R.id.fileImageView);
                final ImageView playActionImageView = (ImageView) convertView
                        .findViewById(R.id.play_action_img);

                View deleteBox = convertView.findViewById(R.id.historyDeleteItemImage);

                fileTextView.setText(itemChildParent.getName());

                fileNumTextView.setText(Utils.convertStorage(itemChildParent.getSize()));

                // Records which row is being deleted before the confirmation dialog opens.
                deleteBox.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        selectedItem = itemChild;
                        deleteHistoryRecord();
                    }
                });

                // The file type is stored as a FileCategory ordinal, so each branch compares
                // against ordinal().
                if (itemChildParent.getFileType() == FileCategory.Video.ordinal())
                {
                    fileImageView.setImageResource(R.drawable.ixvatia_icon_video_0);
                }
                else
                    if (itemChildParent.getFileType() == FileCategory.Picture.ordinal())
                    {
                        fileImageView.setImageResource(R.drawable.ixvatia_icon_pic);
                        FileInfo f = new FileInfo();
                        f.fileName = itemChildParent.getName();
                        f.filePath = itemChildParent.getPath();
                        f.fileType = FileCategory.Picture;
                        // The icon loads through the shared yNetDownLoad queue into this row's
                        // image view, with the generic picture icon resource passed along with the
                        // task.
                        yTask task = new yTask();
                        task.imgIcon = fileImageView;
                        task.info = f;
                        yNetDownLoad.INSTANCE.addTask(task,
                                R.drawable.ixvatia_icon_pic);
                    }
                    else
                        if (itemChildParent.getFileType() == FileCategory.Music.ordinal())
                        {
                            // A fresh rotation animation is built before the record draws its
                            // current play state into the icon and action views.
                            resetNewAnimation();
                            itemChildParent.updatePlayView(fileImageView, playActionImageView, mRotateAnimation);
                        }
                        else
                            if (itemChildParent.getFileType() == FileCategory.Other.ordinal())
                            {
                                // Other files also go through the loader, using the picture icon
                                // resource.
                                FileInfo f = new FileInfo();
                                f.fileName = itemChildParent.getName();
                                f.filePath = itemChildParent.getPath();
                                f.fileType = FileCategory.Other;
                                yTask task = new yTask();
                                task.imgIcon = fileImageView;
                                task.info = f;
                                yNetDownLoad.INSTANCE.addTask(task,
                                        R.drawable.ixvatia_icon_pic);
                            }
                            else
                                if (itemChildParent.getFileType() == FileCategory.Apk.ordinal())
                                {
                                    FileInfo f2 = new FileInfo();
                                    f2.fileName = itemChildParent.getName();
                                    f2.filePath = itemChildParent.getPath();
                                    f2.fileType = FileCategory.Apk;
                                    // APK tasks set needLayout to false and use the APK icon
                                    // resource. Only APK rows fill the version label, shown as "V"
                                    // followed by the stored version.
                                    yTask task2 = new yTask();
                                    task2.imgIcon = fileImageView;
                                    task2.info = f2;
                                    task2.needLayout = false;
                                    yNetDownLoad.INSTANCE.addTask(task2,
                                            R.drawable.ixvatia_icon_apk);
                                    fileVersionTextView.setText("V" + itemChildParent.getVersion());
                                }

                // The listener captures this row's record and views, so each row acts on its own
                // item even though mLinearLayout is overwritten by later binds.
                mLinearLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        resetNewAnimation();
                        // Music toggles playback: INIT opens asynchronously, PLAY pauses and
                        // PAUSE resumes. The record then advances its own state and redraws its
                        // views.
                        if (itemChildParent.getFileType() == FileCategory.Music.ordinal())
                        {
                            if (itemChildParent.getPlayState() == ShareFileHistroyObj.PLAYSTATE.INIT_STATE)
                            {
                                mMediaModule.openAsync(itemChildParent, fileImageView,
                                        playActionImageView, mRotateAnimation);
                            }
                            else
                                if (itemChildParent.getPlayState() == ShareFileHistroyObj.PLAYSTATE.PLAY_STATE)
                                {
                                    mMediaModule.pause();
                                }
                                else
                                    if (itemChildParent.getPlayState() == ShareFileHistroyObj.PLAYSTATE.PAUSE_STATE)
                                    {
                                        mMediaModule.continuePlay();
                                    }
                            itemChildParent.updatePlayState();
                            itemChildParent.updatePlayView(fileImageView, playActionImageView,
                                    mRotateAnimation);
                        }
                        else
                            if (itemChildParent.getFileType() == FileCategory.Video.ordinal())
                            {
                                // Any playing music is stopped first. With fragment type 0 the
                                // file is opened from its path. Other types launch the recorded
                                // package when there is one and fall back to the file otherwise.
                                // An ActivityNotFoundException from viewFile is ignored.
                                mMediaModule.stop();
                                if (mFragment.type == 0)
                                {
                                    try
                                    {
                                        IntentBuilder.viewFile(mContext, itemChildParent.getPath());
                                    }
                                    catch (ActivityNotFoundException e)
                                    {
                                    }
                                }
                                else
                                {
                                    String packageName = itemChildParent.getPackageName();
                                    if (packageName == null) {
										try
										{
											IntentBuilder.viewFile(mContext, itemChildParent.getPath());
										}
										catch (ActivityNotFoundException e)
										{
										}
									} else {
										IntentBuilder.openApp(mContext, itemChildParent.getPackageName());
									}
                                }

                            }
                            else
                                if (itemChildParent.getFileType() == FileCategory.Picture.ordinal())
                                {
                                    // Finds this record's index in the picture list by _id; with
                                    // duplicate ids the last match wins. A record that isn't found
                                    // opens nothing. Otherwise the index and the whole list are
                                    // passed together as extras.
                                    int position = -1;
                                    for (int i = 0; i < mImageList.size(); i++) {
										if (mImageList.get(i).get_id() == itemChildParent.get_id()) {
											position = i;
										}
									}
                                    if (position != -1) {
                                    	Intent intent = new Intent(mContext, PictureDetailActivity.class);
                                    	intent.putExtra("type", mType);
                                    	intent.putExtra("position", position);
                                    	intent.putParcelableArrayListExtra("imageList", mImageList);
                                    	mContext.startActivity(intent);
									}
                                    
                                }
                                else
                                    if (itemChildParent.getFileType() == FileCategory.Apk.ordinal())
                                    {
                                        // With fragment type 0, an archive is opened from
                                        // Constant.APPFOLDER by file name when its package is not
                                        // installed, or when it is installed with a lower
                                        // versionCode. An installed package whose archive isn't
                                        // newer is launched instead. For example, installed 5 with
                                        // archive 7 opens the file, while installed 7 with archive
                                        // 7 launches the app.
                                        if (mFragment.type == 0)
                                        {
                                            if (installedPackage != null && installedPackage.containsKey(itemChildParent.getPackageName()))
                                            {
                                            		if (checkApplicationVersionIsNeedUpdate(itemChildParent.getPath()))
                                            		{
                                            			try
                                            			{
                                            				File mFile = new File(itemChildParent.getPath());
                                            				IntentBuilder.viewFile(mContext, Constant.APPFOLDER + mFile.getName());
                                            			}
                                            			catch (ActivityNotFoundException e)
                                            			{
                                            				e.printStackTrace();
                                            			}
                                            			catch (Exception e)
                                            			{
                                            				e.printStackTrace();
                                            			}
                                            		}
                                            		else
                                            		{
                                            			try
                                            			{
                                            				IntentBuilder.openApp(mContext, itemChildParent.getPackageName());
                                            			}
                                            			catch (ActivityNotFoundException e)
                                            			{
                                            				e.printStackTrace();
                                            			}
                                            			catch (Exception e)
                                            			{
                                            				e.printStackTrace();
                                            			}
                                            		}
                                            }
                                            else
                                            {
                                                try
                                                {
                                                    File mFile = new File(itemChildParent.getPath());
                                                    IntentBuilder.viewFile(mContext, Constant.APPFOLDER + mFile.getName());
                                                }
                                                catch (ActivityNotFoundException e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // For other fragment types this matches the video
                                            // case: launch the recorded package when present,
                                            // otherwise view the file.
                                            String packageName = itemChildParent.getPackageName();
                                            if (packageName == null) {
												try
												{
													IntentBuilder.viewFile(mContext, itemChildParent.getPath());
												}
												catch (ActivityNotFoundException e)
												{
												}
											} else {
												IntentBuilder.openApp(mContext, itemChildParent.getPackageName());
											}
                                        }
                                    }
                    }

                });

            }
        return convertView;
    }
    
    
    /**
     * One full turn about the view's centre every 3000 ms, repeated without end at constant speed.
     */
    private void resetNewAnimation() {
        mRotateAnimation = new RotateAnimation(0.0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        mRotateAnimation.setDuration(3000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
    }
    
    /**
     * Builds the confirmation dialog for selectedItem. The delete-local-file checkbox appears only
     * when the fragment type is 0.
     */
    private void deleteHistoryRecord() {
        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.ixvatia_custom_dialog_content, null);
        TextView mTextView = (TextView) contentView.findViewById(R.id.custom_message);
        mCheckBox = (CheckBox)contentView.findViewById(R.id.deletefileBoxView);
        mCheckBox.setText(R.string.ixvatia_delete_localfile_string);
        if (mFragment.type == 0) {
			mCheckBox.setVisibility(View.VISIBLE);
		} else {
			mCheckBox.setVisibility(View.GONE);
		}
        mTextView.setText(R.string.ixvatia_delete_confirm_string);
        builder.setContentView(contentView);
        builder.setNegativeButton(R.string.ixvatia_Cancel, new DialogInterface.OnClickListener() { 
            public void onClick(DialogInterface dialog, int which) { 
              dialog.dismiss(); 
            } 
        }); 
        builder.setPositiveButton(R.string.ixvatia_Ok, new DialogInterface.OnClickListener() 
        { 
            public void onClick(DialogInterface dialog, int which) 
            {
                // On OK, the record is removed from the database, its group, the flat list and the
                // picture list. Its header row is removed too once the group is empty, and then
                // notifyDataSetChanged redraws the list.
                ShareFileHistroyObj mChildHistory = selectedItem.item;
                HistoryParent mParentHistory = selectedItem.parent;
                // The file on disk is deleted only when the box is both checked and visible, so a
                // stale check state cannot delete files for other fragment types.
                if (mCheckBox.isChecked() && mCheckBox.getVisibility() == View.VISIBLE) {
                	File mFile = new File(mChildHistory.getPath());
                	if (mFile.exists()) {
						mFile.delete();
					}
				}
                IxvaTiaApplication.db.delete(mChildHistory);
                mParentHistory.items.remove(selectedItem);
                mAllObjects.remove(selectedItem);
                mImageList.remove(selectedItem.item);
                if(mParentHistory.items.size()==0)
                {
                    mAllObjects.remove(mParentHistory);
                }
                notifyDataSetChanged();
                if (mFragment != null) {
                	// The removed record's size is passed to the fragment's minSumLength, and any
                	// playback is stopped.
                	mFragment.minSumLength(mChildHistory.getSize());
				}
                mMediaModule.stop();
                dialog.dismiss(); 
            } 
        }); 
        builder.create().show();
        
    }
    
    @Override
    public int getCount()
    {
        // Counts flattened rows, headers included.
        if (mAllObjects != null)
        {
            return mAllObjects.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position)
    {
        if (mAllObjects != null)
        {
            return mAllObjects.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Reads the archive at path and returns true only when its versionCode exceeds the one stored
     * for the archive's own package name. For example, installed 5 against archive 7 gives true,
     * and 7 against 7 gives false. An unreadable archive gives false. The stored value is unboxed,
     * so the package must be present in installedPackage; the caller first checks the record's
     * package name.
     */
    public boolean checkApplicationVersionIsNeedUpdate(String path)
    {
    	boolean result = false;
    	PackageInfo packageArchiveInfo = mPackageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
		if (packageArchiveInfo != null) {
			String packageName = packageArchiveInfo.packageName;
			int versionCodeAPK = packageArchiveInfo.versionCode;
			int installedPackageVersionCode = this.installedPackage.get(packageName);
			result = installedPackageVersionCode < versionCodeAPK;
        }
		return result;
    }

    /**
     * Records or overwrites the versionCode for a package; the version name isn't stored.
     * changeInstallApk must have set the map first.
     */
    public void addInstalled(String packageName, int pkgVersionCode, String pkgVersionName) {
    	this.installedPackage.put(packageName, pkgVersionCode);
	}
    
    public class MyBroadcastReceive extends BroadcastReceiver
    {

        /**
         * Private, so only this adapter creates the receiver.
         */
        private MyBroadcastReceive()
        {
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // remove_id names the record _id to drop. The default of -1 means the extra is absent,
            // and then nothing happens.
            int item_id = intent.getIntExtra("remove_id", -1);
            if (item_id != -1 && mAllObjects != null)
            {
                int objectsSize = mAllObjects.size();
                for (int i = 0; i < objectsSize; i++)
                {
                    Object itemObject = mAllObjects.get(i);
                    // Header rows are skipped because only child rows carry record ids.
                    if (itemObject instanceof HistoryParent)
                    {

                    }
                    else
                        if (itemObject instanceof HistoryChildItem)
                        {
                            HistoryChildItem itemChild = (HistoryChildItem) itemObject;
                            if (itemChild.item != null && itemChild.item.get_id() == item_id)
                            {
                                ShareFileHistroyObj mChildHistory = itemChild.item;
                                HistoryParent mParentHistory = itemChild.parent;
                                // Same cleanup as the dialog's OK path, except that the file on
                                // disk is left alone, minSumLength isn't called and playback isn't
                                // stopped.
                                IxvaTiaApplication.db.delete(mChildHistory);
                                mParentHistory.items.remove(itemChild);
                                mAllObjects.remove(itemChild);
                                if(mParentHistory.items.size()==0)
                                {
                                    mAllObjects.remove(mParentHistory);
                                }
                                mImageList.remove(itemChild.item);
                                notifyDataSetChanged();
                                // The loop must stop right after a removal, because the list has
                                // shrunk while objectsSize and i still follow the old layout. As a
                                // result, only the first matching row is removed.
                                break;
                            }
                        }
                }
            }
        }

    }

}
