package com.ca.visualdebugger.plugin.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;
import org.junit.runners.Suite.SuiteClasses;

/**
 * GraphicalViewTest comes first: it opens the view before any session is debugged.
 */
@RunWith(Suite.class)
@SuiteClasses({ GraphicalViewTest.class, TransactionLevelTest.class, ProgramLevelTest.class, HistorySliderTest.class,
		SessionEventsTest.class, SynchronizeTest.class, LastTransfersTest.class, SaveLoadTest.class, ZoomTest.class })
public class AllTests {
}
