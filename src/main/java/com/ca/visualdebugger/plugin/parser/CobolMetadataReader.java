package com.ca.visualdebugger.plugin.parser;

import com.ca.intertest.debug.debugFile;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.Statement;
import com.ca.intertest.tools.XMLFile;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads statements, paragraph labels and verbs from the session metadata XML. Verbs are indexed by
 * statement number and by line number.
 */
public class CobolMetadataReader extends SessionFileReader {
    public static final String PROCEDURE_DIVISION = "PROCEDURE DIVISION";
    public static final String IDENTIFICATION_DIVISION = "IDENTIFICATION DIVISION";
    public static final String ID_DIVISION = "ID DIVISION";
    private static Map<debugFile, CobolMetadataReader> instances = new Hashtable<>();
    private XMLFile metadata;
    private Map<Integer, CobolLabel> paragraphs; //TODO include cobol file and include program names
    private TreeMap<Integer, Statement> statements;
    private Map<Integer, CobolVerb> verbsByStatementNumber;
    private Map<Integer, CobolVerb> verbsByLineNumber;
    private Integer procDivStatement = -1;
    private Integer idDivStatement = -1;
    private String programName;
    private int numIdDivision = -1;
    
    // TODO REAL NEXT-VERB NEEDED
    public static CobolVerb getNextVerb(CobolVerb currentVerb, Map<Integer, CobolVerb> verbsByStatementNumber) {
    	// Verb booked at first mapped statement
    	if (currentVerb == verbsByStatementNumber.get(currentVerb.getStatement().getStatement())) {
			// tailSet includes the current number itself. The identity check then skips every
			// number that maps to the same verb, such as the rest of a statement group.
			SortedSet<Integer>followingVerbNumbers = new TreeSet<>(verbsByStatementNumber.keySet()).tailSet(currentVerb.getStatement().getStatement());
			for (Integer nextVerbNumber : followingVerbNumbers) {
				if (verbsByStatementNumber.get(nextVerbNumber) != currentVerb) {
					return verbsByStatementNumber.get(nextVerbNumber);
				}
			}
    	}
		return null;
    }
    
    /**
	* returns a CobolMetadataReader instance for a specific logical file
	* Reader instances are shared among Readers for the same file and Document Providers
	*/
	public static CobolMetadataReader getMetadataReaderFor(debugFile intertestProjectFile) {
		CobolMetadataReader instance = instances.get(intertestProjectFile);
		if (instance == null) {
			instance = new CobolMetadataReader(intertestProjectFile);
			instances.put(intertestProjectFile, instance);
		}
		return instance;
	}
	
	/**
	* removes the CobolMetadataReader instance for a specific closed file
	*/
	public static boolean removeMetadataReaderFor(debugFile intertestProjectFile) {
		CobolMetadataReader instance = instances.remove(intertestProjectFile);
		if (instance != null) {
			return true;
		};
		return false;
	}
	
	/**
	 * Constructor (private) from logical file
	 * @param intertestProjectFile logical file handle
	 */
	private CobolMetadataReader(debugFile intertestProjectFile) {
		super(intertestProjectFile);
		initCobolMetadataReader();
	}
	
	/**
	 * Constructor (private) path only; not used yet
	 * @param listingsPath fully qualified pathname
	 */
	private CobolMetadataReader(String listingsPath) {
		super(listingsPath);
		initCobolMetadataReader();
	}
	
	private CobolMetadataReader(String name, String listingsPath) {
		super(name, listingsPath);
		initCobolMetadataReader();
	}

	private void initCobolMetadataReader() {
		try {
			InputStream inputStream = this.getMetadataStream();
			if (inputStream == null) { // weil nicht immer da ist ...
				return;
			}
			this.metadata = new XMLFile(inputStream);
		} catch (ITException e) {
			 e.printStackTrace(); 
			 return;
		} finally {
			// The zip is closed once the XML is parsed. Later stream requests reopen it through
			// getSessionFile.
			close();
		}
		readVerbs();
	}
	
	/**
	 * returns a map of verbs indexed by statement number
	 * @return Map<Integer, CobolVerb> by statement number
	 */
	public Map<Integer, CobolVerb> getVerbsByStatementNumber() {
		if (verbsByStatementNumber != null) {
			return verbsByStatementNumber;
		} else if (this.metadata == null){
			return new HashMap<>();
		}
		readVerbs();
		return verbsByStatementNumber;
	}
	
	public CobolVerb getVerbByLine(int lineNum) {
		// Lines not covered by any verb give null, as do all lines when no verbs were read.
		return verbsByLineNumber == null ? null : verbsByLineNumber.get(lineNum);
	}
	
	public Integer getIdDivisionLine(){
		return this.idDivStatement;
	}
	
	public boolean isNested(){
		// The count is cached only once it is positive. A result of 0 is recounted on every call.
		if (numIdDivision <= 0){
			numIdDivision = getNumOfIdDivisions();
		}
		// More than one IDENTIFICATION DIVISION means nested programs. In that case
		// buildCobolLabel adds line suffixes to the names.
		if (numIdDivision > 1){
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isEmpty () {
		boolean isEmpty = false;
		if (this.getMetadataStream() != null) {
			isEmpty = metadata == null || metadata.getDsn(metadata.getFirstMember()).isEmpty();
		}
		return isEmpty;
	}
	
	private void readVerbs() {
		if (statements == null) {
			readStatements();
		}
		if (paragraphs == null) {
			readParagraphs();
		}
		verbsByStatementNumber = new HashMap<>();
		verbsByLineNumber = new HashMap<>();
		// Starts in the PROCEDURE DIVISION entry so verbs before the first paragraph label belong
		// to it.
		CobolLabel currentParagraph = paragraphs.get(this.procDivStatement);
		CobolVerb currentVerb = null;
		for (Map.Entry<Integer,Statement> entry : this.statements.entrySet()) {
			Statement statement = entry.getValue();
			Integer statementFirstNumber = entry.getKey();
			switch (statement.getType()) {
			case LABEL:
				// A label that comes before any verb drops the PROCEDURE DIVISION entry, so only
				// the real paragraph shows.
				if (currentVerb == null && currentParagraph == paragraphs.get(procDivStatement)) { // label at beginning of PROCEDURE DIVISION
					// do not show this label
					paragraphs.remove(procDivStatement);
				}
				currentParagraph = paragraphs.get(statementFirstNumber); //TODO CHANGE PARAGRAPH RANGE
				break;
			case VERB:
				// Each verb extends the paragraph's range. After the loop, lastStatement is the
				// paragraph's last verb.
				currentParagraph.setLastStatement(statement); //set the last range's boundary
				currentVerb = new CobolVerb(statement, currentParagraph);
				// A statement group spans getStatement..getLaststatement. Example: statements 12
				// to 14 give three keys for one CobolVerb, and its lines are mapped the same way.
				for (int statementNumber = statement.getStatement(); statementNumber <= statement.getLaststatement(); statementNumber++) { // statement group?
					verbsByStatementNumber.put(statementNumber, currentVerb);
				}
				for (int lineNumber = statement.getLine(); lineNumber <= statement.getLastline(); lineNumber++) { // statement group?
					verbsByLineNumber.put(lineNumber, currentVerb);
				}
				break;
			case NOOP:
				// A NOOP switches paragraph only when a label is registered at its statement
				// number.
				if (paragraphs.containsKey(statementFirstNumber)) {
					currentParagraph = paragraphs.get(statementFirstNumber); //TODO CHANGE PARAGRAPH RANGE
				}
				break;
			default: ;
			}

		}
	}

	private void readParagraphs () {
		if (statements == null) {
			readStatements();
		}

		paragraphs = new HashMap<>();
		
		programName = metadata.getName(metadata.getFirstMember());
		
		//
		// TODO find a common way to get verbs by statement number for inline
		// perform; current assumption is that the first statement number for the paragraph
		// is the statement number of the inline perform
		//
		
		NodeList nodeList = getNodeListByTagName("pgmstructure");
		for (int i = 0; i < nodeList.getLength(); i++) {			
			Element pgmstructure = (Element)nodeList.item(i);
			String name = pgmstructure.getAttribute("name");
			if (name.equals(PROCEDURE_DIVISION)){
				int statementNumber=  Integer.valueOf(pgmstructure.getAttribute("statementnumber"));
				paragraphs.put(statementNumber, buildCobolLabel(name, programName, statements.get(statementNumber)));
				// procDivStatement starts at -1. Over several PROCEDURE DIVISIONs it keeps the
				// smallest statement number.
				if (procDivStatement > 0) {
					procDivStatement = Math.min(procDivStatement, statementNumber);
				} else {
					procDivStatement = statementNumber;
				}
			} else if (name.equals(IDENTIFICATION_DIVISION)||(name.equals(ID_DIVISION))) {
				// Stores the smallest linenumber attribute, so getIdDivisionLine returns a line
				// number.
				if (idDivStatement > 0) {
					idDivStatement = Math.min(idDivStatement, Integer.valueOf(pgmstructure.getAttribute("linenumber")));
				} else {
					idDivStatement = Integer.valueOf(pgmstructure.getAttribute("linenumber"));
				}
			}
			
		}
		nodeList = getNodeListByTagName("pgmlabel");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element pgmlabel = (Element)nodeList.item(i);
			Integer n = Integer.valueOf(pgmlabel.getAttribute("statementnumber"));
			String name = pgmlabel.getAttribute("name");
			// Labels are keyed by statement number. A later label at the same number replaces the
			// earlier entry, including a PROCEDURE DIVISION entry.
			paragraphs.put(n, buildCobolLabel(name, programName, statements.get(n)));
		}
	}

	private void readStatements() {
		NodeList nodeList = getNodeListByTagName("statement");
		statements = new TreeMap<>();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Statement statement = new Statement((Element)nodeList.item(i));
			statements.put(statement.getStatement(), statement);
		}
	}
	
	private NodeList getNodeListByTagName(String tagName) {
		return metadata.getFirstMember().getElementsByTagName(tagName);
	}

	public CobolVerb getVerbByStatementNumber(int statementNumber) {
		// Rebuilds both verb maps on each call. Statements and paragraphs are read only once.
		readVerbs();
		return verbsByStatementNumber.get(statementNumber);
	}

	private int getNumOfIdDivisions() {
		int idDivNum=0;
		NodeList nodeList = getNodeListByTagName("pgmstructure");
		for (int i = 0; i < nodeList.getLength(); i++) {			
			Element pgmstructure = (Element)nodeList.item(i);
			String name = pgmstructure.getAttribute("name");
			if (name.equals(IDENTIFICATION_DIVISION) || (name.equals(ID_DIVISION))) { //TODO include continue division
				idDivNum++;
			}
		}
		return idDivNum;
	}
	
	private CobolLabel buildCobolLabel(String name, String parProgramName, Statement statement) {
		if (isNested()) {
			// Example: "MAIN" at line 120 becomes "MAIN(120)", which keeps equal names in nested
			// programs apart.
			name += "(" + statement.getLine() + ")";
		}
		return new CobolLabel(name, parProgramName, statement);
	}
	
}
