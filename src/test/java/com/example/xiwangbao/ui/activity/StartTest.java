/*
 * Checks that with no test server running (withServer is false), launching the app still reaches
 * MainActivity.
 */
package com.example.xiwangbao.ui.activity;

import static org.junit.Assert.assertTrue;

import com.example.xiwangbao.AppTestBase;

import org.junit.Test;

public class StartTest extends AppTestBase {

	@Override
	protected boolean withServer() {
		return false;
	}

	@Test
	public void launcherGoesHomeWhenNoServerAnswers() {
		assertTrue(startApp() instanceof MainActivity);
	}
}
