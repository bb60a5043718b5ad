package com.ca.visualdebugger.plugin.parser;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.Statement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Keeps the whole listing in memory and finds the source column layout from the first ruler line.
 */
public class CobolListingReader extends SessionFileReader {
	private ArrayList<String> listing;
	private int srcFirstCol = -1;
	private int srcLastCol = -1;
	private int srcCommentCol = -1;
	private int srcAreaACol = -1;
	private int srcAreaBCol = -1;
	private boolean hasColumns = false;
	/**
	 * One shared reader per debugFile. Entries stay until removeListingReaderFor is called.
	 */
	private static Map<debugFile, CobolListingReader> instances = new Hashtable<>();
	
	/**
	* returns a CobolListingReader instance for a specific logical file
	* Reader instances are shared among Readers for the same file and Document Providers
	*/
	public static CobolListingReader getListingReaderFor(debugFile intertestProjectFile) {
		CobolListingReader instance = instances.get(intertestProjectFile);
		if (instance == null) {
			instance = new CobolListingReader(intertestProjectFile);
			instances.put(intertestProjectFile, instance);
		}
		return instance;
	}
	
	/**
	* removes the CobolListingReader instance for a specific closed file
	*/
	public static boolean removeListingReaderFor(debugFile intertestProjectFile) {
		CobolListingReader instance = instances.remove(intertestProjectFile);
		if (instance != null) {
			return true;
		};
		return false;
	}

	
	private CobolListingReader(debugFile intertestProjectFile) {
		super(intertestProjectFile);
		initListing();
	}
	
	private CobolListingReader(String intertestProjectPath) {
		super(intertestProjectPath);
		initListing();
	}
	/**
	 * returns the listing line numbered by lineNumber without any processing 
	 * @param lineNumber
	 * @return the line of the listing
	 */
	public String getRawLine(int lineNumber) {
		return getLine(lineNumber);
	}
	
	/**
	 * 
	 * @param lineNumber
	 * @return trimmed source code line
	 */
	public String getSourceLine(int lineNumber) {
		if (!hasColumns) {
			return getLine(lineNumber);
		} else {
			String line = getLine(lineNumber);
			// Listing may be cut shorter ...
			int tempLastCol = (line.length() < srcLastCol) ? line.length() : srcLastCol;
			return line.substring(srcFirstCol, tempLastCol).trim();
		}
	}

	/**
	 * 
	 * @param lineNumber
	 * @return trimmed source code Area A
	 */
	public String getSourceAreaALine(int lineNumber) {
		if (!hasColumns) {
			return getLine(lineNumber);
		} else {
			String line = getLine(lineNumber);
			// Listing may be cut shorter ...
			int tempLastCol = (line.length() < srcLastCol) ? line.length() : srcLastCol;
			return line.length() < srcAreaACol ? "" : line.substring(srcAreaACol, tempLastCol).trim();
		}
	}

	/**
	 * 
	 * @param lineNumber
	 * @return trimmed source code Area B
	 */
	public String getSourceAreaBLine(int lineNumber) {
		if (!hasColumns) {
			return getLine(lineNumber);
		} else {
			String line = getLine(lineNumber);
			// Listing may be cut shorter ...
			int tempLastCol = (line.length() < srcLastCol) ? line.length() : srcLastCol;
			return line.substring(srcAreaBCol, tempLastCol).trim();
		}
	}

	
	public boolean isCommentLine(int lineNumber) {
		if (!hasColumns || getLine(lineNumber).length() <= srcCommentCol) {
			return false;
		} else {
			// The character in the indicator column marks the line: '*' or '/' is a comment.
			char commentChar = getLine(lineNumber).charAt(srcCommentCol);
			if (commentChar != '*' && commentChar != '/') {
				return false;
			}
		}
		return true;
	}
	
	public boolean isDebugLine(int lineNumber) {
		if (!hasColumns || getLine(lineNumber).length() <= srcCommentCol) {
			return false;
		} else {
			// 'D' or 'd' in the indicator column marks a debugging line.
			char commentChar = getLine(lineNumber).charAt(srcCommentCol);
			if (commentChar != 'D' && commentChar != 'd') {
				return false;
			}
		}
		return true;
	}
	
	public String getStatementSource(Statement statement) {
		if (statement != null) {
			return getStatementSourceInternal(statement.getLine(), statement.getLastline());
		}
		return null;
	}
	
	public String getStatementSource(int firstStatementLine, int lastStatementLine) {
		if (lastStatementLine >= firstStatementLine) {
			return getStatementSourceInternal(firstStatementLine, lastStatementLine);
		}
		return null;
	}
	
	private String getStatementSourceInternal(int firstStatementLine, int lastStatementLine) {
		String source = "";
		
		// Without a column layout no statement text can be cut out, so the result is the empty
		// string.
		if (!hasColumns) {
			return source;
		}
		
		for (int l = firstStatementLine; l <= lastStatementLine ; l++) {
			if (isSourceLine(l) && !isDebugLine(l) && !isCommentLine(l)) {
				// Text is taken from Area A onward so labels in Area A are kept. Kept lines are
				// joined with single spaces.
				source = source.concat(" " + getSourceAreaALine(l));
			}
		}
		
		return source.trim();
	}
	
	private boolean isSourceLine(int lineNumber) {
		// Only lines whose first two characters are blank count as source. Anything else in those
		// columns excludes the line; a shorter line is checked as far as it goes.
		return getLine(lineNumber).substring(0, Math.min(2, getLine(lineNumber).length())).trim().isEmpty();
	}

	private void initListing() {
	    // The listing entry is optional. Without it, listing stays null and hasColumns stays
	    // false.
	    if (getListingStream() != null) // muss nicht unbedingt existieren
    	listing = new BufferedReader(new InputStreamReader(getListingStream())).lines()
    	           .collect(Collectors.toCollection(ArrayList::new));

		if (listing == null) {
			return;
		}
		for (String line : listing) {
			// Only the first line containing the "*A-1-B" ruler fixes the columns. Without one,
			// hasColumns stays false and the getters return raw lines.
			if (line.indexOf("*A-1-B") == -1) {
				continue;
			}
			hasColumns = true;
			srcCommentCol = line.indexOf("*");
			srcFirstCol = srcCommentCol - 6;
			srcAreaACol = srcCommentCol + 1;
			srcAreaBCol = srcCommentCol + 5;
			// Worked example: a ruler '*' at index 20 gives source start 14 (six columns before
			// the indicator), Area A 21, Area B 25 and an end of 86, 72 columns after the start.
			srcLastCol = srcFirstCol + 72;
			break;
		}
	}
	
	private String getLine(int lineNumber) {
		// lineNumber is 1-based, so line 1 is listing index 0. Without a listing every line is empty.
		return listing == null ? "" : listing.get(lineNumber - 1);
	}
}
