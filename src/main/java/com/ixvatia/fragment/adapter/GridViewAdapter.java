/*
 * Binds a list of FileInfo items to grid cells, inflating the layout resource passed to the
 * constructor and reusing recycled cells through a ViewHolder kept under the R.id.tag_view tag.
 * Each bind re-tags the cell and its checkbox with the current item. It then sets the background,
 * image, checkbox and the otherText1 label by the item's file category. Utils.setupFileItem fills
 * in the rest using the FileViewHub. The column count is only stored for callers, and getView
 * never reads it.
 */
package com.ixvatia.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvatia.obj.FileInfo;
import com.ixvatia.tools.StringUtils;
import com.ixvatia.tools.Utils;
import com.albevex.whtes.R;

import java.util.List;

public class GridViewAdapter extends ArrayAdapter<FileInfo>
{

    private int                               mColumnCount;
    private int                               viewid;

    /**
     * Public so the owner can assign it. getView attaches it only when it is non-null, so cells
     * bound before it is set keep whatever listener their checkbox already had.
     */
    public CompoundButton.OnCheckedChangeListener onCheckChangeListener;

    private FileViewHub                       mViewHub;

    private LayoutInflater                    mInflater;

    public GridViewAdapter(List<FileInfo> list, int res, Context context,
            FileViewHub fileViewHub, FileCategory fc)
    {
        super(context, res, list);
        mInflater = LayoutInflater.from(context);
        viewid = res;
        mViewHub = fileViewHub;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder = null;
        FileInfo fileInfo = getItem(position);

        View view = null;

        // A recycled cell already carries its ViewHolder, so only a freshly inflated cell builds
        // one and stores it as a tag.
        if (convertView != null)
        {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag(R.id.tag_view);
        }
        else
        {
            view = mInflater.inflate(viewid, parent, false);

            viewHolder = Utils.installViewHolder(view);
            
            // otherText1 is bound to the video-length text when the cell is first inflated for a
            // Video item, and again below on each Video bind of a recycled cell.
            if (fileInfo.fileType == FileCategory.Video) {
				viewHolder.otherText1 = (TextView) view.findViewById(R.id.videoLengthText);
			}
            view.setTag(R.id.tag_view, viewHolder);
        }

        // The cell and checkbox tags are re-set on every bind because a recycled cell still points
        // at the item it last showed. The checkbox tag is what lets the shared listener tell which
        // item was toggled.
        view.setTag(R.id.tag_info, fileInfo);

        viewHolder.checkBoxView.setTag(fileInfo);

        if (onCheckChangeListener != null)
        {
            viewHolder.checkBoxView.setOnCheckedChangeListener(onCheckChangeListener);
        }

        if (fileInfo.fileType == FileCategory.Albums)
        {
            Utils.increaseHitRectBy(300, viewHolder.checkBoxView);
        }
        
        // A PicBack cell shows only its back text on a grey background. The else branch must
        // restore the background, image and checkbox, because recycled cells may have changed
        // them.
        if (fileInfo.fileType == FileCategory.PicBack) {
			view.setBackgroundColor(0xffaeaeae);
			viewHolder.otherText1 = (TextView) view.findViewById(R.id.backText);
			viewHolder.checkBoxView.setVisibility(View.GONE);
			viewHolder.imageView.setVisibility(View.GONE);
			viewHolder.otherText1.setVisibility(View.VISIBLE);
        } else {
        	if (fileInfo.fileType == FileCategory.Picture) {
        		view.setBackgroundResource(R.drawable.ixvatia_pic_frame);
			} else {
				view.setBackgroundResource(0);
			}
        	if (fileInfo.fileType == FileCategory.Video) {
        		viewHolder.otherText1 = (TextView) view.findViewById(R.id.videoLengthText);
        		viewHolder.otherText1.setVisibility(View.VISIBLE);
        	}
        	// The else branch hides otherText1 whatever view it currently holds, including a
        	// backText view left over from an earlier PicBack bind. For Video items, the check
        	// below shows it again once the duration text is set.
        	viewHolder.imageView.setVisibility(View.VISIBLE);
        	viewHolder.checkBoxView.setVisibility(View.VISIBLE);
        	if (viewHolder.otherText1 != null) {
        		viewHolder.otherText1.setVisibility(View.GONE);
        	}
		}
        if (fileInfo.fileType == FileCategory.Video) {
        	// otherText1 is non-null here because a Video item always takes the else branch above,
        	// which assigns videoLengthText.
        	viewHolder.otherText1.setText(StringUtils.toTime(fileInfo.duration));
        	viewHolder.otherText1.setVisibility(View.VISIBLE);
		}
        // Runs last, after the category-specific background and visibility changes.
        Utils.setupFileItem(fileInfo, viewHolder, mViewHub);

        return view;
    }

    public int getColumnCount()
    {
        return mColumnCount;
    }

    public void setColumnCount(int mColumnCount)
    {
        this.mColumnCount = mColumnCount;
    }

}
