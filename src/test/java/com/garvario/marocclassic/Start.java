package com.garvario.marocclassic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: does the launcher's part under Robolectric, which hosts Android here. It launches one
 * screen (-Dscreen=Audio62459, Audio62462 or Audio62468; Audio62459 when unset), lets it bind its
 * services and load its playlist, hands the services the intents the screen starts them with, as
 * the system would, and prints what the screen shows. Remote tracks come from the stubs/www server
 * that the README starts. Surefire runs it only when asked for by name (-Dtest=Start).
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, Service> services = new HashMap<String, Service>();

	@Test
	public void start() throws Exception
	{
		String screen = System.getProperty("screen", "Audio62459");
		Class<? extends SherlockListActivity> screenClass =
				Class.forName(getClass().getPackage().getName() + "." + screen).asSubclass(SherlockListActivity.class);
		// Robolectric's MediaPlayer plays nothing: it is told that every track lasts a minute.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		bind(AudioService.class);

		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, screenClass);
		SherlockListActivity activity = Robolectric.buildActivity(screenClass, launch).setup().get();
		runStartedServices();
		print(activity);
	}

	/**
	 * The screens bind AudioService alone: every bind the screen makes is answered with its binder.
	 */
	private void bind(Class<? extends Service> serviceClass)
	{
		Service service = Robolectric.buildService(serviceClass).create().get();
		services.put(serviceClass.getName(), service);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, serviceClass),
				service.onBind(new Intent(app, serviceClass)));
	}

	/**
	 * Delivers each intent the app starts a service with until none is left: an IntentService
	 * handles it at once (the system would on its worker thread), any other service gets it through
	 * onStartCommand. Broadcasts and posted work run on the main looper in between.
	 */
	private void runStartedServices() throws Exception
	{
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
			String name = intent.getComponent().getClassName();
			Service service = services.get(name);
			if (service == null) {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
				services.put(name, service);
			}
			if (service instanceof IntentService) {
				Method handle = service.getClass().getDeclaredMethod("onHandleIntent", Intent.class);
				handle.setAccessible(true);
				handle.invoke(service, intent);
			}
			else {
				service.onStartCommand(intent, 0, 1);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void print(SherlockListActivity activity)
	{
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		ListView list = activity.getListView();
		ListAdapter rows = list.getAdapter();
		int count = rows == null ? 0 : rows.getCount();
		System.out.println("Rows: " + count);
		for (int row = 0; row < count; row++) {
			View view = rows.getView(row, null, list);
			TextView text = (TextView) view.findViewById(R.id.title_text);
			System.out.println("  " + (row + 1) + ". " + (text != null ? text.getText() : view));
		}
		System.out.println("Now playing: " + textOf(activity, R.id.track_title)
				+ "  " + textOf(activity, R.id.time_current) + " / " + textOf(activity, R.id.time_total));
		StringBuilder controls = new StringBuilder("Controls shown:");
		String[] names = {"prev", "play", "pause", "next", "seekbar", "indicator_shuffle", "indicator_repeat"};
		int[] ids = {R.id.prev, R.id.play, R.id.pause, R.id.next, R.id.seekbar, R.id.indicator_shuffle, R.id.indicator_repeat};
		for (int i = 0; i < ids.length; i++) {
			View control = activity.findViewById(ids[i]);
			if (control != null && control.getVisibility() == View.VISIBLE)
				controls.append(' ').append(names[i]);
		}
		System.out.println(controls);
	}

	private static CharSequence textOf(Activity activity, int id)
	{
		TextView view = (TextView) activity.findViewById(id);
		return view == null ? "" : view.getText();
	}
}
