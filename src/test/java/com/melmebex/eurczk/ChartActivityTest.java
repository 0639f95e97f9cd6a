/*
 * Tests the launcher activity under Robolectric. Each test stores string preferences, starts the
 * app through its launch intent, and inspects the WebView that the activity puts first in its root
 * RelativeLayout. The URL it loads is the page asset plus one query value whose fields are joined
 * by "ttt": rates, dates, period, screen width and height in dp, and selected rate. render then
 * opens that same URL from the source assets in headless Chromium, so the last test checks what
 * the page script actually draws.
 */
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

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

	/**
	 * Every URL the activity loads must start with this prefix; the fields follow the equals sign.
	 */
	static final String PAGE = "file:///android_asset/index.html?ratesParam=";

	/** Starts the app as the launcher does, after storing the given preferences. */
	static Activity launch(String... prefs) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor editor =
				context.getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE).edit();
		// prefs alternates key and value, so an odd count throws ArrayIndexOutOfBoundsException at
		// the last key, and no arguments store nothing, leaving the activity its built-in data.
		for (int i = 0; i < prefs.length; i += 2) {
			editor.putString(prefs[i], prefs[i + 1]);
		}
		// commit writes synchronously, so the values are stored before the activity is built
		// below.
		editor.commit();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class comes from the launch intent rather than being named, so the test starts
		// whichever activity the manifest marks as launcher.
		Class<? extends Activity> screen =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives create, start and resume, so the layout and the loaded URL exist when get
		// returns.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static RelativeLayout layout(Activity activity) {
		// Assumes the first child of the content view is a RelativeLayout; any other root fails
		// with ClassCastException.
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
		// The casts truncate: 1080 px at density 2.75 gives 392 dp, so width and height are whole
		// numbers joined by the URL separator.
		return (int) (metrics.widthPixels / metrics.density) + "ttt" + (int) (metrics.heightPixels / metrics.density);
	}

	/** The DOM of the page that the activity loads, after its script ran in headless Chromium. */
	static String render(Activity activity) throws Exception {
		// Points the asset URL at the source assets directory so Chromium opens it as a plain
		// file, keeping the query.
		String url = loadedUrl(activity).replace("file:///android_asset/", Paths.get("src/main/assets").toUri().toString());
		// A fresh temporary profile per run keeps renders independent, and stderr is discarded so
		// it cannot fill a pipe.
		Process chromium = new ProcessBuilder("chromium", "--headless", "--no-sandbox", "--disable-gpu", "--disable-quic",
				"--no-first-run", "--disable-background-networking", "--disable-component-update", "--disable-sync",
				"--user-data-dir=" + Files.createTempDirectory("chromium"), "--dump-dom", url)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String dom = new String(chromium.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		// Output is read to the end before waiting, and a nonzero exit fails the test.
		assertEquals(0, chromium.waitFor());
		// Any NaN in the DOM fails the test, with the whole DOM as the message.
		assertFalse(dom, dom.contains("NaN"));
		return dom;
	}

	/** How many points the drawn rate line has. */
	static int points(String dom) {
		Matcher line = Pattern.compile("id=\"rates\"[^>]* points=\"([^\"]*)\"").matcher(dom);
		assertTrue(dom, line.find());
		// Points are space separated, so "0,1 2,3" counts 2.
		return line.group(1).split(" ").length;
	}

	@Test
	public void withNothingStoredShowsTheBuiltInYearFullScreen() throws Exception {
		Activity activity = launch();

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(R.drawable.fondoazul, shadowOf(layout(activity).getBackground()).getCreatedFromResId());
		String url = loadedUrl(activity);
		assertTrue(url.startsWith(PAGE));
		// The limit of -1 keeps trailing empty fields, so an empty selected rate still yields six
		// fields.
		String[] fields = url.substring(PAGE.length()).split("ttt", -1);
		assertEquals(6, fields.length);
		String[] rates = fields[0].split(";"), dates = fields[1].split(";");
		assertEquals(365, rates.length);
		assertEquals(365, dates.length);
		assertEquals("25.473", rates[0]);
		assertEquals("25.843", rates[364]);
		// One date a day, no day skipped, from the first rate's day: the rates of 25th/12, 1st/1
		// and Good Friday repeat the day before's only when they start on 16th/9/2018.
		LocalDate day = LocalDate.of(2018, 9, 16);
		for (String date : dates) {
			assertEquals(day.getDayOfMonth() + "/" + day.getMonthValue() + "/" + day.getYear(), date.replaceAll("[a-z]", ""));
			day = day.plusDays(1);
		}
		// With nothing stored, both the period and the selected rate are 0, around the screen
		// size.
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

		// false leaves the load to this WebView, which the shadow records as its last URL.
		assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void backFinishesTheScreen() throws Exception {
		ChartActivity activity = (ChartActivity) launch();
		// isLive is set once setup has run and must be cleared by back.
		assertTrue(activity.isLive);

		activity.onBackPressed();

		assertTrue(activity.isFinishing());
		assertFalse(activity.isLive);
	}

	@Test
	public void thePageChartsTheRatesOfThePeriodAndTheSelectedRate() throws Exception {
		String builtIn = render(launch());
		assertEquals(365, points(builtIn));
		assertTrue(builtIn.contains(">15th/9/2019</text>"));

		String rates = "25.1;25.3;25.2;25.0ttt1st/1/2020;2nd/1/2020;3rd/1/2020;4th/1/2020";
		String all = render(launch("last30", rates));
		// Without a stored period all four rates are drawn, and without a selected rate no select
		// line appears.
		assertEquals(4, points(all));
		assertTrue(all.contains(">4th/1/2020</text>"));
		assertFalse(all.contains("id=\"select\""));

		String cut = render(launch("last30", rates, "period", "2", "selectRate", "25.25"));
		// Period 2 cuts the line to two points, and the stored selected rate adds the select line.
		assertEquals(2, points(cut));
		assertTrue(cut.contains(">3rd/1/2020</text>"));
		assertTrue(cut.contains("<line id=\"select\""));
	}
}
