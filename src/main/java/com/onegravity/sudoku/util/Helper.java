package com.onegravity.sudoku.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;
import com.onegravity.sudoku.R;
import com.onegravity.sudoku.explainer.HintResource;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.util.Date;

public class Helper {
	
	private static DateFormat dateTimeFormatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	private static DateFormat timeFormatter = DateFormat.getTimeInstance(DateFormat.SHORT);
	
	/* overridePendingTransition() is looked up by reflection because it may not be available */
	private static Method overridePendingTransition;
	static {
		try {
			// Looked up once at class load; null means the platform lacks the method, and the
			// helper below then does nothing.
			overridePendingTransition = Activity.class.getMethod("overridePendingTransition", Integer.TYPE, Integer.TYPE);
		} catch (NoSuchMethodException e) {
			overridePendingTransition = null;
		}
	}
	
	/**
	 * Convenience method that allows setting transitions on activity start
	 * 
	 * @param activity Activity to be started from
	 * @param animEnter Resource ID of animation for entering activity
	 * @param animExit Resource ID of animation for exiting activity
	 */
	public static void overridePendingTransition(Activity activity, int animEnter, int animExit) {
	    if (overridePendingTransition != null) {
		    try {
		    	// Any reflection failure is ignored and the default transition is used.
		    	overridePendingTransition.invoke(activity, animEnter, animExit);
		    } catch (Exception e) {};
	    }
	}

	/**
	 * Does nothing if the layout has no R.id.ad view; Plus or upgraded versions keep it hidden.
	 */
	public static void setupAdNetwork(final Activity activity) {
		final boolean isPlusVersion = Config.isPlusVersion();
		final boolean isUpgraded = Config.isUpgraded();
		
		final View adView = activity.findViewById(R.id.ad);
		if (adView != null) {
			// Hidden up front so that no empty area shows while loading or when no banner arrives.
			adView.setVisibility(View.GONE);
			
			// no ads for the Plus version or an upgraded version
			if (!isPlusVersion && !isUpgraded) {
			    // If the view is not a MobFoxView, the cast fails and the view simply stays
			    // hidden.
			    try {
			    	((MobFoxView)adView).setBannerListener(
			    	    new BannerListener() {
							@Override
							public void bannerLoadSucceeded() {
								adView.setVisibility(View.VISIBLE);
							}

							@Override
							public void noAdFound() {
								adView.setVisibility(View.GONE);
							}

							@Override
							public void bannerLoadFailed(RequestException ex) {
								adView.setVisibility(View.GONE);
							}
			    	    }		        	
			    	);
				} catch (ClassCastException e) {
				}
			} 
		}
	}

	public static void pauseAdNetwork(Activity activity) {
		// A missing or mistyped ad view ends up in the catch below, so calling this is harmless in
		// layouts without ads.
		try {
			MobFoxView adView = (MobFoxView) activity.findViewById(R.id.ad);
			adView.pause();
		} catch (Exception e) { }
	}

	public static void resumeAdNetwork(Activity activity) {
		try {
			MobFoxView adView = (MobFoxView) activity.findViewById(R.id.ad);
			adView.resume();
		} catch (Exception e) { }
	}

	public static enum ScreenMode { AUTOMATIC, FULLSCREEN, NOFULLSCREEN }
	
	/**
	 * Set the window features. If the screen mode is set to {@code AUTOMATIC} then a window is put into 
	 * full screen mode if the screen size is equal or lower than 320x240 or if the configuration says so
	 * 
	 * @param activity The activity for which the features are set, it's window and view are automatically taken from the activity
	 * @param keepScreenOn Keep the screen on as long as this activity is running 
	 * @return Is the window in full screen mode?
	 */
	public static boolean setWindowFeatures(Activity activity, boolean keepScreenOn) {
		boolean runsInFullScreen = false;
		
		String preferredScreenMode = Preferences.getString(Setting.SCREENMODE);
		// The preference must match an enum name exactly; otherwise valueOf throws and no window
		// feature is set.
		ScreenMode screenMode = ScreenMode.valueOf(preferredScreenMode);
		switch (screenMode) {
			case AUTOMATIC :
				Display display = activity.getWindowManager().getDefaultDisplay();
				int width = display.getWidth();
				int height = display.getHeight();
				// Either orientation of a 240x320 screen or smaller counts as small; for example,
				// 320x240 qualifies, but 320x480 does not.
				if (width <= 240 && height <= 320 || width <= 320 && height <= 240) {
					runsInFullScreen = true;
				}
				// The build configuration can force full screen even on large screens.
				if (Config.runsInFullScreen()) {
					runsInFullScreen = true;
				}
				break;
			case FULLSCREEN :
				runsInFullScreen = true;
				break;
			case NOFULLSCREEN :
				runsInFullScreen = false;
				break;
		}

		Window window = activity.getWindow();
		
		// requestWindowFeature() only works before the content view is set, so this method must
		// run before setContentView().
		if (runsInFullScreen) {
	        // remove title bar and full screen
	        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } 
		
        if (keepScreenOn) {
	        // keep the screen on
	        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }  
        
        return runsInFullScreen;
	}
	
	/**
	 * Maps preference names to ActivityInfo orientation constants; the names must match the stored
	 * preference values.
	 */
	public static enum ScreenOrientation {
		SENSOR(ActivityInfo.SCREEN_ORIENTATION_SENSOR),
		PORTRAIT(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
		LANDSCAPE(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		private int screenOrientation;
		private ScreenOrientation(int screenOrientation) {
			this.screenOrientation = screenOrientation;
		}
	}

	/**
	 * Initialize the Preferences singleton, the HintResource, the orientation of the 
	 * given activity and the theme of the application (depending on user settings)
	 *  
	 * @param activity
	 */
	public static void initializeActivity(Activity activity) {
		// Preferences must be initialized before the reads below.
		Preferences.initialize(activity);
		HintResource.initialize("/html_resources/");
		
		// set the orientation
		String preferredOrientation = Preferences.getString(Setting.ORIENTATION);
		ScreenOrientation orientation = ScreenOrientation.valueOf(preferredOrientation);
		int preferredOrientationValue = orientation.screenOrientation;
        // Only set on a change, because setting the requested orientation can restart the
        // activity.
        if (activity.getRequestedOrientation() != preferredOrientationValue) {
        	activity.setRequestedOrientation(preferredOrientationValue);
        } 		
        
		// set the theme
		String theme = Preferences.getString(Setting.THEME);
		if (theme.equals(Setting.THEME.defString())) {
			// setTheme() only affects views inflated afterwards, so this must run before the
			// content view is set.
			activity.setTheme(R.style.Theme_Default);
		} else {
			// there is only one theme so far
			activity.setTheme(R.style.Theme_Default);
		}
	}

	/**
	 * Displays a message and closes the app when the button is pressed
	 *     
	 * @param activity Activity owning this dialog
	 * @param message Message to be displayed in this dialog
	 * @return The dialog in case some one wants to do stuff with it
	 */
	public static AlertDialog displayErrorMessageAndExit(final Activity activity, String message) {
		// Not cancelable, so the OK button, which finishes the activity, is the only way out.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setTitle(Config.getAppName())
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.button_ok, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								// Guards against finishing an activity that is already finishing.
								if (!activity.isFinishing()) {
									activity.finish();
								}
							}
						}).create();
		dialog.show();
		return dialog;
	}
	
	/**
	 * Creates a dialog for displaying version, email and website information
	 * 
	 * @param context Context for this dialog
	 * @return Format-enabled dialog
	 */
	public static AlertDialog createAboutDialog(final Context context) {
        View aboutView = LayoutInflater.from(context).inflate(R.layout.about, null);

		TextView aboutVersion = (TextView) aboutView.findViewById(R.id.about_version);
        String s = context.getString(R.string.about_version, Config.getAppVersion());
        aboutVersion.setText(s);

		TextView aboutEmail = (TextView) aboutView.findViewById(R.id.about_email);
        s = context.getString(R.string.about_email, context.getString(R.string.app_email));
        aboutEmail.setText(s);

		TextView aboutWebsite = (TextView) aboutView.findViewById(R.id.about_website);
        s = context.getString(R.string.about_website, context.getString(R.string.app_website));
        aboutWebsite.setText(s);

        return new AlertDialog.Builder(context)
			.setTitle(Config.getAppName())
			.setView(aboutView)
			.setPositiveButton(context.getString(R.string.button_ok), null).create();
    }
	
	/**
	 * Creates a dialog with an HTML webview and OK button
	 * 
	 * @param context Context for this dialog
	 * @param titleId ResourceId of title text for this dialog
	 * @return Format-enabled dialog
	 */
	public static AlertDialog createHTMLDialog(final Context context, int titleId) {
        final View htmlView = LayoutInflater.from(context).inflate(R.layout.html, null);
        
        final WebView webView = (WebView) htmlView.findViewById(R.id.webView);
        webView.getSettings().setSupportZoom(true);
        
        final AlertDialog dialog = new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(titleId)
				.setView(htmlView).create();
        
        Button buttonOK = (Button) htmlView.findViewById(R.id.buttonHTMLClose);
        buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Failures are ignored because the dialog may already be gone.
				try { dialog.dismiss(); } catch (Exception e) {}
			}
		});

        final Button buttonBack = (Button) htmlView.findViewById(R.id.buttonHTMLBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (webView.canGoBack()) {
						webView.goBack();
					}
				} catch (Exception e) {}
				// Refreshed after each back step so the button is disabled at the start of the
				// history.
				buttonBack.setEnabled(webView.canGoBack());
			}
		});
        // Initial state, matching an empty history.
        buttonBack.setEnabled(webView.canGoBack());

        // update the back button and handle clicked links
		webView.setWebViewClient(
			new WebViewClient() {
				// called every time a page has finished loading, here we enable
				// or disable the back button
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(webView, url);
					buttonBack.setEnabled(webView.canGoBack());
					htmlView.requestLayout();
				}
				
				// called every time the user clicks on a link, here we start an
				// activity based on the URI protocol (e.g. market, mailto, ...) 
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// A null URL becomes an empty string and falls through to default handling.
					String theUrl = url != null ? url.toLowerCase().trim() : "";
					boolean result;
					// Schemes are matched on a lower-cased, trimmed copy; market links are always
					// reported as handled, even when no app can open them.
					if (theUrl.startsWith("market")) {
						Uri uri = Uri.parse(url.trim()); 
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						try { dialog.getContext().startActivity(intent); } catch (ActivityNotFoundException e) {}
						result = true; // handled
					} else if (theUrl.startsWith("http") || theUrl.startsWith("mailto")) {
						// Opens the original url rather than the lower-cased copy, so the case in
						// the path and query is kept; the result is true only if an activity
						// actually started.
						Uri uri = Uri.parse(url); 
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						result = false;
						try { dialog.getContext().startActivity(intent); result = true; } catch (ActivityNotFoundException e) {}
					} else {
						// Any other scheme loads inside the WebView.
						result = super.shouldOverrideUrlLoading(webView, url);
					}
					return result;
				}
	        }        
        );
        
		return dialog;
	}

	/**
	 * Returns a human readable String based on the given epoch timestamp.
	 * 
	 * @param context The context for formating the result string.
	 * @param datetime A timestamp in milliseconds since January 1, 1970 (which is what a System.currentTimeMillis() returns)
	 */
	public static String getDateAndTimeForHumans(Context context, long datetime) {
		// Example: at 10:00, 09:30 today shows the time only, 23:00 yesterday shows "yesterday",
		// and 09:00 yesterday shows the full date and time.
		Date date = new Date(datetime);
		Date now = new Date(System.currentTimeMillis());
		// Local midnight at the start of today.
		Date today = new Date(now.getYear(), now.getMonth(), now.getDate());
		// Exactly 24 hours before now, not yesterday's midnight; this is why 09:00 yesterday
		// misses the "yesterday" branch when it is 10:00.
		Date yesterday = new Date(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
		return date.after(today) 
				? context.getString(R.string.sudoku_at_time, timeFormatter.format(date)) 
				: date.after(yesterday) 
						? context.getString(R.string.sudoku_yesterday_at_time, timeFormatter.format(date))
						: context.getString(R.string.sudoku_on_date, dateTimeFormatter.format(date));
	}

	/**
	 * Wrapper for the OutOfMemory problems on setContentView.
	 * 
	 * @param activity The activity for which we want to see the view 
	 * @param layoutID The id of the layout (usually the view resource id, e.g. R.layout.welcome_activity)
	 * @return true on success and false if there was an error
	 */
	public static boolean setContentView(Activity activity, int layoutID) {
		boolean result = true;
		try {
			// Any Throwable, including OutOfMemoryError, triggers a single gc and one retry.
			activity.setContentView(layoutID);
		} catch (Throwable e) {
			System.gc();
			
			try {
				activity.setContentView(layoutID);
			} catch (Throwable e2) {
				// give up after the second attempt
				Logger.e("Helper.setContentView()", e2.getMessage(), e2);
				result = false;
			}
        }
		return result;
	}
	
	/**
	 * Unbind certain resources to free up memory.
	 * 
	 * @param activity Activity that calls the method
	 * @param rootLayoutID The id of the root view
	 */
	public static void unbindReferences(Activity activity, int rootLayoutID) {

		// Errors are logged and never thrown; afterwards the views have no listeners, drawable
		// callbacks or children and should not be reused.
		try {
	        View view = activity.findViewById(rootLayoutID);
	        if (view != null)  {
				unbindViewReferences(view);
		        if (view instanceof ViewGroup) {
		        	unbindViewGroupReferences((ViewGroup)view);
		        }		        	
			} else {
				Logger.d(Helper.class.getSimpleName(), "unbindDrawables(): root layout doesn't exist!");
				
			}
	        System.gc();

		} catch (Throwable e) {
			Logger.e(Helper.class.getSimpleName(), e.getMessage(), e);

		}
	}
	
	private static void unbindViewGroupReferences(ViewGroup viewGroup) {
		int nrOfChildren = viewGroup.getChildCount();
		// The child count is read once, which stays valid because removeAllViews() only runs after
		// the loop.
		for (int i=0; i<nrOfChildren; ++i) {
			View view = viewGroup.getChildAt(i);
			unbindViewReferences(view);
			if (view instanceof ViewGroup) {
				unbindViewGroupReferences((ViewGroup) view);
			}
		}
		try {
			// Children are removed only after all of them were visited, so the indices above stay
			// valid.
			viewGroup.removeAllViews();
        } catch (Throwable e) { }
	}
	
	private static void unbindViewReferences(View view) {
		try {
			view.setOnClickListener(null); 
		} catch (Throwable e) { }

		try {
			view.setOnCreateContextMenuListener(null); 
		} catch (Throwable e) { }
		
		try {
			view.setOnFocusChangeListener(null); 
		} catch (Throwable e) { }

		try {
			view.setOnKeyListener(null); 
		} catch (Throwable e) { }

		try {
			view.setOnLongClickListener(null); 
		} catch (Throwable e) { }

		try {
			view.setOnClickListener(null); 
		} catch (Throwable e) { }
		
		// Clearing the callback drops the drawable's reference back to the view.
		Drawable d = view.getBackground();
        if (d != null) {
        	d.setCallback(null);
        }

        if (view instanceof ImageView) {
        	ImageView imageView = (ImageView)view; 
    		d = imageView.getDrawable();
    		if (d != null) {
    			d.setCallback(null);
    		}
    		imageView.setImageDrawable(null);
    		imageView.setBackgroundDrawable(null);
        }
        
        // A destroyed WebView must not be used again.
        if (view instanceof WebView) {
        	((WebView)view).destroyDrawingCache();
        	((WebView)view).destroy();
        }
	}
	
}
