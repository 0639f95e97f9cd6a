package com.melmebex.eurczk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	static final String PAGE = "file:///android_asset/index.html?ratesParam=";

	/** Starts the app as the launcher does, after storing the given preferences. */
	static Activity launch(String... prefs) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor editor =
				context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit();
		for (int i = 0; i < prefs.length; i += 2) {
			editor.putString(prefs[i], prefs[i + 1]);
		}
		editor.commit();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static RelativeLayout layout(Activity activity) {
		return (RelativeLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	static WebView webView(Activity activity) {
		return (WebView) layout(activity).getChildAt(0);
	}

	static String loadedUrl(Activity activity) {
		return shadowOf(webView(activity)).getLastLoadedUrl();
	}

	static String screenDp(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		return (int) (metrics.widthPixels / metrics.density) + "ttt" + (int) (metrics.heightPixels / metrics.density);
	}

	@Test
	public void withNothingStoredShowsTheBuiltInYearFullScreen() throws Exception {
		Activity activity = launch();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(R.drawable.fondoazul, shadowOf(layout(activity).getBackground()).getCreatedFromResId());
		String url = loadedUrl(activity);
		assertTrue(url.startsWith(PAGE));
		String[] fields = url.substring(PAGE.length()).split("ttt", -1);
		assertEquals(6, fields.length);
		String[] rates = fields[0].split(";"), dates = fields[1].split(";");
		assertEquals(365, rates.length);
		assertEquals(365, dates.length);
		assertEquals("25.473", rates[0]);
		assertEquals("25.843", rates[364]);
		assertEquals("15th/9/2018", dates[0]);
		assertEquals("15th/9/2019", dates[364]);
		assertEquals("0ttt" + screenDp(activity) + "ttt0",
				fields[2] + "ttt" + fields[3] + "ttt" + fields[4] + "ttt" + fields[5]);
	}

	@Test
	public void storedRatesPeriodAndSelectedRateGoInTheUrlInOrder() throws Exception {
		Activity activity = launch("last30", "25.1;25.3;25.2ttt1st/1/2020;2nd/1/2020;3rd/1/2020",
				"period", "2", "selectRate", "25.25");

		assertEquals(PAGE + "25.1;25.3;25.2ttt1st/1/2020;2nd/1/2020;3rd/1/2020ttt2ttt" + screenDp(activity)
				+ "ttt25.25", loadedUrl(activity));
	}

	@Test
	public void aFollowedLinkLoadsInTheSameWebView() throws Exception {
		WebView webView = webView(launch());
		String link = "file:///android_asset/index.html?ratesParam=1ttt1st/1/2020";

		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void backFinishesTheScreen() throws Exception {
		ChartActivity activity = (ChartActivity) launch();
		assertTrue(activity.isLive);

		activity.onBackPressed();

		assertTrue(activity.isFinishing());
		assertFalse(activity.isLive);
	}
}
