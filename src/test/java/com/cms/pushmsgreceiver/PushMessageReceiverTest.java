/*
 * Drives the push receiver under Robolectric by broadcasting the stub's action intents, then
 * checks what each intent leaves behind: an HTTP request, the bind preference, posted
 * notifications or log lines. setUp points the JVM's HTTP proxy at a local server before each
 * test, so requests stay on this machine, and tearDown removes the proxy again.
 */
package com.cms.pushmsgreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.quavitor.R;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** 经清单注册的接收器，以推送广播驱动各项任务。 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageReceiverTest {

	/**
	 * Filled on the server's own thread, so tests read it with poll and a timeout. Requests arrive
	 * as proxy requests, so each URI is in absolute form, hence the full URLs in the assertions.
	 */
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	private Application app;
	private HttpServer server;

	/** 本机服务代替 push.example，由 JVM 的代理设置指向它。 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			// Length -1 means no body, so the client gets an empty 200 response.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		// HttpURLConnection reads these standard properties, so plain http requests to any host,
		// push.example included, reach this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private void send(Intent intent) {
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery; idling the main looper runs onReceive before the
		// caller's assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent bind(int errorCode) {
		// appid and requestId are not set, so the stub passes null for them.
		return new Intent(FrontiaPushMessageReceiver.ACTION_BIND).putExtra("errorCode", errorCode)
				.putExtra("userId", "u42").putExtra("channelId", "c7");
	}

	private Intent unbind(int errorCode) {
		return new Intent(FrontiaPushMessageReceiver.ACTION_UNBIND).putExtra("errorCode", errorCode);
	}

	private Intent message(String json) {
		return new Intent(FrontiaPushMessageReceiver.ACTION_MESSAGE).putExtra("message", json);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	@Test
	public void bindReportsChannelAndRecordsBoundUntilUnbind() throws Exception {
		send(bind(0));
		String key = app.getString(R.string.key);
		// If no request arrives, poll returns null after ten seconds and the assertion fails.
		assertEquals("http://push.example/index.php?s=Public/save_client_channel&channel_id=c7&key=" + key
				+ "&channel_uid=u42", requests.poll(10, TimeUnit.SECONDS));
		assertTrue(prefs().getBoolean("bind", false));

		send(unbind(0));
		// With a default of true, this passes only if unbind really stored false.
		assertFalse(prefs().getBoolean("bind", true));
	}

	@Test
	public void failedBindOrUnbindLeavesFlag() throws Exception {
		// With a nonzero errorCode, the preset flag must stay true through unbind(1) and stay
		// false through bind(1).
		prefs().edit().putBoolean("bind", true).commit();
		send(unbind(1));
		assertTrue(prefs().getBoolean("bind", false));

		prefs().edit().putBoolean("bind", false).commit();
		send(bind(1));
		assertFalse(prefs().getBoolean("bind", true));
		// 等绑定线程的请求结束，免得它落到下一个测试
		requests.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void messageShowsNotificationOpeningUrl() {
		send(message("{\"url\":\"http://shop.example/item/1\",\"title\":\"新品\",\"description\":\"今日上架\"}"));
		List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, shown.size());
		Notification n = shown.get(0);
		// The expected title is the app's company string followed directly by the message title.
		assertEquals(app.getString(R.string.company) + "新品", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("今日上架", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The content intent's saved intent carries the url as its data.
		assertEquals("http://shop.example/item/1", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void messageWithoutUrlShowsNothing() {
		send(message("{\"title\":\"新品\",\"description\":\"今日上架\"}"));
		// A null message must neither throw nor post anything, the same as the JSON without a url
		// above.
		send(message(null));
		assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}

	@Test
	public void notificationClickLogsCustomContent() {
		// This click has no customContentString and must not log, so only the second click's entry
		// is expected.
		send(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICKED).putExtra("title", "t"));
		send(new Intent(FrontiaPushMessageReceiver.ACTION_NOTIFICATION_CLICKED).putExtra("title", "t")
				.putExtra("customContentString", "{\"id\":5}"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("推送信息");
		assertEquals(1, logs.size());
		assertEquals("{\"id\":5}---", logs.get(0).msg);
	}
}
