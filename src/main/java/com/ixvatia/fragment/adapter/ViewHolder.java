/*
 * Plain holder for a grid cell's child views. GridViewAdapter gets it from Utils.installViewHolder
 * and reassigns otherText1 per item type.
 */
package com.ixvatia.fragment.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewHolder
{
    public TextView  titleTextView;

    public TextView  numTextView;

    public TextView  otherText1;

    public TextView  otherText2;

    public ImageView imageView;

    public ImageView imageViewFrame;

    public CheckBox  checkBoxView;
}
