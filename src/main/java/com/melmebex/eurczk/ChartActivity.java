/*
 * Shows a full-screen chart of stored exchange-rate data by loading a bundled HTML page into a
 * WebView and passing all its inputs in one query parameter. onCreate reads the saved rates,
 * period and selected rate from the "MisPreferencias" preferences, or falls back to a built-in
 * series of rates and dates when no rates are saved. It adds the screen size in dp and joins every
 * field with the "ttt" separator before calling loadUrl. The layout's background drawable shows
 * through the WebView, whose background is made transparent.
 */
package com.melmebex.eurczk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.util.Locale;

public class ChartActivity extends Activity {

	/**
	 * True from onCreate until onDestroy or a back press clears it.
	 */
	boolean isLive;
	int width, height;
	float density;
	/**
	 * densityDpi and the dp sizes are all derived from the display metrics in onCreate, before the
	 * WebView is built.
	 */
	int densityDpi, widthDp, heightDp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the default locale for the whole process, not just this activity, so later
		// default-locale formatting anywhere in the app uses en-US rules.
		Locale.setDefault(new Locale("en", "US"));
		// requestWindowFeature must run before setContentView, or Android throws; that is why the
		// title and fullscreen flags come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		RelativeLayout layout = new RelativeLayout(this);
		setContentView(layout);
		layout.setBackgroundResource(R.drawable.fondoazul);

		isLive = true;
		// DENSITY_DEFAULT is 160, so a density of 2.0 gives 320 and 2.625 gives 420; the int cast
		// truncates any fraction.
		densityDpi = (int) (getResources().getDisplayMetrics().density * DisplayMetrics.DENSITY_DEFAULT);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		width = metrics.widthPixels;
		height = metrics.heightPixels;
		density = getResources().getDisplayMetrics().density;
		// Pixel sizes become dp by dividing by density, truncated by the cast; for example 1080 px
		// at density 3.0 gives 360 dp. These dp values go to the page rather than the raw pixels.
		widthDp = (int) (width / density);
		heightDp = (int) (height / density);

		WebView webview = new WebView(this);
		final WebSettings webSettings = webview.getSettings();
		try {
			WebSettings.class.getMethod("setLightTouchEnabled", boolean.class);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		webSettings.setJavaScriptEnabled(true);
		webview.setWebChromeClient(new WebChromeClient());
		// Passing true also clears cached files on disk, so the asset page and its resources are
		// read again each time this screen opens.
		webview.clearCache(true);
		// Lets the page's own viewport settings decide its layout width, while the two zoom lines
		// after it turn off pinch and control zooming.
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setSupportZoom(false);
		webview.getSettings().setBuiltInZoomControls(false);
		webview.getSettings().setSupportMultipleWindows(true);

		SharedPreferences misprefs = getSharedPreferences("MisPreferencias", MODE_PRIVATE);

		// "0" is the default that marks missing data; a saved value of exactly "0" (in any case)
		// is treated the same way and also triggers the fallback.
		String yearRates = misprefs.getString("last30", "0");

		// no stored rates yet: fall back to built-in rates and dates, separated by "ttt"
		if (yearRates.equalsIgnoreCase("0")) {
			// Rates are semicolon-separated decimal strings, broken across literals only for
			// length; the last value has no trailing semicolon.
			yearRates = "25.473;25.457;25.448;25.434;25.560;25.585;25.585;25.585;25.615;25.613"
					+ ";25.605;25.715;25.731;25.731;25.731;25.765;25.788;25.779;25.780;25.742;25"
					+ ".742;25.742;"
					+ "25.737;25.805;25.807;25.848;25.777;25.777;25.777;25.798;25.821;25.843;25"
					+ ".863;25.867;25.867;"
					+ "25.867;25.848;25.814;25.833;25.831;25.860;25.860;25.860;25.849;25.870;25"
					+ ".922;25.879;25" + ".782;25.782;25.782;25.846;25.833;25.880;25.887;25.936;25.936;25.936;25.942;25" + ".939;25.994;25.985;25.985;25.985;"
					+ "25.985;26.013;26.032;26.002;25.990;25.954;25.954;25.954;25.918;25.914;25.931;25.967;25.957;25.957;25.957;25.921;25.901;"
					+ "25.886;25.890;25.851;25.851;25.851;25.866;25.845;25.866;25.829;25.794;25.794;25.794;25.801;25.753;25.765;25.760;25.855;25"
					+ ".855;25.855;25.916;25.916;25.916;25.858;25.778;25.778;25.778;25.724;25.724;25.752;25.683;25.653;25.653;25.653;25.572;25.642"
					+ ";25.629;25.626;25.606;" + "25.606;25.606;25.561;25.572;25.564;25.537;25.580;25.580;25.580;25.593;25.612;25.693;25.695;25.697;25.697;25.697;25.726;25"
					+ ".747;25.802;25.760;25.695;25.695;25.695;25.728;25.697;25.781;25.809;25.806;25.806;25.806;25.836;25.871;25.795;25.790;25.709"
					+ ";25.709;25.709;25.715;25.717;25.679;25.648;25.667;25.667;25.667;25.653;25.663;25.663;25.601;25.636;25.636;25.636;25.621;25"
					+ ".623;25.592;25.610;25.641;"
					+ "25.641;25.641;25.656;25.667;25.668;25.668;25.668;25.668;25.668;25.616;25.604;25.646;25.648;25.727;25.727;25.727;25.759;25"
					+ ".769;25.797;25.786;25"
					+ ".786;25.802;25.802;25.791;25.753;25.724;25.693;25.613;25.613;25.613;25.634;25.634;25.608;25.608;25.623;25.623;25.623;25.625;25"
					+ ".663;25.657;25.682;25.682;25.682;25.682;25.682;25.743;25.729;25.737;25.705;25.705;25.705;25.682;25.659;25.659;25.648;25"
					+ ".648;25.712;25.712;25.715;"
					+ "25.731;25.727;25.718;25.732;25.732;25.732;25.732;25.751;25.760;25.696;25.753;25.753;25.753;25.766;25.775;25.793;25.821;25"
					+ ".830;25.830;25.830;25.834;25.843;"
					+ "25.861;25.841;25.816;25.816;25.816;25.832;25.744;25.657;25.663;25.642;25.642;25.642;25.626;25.640;25.614;25.581;25.540;25"
					+ ".540;25.540;25.560;25.609;"
					+ "25.635;25.619;25.609;25.609;25.609;25.601;25.557;25.486;25.434;25.447;25.447;25.447;25.478;25.462;25.458;25.434;25.471;25"
					+ ".471;25.471;25.509;25.543;25"
					+ ".565;25.605;25.590;25.590;25.590;25.569;25.575;25.603;25.586;25.546;25.546;25.546;25.534;25.549;25.542;25.519;25.542;25"
					+ ".542;25.542;25.613;25.650;25"
					+ ".658;25.742;25.763;25.763;25.763;25.776;25.727;25.719;25.789;25.828;25.828;25.828;25.831;25.829;25.884;25.876;25.734;25"
					+ ".734;25.734;25.780;25.796;25"
					+ ".794;25.784;25.769;25.769;25.769;25.792;25.814;25.844;25.853;25.914;25.914;25.914;25.919;25.885;25.834;25.853;25.836;25"
					+ ".836;25.836;25.855;25.869;25"
					+ ".867;25.824;25.843;25.843;25.843";
			// This "t" and the "tt" that opens the next string together form the "ttt" separator
			// between the rate block and the date block, matching the separator used in the URL.
			yearRates += "t";
			// Dates are semicolon-separated day-with-ordinal-suffix/month/year entries, so the
			// fallback has the same two-block layout as a saved value.
			yearRates += "tt16th/9/2018;17th/9/2018;18th/9/2018;19th/9/2018;20th/9/2018;21st/9" + "/2018;22nd/9/2018;23rd/9/2018;24th/9/2018;"
					+ "25th/9/2018;26th/9/2018;27th/9/2018;28th/9/2018;29th/9/2018;30th/9/2018;1st/10/2018;2nd/10/2018;3rd/10/2018;4th/10/2018;5th/10/"
					+ "2018;6th/10/2018;7th/10/2018;8th/10/2018;9th/10/2018;10th/10/2018;11th/10/2018;12th/10/2018;13" + "th/10/2018;14th/10/2018;15th/10/2018;16th/10/2018;17th/"
					+ "10/2018;18th/10/2018;19th/10/2018;20th/10/2018;21st/10/2018;22nd/10/2018;23rd/10/2018;24th/" + "10/2018;25th/10/2018;26th/10/2018;27th/10/2018;28th/10/2018;29th/1" + "0/2018;30th/10/2018;31st/10/2018;1st/11/2018;2nd/11/2018;"
					+ "3rd/11/2018;4th/11/2018;5th/11/2018;6th/" + "11/2018;7th/11/2018;8th/11/2018;9th/11/2018;10th/11/2018;11th/11/2018;12th/11/20" + "18;13th/11/2018;14th/11/2018;15th/11/2018;"
					+ "16th/11/2018;17th/11/2018;18th/11/2018;19th" + "/11/2018;20th/11/2018;21st/11/2018;22nd/11/2018;23r" + "d/11/2018;24th/11/2018;25th/11/2018;26th/" + "11/2018;27th/11/2018;28th/11/2018;29th/11/2018;30th/11/2018;1st/12/2018;2nd/12/2018;3rd/1" + "2/2018;4th/12/2018;5th/12/2018;6th/12/"
					+ "2018;7th" + "/12/2018;8th/12/2018;9th/12/2018;10th/12/2018;11th/12/20" + "18;12th/12/2018;13th/12/2018;14th/12/2018;"
					+ "15th/12/2018;16th/12" + "/2018;17th/12/2018;18th/12/2018;19th/12/2018;20th/1" + "2/2018;21st/12/2018;22nd/12/2018;23rd/12/" + "2018;24th/12/2018;25th/12/2018;26th/12/2018;27th/1" + "2/2018;28th/12/2018;29th/12/2018;30th/12/2018;31st/12/2018;1st/1/2019;2nd/1/"
					+ "2019;3rd/1/2019;4th/1/2019;5th/1/" + "2019;6th/1/2019;7th/1/2019;8th/1/2019;9th/1/2019;10th/1/2019;11th/1/2019;12th/1/20" + "19;13th/1/2019;14th/1/2019;"
					+ "15th/1/2019;16th/1/201" + "9;17th/1/2019;18th/1/2019;19th/1/2019;20th/1/2019;" + "21st/1/2019;22nd/1/2019;23rd/1/2019;24th/1/" + "2019;25th/1/2019;26th/1/2019;27th/1/2019;28th/1/2019;2" + "9th/1/2019;30th/1/2019;31st/1/2019;1st/2/2019" + ";2nd/2/2019;"
					+ "3rd/2/2019;4th/2/2019;5th/2/2019;6th/2" + "/2019;7th/2/2019;8th/2/2019;9th/2/2019;10th/2/2019;1" + "1th/2/2019;12th/2/2019;13th/2/2019;14th/2/2019;1" + "5th/2/2019;16th/2/2019;17th/2/2019;18th/2/2019;19" + "th/2/2019;20th/2/2019;21st/2/2019;22nd/2/2019;23rd/2/2" + "019;24th/2/2019;25th/2/2019;26th/2/2019;"
					+ "27th/2/2019;28th/2/2019;1st/3/2019;2nd/3/2019;3rd/3/" + "2019;4th/3/2019;5th/3/2019;6th/3/2019;7th/3/2019;8th/3/2019;9th/3/2" + "019;10th/3/2019;11th/3/2019;12th/3/2019;13t" + "h/3/2019;14th/3/2019;15th/3/2019;16th/3/2019;17th/3/" + "2019;18th/3/2019;19th/3/2019;20th/3/2019;21st/3/2019;22n" + "d/3/2019;23rd/3/2019;24th/3/2019;25th/3/2019;2" + "6th/3/2019;27th/3/2019;28th/3/2019;29th/3/2019;30th/3" + "/2019;31st/3/2019;1st/4/2019;2nd/4/2019;3rd/4/2019;4th/4/201" + "9;5th/4/2019;6th/4/2019;7th/4/2019;8th/4/2019;9th/4/2019;10th/4/20" + "19;11th/4/2019;12th/4/2019;13th/4/2019;14th/4/2019;15" + "th/4/2019;16th/4/2019;17th/4/2019;18th/4/2019;19t" + "h/4/2019;20th/4/2019;21st/4/2019;22nd/4/2019;23rd/4" + "/2019;24th/4/2019;25th/4/2019;26th/4/2019" + ";27th/4/2019;28th/4/2019;29th/4/2019;30th/4/2019;1st/5/2019;2" + "nd/5/2019;3rd/5/2019;4th/5/2019;5th/5/2019;6th/5/2019;7" + "th/5/2019;8th/5/2019;9th/5/2019;10th/5/2019;11th/5" + "/2019;12th/5/2019;13th/5/2019;14th/5/2019;15th/5/20" + "19;16th/5/2019;17th/5/2019;18th/5/2019;19th/5/2019;20" + "th/5/2019;21st/5/2019;22nd/5/2019;23rd/5/2019;24th/" + "5/2019;25th/5/2019;26th/5/2019;27th/5/2019;28th/5/20" + "19;29th/5/2019;30th/5/2019;31st/5/2019;1st/6/2019;2nd/6/2019;" + "3rd/6/2019;4th/6/2019;5th/6/2019;6th/6/2019;7th/6/2019" + ";8th/6/2019;9th/6/2019;10th/6/2019;11th/6/2019;12th/" + "6/2019;13th/6/2019;14th/6/2019;15th/6/2019;16th/6/201" + "9;17th/6/2019;18th/6/2019;19th/6/2019;20th/6/2019;21s" + "t/6/2019;22nd/6/2019;23rd/6/2019;24th/6/2019;25th/6/2" + "019;26th/6/2019;27th/6/2019;28th/6/2019;29th/6/2019;30" + "th/6/2019;1st/7/2019;2nd/7/2019;3rd/7/2019;4th/7" + "/2019;5th/7/2019;6th/7/2019;7th/7/2019;8th/7/2019;9th/7/2019;10t" + "h/7/2019;11th/7/2019;12th/7/2019;13th/7/2019;14th/7/2" + "019;15th/7/2019;16th/7/2019;17th/7/2019;18th/7/2019;19th/7/" + "2019;20th/7/2019;21st/7/2019;22nd/7/2019;23rd/7/2019;24th/" + "7/2019;25th/7/2019;26th/7/2019;27th/7/2019;28th/7/2019;29th/" + "7/2019;30th/7/2019;31st/7/2019;1st/8/2019;2nd/8/2019;3rd" + "/8/2019;4th/8/2019;5th/8/2019;6th/8/2019;7th/8/2019;8th/8/201" + "9;9th/8/2019;10th/8/2019;11th/8/2019;12th/8/2019;13th/8/20" + "19;14th/8/2019;15th/8/2019;16th/8/2019;17th/8/2019;18th/8/" + "2019;19th/8/2019;20th/8/2019;21st/8/2019;22nd/8/2019;23rd/8/" + "2019;24th/8/2019;25th/8/2019;26th/8/2019;27th/8/2019;28th/8/" + "2019;29th/8/2019;30th/8/2019;31st/8/2019;1st/9/2019;2nd/9/201" + "9;3rd/9/2019;4th/9/2019;5th/9/2019;6th/9/2019;7th/9/2019;8th/" + "9/2019;9th/9/2019;10th/9/2019;11th/9/2019;12th/9/2019;13th/9/" + "2019;14th/9/2019;15th/9/2019";
		}

		// Both settings default to the literal "0" and are passed to the page unchanged when
		// unset.
		String period = misprefs.getString("period", "0");
		String selectRate = misprefs.getString("selectRate", "0");

		Log.d("proves","selectrate= "+selectRate);

		// Builds one parameter with six "ttt"-separated fields: rates-and-dates, period, width dp,
		// height dp and selected rate. Values are concatenated as they are, with no URL encoding,
		// so no saved value may contain "ttt" without shifting the later fields.
		webview.loadUrl("file:///android_asset/index.html?ratesParam=" + yearRates + "ttt" + period + "ttt" + widthDp + "ttt" +
				heightDp + "ttt" + selectRate);


		// Keeps links the page follows inside this WebView instead of handing them to another app.
		webview.setWebViewClient(new WebViewClient() { // set webviewclient
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
		});

		// A transparent WebView lets the drawable set on the layout show behind the page.
		webview.setBackgroundColor(Color.TRANSPARENT);

		// The WebView is added only after all settings and the load request are in place, as the
		// layout's only child.
		layout.addView(webview);

	}


	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Calls super first, then marks the screen as no longer live.
		isLive = false;
	}

	@Override
	public void onBackPressed() {
		// Does not call super.onBackPressed; it clears the flag and finish() closes the activity
		// directly, with the same result as the default back action.
		isLive = false;
		finish();
	}
}
