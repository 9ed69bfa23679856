/*
 * Lists the music files on the device for selection: initData queries the music category through
 * fileCategoryHelper, turns each cursor row into a FileInfo, and keeps only entries whose file
 * exists on disk, tagged with the music category. The other overrides give BaseListFragment the
 * category, the empty-list tip and the item layout.
 */
package com.ixvatia.fragment;

import android.database.Cursor;

import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.Utils;
import com.albevex.whtes.R;

import java.io.File;
import java.util.ArrayList;

public class MusicFragment extends BaseListFragment {


	public static MusicFragment newInstance() {
		return new MusicFragment();
	}

	@Override
	protected void initData() {
		// Each call replaces infos with a new list, so entries are never duplicated across calls.
		infos = new ArrayList<FileInfo>();
		Cursor cursor = fileCategoryHelper.query(getCategory());
		FileInfo fileInfo;
		if(cursor != null){
		  while (cursor.moveToNext()) {
				fileInfo = Utils.getFileInfo(cursor);
				if (fileInfo != null) {
					try {
						File file = new File(fileInfo.filePath);
						// Rows whose file is gone are dropped, and any exception while checking
						// skips that entry.
						if (file.exists()) {
							fileInfo.fileType = getCategory();
							infos.add(fileInfo);
						}
					} catch (Exception e) {
					}
				}
			}
			// The cursor is closed once every row has been read.
			cursor.close();
		}
	}
	
	@Override
	protected FileCategory getCategory() {
		return FileCategory.Music;
	}
	
	@Override
	public void updateUIScreen() {
		setNoResourceTextView(R.string.ixvatia_choose_no_music_resource_tip);
	}

	@Override
	protected int getResourceItemId() {
		return R.layout.ixvatia_music_browser_item;
	}

}
