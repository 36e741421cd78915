package com.garvario.marocclassic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The chooser's job: choosing an activity records history that orders the activities, and the
 * history is written and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivityChooserModelTest
{
	/** Waits until the model's executor has run what was queued before. */
	private static void drain() throws Exception
	{
		Field field = ActivityChooserModel.class.getDeclaredField("executor");
		field.setAccessible(true);
		CountDownLatch done = new CountDownLatch(1);
		((Executor) field.get(null)).execute(done::countDown);
		done.await(5, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String names(ActivityChooserModel model)
	{
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < model.getActivityCount(); i++)
			names.append(model.getActivity(i).activityInfo.name).append(' ');
		return names.toString().trim();
	}

	@Test
	public void choicesOrderTheActivitiesAndTheHistoryIsReadBack() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain");
		for (String name : new String[] {"mail", "chat", "notes"}) {
			ResolveInfo info = new ResolveInfo();
			info.activityInfo = new ActivityInfo();
			info.activityInfo.packageName = "com.example";
			info.activityInfo.name = name;
			shadowOf(app.getPackageManager()).addResolveInfoForIntent(share, info);
		}
		ActivityChooserModel model = ActivityChooserModel.getInstance(app, "share");
		model.setIntent(share);
		drain();
		assertEquals("mail chat notes", names(model));

		Intent chosen = model.chooseActivity(2);
		assertEquals("notes", chosen.getComponent().getClassName());
		assertEquals(Intent.ACTION_SEND, chosen.getAction());
		assertEquals("notes mail chat", names(model));
		// The default goes ahead of the one chosen before, which still leads the rest.
		model.setDefaultActivity(2);
		assertEquals("chat notes mail", names(model));
		// A listener that takes the choice leaves the history as it is.
		model.setOnChooseActivityListener(() -> true);
		assertNull(model.chooseActivity(2));
		assertEquals("chat notes mail", names(model));

		drain();
		File files = app.getFilesDir();
		Files.copy(new File(files, "share.xml").toPath(), new File(files, "copy.xml").toPath());
		ActivityChooserModel copy = ActivityChooserModel.getInstance(app, "copy");
		drain();
		copy.setIntent(share);
		assertEquals("chat notes mail", names(copy));
	}
}
