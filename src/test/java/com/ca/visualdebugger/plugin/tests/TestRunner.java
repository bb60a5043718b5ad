package com.ca.visualdebugger.plugin.tests;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Runs AllTests on the UI thread once the workbench is up, prints "Tests: N passed, N failed" and
 * closes the workbench.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			Result result = new JUnitCore().run(AllTests.class);
			for (Failure failure : result.getFailures()) {
				System.out.println("FAILED " + failure.getTestHeader());
				System.out.println(failure.getTrace());
			}
			int failed = result.getFailureCount();
			System.out.println("Tests: " + (result.getRunCount() - failed) + " passed, " + failed + " failed"
					+ (result.getIgnoreCount() > 0 ? ", " + result.getIgnoreCount() + " skipped" : ""));
			PlatformUI.getWorkbench().close();
		});
	}
}
