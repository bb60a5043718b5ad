package com.ca.visualdebugger.plugin.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * ViewOpenedAfterReplayTest comes first: it opens the view only after a session has been debugged.
 * GraphicalViewTest follows, with no session current.
 */
@RunWith(Suite.class)
@SuiteClasses({ ViewOpenedAfterReplayTest.class, GraphicalViewTest.class, TransactionLevelTest.class, ProgramLevelTest.class,
		HistorySliderTest.class, SessionEventsTest.class, SynchronizeTest.class, LastTransfersTest.class, SaveLoadTest.class, ZoomTest.class })
public class AllTests {
}
