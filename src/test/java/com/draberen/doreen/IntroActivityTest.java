package com.draberen.doreen;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class IntroActivityTest {

	@Test
	public void startsWithDrawer() {
		IntroActivity activity = Robolectric.buildActivity(IntroActivity.class).setup().get();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		assertEquals(2, drawer.getCount());
	}
}
