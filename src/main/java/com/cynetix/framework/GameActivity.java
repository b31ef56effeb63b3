/*
 * Starts the game: it reads the activity's manifest meta-data, loads the native engine library
 * named there, shows a GLSurfaceView and passes settings to the social, score and billing
 * managers. The activity then forwards its lifecycle and activity results to the score and billing
 * objects. Static methods let code without an activity reference post to the UI thread or the GL
 * thread, show a wait dialog, or reach billing. Those statics rely on the instance, handler and
 * billing object that onCreate sets, so onCreate must run before any of them is called.
 */
package com.cynetix.framework;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's activity. It loads the native engine, shows its GL view, and gives the managers the
 * settings held as meta-data in the manifest.
 */
public class GameActivity extends Activity
{
	/**
	 * Set in onCreate and never cleared; postOnGLThread and the wait dialog read the view and
	 * context through it.
	 */
	private static GameActivity mInstance = null;
	/**
	 * Bound to the main looper, so post runs its runnable on the UI thread whichever thread calls
	 * it.
	 */
	private static Handler mHandler = null;
	/**
	 * Only read or written inside runnables posted to the UI thread, so show and hide cannot
	 * interleave.
	 */
	private static ProgressDialog mWaitDialog = null;
	// The billing backend; package-private so that tests reach it.
	static InAppImplementation mInApp = null;
	
	private GLSurfaceView mGLView;
	private GooglePlayGamesImplementation mScores;
	private Bundle mSettings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mInstance = this;
		mHandler = new Handler(Looper.getMainLooper());
		try
		{
			// Reads every meta-data entry of this activity's manifest element; the checked
			// exception is rethrown unchecked because onCreate cannot declare it.
			mSettings = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new RuntimeException(e);
		}
		Log.i("GameActivity", "settings: " + mSettings);
		// Must load before any native method below or in the managers is called.
		System.loadLibrary(getSetting("engine_library"));
		
		mGLView = new GLSurfaceView(this);
		// Stands in for the engine's renderer, which is native code outside this project: it
		// draws nothing.
		mGLView.setRenderer(new GLSurfaceView.Renderer()
		{
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config)
			{
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height)
			{
			}

			@Override
			public void onDrawFrame(GL10 gl)
			{
			}
		});
		setContentView(mGLView);
		
		// Each setting missing from the manifest reaches these init calls as an empty string.
		FacebookManager.getInstance().init(this, getSetting("facebook_page_name"),
				getSetting("facebook_page_id"), getSetting("facebook_app_id"),
				getSetting("facebook_link"), getSetting("facebook_picture"),
				getSetting("facebook_name"), getSetting("facebook_caption"));
		TwitterManager.getInstance().init(this, getSetting("twitter_consumer_key"),
				getSetting("twitter_consumer_secret"), getSetting("twitter_callback_url"));
		TapjoyManager.getInstance().init(this);
		mScores = new GooglePlayGamesImplementation(this, getSetting("leaderboard_id"));
		ScoreManager.init(mScores);
		// The static billing methods below all go through this field, so they fail if called
		// before this point.
		mInApp = new InAppBillingV3(this, getSetting("billing_key"));
		mInApp.init();
	}
	
	/**
	 * Meta-data values can arrive as Integer, Boolean or Float rather than String, so toString is
	 * used; for example a manifest value of 42 yields "42", and a missing key yields "".
	 */
	private String getSetting(String name)
	{
		Object value = mSettings.get(name);
		return value == null ? "" : value.toString();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		mScores.onStart();
		mInApp.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		mScores.onStop();
		mInApp.onStop();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		// The GL view's render thread must be paused and resumed along with the activity.
		mGLView.onPause();
		mInApp.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
		FacebookManager.getInstance().onResume();
		TapjoyManager.getInstance().onResume();
		mInApp.onResume();
	}
	
	@Override
	protected void onDestroy()
	{
		// Billing is shut down before the activity itself is torn down.
		mInApp.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to all three receivers in this order; nothing is filtered by request
		// code here.
		FacebookManager.getInstance().onActivityResult(requestCode, resultCode, data);
		mScores.onActivityResult(requestCode, resultCode, data);
		mInApp.onActivityResult(requestCode, resultCode, data);
	}
	
	public static void post(Runnable runnable)
	{
		mHandler.post(runnable);
	}
	
	/**
	 * Queued runnables run on the GL render thread, where the engine expects its callbacks.
	 */
	public static void postOnGLThread(Runnable runnable)
	{
		mInstance.mGLView.queueEvent(runnable);
	}
	
	public static void showWaitDialog()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// A repeated show while a dialog is up does nothing, so one hide always dismisses
				// it.
				if (mWaitDialog == null)
				{
					mWaitDialog = ProgressDialog.show(mInstance, "", "Please wait...", true);
				}
			}
		});
	}
	
	public static void hideWaitDialog()
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (mWaitDialog != null)
				{
					mWaitDialog.dismiss();
					// Cleared so that the next show builds a new dialog.
					mWaitDialog = null;
				}
			}
		});
	}
	
	/**
	 * These static billing calls delegate straight to mInApp and return whatever it returns.
	 */
	public static void addInAppProductId(String productId, boolean uniqueItem)
	{
		mInApp.addInAppProductId(productId, uniqueItem);
	}
	
	public static void fetchProductsInfo()
	{
		mInApp.fetchProductsInfo();
	}
	
	public static boolean hasProductsInfo()
	{
		return mInApp.hasProductsInfo();
	}
	
	public static String getProductPrice(String productId)
	{
		return mInApp.getProductPrice(productId);
	}
	
	public static void addInappBuyRequest(String productId)
	{
		mInApp.addInappBuyRequest(productId);
	}
	
	/**
	 * Implemented in the native engine library loaded in onCreate.
	 */
	public static native void onTransactionComplete(String productId, int status);
	public static native void onInAppDetailsFetched();
}
