/*
 * Drives the plugin through a real Cordova host under Robolectric. setUp registers it from
 * plugin.xml and keeps a PluginManager whose web view records each result by callback id instead
 * of sending it to JavaScript. send dispatches an action without running posted work. answer idles
 * the main looper so queued ad callbacks run, then reads the recorded result. setNetwork swaps the
 * active network that each ad load checks.
 */
package com.fenbevo.admobfloor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Xml;

import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

/**
 * Runs each action as a Cordova app does: the plugin is registered from plugin.xml and called
 * through the host's PluginManager, and the answers are what the app's JavaScript would get.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobFloorTest {
	private static final String AD = "[\"ca-app-pub-3940256099942544/1033173712\"]";
	private static final String MALFORMED = "[\"not-a-unit\"]";
	/**
	 * A later result for the same callback id replaces the earlier one, so answer sees only the
	 * last result sent for it.
	 */
	private final Map<String, PluginResult> mAnswers = new HashMap<String, PluginResult>();
	private Activity mActivity;
	private PluginManager mPluginManager;
	private int mLastCallbackId;

	@Before
	public void setUp() throws Exception {
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		XmlPullParser xml = Xml.newPullParser();
		xml.setInput(new FileReader("plugin.xml"));
		ConfigXmlParser config = new ConfigXmlParser();
		config.parse(xml);
		CordovaWebViewImpl webView = new CordovaWebViewImpl(
				CordovaWebViewImpl.createEngine(mActivity, config.getPreferences())) {
			@Override
			public void sendPluginResult(PluginResult result, String callbackId) {
				// Recording here rather than forwarding lets a test hold a callback id and check
				// later whether the plugin has answered yet.
				mAnswers.put(callbackId, result);
			}
		};
		webView.init(new CordovaInterfaceImpl(mActivity), config.getPluginEntries(), config.getPreferences());
		mPluginManager = webView.getPluginManager();
	}

	private String send(String action, String args) {
		// Ids run AdMobFloor1, AdMobFloor2 and so on, so calls within one test never share a slot
		// in mAnswers.
		String callbackId = "AdMobFloor" + (++mLastCallbackId);
		mPluginManager.exec("AdMobFloor", action, callbackId, args);
		return callbackId;
	}

	/** Delivers the pending ad callbacks, then gives the answer as "STATUS message". */
	private String answer(String callbackId) {
		// Ad loads, opens and closes are posted to the main looper, so without idling isAdReady
		// would read the state before the load outcome is applied, and close-triggered answers
		// would never arrive.
		shadowOf(Looper.getMainLooper()).idle();
		PluginResult result = mAnswers.get(callbackId);
		// getStatus gives an ordinal into Status, and the message is JSON-encoded: a success with
		// the string OK reads as OK "OK", and an error code 2 reads as ERROR 2.
		return result == null ? null
				: PluginResult.Status.values()[result.getStatus()] + " " + result.getMessage();
	}

	private String exec(String action, String args) {
		return answer(send(action, args));
	}

	/** Sets the active network and gives the one it replaces. */
	private NetworkInfo setNetwork(NetworkInfo network) {
		ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo replaced = manager.getActiveNetworkInfo();
		shadowOf(manager).setActiveNetworkInfo(network);
		return replaced;
	}

	@Test
	public void createAdsAnswersAtOnceAndLoadsTheUnits() {
		assertEquals("OK \"OK\"", exec("createAds", AD));
		assertEquals("OK 1", exec("isAdReady", "[]"));
	}

	@Test
	public void isAdReadyAnswersZeroWithoutALoadedUnit() {
		assertEquals("OK 0", exec("isAdReady", "[]"));
		exec("createAds", MALFORMED);
		assertEquals("OK 0", exec("isAdReady", "[]"));
	}

	@Test
	public void showAdShowsTheFirstReadyUnitAndAnswersOnClose() {
		exec("createAds", "[\"not-a-unit\", \"ca-app-pub-1/2\"]");
		// send does not idle the looper, so the close callback for this show has not run and no
		// answer exists yet.
		String callbackId = send("showAd", "[]");
		assertNull(mAnswers.get(callbackId));
		// A throttled call while the ad is shown leaves the close to the call that showed it.
		assertEquals("OK \"OK\"", exec("showAd", "[]"));
		assertEquals("OK \"OK\"", answer(callbackId));
	}

	@Test
	public void showAdWithNothingReadyErrorsAndIsThrottledWithinASecond() {
		exec("createAds", MALFORMED);
		assertEquals("ERROR \"AdMobFloor no ad to show\"", exec("showAd", "[]"));
		assertEquals("OK \"OK\"", exec("showAd", "[]"));
	}

	@Test
	public void reloadFailedLoadsWhatFailedWithoutNetwork() {
		// With no active network, every load answers network error code 2. The replaced network is
		// kept so the later setNetwork call can restore it before reloadFailed.
		NetworkInfo network = setNetwork(null);
		exec("createAds", AD);
		assertEquals("ERROR 2", exec("createRewardVideo", AD));
		assertEquals("OK 0", exec("isAdReady", "[]"));
		setNetwork(network);
		assertEquals("OK \"OK\"", exec("reloadFailed", "[]"));
		assertEquals("OK 1", exec("isAdReady", "[]"));
		assertEquals("OK 1", exec("isRewardVideoReady", "[]"));
	}

	@Test
	public void createRewardVideoAnswersOnLoad() {
		assertEquals("OK 0", exec("isRewardVideoReady", "[]"));
		assertEquals("OK \"OK\"", exec("createRewardVideo", AD));
		assertEquals("OK 1", exec("isRewardVideoReady", "[]"));
	}

	@Test
	public void showRewardVideoAnswersOnTheReward() {
		exec("createRewardVideo", AD);
		assertEquals("OK \"OK\"", exec("showRewardVideo", "[]"));
	}

	@Test
	public void rewardVideoErrors() {
		assertEquals("ERROR \"reward video not created\"", exec("showRewardVideo", "[]"));
		assertEquals("ERROR 1", exec("createRewardVideo", MALFORMED));
		assertEquals("ERROR \"reward video not ready\"", exec("showRewardVideo", "[]"));
	}

	@Test
	public void writeFileThenReadFileEndsEachLineWithNewline() {
		// The text is passed as a\r\nb, but the read returns a\nb\n: each line comes back ending
		// in a single newline, including the last.
		assertEquals("OK \"OK\"", exec("writeFile", "[\"notes.txt\", \"a\\r\\nb\"]"));
		assertEquals("OK \"a\\nb\\n\"", exec("readFile", "[\"notes.txt\"]"));
	}

	@Test
	public void fileErrors() {
		assertEquals("ERROR \"file not found\"", exec("readFile", "[\"missing.txt\"]"));
		assertEquals("ERROR \"parem error\"", exec("writeFile", "[\"notes.txt\"]"));
	}
}
