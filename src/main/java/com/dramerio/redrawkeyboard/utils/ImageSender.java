/*
 * Shares one sticker from a pack with a target package as a GIF, as a PNG, or through an in-app
 * picker. startShare finds the target's ACTION_SEND image handlers, gets the sticker's PNG and GIF
 * paths from StickerManager, and picks a branch. Both send paths wrap the file in a FileProvider
 * content URI and start a chooser with read access granted. The remaining helpers copy a file and
 * delete a sticker file later.
 */
package com.dramerio.redrawkeyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.inputmethod.keyboard.emoji.ShareStickerActivity;
import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.stickers.StickerManager;
import com.dramerio.redrawkeyboard.stickers.StickerPack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageSender {

	private final static String TAG = "ImageSender";

	private final static String FILE_PROVIDER = "com.redraw.keyboard.theme.newkeyboard20181.externalfiles";

	public static void share(final Context context, final String packageName, final StickerPack pack, final int position){
		startShare(context, packageName, pack, position);
	}

	private static void startShare(final Context context, final String packageName, final StickerPack pack, final int position){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("image/*");

		// Only activities from the requested package are kept, so a package with one image share
		// activity gives exactly one entry.
		final List<ResolveInfo> content = ImageSender.queryIntentActivities(context, packageName, intent);
		String activeAppPackage = null;
		String activeAppActivity = null;
		// Zero or several matches leave both names null, which routes to ShareStickerActivity
		// below.
		if(content.size()==1){
			activeAppPackage = content.get(0).activityInfo.packageName;
			activeAppActivity = content.get(0).activityInfo.name;
			Log.d("TAG","share to: "+activeAppPackage+"/"+activeAppActivity);
		}

		String stickerPngFullPath = StickerManager.getInstance().getStickerPngFullPath(context, pack, position);
		String stickerGifFullPath = StickerManager.getInstance().getStickerGifFullPath(context, pack, position);
		// This fixed package always gets the GIF; any other package with a single handler gets the
		// PNG, with the intent pinned to it.
		if(activeAppPackage!=null && activeAppPackage.equals("com.facebook.orca")){
			shareGif(context, intent, stickerGifFullPath);
		}else if(activeAppPackage!=null && activeAppActivity!=null){
			intent.setPackage(activeAppPackage);
			sharePng(context, intent, stickerPngFullPath);
		}else{
			Intent intent1 = new Intent(context, ShareStickerActivity.class);
			// NEW_TASK lets this start from a context that is not an activity.
			intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent1.putExtra("extra_png", stickerPngFullPath);
			intent1.putExtra("extra_gif", stickerGifFullPath);
			context.startActivity(intent1);
		}
	}

	private static List<ResolveInfo> queryIntentActivities(final Context context, final String packageName, Intent intent){
		final List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent,0);
		List<ResolveInfo> result = new ArrayList<>();
		for(ResolveInfo resolve : resolveInfoList){
			if(packageName.equals(resolve.activityInfo.packageName)){
				result.add(resolve);
			}
		}
		return result;
	}

	public static void sharePng(final Context context, final Intent intent, final String imageFile){
		// getUriForFile throws IllegalArgumentException when the file lies outside the paths
		// configured for this authority.
		final Uri contentUri = FileProvider.getUriForFile(context, FILE_PROVIDER, new File(imageFile));
		intent.setType("image/png").putExtra(Intent.EXTRA_STREAM,contentUri);
		Intent shareIntent = Intent.createChooser(intent, context.getString(R.string.choose_application)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(shareIntent);
	}

	public static void shareGif(final Context context, final Intent intent, final String imageFile){
		final Uri contentUri = FileProvider.getUriForFile(context, FILE_PROVIDER, new File(imageFile));
		intent.setType("image/gif").putExtra(Intent.EXTRA_STREAM, contentUri);
		intent.setPackage("com.facebook.orca");
		Intent shareIntent = Intent.createChooser(intent, context.getString(R.string.choose_application)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startActivity(shareIntent);

	}

	public static void copy(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out = new FileOutputStream(dst);
		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		// read returns -1 at the end of input, ending the loop; each pass copies at most 1024
		// bytes.
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	public static void cleanupFile(final File sticker){
		// Runs 60 s later on the calling thread's Looper; the parent directory is removed only if
		// empty by then, since File.delete leaves non-empty directories in place.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sticker.delete();
				final File parent = sticker.getParentFile();
				parent.delete();
			}
		}, 60000);

	}

}
