/*
 * Handles cloud push messages and turns them into notifications. onMessage reads the title, text
 * and card id, lets MiniApplication record the message and stops if it was already known. In the
 * foreground it hands off to the application. Otherwise it posts a notification built by
 * getNotification, if the user has enabled push notifications. The static NOTIFICATION_ID is
 * shared by both methods. getNotification builds the share action from its current value, and
 * onMessage then posts under that value and increments it.
 */
package com.garrobex.mini.lib.simplepush;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.garrobex.gcm.CloudIntentService;
import com.garrobex.mini.lib.MiniApplication;
import com.garrobex.mini.lib.R;
import com.garrobex.mini.lib.ui.MiniMainActivity;
import com.garrobex.mini.lib.ui.NotificationShareActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SimplePushHandler extends CloudIntentService {

	private static final String TAG = SimplePushHandler.class.getSimpleName();
	/**
	 * The counter starts again from this value whenever the process restarts.
	 */
	private static int NOTIFICATION_ID = 903423403;
	public SimplePushHandler() {

		super(TAG);

	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// A null context or intent drops the message silently.
		if(context!=null && (intent!=null)){
			SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(this);
			String title=  intent.getStringExtra("title");
			String message = intent.getStringExtra("msg");
			// "msg" wins, and "message" is read only when "msg" is missing or empty.
			if(TextUtils.isEmpty(message)){
				message = intent.getStringExtra("message");
			}
			intent.getStringExtra("action");
			String cardid = intent.getStringExtra("card_id");
			boolean isAlreadyExist;

			// Duplicates are checked only when the context is the MiniApplication. For any other
			// context the message goes straight on.
			if (context instanceof MiniApplication) {
				isAlreadyExist = ((MiniApplication) context).setNotification(title, message,
						cardid);
				if (isAlreadyExist) {
					return;
				}
			}

			if (MiniApplication.isAppForeGround()) {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// NOTIFICATION_ID - 1 is the id of the last notification this process posted,
				// because each post increments the counter afterwards.
				nm.cancel(NOTIFICATION_ID - 1);
				if (context instanceof MiniApplication) {
					((MiniApplication) context).sendForegroundNotification();
				}
				return;
			}


			// This check comes after the foreground branch, so nothing is posted while the app is
			// in front. Both preferences default to false, so nothing is posted until the user
			// turns them on.
			boolean isNotification =pref.getBoolean(getResources().getString(R.string.prefPushNotificationKey), false);

			if(isNotification){

				Notification notification=getNotification(context, title, message, cardid);

				NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

				boolean isNotificationSound =pref.getBoolean(getResources().getString(R.string.prefNotificationSoundKey), false);

				if(isNotificationSound){
					notification.defaults=Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND;
				}else{
					notification.defaults=Notification.DEFAULT_LIGHTS;
				}

				// The post-increment posts under the current id and then advances it, so
				// notifications stack instead of replacing each other.
				notificationManager.notify(NOTIFICATION_ID++, notification);
			}
		}


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private Notification getNotification(Context context, String title, String message,String cardid) {
		RemoteViews remoteView;
		// API 10 and below get a separate layout, and the older build path is used further down.
		if (Build.VERSION.SDK_INT <= 10) {
			remoteView=new RemoteViews(this.getPackageName(), R.layout.notification_newcard_below3);
		}else{
			remoteView=new RemoteViews(this.getPackageName(), R.layout.notification_newcard);
		}


		if(TextUtils.isEmpty(title)){
			title=getString(R.string.app_name);
		}
		if(TextUtils.isEmpty(message)){
			message="You have got a new aritcle.";
		}


		// Stays 0 unless the context is the MiniApplication.
		int notificationcount = 0;
		if(context instanceof MiniApplication){
			notificationcount = ((MiniApplication) context).getNotificationsCount();
		}
		// - OnClick Intent
		Intent contentintent = new Intent(getApplicationContext(), MiniMainActivity.class);
		// String concatenation turns a null card id into the text "null" at the end of the URL.
		String cardurl=getString(R.string.card_prefixurl)+cardid;
		contentintent.setData(Uri.parse(cardurl));

		contentintent.putExtra("card_id", cardid);
		contentintent.putExtra("notificationsCount", notificationcount);

		// Pending intents are matched on action, data and component, not on extras. With
		// FLAG_CANCEL_CURRENT, a new notification for the same card URL cancels the earlier one's
		// tap intent.
		PendingIntent pendingContentIntent = PendingIntent.getActivity(
				getApplicationContext(), 0,
				contentintent, PendingIntent.FLAG_CANCEL_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
		.setSmallIcon(R.drawable.ic_launcher)
		.setTicker(message)
		.setAutoCancel(true)
		.setContentIntent(pendingContentIntent)
		.setContent(remoteView);

		//Setting Data for Custom Notification

		remoteView.setTextViewText(R.id.notificationtitle, title);
		remoteView.setTextViewText(R.id.notificationtext, message);

		// Create a date object
		Date dt = new Date();

		// Create a simple date formatter
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
		String time = sdf.format(dt);

		remoteView.setTextViewText(R.id.notificationtimestamp, time);

		Notification notification;
		if (Build.VERSION.SDK_INT <= 10) {
			notification=builder.build();
			// On old platforms the builder's custom content is not enough, so the event info and
			// contentView are set on the built notification directly.
			notification.setLatestEventInfo(context, title, message, pendingContentIntent);
			notification.contentView=remoteView;
		}else{
			//Create share intent
			Intent shareintent =new Intent(getApplicationContext(), NotificationShareActivity.class);
			// The action holds the id this notification is about to be posted under. Each share
			// pending intent therefore stays distinct and is not cancelled by the next one.
			shareintent.setAction("SHARE_OPTION" + NOTIFICATION_ID);
			shareintent.putExtra("headline", message);
			shareintent.putExtra("cardurl", cardurl);

			PendingIntent spendingcontentIntent = PendingIntent.getActivity(
					getApplicationContext(), 
					0, 							
					shareintent, 			
					PendingIntent.FLAG_CANCEL_CURRENT);	


			// Only the newer layout gets the share button's click intent.
			remoteView.setOnClickPendingIntent(R.id.notificationshare, spendingcontentIntent);

			notification=builder.build();
		}


		return notification;

	}

	@Override
	protected void onRegistration(Context context, Intent intent) {
		super.onRegistration(context, intent);
	}

	@Override
	protected void onRegistered(Context context, String id) {
		super.onRegistered(context, id);
	}

	@Override
	protected void onUnregistered(Context context, String id) {
		super.onUnregistered(context, id);
	}

	@Override
	protected void onAccountMissing(Context context) {
		super.onAccountMissing(context);
	}

	@Override
	protected void onDeletedMessages(int total) {
		super.onDeletedMessages(total);
	}

	@Override
	protected void onError(Context context, CloudIntentService.Error errorId) {
		super.onError(context, errorId);
	}

}
