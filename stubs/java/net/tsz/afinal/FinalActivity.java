// Stand-in for the afinal library (not served by any registry): an Activity that injects its @ViewInject fields.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		// Only this int overload injects the @ViewInject fields. The afinal library's
		// FinalActivity also injects from the setContentView overloads that take a View, which
		// this stub leaves to Activity.
		super.setContentView(layoutResID);
		for (Field f : getClass().getDeclaredFields()) {
			ViewInject vi = f.getAnnotation(ViewInject.class);
			if (vi == null) continue;
			View v = findViewById(vi.id());
			try {
				f.setAccessible(true);
				f.set(this, v);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			Method m = vi.click().isEmpty() || v == null || v instanceof AdapterView ? null : clickMethod(vi.click());
			if (m != null) v.setOnClickListener(view -> {
				try {
					m.invoke(this, view);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			});
		}
	}

	private Method clickMethod(String name) {
		for (Class<?> c = getClass(); c != FinalActivity.class; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, View.class);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
			}
		}
		return null;
	}
}
