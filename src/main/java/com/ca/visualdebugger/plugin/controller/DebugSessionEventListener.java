package com.ca.visualdebugger.plugin.controller;

import com.ca.intertest.debug.IDebugListener;
import com.ca.intertest.debug.debugEvent;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.CVMI;
import com.ca.intertest.tools.CVMO;
import com.ca.intertest.tools.DebugMessage;
import com.ca.intertest.ui.lister.ListerEditor;

import java.util.HashSet;
import java.util.Set;

/**
 * This class waits for events on a debug session
 */
public class DebugSessionEventListener implements IDebugListener {
	
	/**
	 * Debug session on which the element is registered.
	 */
	private debugSession session;
	
	private GraphController controller;

	/**
	 * Sessions are only ever added, so a session gets at most one listener for its lifetime.
	 */
	private static Set<debugSession> listeningSessions = new HashSet<debugSession>();
	
	/**
	 * registers a new DebugSessionEventListener on a given debug session,
	 * unless one is already registered.
	 * 
	 * @param session
	 *            - debug session under target
	 */
	public static void register(debugSession session, GraphController controller) {
		// add returns false for a known session, which avoids a second listener and a reset of its
		// context entry.
		if (listeningSessions.add(session)) {
			session.addDebugListener(new DebugSessionEventListener(session, controller));
			controller.addSessionToMap(session, new ContextSession(session, null, 0));
		}
	}
	
	/**
	 * creates a new DebugSessionEventListener that is bound to a given debug session.
	 * 
	 * @param session
	 *            - debug session under target
	 */
	private DebugSessionEventListener(debugSession session, GraphController controller) {
		this.session = session;
		this.controller = controller;
	}
	
	public void debugEventOccured(debugEvent event) {
		Object object = event.getSource();
		// A message with ID 1 or 4 returns at once. Later messages and the CVMI and editor checks
		// are skipped for this event.
		if (object instanceof CVMO) {
			CVMO cvmo = (CVMO) object;

			for (DebugMessage message : cvmo.getMessages()) {

				switch (message.getMessageID()) {
					case 1: // STOP OR BREAK

						int breakType = session.getTalker().getBreakType();
						switch (breakType) {
						
							case 10:
								controller.resetCurrentSession();
								break;
								
							case 11:
 							    // do nothing
								 break;
	  						
							default:
								// The finished flag is set by message 17. The first stop after it
								// resets once and clears the view if one is open, then clears the
								// flag so later stops keep building the graph.
								if(session.isFinished()) {
									controller.resetCurrentSession();
									if(controller.getViewer() != null) {
										controller.clearGraphView();
									}
									session.setFinished(false);
								}		
								controller.debugEventOccured(session);
								break;
						}
						return;
						
					case 4: // COMMUNICATION FAILURE
						return;
				}
			}
		} 
		
		if(object instanceof CVMI) {
			CVMI cvmi = (CVMI) object;
			
			for(DebugMessage message : cvmi.getMessages()) {
				switch(message.getMessageID()) {
					// The view is touched only when a session is current and a viewer exists. The
					// map entry is removed either way.
					case 26: // CLOSE SESSION  
						if(controller.getDebugSession() != null && controller.getViewer() != null) {
							controller.getViewer().switchToTransactionLevel(false);
							controller.clearGraphView();
						}
						controller.removeFromMap(session);					
						break;

					case 10: // Switch to different source
						if(session.isFinished()) {
							controller.resetCurrentSession();
							controller.clearGraphView();
							session.setFinished(false);
						}		
						controller.debugEventOccured(session);
						break;
						
					case 17: // TO LOG
						session.setFinished(true);
						break;

					case 22: // NEW TRACELOG FILE USED
						// Returns, so later messages in this event are ignored.
						session.getTracelog().clear();
						session.setFinished(false);
						return;
										
					default: 
						// do nothing
						break;
				}
			}
		}
		
		/*
		 * Selecting the listing source.
		 */
		if(object instanceof ListerEditor) {
			// Listing events are ignored while no graph view is open.
			if(controller.getViewer() == null)
				return;
			
			ListerEditor editor = (ListerEditor) object;
			// return if not a listing of the supported language
			if(editor.getLang() != 32) {
				return;
			}
			int lineNum = editor.getCurrentLineNum();
			// active node in sync to selected paragraph in view
			if(controller.isSyncToggleOn()) {
				controller.selectNodeBasedOnListing(editor.getFileName(), lineNum);
				controller.getViewer().updateEventstate(false);
			}
			controller.showCurrentSession(editor.getResource().getProject().getName());
		}
	}
}
