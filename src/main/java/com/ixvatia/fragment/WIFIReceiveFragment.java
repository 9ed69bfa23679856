/*
 * Runs the receiving side of a Wi-Fi file transfer. It scans for access points whose SSID contains
 * "IxvaTia" and joins one, automatically when exactly one is found or when the user taps it in a
 * grid. It then opens a CUserClient to the joined network's gateway on port 12301 and shows the
 * receive progress. Scanner, broadcast and client callbacks only post messages to ActivityHandler,
 * and handleWifiMessage makes every state change on the main thread. The flags startConnect,
 * mDirectConnect, mCurServerBSSID and transferComplete drive a loop of 10 s search timeouts and 10
 * s retries that lasts until a sender connects. A Timer refreshes progress each second, and the
 * final totals go to ReceiCompleteActivity.
 */
package com.ixvatia.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.IxvaTiaApplication;
import com.ixvatia.ReceiCompleteActivity;
import com.ixvatia.WIFIReceiveActivity;
import com.ixvatia.core.wifi.AccessPoint;
import com.ixvatia.core.wifi.IxvaTiaWifiManager;
import com.ixvatia.core.wifi.WifiScanner;
import com.ixvatia.fragment.adapter.FileReceiveAdapter;
import com.ixvatia.fragment.adapter.ShareUserAdapter;
import com.ixvatia.netty.CUserClient;
import com.ixvatia.obj.FileInfo;
import com.ixvatia.server.ClientConnection;
import com.ixvatia.server.FileReceiveClient;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.ReceiveScanView;
import com.ixvatia.wifiadmin.WTBroadcast;
import com.albevex.whtes.R;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WIFIReceiveFragment extends Fragment implements WTBroadcast.EventHandler,
		ClientConnection.IClientConnectionListener, IxvaTiaWifiManager.OnNetworkStateChangedListener,
		WifiScanner.OnScanResultListener, ReceiveScanView.onReceiveListener {
	private static final String TAG = "WIFIReceiveFragment";
	/**
	 * Message codes for ActivityHandler. A code without a case in handleWifiMessage reaches
	 * default and does nothing.
	 */
	public static final int MSG_WT_SEARCHTIMEOUT = 0;
	public static final int MSG_WTSCANRESULT = 1;
	public static final int MSG_WT_CONNECT_RESULT = 2;
	public static final int MSG_SERVER_READY = 3;
	public static final int MSG_REFRESH_ADAPTER = 4;
	public static final int MSG_SHOW_SCAN_RESULT = 5;
	public static final int MSG_STOP_SCAN_SERVICE = 6;
	public static final int MSG_RETRY = 7;
	public static final int MSG_TRANSFER_CANCEL = 9;
	public static final int MSG_TRANSFER_FINISH = 10;
	private WIFIReceiveActivity mContext;
	private ActivityHandler activityHandler;
	private WifiScanner mWifiScanner;
	private ConnectivityManager mConnectivityManager;
	private ReceiveScanView mScanLayout;
	private View mRootView;
	/**
	 * Backing list of ShareUserAdapter and the grid's click positions, so it is cleared and
	 * refilled in place and never replaced.
	 */
	public List<ScanResult> mScanResult = new ArrayList<ScanResult>();
	private FileReceiveAdapter fileReceiveAdapter;
	private CUserClient mUserClient;
	/**
	 * True between requesting a network join and the next connect event. MSG_WT_CONNECT_RESULT
	 * acts only while it is set and clears it, so connect events nobody asked for are ignored.
	 */
	private boolean startConnect = false;
	private View mMultiUserLayout;
	private GridView mUserGridView;
	private ShareUserAdapter mShareUserAdapter;
	/**
	 * True once a sender is chosen, by tap or automatically. While set, scans neither auto-join
	 * nor reshow the grid.
	 */
	private boolean mDirectConnect = false;
	/**
	 * BSSID of the sender being joined. getScanResult leaves it out of the list, and onPause and
	 * retrySearch clear it.
	 */
	private String mCurServerBSSID;
	private Resources mResources;

	protected ImageButton backButton;
	protected ImageButton leftButton;
	protected TextView titleTextView;
	protected ImageView titleImageView;

	public static WIFIReceiveFragment newInstance() {
		return new WIFIReceiveFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hosting activity must be a WIFIReceiveActivity, because the scanner comes from it.
		mContext = (WIFIReceiveActivity) getActivity();
		mResources = mContext.getResources();
		// Created on the main thread, so all posted messages run there. It must exist before init,
		// which posts the first timeout.
		activityHandler = new ActivityHandler(this);

		mWifiScanner = mContext.getWifiScanner();
		mWifiScanner.setOnNetworkStateChangedListener(this);
		mWifiScanner.setOnScanResultListener(this);

		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Wraps mScanResult itself, so refilling that list and calling notifyDataSetChanged
		// updates the grid.
		mShareUserAdapter = new ShareUserAdapter(mContext,
				R.layout.ixvatia_share_user_item, mScanResult);

		Log.d(TAG, "WIFIReceiveFragment:onCreate");
		// init needs mWifiScanner and activityHandler, which are set above.
		init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.ixvatia_fragment_scan, null);
		mScanLayout = (ReceiveScanView) mRootView
				.findViewById(R.id.receiveViewLayout);
		mScanLayout.setServerLogo(R.drawable.logo_default);
		mScanLayout.setServerName(IxvaTiaApplication.info.userName);
		mScanLayout.setServerLogo(Utils
				.getHeadImage(IxvaTiaApplication.info.headImage));
		mScanLayout.register(this);

		mMultiUserLayout = mRootView.findViewById(R.id.multiUserLayout);
		// Only the multi-user layout is registered, so showLayout(R.id.receiveViewLayout) hides
		// it, since no registered view has that id.
		layoutViews.add(mMultiUserLayout);
		mUserGridView = (GridView) mRootView.findViewById(R.id.userGridView);

		leftButton = (ImageButton) mRootView.findViewById(R.id.titleBackBtn);
		titleTextView = (TextView) mRootView.findViewById(R.id.titleTextView);
		titleImageView = (ImageView) mRootView.findViewById(R.id.titleImageView);

		mUserGridView.setAdapter(mShareUserAdapter);
		mUserGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ScanResult scanResult = mScanResult.get(position);
				if (scanResult != null) {
					if (!mDirectConnect) {
						mDirectConnect = true;
					}
					// mDirectConnect is set first, so later scan results cannot auto-join a
					// different sender while this join runs.
					clickReconnectServer(scanResult);
					mUserGridView.setVisibility(View.GONE);
				}
			}
		});
		
		showBackButton();
		showTitle(getResources().getString(R.string.ixvatia_zero_date_receive));
		return mRootView;
	}

	private List<View> layoutViews = new ArrayList<View>();

	/**
	 * Shows the registered view whose id matches and hides every other registered view.
	 */
	private void showLayout(int id) {
		for (View view : layoutViews) {
			if (view.getId() == id) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}
	
	
	protected void showTitle(String text) {
		if (titleTextView != null && titleImageView != null) {
			titleTextView.setVisibility(View.VISIBLE);
			titleImageView.setVisibility(View.GONE);
			titleTextView.setText(text);
		}
	}
	protected void showBackButton() {
        if (leftButton != null) {
        	leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	getActivity().onBackPressed();
                }
            });
        }
    }

	/**
	 * Closes any current client, waits 500 ms, and switches Wi-Fi to the chosen sender's soft-AP
	 * configuration. It then arms a 10 s retry and starts the radar sound.
	 */
	private void clickReconnectServer(ScanResult scanResult) {
		if (scanResult == null || scanResult.SSID == null) {
			return;
		}
		transferComplete = false;

		if (mUserClient != null) {
			mUserClient.close();
			try {
				// Blocks the calling thread, here the click's UI thread, before the network
				// switch.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		WifiConfiguration configuration = IxvaTiaWifiManager
				.generateWifiSoftAPConfig(scanResult.SSID);
		int networkId = mWifiScanner.addNetwork(configuration);
		// A networkId of -1 means the configuration was not added, so no switch happens.
		// startConnect and the retry are still armed, so the search restarts after 10 s.
		if (networkId != -1) {
			mWifiScanner.disconnect();
			mWifiScanner.enableNetwork(networkId, true);
			mWifiScanner.reconnect();
		}
		startConnect = true;
		// Removed by a successful IxvaTia connect in handleWifiMessage. Otherwise it fires and
		// MSG_RETRY restarts the search.
		activityHandler.sendEmptyMessageDelayed(MSG_RETRY, 10000L);
		showLayout(R.id.receiveViewLayout);
		Utils.playAudio(mContext, "radar_scan.mp3", true);
		mCurServerBSSID = scanResult.BSSID;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		Utils.playAudio(getActivity(), null, false);
		mWifiScanner.pause();
		// Stops the timeout loop while paused, and onResume posts a new one. A pending MSG_RETRY
		// is not removed here.
		removeScanTimeOutMsg();
		// With no current BSSID, the next scan may list the previous sender again.
		mCurServerBSSID = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		mWifiScanner.resume();

		if (!mDirectConnect) {
			// The status is reset only while no sender has been chosen.
			mScanLayout.setStatus(1);
		}
		
		sendScanTimeOutMsgDelayed(10000L);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// refreshTimer exists only after onReceiveFiles, hence the null check.
		if (refreshTimer != null) {
			refreshTimer.cancel();
		}

		mScanLayout.unregister(this);
		Utils.playAudio(getActivity(), null, false);
	}

	private void startDirectConnectService(ScanResult result) {
		if (!isAdded()) {
			return;
		}

		if (result.SSID != null) {
			// The regex matches a backslash followed by a quote and replaces it with a bare quote,
			// so an SSID of a\"b becomes a"b.
			String connectSSIDString = result.SSID.replaceAll("\\\\\"", "\"");
			WifiConfiguration configuration = IxvaTiaWifiManager
					.generateWifiSoftAPConfig(connectSSIDString);
			int networkId = mWifiScanner.addNetwork(configuration);
			if (networkId != -1) {
				mWifiScanner.disconnect();
				mWifiScanner.enableNetwork(networkId, true);
				mWifiScanner.reconnect();
			}
			startConnect = true;
			mDirectConnect = true;
			mCurServerBSSID = result.BSSID;
			// Without a connect event in time, the search starts again; a connect removes it.
			activityHandler.sendEmptyMessageDelayed(MSG_RETRY, 10000L);
		}
	}

	/**
	 * Returns to auto-join mode and drops any pending join.
	 */
	private void revertDirectConnectStates() {
		mDirectConnect = false;
		startConnect = false;
	}

	private void revertCurrentBSSID() {
		mCurServerBSSID = null;
	}

	private void init() {
		mScanResult.clear();
		// Paired with restoreDataPreference in closeTransfer.
		mWifiScanner.saveDataPreference();
		// Scanning needs Wi-Fi, so it is switched on before start.
		if (!mWifiScanner.isWifiEnabled()) {
			mWifiScanner.setWifiEnabled(true);
		}
		mWifiScanner.start();
		sendScanTimeOutMsgDelayed(10000L);
	}

	public boolean isWifiConnect() {
		return mConnectivityManager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnected();
	}

	public void handleWifiMessage(Message msg) {
		switch (msg.what) {
		case MSG_WT_SEARCHTIMEOUT: // time out
			boolean result = getScanResult();
			// A timeout with no IxvaTia sender calls retrySearch, which posts another 10 s timeout,
			// so searching repeats until a sender appears or onPause removes the message.
			if (!result) {
				retrySearch();
			}
			break;

		case MSG_WTSCANRESULT:
			getScanResult();
			break;

		case MSG_WT_CONNECT_RESULT: // when get this message, it means connected
									// successfully
			if (startConnect) {
				startConnect = false;
				WifiInfo wifiInfo = mWifiScanner.getConnectionInfo();
				String ssid = wifiInfo.getSSID();
				String clientName = Utils
						.getSenderName(ssid);
				// Both the sender's name and head image are derived from the SSID of the joined
				// network.
				int clientHeadImage = Utils.getHeadImage(ssid);
				if (!TextUtils.isEmpty(ssid)) {
					// Only SSIDs containing "IxvaTia" lead to a server connection. Others are just
					// logged.
					if (ssid.contains("IxvaTia")) {
						activityHandler.removeMessages(MSG_RETRY);
						mScanLayout.showClient(clientName, clientHeadImage);
						connectServer();
					} else {
						Log.w(TAG, "handleWifiMessage SSID:"
								+ ssid);
					}

				}
			}
			break;
		case MSG_SHOW_SCAN_RESULT:
			if (!mDirectConnect) {
				Utils.playAudio(getActivity(), null, false);
				showLayout(R.id.multiUserLayout);
				// A tap on a sender hid the grid itself.
				mUserGridView.setVisibility(View.VISIBLE);
			}
			// Runs even in direct-connect mode, so the adapter always matches the refilled
			// mScanResult.
			mShareUserAdapter.notifyDataSetChanged();
			if (mScanResult == null) {
				mMultiUserLayout.setVisibility(View.INVISIBLE);
			}
			break;
		case MSG_REFRESH_ADAPTER:
			try {
				fileReceiveAdapter.notifyDataSetChanged();
				// Sums progress and sizes over all files. Example: sizes 100 and 300 with progress
				// 50 and 300 give 350/400*100 = 87.5, cast to 87. If all sizes are 0, 0/0 is NaN
				// and the cast gives 0.
				float currentTotalLength = 0f;
				float totalLength = 0f;
				for (FileInfo info : files) {
					currentTotalLength += info.fileProgressLength;
					totalLength += info.fileSize;
				}
				mReceivedTotalLength = currentTotalLength;
				totalProgress = (int) (currentTotalLength / totalLength * 100);
				// After a cancel the progress bar stays where it was, but the completion branch
				// below still runs.
				if (!sendCancel) {
					mScanLayout.updateProgress(totalProgress);
				}
				// The int cast truncates, so completion needs the full sum. For example, 99.9
				// gives 99 and does not complete.
				if (totalProgress == 100) {
					transferComplete = true;
				}
				if (transferComplete) {
					mEndTime = System.currentTimeMillis();
					// Stops further timer posts. The timer task also checks transferComplete
					// before posting.
					refreshTimer.cancel();
					mScanLayout.removeClient();
					mScanLayout.setStatus(3);
					mScanLayout.getStatusTv().setText(R.string.complete_text);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			break;
		case MSG_RETRY:
			// Fires when a join produced no IxvaTia connection in time, or when the client closed
			// before any file list arrived.
			mMultiUserLayout.setVisibility(View.INVISIBLE);
			mScanLayout.removeClient();
			retrySearch();
			break;
		case MSG_TRANSFER_CANCEL:
			transferCancel();
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only if at least one IxvaTia sender other than mCurServerBSSID was listed. A
	 * null scan clears the list, while an empty scan keeps the previous list untouched. Example:
	 * scans "IxvaTia-A" and "Home" with no current BSSID give one entry and trigger auto-join.
	 */
	private boolean getScanResult() {
		List<ScanResult> scanResults = mWifiScanner.getScanResults();
		if (scanResults == null) {
			mScanResult.clear();
			return false;
		}
		int nLen = scanResults.size();
		if (nLen <= 0) {
			return false;
		}

		mScanResult.clear();
		for (int i = 0; i < nLen; i++) {
			ScanResult tempScanResult = scanResults.get(i);
			if (tempScanResult.SSID != null
					&& tempScanResult.SSID.contains("IxvaTia")) {
				if (mCurServerBSSID == null
						|| !mCurServerBSSID.equals(tempScanResult.BSSID)) {
					mScanResult.add(tempScanResult);
				}
			}
		}

		// a single sender is connected to directly
		if (mScanResult.size() == 1 && !mDirectConnect) {
			mMultiUserLayout.setVisibility(View.INVISIBLE);
			Utils.playAudio(mContext, "radar_scan.mp3", true);
			// startDirectConnectService sets mDirectConnect, so a later scan that again finds one
			// sender does not rejoin.
			startDirectConnectService(mScanResult.get(0));
		}

		if (mScanResult.size() > 0) {
			// Posted after an auto-join too. With mDirectConnect set, handling it only refreshes
			// the adapter.
			activityHandler.sendEmptyMessage(MSG_SHOW_SCAN_RESULT);
		} else {
			return false;
		}
		return true;
	}

	private void connectServer() {
		if (mUserClient != null && !mUserClient.isClose()) {
			mUserClient.close();
		}
		DhcpInfo dhcpInfo = mWifiScanner.getDhcpInfo();
		// The server address is the DHCP gateway of the joined network, that is, the device
		// running the access point, formatted as a dotted IPv4 string.
		String serverIp = Formatter.formatIpAddress(dhcpInfo.gateway);
		Log.v(TAG, "serverIp=" + serverIp);
		mUserClient = new CUserClient(IxvaTiaApplication.info, serverIp);
		mUserClient.setConnectionListener(this);
		// The listener set above is this fragment, so onReceiveFiles, onClose and onServerReady
		// report back here.
		mUserClient.connect(12301);
	}

	/**
	 * Forgets the current sender and candidates, and posts a new 10 s timeout that scans again.
	 */
	private void retrySearch() {
		mScanResult.clear();
		revertDirectConnectStates();
		revertCurrentBSSID();
		sendScanTimeOutMsgDelayed(10000);
	}

	/**
	 * Holds the fragment weakly, so queued messages don't keep it alive. Messages that arrive
	 * after it is collected are dropped.
	 */
	public static class ActivityHandler extends Handler {
		private WeakReference<WIFIReceiveFragment> mFragment;

		public ActivityHandler(WIFIReceiveFragment fragment) {
			mFragment = new WeakReference<WIFIReceiveFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mFragment.get() != null) {
				mFragment.get().handleWifiMessage(msg);
			}
		}
	}

	@Override
	public void handleConnectChange() {
		// Treated the same as onNetworkStateChanged(true). startConnect decides whether anything
		// happens.
		Message msg = activityHandler.obtainMessage(MSG_WT_CONNECT_RESULT);
		activityHandler.sendMessage(msg);
	}

	@Override
	public void scanResultsAvailable() {
		Message msg = activityHandler.obtainMessage(MSG_WTSCANRESULT);
		activityHandler.sendMessage(msg);
	}

	@Override
	public void wifiStatusNotification() {
	}

	/**
	 * The file list from onReceiveFiles, read by the progress refresh and passed to the completion
	 * screen.
	 */
	private List<FileInfo> files;
		
	int mFinishedItems = 0;
	int fileNum = 0;
	/**
	 * Total announced bytes, summed in onReceiveFiles.
	 */
	long fileSize = 0;

	private Timer refreshTimer;

	@Override
	public void onReceiveFiles(final List<FileInfo> fileInfo) {
		// Records the start time and totals, resets the cancel and complete flags, builds the
		// receive UI on the UI thread, and starts a 1 s refresh timer.
		files = fileInfo;
		mStartTime = System.currentTimeMillis();
		Log.d(TAG, "receive head:" + fileInfo.size());
		fileNum = fileInfo.size();
		for (FileInfo file : fileInfo) {
			fileSize += file.fileSize;
		}
		sendCancel = false;
		totalProgress = 0;
		transferComplete = false;
		// View and adapter work must run on the UI thread. The adapter gets activityHandler so it
		// can post messages to this fragment.
		mContext.runOnUiThread(new Runnable() {
			public void run() {
				String sendFileString = mResources
						.getString(R.string.ixvatia_send_files_info_string);
				sendFileString = String.format(sendFileString, fileNum,
						Utils.convertStorage(fileSize));
				mScanLayout.getTotalTv().setText(sendFileString);
				mScanLayout.getStatusTv().setText(R.string.receive_text);
				mScanLayout.setStatus(2);
				fileReceiveAdapter = new FileReceiveAdapter(mContext,
						R.layout.ixvatia_file_transfer_item, activityHandler,
						fileInfo);
			}
		});

		refreshTimer = new Timer();
		// Runs on the Timer's own thread from time 0 every 1000 ms. It only counts finished files
		// and posts MSG_REFRESH_ADAPTER, leaving all UI work to the handler.
		refreshTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (!transferComplete) {
					int finishedItems = 0;
					for (FileInfo info : fileInfo) {
						// A file counts as finished once its progress reaches its size.
						if (info.fileProgressLength >= info.fileSize) {
							finishedItems += 1;
						}
					}
					Message msg = new Message();
					msg.what = MSG_REFRESH_ADAPTER;
					mFinishedItems = finishedItems;
					activityHandler.sendMessage(msg);
				}

			}
		}, 0, 1000);
	}

	@Override
	public void onClose() {
		Log.v(TAG, "onClose()");
		activityHandler.removeMessages(MSG_RETRY);
		// With fileNum at 0 no file list ever arrived, so the close counts as a failed connection
		// and the search restarts. After a completed transfer nothing is posted.
		if (fileNum == 0) {
			Message msg = activityHandler.obtainMessage(MSG_RETRY);
			activityHandler.sendMessage(msg);
		} else if (!transferComplete) {
			// 传输过程中对方取消
			Message msg = activityHandler.obtainMessage(MSG_TRANSFER_CANCEL);
			activityHandler.sendMessage(msg);
		}

	}

	private boolean sendCancel = false;

	@Override
	public void onServerReady() {
		// 服务器准备完毕
		activityHandler.sendEmptyMessage(MSG_SERVER_READY);
	}

	/**
	 * Closes the control client and every file client, and restores the preference that init
	 * saved.
	 */
	public void closeTransfer() {
		if (mUserClient != null)
			mUserClient.close();
		FileReceiveClient.closeAllClient();
		mWifiScanner.restoreDataPreference();
	}

	@Override
	public void handleWIFIDisconnect() {
		if (mUserClient != null) {
			mUserClient.close();
		}
	}

	@Override
	public void onNetworkStateChanged(boolean isOpen) {
		if (isOpen) {
			// An open network is handled like a connect event. A closed one drops the client
			// connection.
			Message msg = activityHandler.obtainMessage(MSG_WT_CONNECT_RESULT);
			activityHandler.sendMessage(msg);
		} else {
			if (mUserClient != null) {
				mUserClient.close();
			}
		}

	}

	private void sendScanTimeOutMsgDelayed(long delayMillis) {
		Message msg = activityHandler.obtainMessage(MSG_WT_SEARCHTIMEOUT);
		activityHandler.sendMessageDelayed(msg, delayMillis);
	}

	private void removeScanTimeOutMsg() {
		activityHandler.removeMessages(MSG_WT_SEARCHTIMEOUT);
	}

	@Override
	public void onScanErrorOccurs() {
		// Handles the timeout at once instead of after 10 s. The pending timeout is removed first
		// so only one runs.
		removeScanTimeOutMsg();
		Message msg = activityHandler.obtainMessage(MSG_WT_SEARCHTIMEOUT);
		activityHandler.sendMessage(msg);
	}

	@Override
	public void onScanResultUpdateChanged(List<AccessPoint> accessPoints) {
		// Fresh results replace the pending timeout. Handling MSG_WTSCANRESULT posts no new
		// timeout, so the search continues on later scan callbacks.
		removeScanTimeOutMsg();
		Message msg = activityHandler.obtainMessage(MSG_WTSCANRESULT);
		activityHandler.sendMessage(msg);
	}
	
	/**
	 * Bytes received across all files, updated by each progress refresh.
	 */
	float mReceivedTotalLength = 0.0f;

	/**
	 * Both stay -1 until onReceiveFiles and the completion branch set them.
	 */
	public long mStartTime = -1L;
	public long mEndTime = -1L;

	@Override
	public void onAnimationEnd() {
		Utils.playAudio(getActivity(), null, false);
		activityHandler.removeMessages(MSG_REFRESH_ADAPTER);
		// Elapsed seconds. Example: start 1000 and end 4500 give 3.5, formatted "3.50 ", while
		// 123.4 formats as "123 ".
		float time = (mEndTime - mStartTime) / 1000.0f;
		// value[0] is the size text and value[1] the unit, as the extras below use them.
		String[] value = Utils.calculateStorage((long) mReceivedTotalLength);
		Intent intent = new Intent(mContext, ReceiCompleteActivity.class);
		intent.putExtra("send_file", String.valueOf(fileNum));
		intent.putExtra("send_size", value[0]);
		intent.putExtra("send_unit", value[1]);
		intent.putExtra(
				"send_time",
				String.format(time > 100 ? "%.0f " : "%.2f ",
						time));
		Bundle mBundle = new Bundle();
		// The cast needs the list from onReceiveFiles to implement Serializable, or a
		// ClassCastException is thrown.
		mBundle.putSerializable("files", (Serializable) files);
		intent.putExtras(mBundle);
		startActivity(intent);
		mContext.overridePendingTransition(R.anim.ixvatia_activity_in, R.anim.ixvatia_activity_out);
		// Finishes after starting the next screen, so back does not return to the receiver.
		mContext.finish();
	}

	public int totalProgress = 0;
	public boolean transferComplete = false;

	/**
	 * Freezes the progress bar through sendCancel and sets transferComplete. The refresh it posts
	 * then runs the completion branch and cancels the timer.
	 */
	private void transferCancel() {
		sendCancel = true;
		transferComplete = true;
		Message msg = activityHandler.obtainMessage(MSG_REFRESH_ADAPTER);
		activityHandler.sendMessage(msg);
	}

}
