/*
 * Inflates the shared grid layout and lets a subclass fill infos in initData. It then binds a grid
 * adapter whose checkbox changes mark files as selected in fileViewHub. Order in onCreateView
 * matters: the helper exists before initData, so subclasses can query media with it.
 * updateUIScreen runs last, after the adapter and the no-resource text view are set.
 */
package com.ixvatia.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.FileCategoryHelper;
import com.ixvatia.fragment.adapter.FileViewHub;
import com.ixvatia.fragment.adapter.GridViewAdapter;
import com.ixvatia.obj.FileInfo;

import java.util.List;

/**
 * A grid of one category's files with a checkbox each. A subclass fills infos in initData.
 */
public abstract class BaseListFragment extends Fragment {
    /**
     * Filled by initData before the adapter is built; the adapter receives this same list.
     */
    protected List<FileInfo> infos;

    protected FileCategoryHelper fileCategoryHelper;

    protected FileViewHub fileViewHub = new FileViewHub();

    private TextView mNoResourceText;

    protected abstract void initData();

    protected abstract FileCategory getCategory();

    protected abstract int getResourceItemId();

    public abstract void updateUIScreen();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ixvatia_fragment_list, container, false);
        mNoResourceText = (TextView) view.findViewById(R.id.noResourceText);
        fileCategoryHelper = new FileCategoryHelper(getActivity());
        initData();
        GridViewAdapter adapter = new GridViewAdapter(infos, getResourceItemId(), getActivity(),
                fileViewHub, getCategory());
        adapter.onCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reads the checkbox tag as the row's FileInfo, so the adapter must tag each box
                // with it.
                fileViewHub.setSelected((FileInfo) buttonView.getTag(), isChecked);
            }
        };
        ((GridView) view.findViewById(R.id.fileGridView)).setAdapter(adapter);
        updateUIScreen();
        return view;
    }

    /**
     * Shows that tip when there is nothing to list.
     */
    protected void setNoResourceTextView(int res) {
        mNoResourceText.setText(res);
        // The tip shows for a null or empty list and hides otherwise. Call this only after
        // onCreateView has found the text view.
        mNoResourceText.setVisibility(infos == null || infos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
