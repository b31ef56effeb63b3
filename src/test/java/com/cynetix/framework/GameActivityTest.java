/*
 * Starts the game the way a launcher does and checks what the engine relies on after startup.
 * start serves the other tests too: it registers a billing service stub under the Play Store's
 * component and resolves the app's launch intent. It then takes the game through create, start and
 * resume. The test checks that the content view is a GLSurfaceView and that postOnGLThread runs on
 * its render thread.
 */
package com.cynetix.framework;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.android.vending.billing.IInAppBillingService;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
	static ActivityController<? extends GameActivity> start() throws Exception
	{
		// Without a stub of its own, the test uses a plain billing service built on the test
		// application.
		return start(new IInAppBillingService.Stub(RuntimeEnvironment.getApplication()));
	}

	/** Starts the program as a device would, from the launcher, with the Play Store's billing service. */
	static ActivityController<? extends GameActivity> start(IInAppBillingService.Stub playStore) throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		// Bind requests for this component are answered with the given stub, which the billing
		// setup binds to.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "InAppBillingService"), playStore);
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launcher activity may be a subclass of GameActivity, so its class is loaded by name
		// and cast.
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		// setup runs create, start and resume.
		return Robolectric.buildActivity(launcher.asSubclass(GameActivity.class), launch).setup();
	}

	@Test
	public void startsFromTheLauncherWithTheGLViewThatRunsTheEngineCallbacks() throws Exception
	{
		// Log output is sent to standard output while this test runs and is reset at its end.
		ShadowLog.stream = System.out;
		GameActivity game = start().get();
		assertTrue(game.isResumed());
		ViewGroup content = game.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof GLSurfaceView);

		BlockingQueue<String> threads = new LinkedBlockingQueue<String>();
		GameActivity.postOnGLThread(() -> threads.add(Thread.currentThread().getName()));
		// GLSurfaceView names its render thread with a "GLThread" prefix, so the runnable must
		// have run there.
		assertTrue(threads.poll(5, TimeUnit.SECONDS).startsWith("GLThread"));
		ShadowLog.stream = null;
	}
}
