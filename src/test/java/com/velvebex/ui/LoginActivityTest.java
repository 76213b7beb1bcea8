package com.velvebex.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.velvebex.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.startPortal();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	@Test
	public void userWithSeveralPlantsLandsOnPlantList() throws Exception {
		Intent next = TestSupport.login("jane@example.org", "s3cret");
		assertEquals(PlantListActivity.class.getName(), next.getComponent().getClassName());
	}
}
