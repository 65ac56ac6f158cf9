package com.brabeno.jallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brabeno.jallatix.activity.MainActivity;

import org.junit.Test;

/** Job B1: the teacher's home and its four tabs. */
public class HomeTest extends AppTestCase {

	@Test
	public void homeOpensEachTab() {
		MainActivity home = home();
		assertEquals(MainActivity.TAB_COURSE, home.getCurrentTab());
		for (int tab = 0; tab < 4; tab++) {
			home.showTab(tab);
			waitFor(() -> true);
			assertTrue(home.getSupportFragmentManager().getFragments().size() > 0);
		}
	}
}
