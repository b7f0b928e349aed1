/*
 * Shadows that let the platform's own tab classes run under Robolectric while tab content
 * activities are built by Robolectric. `TabHost`, `TabSpec`, `TabActivity` and `ActivityGroup` get
 * shadows that declare no methods of their own, so only `LocalActivityManager` has replaced
 * behaviour. `Manager` builds each tab's activity on its first start, parents it to the host, and
 * reuses it on later starts of the same id.
 */
package com.example.newjowinway;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shadows that let Android's own TabHost and TabActivity run, as on a device; the tab activities start through
 * Robolectric with the tab host's activity as their parent.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		/**
		 * The manager this shadow stands for. Its `mParent` field holds the host activity.
		 */
		@RealObject
		LocalActivityManager real;
		/**
		 * Activities by tab id. Entries are never removed, so a tab started twice reuses its first
		 * activity.
		 */
		final Map<String, Activity> started = new HashMap<>();
		Activity current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws Exception {
			current = started.get(id);
			if (current == null) {
				// Resolves the class from the intent's component, so a tab intent must name an
				// explicit activity class.
				Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> a = Robolectric.buildActivity(c, intent).create();
				// The parent is set both on the activity's field and on its shadow, so `getParent`
				// answers the host whichever one is asked.
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				ReflectionHelpers.setField(Activity.class, a.get(), "mParent", parent);
				((ShadowActivity) Shadow.extract(a.get())).setParent(parent);
				// Runs the lifecycle up to resume before the window is handed back.
				current = a.start().postCreate(null).resume().get();
				started.put(id, current);
			}
			// The tab host shows this window as the tab's content.
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// The activity from the latest `startActivity`, new or reused.
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}
	}
}
