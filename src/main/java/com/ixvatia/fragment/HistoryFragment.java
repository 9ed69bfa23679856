/*
 * Shows the share history records of one type, read from IxvaTiaApplication.db and grouped into
 * sections keyed by batchTime, in a HistoryAdapter list with a total size line. onCreateView
 * starts two AsyncTasks: HistoryLoader builds the sections and sums record sizes into shareSum,
 * and PackageLoadTask maps installed package names to version codes and hands that map to the
 * adapter. A receiver registered in onCreate also passes newly added or replaced packages to the
 * adapter. deleteHistoryRecord asks for confirmation, then either clears the rows at once or first
 * deletes the files on a background thread. The type comes from the arguments bundle, while the
 * MediaModule sits in a static field shared by every instance.
 */
package com.ixvatia.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.db.ShareFileHistroyObj;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.HistoryAdapter;
import com.ixvatia.module.MediaModule;
import com.ixvatia.obj.HistoryChildItem;
import com.ixvatia.obj.HistoryParent;
import com.ixvatia.tools.Constant;
import com.ixvatia.tools.Storage;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.CustomDialog;
import com.albevex.whtes.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryFragment extends Fragment{
	private FragmentActivity mContext;
	private HistoryAdapter adapter;
	private TextView saveSumTextView;
	private View goShareText;
	private View mBottomBtn;
	private LinearLayout mProgressLL;
	private ListView listView;
	private PackageManager packageManager;
	public int type;
	private View blankView;
	/**
	 * Static, so the module from the latest newInstance call is the one every instance passes to
	 * its adapter in onCreateView.
	 */
	private static MediaModule mMediaModule;
	/**
	 * Total size of the loaded records: summed in HistoryLoader.doInBackground, lowered by
	 * minSumLength and shown by initSumText.
	 */
	private long shareSum = 0;
	private ProgressDialog mProgressDialog;
	private CheckBox mCheckBox;
	// 本地安装包
	private Map<String, Integer> installedPackage = Collections.synchronizedMap(new HashMap<String, Integer>());
	private addPackageReceiver receiver = new addPackageReceiver();
	
	/**
	 * The type goes into the arguments bundle and is read back in onCreate; the module cannot go
	 * there, so it goes into the static field.
	 */
	public static HistoryFragment newInstance(int type,MediaModule mediaModule) {
	     HistoryFragment f = new HistoryFragment();
	     Bundle args = new Bundle();
	     args.putInt("type", type);
	     mMediaModule = mediaModule;
	     f.setArguments(args);
	     return f;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Cancelling a load still running keeps a paused fragment from filling its adapter; onResume
		// starts it again. Its onPostExecute also checks isCancelled.
		if(historyLoader != null && historyLoader.getStatus() != AsyncTask.Status.FINISHED){
			historyLoader.cancel(true);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Only a loader that onPause cancelled is replaced; a finished or still running one is
		// left alone, so the first resume after onCreateView does not start a second load.
		if(historyLoader != null && historyLoader.isCancelled()){
			historyLoader = new HistoryLoader();
			historyLoader.execute();
		}
	}
	
	
     @Override
     public void onCreate(Bundle savedInstanceState) {
    	 super.onCreate(savedInstanceState);
    	 // A type of 0 turns on the delete-files checkbox and the saved-size text.
    	 type = getArguments().getInt("type");
    	 mContext = getActivity();
    	 packageManager = mContext.getPackageManager();
    	 // Package added and replaced broadcasts carry a package: URI, so the filter needs the
    	 // "package" data scheme to match them. The receiver is unregistered in onDestroy.
    	 IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		 filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		 filter.addDataScheme("package");
		 getActivity().registerReceiver(this.receiver, filter);
      }

    @Override
      public View onCreateView(LayoutInflater inflater, ViewGroup container,
    			Bundle savedInstanceState) {
    	  
    	View view = inflater.inflate(R.layout.ixvatia_fragment_history, null);
		listView = (ListView) view.findViewById(R.id.historyList);
		mBottomBtn = view.findViewById(R.id.bottomBtn);  
		mProgressLL = (LinearLayout)view.findViewById(R.id.loading_layout);
		blankView = view.findViewById(R.id.blankView);
		saveSumTextView = (TextView) view.findViewById(R.id.saveSumText);
		goShareText = view.findViewById(R.id.goShareText);
		goShareText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The go-share link just closes the hosting activity.
				getActivity().finish();
			}
			
		});
		adapter = new HistoryAdapter(mContext, new ArrayList<HistoryParent>(),this,mMediaModule);
		listView.setAdapter(adapter);
		// An AsyncTask can be executed only once, so each view gets new tasks.
		historyLoader = new HistoryLoader();
		historyLoader.execute();
		packageLoadTask = new PackageLoadTask();
		packageLoadTask.execute();
		return view;
    }
    
    private void showProgress(String msg) {
	    mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}
    
    /**
     * Builds the confirmation dialog. The checkbox is visible only for type 0; the OK handler
     * reads it to choose between deleting files and then rows, or deleting only the rows.
     */
    public void deleteHistoryRecord(){
    	CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
	    View convertView = LayoutInflater.from(mContext).inflate(R.layout.ixvatia_custom_dialog_content, null);
	    TextView messageView = (TextView)convertView.findViewById(R.id.custom_message);
	    mCheckBox = (CheckBox)convertView.findViewById(R.id.deletefileBoxView);
	    mCheckBox.setText(R.string.ixvatia_delete_localfile_string);
	    if(type == 0)mCheckBox.setVisibility(View.VISIBLE);
	    else
	    mCheckBox.setVisibility(View.GONE);
		messageView.setText(R.string.ixvatia_history_delete_all_dialog_message);
		builder.setContentView(convertView);
		builder.setNegativeButton(R.string.ixvatia_Cancel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		
		builder.setPositiveButton(R.string.ixvatia_Ok,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Checked: a progress dialog is shown and deleteFiles runs, whose
						// completion calls clearData. Unchecked: clearData runs right away on the
						// UI thread.
						if(mCheckBox.isChecked()){
							showProgress(mContext.getString(R.string.ixvatia_operation_deleting));
							deleteFiles();
						}else{
							clearData();
						}
						dialog.dismiss();
					}
				});
		
		builder.create().show();
    }
    
    /**
     * Deletes every recorded file of this type that still exists. The rows are removed afterwards
     * by clearData, through onFinish.
     */
    public void deleteFiles(){
    	asyncExecute(new Runnable(){
			@Override
			public void run() {
				// Same query as HistoryLoader: every row of this type, newest batch first, with
				// the int type joined into the where string.
				List<ShareFileHistroyObj> historyList = IxvaTiaApplication.db
				.findAllByWhere(ShareFileHistroyObj.class,
						"type = " + type, "batchTime DESC");
		        if (historyList == null)
			        historyList = new ArrayList<ShareFileHistroyObj>();
					File file;
					for (ShareFileHistroyObj shareObj : historyList) {
						file = new File(shareObj.getPath());
						// Paths whose file is already gone are skipped.
						if(file.exists())
						file.delete();
					}
				}
    	});
    } 
    
    /**
     * The runnable and onFinish both run on the AsyncTask background thread.
     */
    private void asyncExecute(final Runnable r){
    	new AsyncTask<Object,Object,Object>(){
			@Override
			protected Object doInBackground(Object... params) {
				r.run();
				// onFinish runs only after the runnable returns on the same thread, so the rows
				// are cleared only after every file has been handled.
				onFinish();
				return null;
			}
    	}.execute();
    }
    
    /**
     * Dismisses the progress dialog, then posts clearData to the UI thread because it changes the
     * adapter and views.
     */
    private void onFinish(){
    	if(null != mProgressDialog){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
    	mContext.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				clearData();
			}
    	});
    }

	private PackageLoadTask packageLoadTask;

	/**
	 * Loads the installed package list off the UI thread and passes the finished map to the
	 * adapter.
	 */
	private class PackageLoadTask extends AsyncTask<Void,Void,Void>{
		 @Override
		 protected void onPostExecute(Void result) {
		        if (adapter != null && !isCancelled()){
		        	adapter.changeInstallApk(installedPackage);
		        	adapter.notifyDataSetChanged();
		        }
		 }

		    @Override
		 protected Void doInBackground(Void... params) {
		        try {
		            List<PackageInfo> packs = packageManager.getInstalledPackages(0);
		            for (PackageInfo pi : packs) {
		 
		                // A cancel is checked before each package and stops early with a partial
		                // map; onPostExecute then leaves the adapter unchanged.
		                if(isCancelled())
		                return null;
		                installedPackage.put(pi.packageName,pi.versionCode);
		            }
		        } catch (Exception ex) {
		            ex.printStackTrace();
		        }
		 
		        return null;
		    }
	}
	
	private HistoryLoader historyLoader;

	/**
	 * Builds one HistoryParent per batchTime. The sections are kept in a HashMap, which does not
	 * keep the batchTime DESC order of the query.
	 */
	private class HistoryLoader extends AsyncTask<Object, Object, Map<Long,HistoryParent>>{
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected void onPostExecute(Map<Long,HistoryParent> result) {
			super.onPostExecute(result);
			// A cancelled load leaves the adapter untouched; onResume starts a fresh loader.
			if(historyLoader.isCancelled()) {
				return ;
			}
			// addDatas gets the section values; a new load runs only after a cancel, before which
			// this method returned without adding.
			adapter.addDatas(result.values());
			adapter.notifyDataSetChanged();
			initSumText();
		}

        /**把数据按批次分组，以batchTime为分组依据*/
		@Override
		protected Map<Long, HistoryParent> doInBackground(Object... params) {
			if(historyLoader.isCancelled())return null;
			// A new load counts the total again.
			shareSum = 0;
			Map<Long, HistoryParent> sections = new HashMap<Long, HistoryParent>();
			List<ShareFileHistroyObj> historyList = IxvaTiaApplication.db
			.findAllByWhere(ShareFileHistroyObj.class,
					"type = " + type, "batchTime DESC");
	        if (historyList == null)
		        historyList = new ArrayList<ShareFileHistroyObj>();
			HistoryParent historyParent;
			HistoryChildItem childItem;
			PackageInfo packInfo;
			for (ShareFileHistroyObj shareObj : historyList) {
				// Example: rows with batchTime 500, 500 and 300 give two sections, 500 with two
				// children and 300 with one, and each child points back to its parent.
				if (sections.containsKey(shareObj.getBatchTime())) {
					historyParent = sections.get(shareObj.getBatchTime());
					childItem = new HistoryChildItem();
					childItem.item = shareObj;
					childItem.parent = historyParent;
					historyParent.items.add(childItem);
				} else {
					historyParent = new HistoryParent();
					sections.put(shareObj.getBatchTime(), historyParent);
					historyParent.batchTime = shareObj.getBatchTime();
					childItem = new HistoryChildItem();
					childItem.item = shareObj;
					childItem.parent = historyParent;
					historyParent.items.add(childItem);
				}
				// For APK records with a path, the version name is read from the archive; when the
				// file is missing or cannot be parsed, packInfo is null and the version is left as
				// it was.
				if(shareObj.getFileType() == FileCategory.Apk.ordinal()
						&& !TextUtils.isEmpty(shareObj.getPath())){
					packInfo = packageManager.getPackageArchiveInfo(shareObj.getPath(),PackageManager.GET_ACTIVITIES);
					if(packInfo != null)shareObj.setVersion(packInfo.versionName);
				}
				// Every record adds its size, whether or not its file still exists.
				shareSum += shareObj.getSize();
			}
			return sections;
		}
	     
	 }
	 
	 /**
	  * Unregisters this fragment's receiver and, when the adapter has one, the adapter's receiver
	  * too.
	  */
	 public void onDestroy() {
		 getActivity().unregisterReceiver(this.receiver);
		 if (adapter != null && adapter.mReceiver != null) {
			 getActivity().unregisterReceiver(adapter.mReceiver);
		 }
		 super.onDestroy();
	}
	 
	 /**
	  * Deletes every row of this type and empties the list. minSumLength(shareSum) subtracts the
	  * total from itself, e.g. 2048 - 2048 = 0, so the text shows 0MB and the blank view appears.
	  * Nothing happens while the adapter is null.
	  */
	 public void clearData() {
		if(adapter != null){
			IxvaTiaApplication.db.deleteByWhere(ShareFileHistroyObj.class,
					"type = " + type);
			adapter.clearDatas();
			adapter.notifyDataSetChanged();
			minSumLength(shareSum);
		}
	}
	 
	/**
	 * Picks Storage.IXVATIA_DIRECTORY when external storage is mounted, else Constant.APPFOLDER.
	 */
	private String getAppFolder(){
		return Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)?Storage.IXVATIA_DIRECTORY
						: Constant.APPFOLDER;
	}
	
	/**
	 * Lowers the total by the given length and redraws the list state and size text.
	 */
	public void minSumLength(long length){
		shareSum -= length;
		initSumText();
	}
	       
	/**
	 * Switches between the list and the blank view by adapter count and hides the loading layout.
	 * For type 0 it builds "<size> <saved-data text><folder>".
	 */
	private void initSumText(){
		if(adapter.getCount() > 0){
			listView.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
		}else{
			listView.setVisibility(View.GONE);
			blankView.setVisibility(View.VISIBLE);
		}
		mProgressLL.setVisibility(View.GONE);
		if(type == 0){
			saveSumTextView.setVisibility(View.VISIBLE);
			String sumText;
			// Zero is written as the literal "0MB" instead of going through Utils.convertStorage.
			if (shareSum == 0) {	
				sumText = "0MB";
		     }else {
		    	 sumText = Utils.convertStorage(shareSum);
		     }
			String saveSumString = sumText + " "	+ getResources().getString(R.string.ixvatia_share_history_save_data)+ getAppFolder();
		  SpannableString sumString = new SpannableString(saveSumString);
		  ForegroundColorSpan spanColor = new ForegroundColorSpan(0xfff88201);
		  TextAppearanceSpan textSpan = new TextAppearanceSpan(
					mContext,
					android.R.style.TextAppearance_Medium);
		  StyleSpan styleSpan = new StyleSpan(Typeface.ITALIC);
		  // Each span covers 0 to sumText.length(), so only the size is italic, medium and
		  // colored; with "0MB" that is the first 3 characters.
		  sumString.setSpan(styleSpan, 0, sumText.length(), Spannable.SPAN_COMPOSING);
		  sumString.setSpan(textSpan, 0, sumText.length(), Spannable.SPAN_COMPOSING); 
		  sumString.setSpan(spanColor, 0, sumText.length(), Spannable.SPAN_COMPOSING); 
		  saveSumTextView.setText(sumString);
		}else{
			saveSumTextView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Keeps the adapter's installed-package state current as packages are added or replaced while
	 * the fragment lives.
	 */
	private class addPackageReceiver extends BroadcastReceiver
    {
        private addPackageReceiver(){
        }
       
       
        public void onReceive(Context context, Intent intent){
            if(intent == null)
            return;
            String action = intent.getAction();
           
            if(!Intent.ACTION_PACKAGE_ADDED.equals(action) && !Intent.ACTION_PACKAGE_REPLACED.equals(action)){
                return;
            }
            else{
               
                if(packageManager== null)
                return;
               
                // The scheme-specific part of the package: URI is the package name.
                String packageName = intent.getData().getSchemeSpecificPart();
               
                if(TextUtils.isEmpty(packageName))
                return;
               
                try
                {
                    // Any lookup failure is swallowed, so the adapter simply stays unchanged.
                    PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                    if (adapter != null) {
                    	adapter.addInstalled(packageInfo.packageName, packageInfo.versionCode,packageInfo.versionName);
                    	adapter.notifyDataSetChanged();
					}
               
                }
                catch(Exception ex){
                }
            }
           
        }
       
    }
}
