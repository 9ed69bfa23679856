/*
 * Static helpers for the UI and transfer code: unit conversion, network checks, QR codes, size and
 * date text, file list cells, sender names and avatars from SSIDs, analytics events and a looping
 * asset player. The avatar comes from the name that getSenderName extracts, so every device picks
 * the same picture for the same sender. The only changing state is sPlayer, guarded by the class
 * lock of playAudio.
 */
package com.ixvatia.tools;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.MediaStore;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.whtes.R;
import com.flurry.android.FlurryAgent;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvatia.fragment.adapter.FileCategory;
import com.ixvatia.fragment.adapter.FileViewHub;
import com.ixvatia.fragment.adapter.ViewHolder;
import com.ixvatia.obj.FileInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Locale;
import java.util.regex.Pattern;

public class Utils {
    private static final String TAG = "Utils";

    /**
     * Analytics events; the name goes to the analytics session as it is.
     */
    public enum GoogleEvent {
        BluetoothInvite, ZeroInvite, SmsInvite, InviteHideTip
    }

    /**
     * Avatar drawables indexed by getHeadImage(int); the array's length sets the modulus.
     */
    private static final int[] HEAD_IMAGES = { R.drawable.ixvatia_head_0, R.drawable.ixvatia_head_1,
            R.drawable.ixvatia_head_2, R.drawable.ixvatia_head_3 };

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    private static MediaPlayer sPlayer;

    public static int dip2px(Context context, float dp) {
        // Rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void sendGoogleEvent(Context context, GoogleEvent event) {
        FlurryAgent.logEvent(event.name());
    }

    /**
     * The first IPv4 address of this device that is not loopback, or null.
     */
    public static String getLocalIpAddressV4() {
        try {
            // Interfaces and addresses are tried in enumeration order. Any exception while listing
            // them is logged and leads to null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "getLocalIpAddressV4", e);
        }
        return null;
    }

    public static int getScreenWidth(WindowManager windowManager) {
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * A square black-on-white QR code of the text, width pixels a side.
     */
    public static Bitmap createQRCode(String text, int width) throws WriterException {
        // The matrix can be larger than asked when width is too small for the code, so the bitmap
        // uses the matrix's own width and height.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, width);
        int w = matrix.getWidth(), h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Row-major layout: pixel (x, y) sits at y * w + x. Set modules are opaque black,
                // all others opaque white.
                pixels[y * w + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, which gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * The size as a number and its unit, e.g. 1536 gives {"1.5", "KB"}.
     */
    public static String[] calculateStorage(long size) {
        String[] units = { "B", "KB", "MB", "GB" };
        double value = size;
        int unit = 0;
        // Stops at GB, so larger sizes stay in GB: 2 TB gives 2048 GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // "0.##" keeps at most two decimals and drops trailing zeros, so 1024 gives "1" and "KB".
        // Locale.US keeps the dot as the decimal separator.
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        return new String[] { format.format(value), units[unit] };
    }

    public static String convertStorage(long size) {
        String[] value = calculateStorage(size);
        // No space between number and unit: 1536 gives 1.5KB.
        return value[0] + value[1];
    }

    public static String formatDateString(Context context, long time) {
        return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /**
     * The file name's extension in lower case, without the dot; "" when it has none.
     */
    public static String getExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // The dot must come after the last slash. So "/a.b/file" gives "", "dir/Song.MP3" gives
        // "mp3", and a name ending in a dot gives "".
        return dot > path.lastIndexOf('/') ? path.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    public static ViewHolder installViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.titleTextView = (TextView) view.findViewById(R.id.fileTitleTextView);
        holder.numTextView = (TextView) view.findViewById(R.id.fileNumTextView);
        // findViewById gives null when the layout has no duration view; setupFileItem checks
        // otherText2 for that.
        holder.otherText2 = (TextView) view.findViewById(R.id.fileDurationTextView);
        holder.imageView = (ImageView) view.findViewById(R.id.fileImageView);
        holder.checkBoxView = (CheckBox) view.findViewById(R.id.fileCheckBox);
        return holder;
    }

    /**
     * Widens the view's touch area by amount pixels on each side, through its parent.
     */
    public static void increaseHitRectBy(final int amount, final View delegate) {
        final View parent = (View) delegate.getParent();
        if (parent == null) {
            return;
        }
        // Posted so the hit rect is read after layout. A parent keeps only one TouchDelegate, so a
        // later call for another child of the same parent replaces this one.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();
                delegate.getHitRect(r);
                r.inset(-amount, -amount);
                parent.setTouchDelegate(new TouchDelegate(r, delegate));
            }
        });
    }

    /**
     * Fills a cell: title, size, the category's icon, music's duration, and the checkbox as the
     * hub has it.
     */
    public static void setupFileItem(FileInfo info, ViewHolder holder, FileViewHub hub) {
        holder.titleTextView.setText(info.fileName);
        holder.numTextView.setText(convertStorage(info.fileSize));
        // Only music shows a duration; other categories clear the field, which matters when a view
        // is recycled.
        if (holder.otherText2 != null) {
            holder.otherText2.setText(info.fileType == FileCategory.Music ? StringUtils.toTime(info.duration) : "");
        }
        int icon;
        switch (info.fileType) {
            case Music:
                icon = R.drawable.ixvatia_icon_music;
                break;
            case Video:
                icon = R.drawable.ixvatia_icon_video_0;
                break;
            case Apk:
                icon = R.drawable.ixvatia_icon_apk;
                break;
            // Any category other than music, video and APK shows the picture icon.
            default:
                icon = R.drawable.ixvatia_icon_pic;
        }
        holder.imageView.setImageResource(icon);
        // A null hub leaves every box unchecked.
        holder.checkBoxView.setChecked(hub != null && hub.isSelected(info));
    }

    /**
     * A FileInfo of the cursor's row of MediaStore columns, or null when it has no path.
     */
    public static FileInfo getFileInfo(Cursor cursor) {
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.filePath = path;
        int title = cursor.getColumnIndex(MediaStore.MediaColumns.TITLE);
        // Falls back to the last path segment when there is no TITLE column or its value is null.
        info.fileName = title != -1 && cursor.getString(title) != null ? cursor.getString(title)
                : path.substring(path.lastIndexOf('/') + 1);
        info.fileSize = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns.SIZE));
        int duration = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION);
        // Without a DURATION column the duration stays 0, which toTime shows as 0:00.
        if (duration != -1) {
            info.duration = cursor.getLong(duration);
        }
        return info;
    }

    public static int getHeadImage(int headImage) {
        // Taking abs of the remainder handles negative hashes: -7 % 4 is -3, giving index 3. The
        // remainder's size is always below 4, so abs cannot overflow.
        return HEAD_IMAGES[Math.abs(headImage % HEAD_IMAGES.length)];
    }

    /**
     * The avatar of a sender, chosen by its name in the SSID.
     */
    public static int getHeadImage(String ssid) {
        // The Java language fixes how String.hashCode is computed, so the same name gives the same
        // avatar on every device.
        return getHeadImage(getSenderName(ssid).hashCode());
    }

    /**
     * The user name in a sender's SSID: "IxvaTia_Anna" (quoted or not) gives "Anna".
     */
    public static String getSenderName(String ssid) {
        if (ssid == null) {
            return "";
        }
        // All quotes are removed, since SSIDs from WifiManager can come quoted. Any text before
        // the prefix is dropped along with the prefix, and a name without the prefix is returned
        // whole.
        String name = ssid.replace("\"", "");
        int prefix = name.indexOf("IxvaTia_");
        return prefix == -1 ? name : name.substring(prefix + "IxvaTia_".length());
    }

    /**
     * play true starts the asset in a loop, replacing what played; false stops it.
     */
    public static synchronized void playAudio(Context context, String asset, boolean play) {
        // The previous player is always released first, so a call with play false only stops, and
        // two loops never overlap.
        if (sPlayer != null) {
            sPlayer.release();
            sPlayer = null;
        }
        if (!play || context == null) {
            return;
        }
        // prepare is synchronous, so start runs only on a ready player. On any failure the
        // exception is logged and sPlayer stays null.
        try (AssetFileDescriptor fd = context.getAssets().openFd(asset)) {
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            player.setLooping(true);
            player.prepare();
            player.start();
            sPlayer = player;
        } catch (Exception e) {
            Log.w(TAG, "playAudio " + asset, e);
        }
    }
}
