package com.garrobex.mini.lib.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.app.ShareCompat;

import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.ui.MiniMainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Share Utility class for such things as targeted/filtered intents
 * 
 */
public class ShareUtils {

	/**
	 * Order matters. getAppSpecificIntents returns its flags in this order, and INTENT_TYPE_x
	 * selects targetPkgNames[x - 1]. The last entry is matched as a substring, not as a full
	 * package name.
	 */
	private static final String[] targetPkgNames = { "com.twitter.android",
			"com.facebook.katana", "com.google.android.apps.plus",
			"com.google.android.talk", "com.pinterest", "reddit" };

	private static final int INTENT_TYPE_TWITT = 1;
	private static final int INTENT_TYPE_FACEB = 2;
	private static final int INTENT_TYPE_GPLUS = 3;
	private static final int INTENT_TYPE_HANGO = 4;
	private static final int INTENT_TYPE_PINTE = 5;
	private static final int INTENT_TYPE_REDDI = 6;

	/**
	 * Get whether or not the specific intents specified by
	 * ShareUtil.targetPkgNames exist on the App and return the result as a
	 * boolean array
	 * 
	 * @param context
	 * 
	 * @return - boolean array of 6 values representing true/false for the App
	 *         specific intents
	 */
	public static boolean[] getAppSpecificIntents(final Context context) {
		// The size must equal targetPkgNames.length. Entry i is true when a package
		// targetPkgNames[i] handles a text/plain ACTION_SEND.
		boolean[] targetedIntentSpecs = new boolean[6];

		// Build the general share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// Build the list of filtered/targeted intents
		List<ResolveInfo> resInfo = context.getPackageManager()
				.queryIntentActivities(shareIntent, 0);

		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;

				if (packageName != null) {
					// Twitter available
					if (packageName.equals(targetPkgNames[0])) {
						targetedIntentSpecs[0] = true;
					} else if (packageName.equals(targetPkgNames[1])) {
						targetedIntentSpecs[1] = true;
					} else if (packageName.equals(targetPkgNames[2])) {
						targetedIntentSpecs[2] = true;
					} else if (packageName.equals(targetPkgNames[3])) {
						targetedIntentSpecs[3] = true;
					} else if (packageName.equals(targetPkgNames[4])) {
						targetedIntentSpecs[4] = true;
					} else if (packageName.contains(targetPkgNames[5])) {
						targetedIntentSpecs[5] = true;
					}
				}
			}
		}

		return targetedIntentSpecs;
	}

	/**
	 * Get the general share intent
	 * 
	 * @param ctx
	 * @param title
	 * @param url
	 * @return
	 */
	public static Intent getShareIntent(final Context ctx,
			final String title, final String url) {

		// Build the general share intent
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");

		i.putExtra(android.content.Intent.EXTRA_SUBJECT,
				ctx.getString(R.string.share_subject));
		// Same layout as getShareText: the title, a blank line, the url, a blank line. A null
		// title or url is written as "null".
		i.putExtra(android.content.Intent.EXTRA_TEXT, title + "\n\n" + url
				+ "\n\n");

		return i;
	}

	/**
	 * Get the Intents that the App has specified in this app excluding these in
	 * the App specific intents
	 * 
	 * @param ctx
	 * @param title
	 * @param url
	 * @return
	 */
	public static Intent getAppFilteredIntents(final Context ctx,
			final String title, final String url) {
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		// Only these three are left out here. Hangouts, Pinterest and Reddit stay in the list.
		String[] targetPkgName = { "com.twitter.android",
				"com.facebook.katana", "com.google.android.apps.plus" };

		// Build the general share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT,
				ctx.getString(R.string.share_subject));

		StringBuffer sb = new StringBuffer();
		sb.append(title + "\n\n");
		sb.append(url + "\n\n");

		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());

		// The chooser wraps shareIntent before the initial-intent list is built, with a fixed
		// "Share" title.
		Intent openInChooser = Intent.createChooser(shareIntent, "Share");

		// Build the list of filtered/targeted intents
		List<ResolveInfo> resInfo = ctx.getPackageManager()
				.queryIntentActivities(shareIntent, 0);

		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;

				if (packageName != null) {
					// Skip Twitter, Facebook and Google+
					if (!packageName.equals(targetPkgName[0])
							&& !packageName.equals(targetPkgName[1])
							&& !packageName.equals(targetPkgName[2])) {
						targetedShareIntents.add(shareIntent);
					}
				}
			}

			// EXTRA_INITIAL_INTENTS is attached only when at least one activity resolved.
			// Otherwise the plain chooser is returned.
			Parcelable[] extraIntents = targetedShareIntents.toArray(new Parcelable[0]);
			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
		}

		return openInChooser;
	}

	/**
	 * Get the email ready string when sharing via email
	 * 
	 * @param ctx
	 * @param title
	 * @param url
	 * @return
	 */
	public static String getShareText(final Context ctx, final String title,
			final String url) {
		StringBuffer sb = new StringBuffer();
		sb.append(title + "\n\n");
		sb.append(url + "\n\n");

		return sb.toString();
	}

	/**
	 * Shares the card with the specified title and link based on which image
	 * view was clicked
	 * 
	 * @param ctx
	 *            - Android Context
	 * 
	 * @param imageViewId
	 *            - Payload ID specifying which image view was clicked
	 * 
	 * @param cardTitle
	 *            - Title to share
	 * 
	 * @param cardLink
	 *            - Link to share
	 */
	public static void shareCard(final Context ctx, final int imageViewId,
			final String cardTitle, final String cardLink) {
		// The email button is handled by MiniMainActivity when ctx is one. Otherwise a mail
		// chooser is built here.
		if (imageViewId == R.id.image_card_share_email) {
			// Let MiniMainActivity handle the email share
			if (ctx instanceof MiniMainActivity) {
				((MiniMainActivity) ctx).shareCard(cardTitle, cardLink,
						INTENT_TYPE_TWITT);
			}// Otherwise we will launch the email chooser
			else {
				// Use email intent
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", "", null));
				// A mailto URI with ACTION_SENDTO limits the choice to mail apps. The subject also
				// serves as the chooser title.
				String subject = ctx.getString(R.string.share_subject);
				sendIntent.putExtra(Intent.EXTRA_EMAIL, "");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				sendIntent.putExtra(Intent.EXTRA_TEXT,
						ShareUtils.getShareText(ctx, cardTitle, cardLink));
				ctx.startActivity(Intent.createChooser(sendIntent, subject));
			}
		} else if (imageViewId == R.id.image_card_share_twitter) // Use Twitter
		{
			shareAppSpecificIntent(ctx, INTENT_TYPE_TWITT, cardTitle, cardLink);
		} else if (imageViewId == R.id.image_card_share_facebook) // Use Facebook
		{
			shareAppSpecificIntent(ctx, INTENT_TYPE_FACEB, cardTitle, cardLink);
		} else if (imageViewId == R.id.image_card_share_gplus) // Use Google+
		{
			shareAppSpecificIntent(ctx, INTENT_TYPE_GPLUS, cardTitle, cardLink);
		} else if (imageViewId == R.id.image_card_share_hangout) // Use
																	// Hangout
		{
			shareAppSpecificIntent(ctx, INTENT_TYPE_HANGO, cardTitle, cardLink);
		} else if (imageViewId == R.id.image_card_share_pinterest) // Use
																	// Pinterest
		{
			shareAppSpecificIntent(ctx, INTENT_TYPE_PINTE, cardTitle, cardLink);
		} else if (imageViewId == R.id.image_card_share_reddit) // Reddit
		{
			shareAppSpecificIntent(ctx, INTENT_TYPE_REDDI, cardTitle, cardLink);
		} else {
			// Other Apps
			ctx.startActivity(Intent.createChooser(
					ShareUtils.getShareIntent(ctx, cardTitle, cardLink),
					ctx.getString(R.string.share_via)));
		}
	}

	/**
	 * Execute an App Specific Intent
	 * 
	 * @param ctx
	 *            - Android Context
	 * 
	 * @param intentType
	 *            - App Specific Intent Type
	 * 
	 * @param title
	 *            - Title in Share
	 * 
	 * @param url
	 *            - Link in share
	 */
	public static void shareAppSpecificIntent(final Context ctx,
			final int intentType, final String title, final String url) {

		// An intentType outside 1..6 leaves this null. equals(null) never matches, so every
		// package is skipped and nothing starts.
		String targetPkgName = null;

		switch (intentType) {
		case INTENT_TYPE_FACEB:
			targetPkgName = targetPkgNames[1];
			break;
		case INTENT_TYPE_GPLUS:
			targetPkgName = targetPkgNames[2];
			break;
		case INTENT_TYPE_HANGO:
			targetPkgName = targetPkgNames[3];
			break;
		case INTENT_TYPE_PINTE:
			targetPkgName = targetPkgNames[4];
			break;
		case INTENT_TYPE_REDDI:
			targetPkgName = targetPkgNames[5];
			break;
		case INTENT_TYPE_TWITT:
			targetPkgName = targetPkgNames[0];
			break;
		default:
			break;
		}

		Intent targetedShareIntent = null;

		// Build the general share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");

		// Build the list of filtered/targeted intents
		List<ResolveInfo> resInfo = ctx.getPackageManager()
				.queryIntentActivities(shareIntent, 0);

		if (!resInfo.isEmpty()) {
			// Uses the first resolved activity whose package matches, then stops. If none matches,
			// the call returns without starting anything or reporting it.
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;

				if (packageName != null) {
					if (intentType == INTENT_TYPE_REDDI) {
						if (!packageName.contains(targetPkgName)) {
							continue;
						}
					} else if (!packageName.equals(targetPkgName)) {
						continue;
					}
				} else {
					continue;
				}

				targetedShareIntent = new Intent(Intent.ACTION_SEND);
				targetedShareIntent.setType("text/plain");
				targetedShareIntent.putExtra(Intent.EXTRA_SUBJECT,
						ctx.getString(R.string.share_subject));

				// Google+ is shared through the ShareCompat builder
				if (intentType == INTENT_TYPE_GPLUS) {
					// ctx must be an Activity here, or the cast throws ClassCastException. This
					// intent replaces the one built above, so the subject extra is dropped. It
					// names only the package, which leaves the choice of activity to the system.
					targetedShareIntent = ShareCompat.IntentBuilder
							.from((Activity) ctx)
							.setText(getShareText(ctx, title, url))
							.setType("text/plain").getIntent()
							.setPackage(packageName);
				} else {
					// The other apps get the exact resolved activity through its component name.
					ComponentName name = new ComponentName(packageName,
							info.activityInfo.name);

					targetedShareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					targetedShareIntent.putExtra(Intent.EXTRA_TEXT, ShareUtils
							.getShareText(ctx, title, url));
					// NEW_TASK allows startActivity from a context that is not an Activity.
					// setFlags replaces any flags already set.
					targetedShareIntent
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					targetedShareIntent.setComponent(name);
				}

				break;
			}

			if (targetedShareIntent != null) {
				ctx.startActivity(targetedShareIntent);
			}
		}
	}
}
