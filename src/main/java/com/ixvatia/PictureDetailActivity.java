/*
 * Shows the history's pictures in a pager with an n/total title and deletes the current one after
 * a confirmation dialog. The list comes from the intent and is the single source for the pager
 * adapter, the title and deletion. Every delete shrinks the list and rebuilds the adapter through
 * show, so the pager never keeps pages for removed entries. Each page's image is handed to the
 * shared loader as a queued task.
 */
package com.ixvatia;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.yNetDownLoad;
import com.ixvatia.tools.yTask;
import com.ixvatia.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the history's pictures ("imageList") from "position". Deleting one removes its
 * record, and its file if chosen (received only, as in the list), and tells the list by the
 * "remove_image" broadcast.
 */
public class PictureDetailActivity extends BaseActivity {

    /**
     * Read once from the intent and then changed in place when a picture is deleted.
     */
    private ArrayList<ShareFileHistroyObj> mImageList;
    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_picture_detail);
        showBackButton();
        mImageList = getIntent().getParcelableArrayListExtra("imageList");
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The title count is 1-based: position 2 of 5 shows "3/5".
                showTitle((position + 1) + "/" + mImageList.size());
            }
        });
        findViewById(R.id.pictureDeleteBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePicture();
            }
        });
        // With no "position" extra, the pager opens on the first picture.
        show(getIntent().getIntExtra("position", 0));
    }

    private void show(int position) {
        // Uses a new adapter rather than a change notice, so every page is built again from the
        // current list after a removal.
        mPager.setAdapter(new PicturePagerAdapter());
        mPager.setCurrentItem(position);
        // Sets the title directly as well, so it is right without waiting on the page listener,
        // such as on first display.
        showTitle((position + 1) + "/" + mImageList.size());
    }

    private void deletePicture() {
        // Captured when the dialog opens, so the positive button acts on the entry that was on
        // screen then.
        final int position = mPager.getCurrentItem();
        final ShareFileHistroyObj obj = mImageList.get(position);
        View content = LayoutInflater.from(this).inflate(R.layout.ixvatia_custom_dialog_content, null);
        ((TextView) content.findViewById(R.id.custom_message)).setText(R.string.ixvatia_delete_confirm_string);
        final CheckBox box = (CheckBox) content.findViewById(R.id.deletefileBoxView);
        box.setText(R.string.ixvatia_delete_localfile_string);
        // The delete-file checkbox shows only for type 0, which is also the default when the extra
        // is absent; for other types only the record is removed.
        box.setVisibility(getIntent().getIntExtra("type", 0) == 0 ? View.VISIBLE : View.GONE);
        new CustomDialog.Builder(this).setContentView(content)
                .setNegativeButton(R.string.ixvatia_Cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.ixvatia_Ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Checking visibility as well keeps a hidden box from deleting the file.
                        // The file's delete result is not checked; the record is removed either
                        // way.
                        if (box.isChecked() && box.getVisibility() == View.VISIBLE) {
                            new File(obj.getPath()).delete();
                        }
                        IxvaTiaApplication.db.delete(obj);
                        // setPackage keeps the broadcast inside this app. It carries the removed
                        // record's id so the list can drop the same entry.
                        sendBroadcast(new Intent("remove_image").putExtra("remove_id", obj.get_id())
                                .setPackage(getPackageName()));
                        // The list shrinks before show is called, so the new adapter counts one
                        // fewer.
                        mImageList.remove(position);
                        dialog.dismiss();
                        if (mImageList.isEmpty()) {
                            finish();
                        } else {
                            // Stays on the same index, which now holds the next picture, or steps
                            // back to the new last one. Example: deleting index 4 of 5 leaves 4
                            // items and shows index 3.
                            show(Math.min(position, mImageList.size() - 1));
                        }
                    }
                }).create().show();
    }

    /**
     * Builds each page as a bare ImageView and queues a yNetDownLoad task that fills it from the
     * record's path, passing the picture icon resource along.
     */
    private class PicturePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page object is the view itself, since instantiateItem returns it.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView view = new ImageView(PictureDetailActivity.this);
            yTask task = new yTask();
            task.imgIcon = view;
            task.info = new FileInfo();
            task.info.filePath = mImageList.get(position).getPath();
            task.info.fileType = FileCategory.Picture;
            task.needLayout = false;
            yNetDownLoad.INSTANCE.addTask(task, R.drawable.ixvatia_icon_pic);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, so only the pages the pager keeps stay
            // in the container.
            container.removeView((View) object);
        }
    }
}
