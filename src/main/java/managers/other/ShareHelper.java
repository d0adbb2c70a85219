/*
 * Shows a dialog listing every activity that accepts plain-text ACTION_SEND, then sends the
 * subject and text straight to the chosen one. Before starting it, the chosen app's label is
 * mapped to the static shareWithIndex, which keeps that value for later reads.
 */
package managers.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.example.library.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import objects.Constants;

import view.adapters.ShareIntentListAdapter;

public class ShareHelper {
	
	/**
	 * Written on each selection: 0 to 3 for four fixed labels, otherwise -1. It holds the last
	 * value until the next pick.
	 */
	public static int shareWithIndex;

	/**
	 * appName and appID are unused, and the title comes from the library's app_name string.
	 * context supplies the package manager and the final cast, while activity builds the dialog
	 * and adapter.
	 */
	public static void share(final Context context, Activity activity, String appName, String appID, final String subject, final String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		
		// The same list backs both the adapter and the click handler, so the dialog's index i maps
		// directly into it.
		final List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
		ArrayList<String> applicationNames = new ArrayList<>();
		ArrayList<Drawable> icons = new ArrayList<>();
		
		// Labels and icons are gathered here, but only their count is logged; the adapter receives
		// the ResolveInfo list instead.
		for (int i = 0; i < activities.size(); i++) {
			applicationNames.add(activities.get(i).activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
			icons.add(activities.get(i).activityInfo.applicationInfo.loadIcon(context.getPackageManager()));
		}
		Log.d("Sharing Options Count", String.valueOf(applicationNames.size()));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Share " + context.getString(R.string.app_name) + ":");
		builder.setAdapter(new ShareIntentListAdapter(activity, com.pelvinix.music_pitcher.R.layout.item_share, new LinkedList<>(activities)), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				// context must be an Activity for the final cast. Otherwise the exception is
				// caught and nothing starts. The result comes back with request code Constants.SHARE_REQUEST_CODE.
				try {
					final ResolveInfo appInfo = activities.get(i);
					
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setClassName(appInfo.activityInfo.packageName, appInfo.activityInfo.name);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					shareIntent.putExtra(Intent.EXTRA_TEXT, text);

					String shareWith = appInfo.activityInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
					Log.d("Share With", shareWith);
					
					// The first three labels match exactly, ignoring case. The last check is
					// case-sensitive and matches any label containing "mail". For example, "Email"
					// gives 3, but "Mail" gives -1.
					if (shareWith.equalsIgnoreCase("facebook"))
						shareWithIndex = 0;
					else if (shareWith.equalsIgnoreCase("whatsapp"))
						shareWithIndex = 1;
					else if (shareWith.equalsIgnoreCase("messaging"))
						shareWithIndex = 2;
					else if (shareWith.contains("mail"))
						shareWithIndex = 3;
					else
						shareWithIndex = -1;

					((Activity)context).startActivityForResult(shareIntent, Constants.SHARE_REQUEST_CODE);
				} catch (Exception e) { e.printStackTrace(); }
			}
		});
		builder.create().show();
	}
}
