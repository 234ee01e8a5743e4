/*
 * Receives callbacks from the Baidu Frontia push SDK and turns them into app actions. On bind, a
 * background thread sends the channel id, user id and the app's key string to a server, and the
 * bind flag is saved through Util; unbind clears that flag. Pass-through messages are parsed as
 * JSON and, when they carry a url, shown as a status-bar notification whose tap opens that url:
 * showNotification builds the intent and notif posts it. The tag callbacks do nothing.
 */
package com.cms.pushmsgreceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.cms.common.ApiClient;
import com.util.Util;
import com.quavitor.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends FrontiaPushMessageReceiver {
	
	public static final String TAG = "消息";

	/**
	 * 调用PushManager.startWork后，sdk将对push
	 * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。 如果您需要用单播推送，需要把这里获取的channel
	 * id和user id上传到应用server中，再调用server接口用channel id和user id给单个手机或者用户推送。
	 * 
	 * @param context
	 *            BroadcastReceiver的执行Context
	 * @param errorCode
	 *            绑定接口返回值，0 - 成功
	 * @param appid
	 *            应用id。errorCode非0时为null
	 * @param userId
	 *            应用user id。errorCode非0时为null
	 * @param channelId
	 *            应用channel id。errorCode非0时为null
	 * @param requestId
	 *            向服务端发起的请求id。在追查问题时有用；
	 * @return none
	 */
	@Override
	public void onBind(final Context context, int errorCode, String appid,
			final String userId, final String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid="
				+ appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
	
		
		// The request runs on its own thread because Android forbids network I/O on the main
		// thread, where receiver callbacks run; it is sent whatever errorCode is.
		new Thread(){
			@Override
			public void run() {
				String key = context.getResources().getString(R.string.key);
		    	// The ids and key are joined into the query string without encoding, so they must
		    	// not contain characters such as & or spaces.
		    	String url = "http://push.example/index.php?s=Public/save_client_channel&channel_id="+channelId+"&key="+key+"&channel_uid="+userId;
				ApiClient.http_get(context,url);
			}
		}.start();
		
		// Only a zero errorCode marks the device as bound; a failure leaves the stored flag
		// unchanged.
		if (errorCode == 0) {
			// 绑定成功
			Util.setBind(context, true);
		}
		
	}

	/**
	 * 接收透传消息的函数。
	 * 
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息
	 * @param customContentString
	 *            自定义内容,为空或者json字符串
	 */
	@Override
	public void onMessage(Context context, String message,
			String customContentString) {
		//解析json数据
		 String messageString ="透传消息 message=\"" + message
				+ "\" customContentString=" + customContentString;
		 // Null or empty payloads are ignored; any other text must be a JSON object, otherwise the
		 // catch below prints the error and nothing is shown.
		 if(message != null && !message.equals("")){
			 try {
				JSONObject jsonObject = new JSONObject(message);
				String url = null;
				
				// optString returns "" for a missing key, so a payload without url takes the else
				// branch.
				if(!jsonObject.optString("url").equals("")){
					url = jsonObject.getString("url");
					// getString throws when title or description is absent, which also ends in the
					// catch with no notification.
					String title = jsonObject.getString("title");
					String explain = jsonObject.getString("description");
					// The company name is put straight in front of the title with no separator,
					// e.g. "Shop" and "News" give "ShopNews".
					String companyname = context.getResources().getString(R.string.company);//获取公司名称
					showNotification(context, companyname+title, explain, url);
				}else{
					String title = jsonObject.getString("title");
					String explain = jsonObject.getString("description");
					String companyname = context.getResources().getString(R.string.company);//获取公司名称
					// url is still null here, so showNotification posts nothing for messages
					// without a url.
					showNotification(context, companyname+title, explain, url);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
	}

	/**
	 * 接收通知点击的函数。注：推送通知被用户点击前，应用无法通过接口获取通知的内容。
	 * 
	 * @param context
	 *            上下文
	 * @param title
	 *            推送的通知的标题
	 * @param description
	 *            推送的通知的描述
	 * @param customContentString
	 *            自定义内容，为空或者json字符串
	 */
	@Override
	public void onNotificationClicked(Context context, String title,
			String description, String customContentString) {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
				+ description + "\" customContent=" + customContentString;

		// Custom content is only logged; nothing is opened from this callback.
		if (customContentString != null && !customContentString.equals("")) {
			Log.i("推送信息",customContentString+"---");
		}
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags,
			List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		
	}


	/**
	 * PushManager.stopWork() 的返回值。
	 * 
	 * @param context
	 *            上下文
	 * @param errorCode
	 *            错误码。0表示从云推送解绑定成功；非0表示失败。
	 * @param requestId
	 *            分配给对云推送的请求的id
	 */
	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode
				+ " requestId = " + requestId;
		Log.d(TAG, responseString);
		// Only a zero errorCode clears the bind flag; the response text is logged either way, here
		// and again through updateContent.
		if (errorCode == 0) {
			// 解绑定成功
			Util.setBind(context, false);
		}
		updateContent(context, responseString);
	}
	
	
	private void updateContent(Context context, String content) {
		Log.i(TAG,content);
	}

	public static void notif(NotificationManager nm, Context context, Intent notificationIntent,
			String tickerText,CharSequence contentTitle){
		/* 绑定intent到AndroidManifest.xml中的一个Activity */
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,notificationIntent, 0);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		/* 创建一个Notification并将它和PendingIntent绑定在一起 */
		Notification notif = new Notification(R.drawable.appicon, tickerText,
				System.currentTimeMillis());
		// Plain assignment replaces every flag, so auto-cancel is the only one set.
		notif.flags=Notification.FLAG_AUTO_CANCEL;//点击后自动取消
		// tickerText serves both as the status-bar ticker and as the body text under contentTitle.
		notif.setLatestEventInfo(context, contentTitle, tickerText, contentIntent);
		//自带声音
		notif.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		//以当前时间作为id，每条通知单独显示
		nm.notify((int) System.currentTimeMillis(), notif);

	}
	
	/*
	 * 状态栏的通知
	 * 
	 */
	 static void showNotification(Context context,String title,String content,String url) {
		//创建一个通知
		NotificationManager nm = (NotificationManager)  context.getSystemService(Context.NOTIFICATION_SERVICE);
		CharSequence contentTitle = title;//显示的通知标题
		String tickerText = content;// 状态栏显示的通知文本提示 
		// The url is parsed as given into an ACTION_VIEW intent, so the system picks the app that
		// handles it, e.g. a browser for an http link.
		if(url != null && !url.equals("")){
			Intent notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			notif(nm, context, notificationIntent,tickerText,contentTitle);
		}
	}
	
}
