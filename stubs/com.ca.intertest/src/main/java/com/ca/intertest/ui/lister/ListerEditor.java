/* Stand-in for the host debugger's type of the same name: only the members that the Graphical View uses. */
package com.ca.intertest.ui.lister;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.editors.text.FileDocumentProvider;
import org.eclipse.ui.editors.text.TextEditor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.ca.intertest.debug.Debug;
import com.ca.intertest.debug.debugFile;
import com.ca.intertest.debug.debugSession;
import com.ca.intertest.tools.ITException;
import com.ca.intertest.tools.Statement;
import com.ca.intertest.tools.XMLFile;

/**
 * The read-only compiler listing of a program, the listing entry of its PROGRAM.intertest archive.
 * When its caret moves, its session's debug listeners get an event whose source is the editor.
 */
public class ListerEditor extends TextEditor {

	public static final String ID = "com.ca.intertest.ui.lister.ListerEditor";

	public ListerEditor() {
		setDocumentProvider(new FileDocumentProvider() {
			@Override
			protected boolean setDocumentContent(IDocument document, IEditorInput input, String encoding) throws CoreException {
				try (ZipFile zip = new ZipFile(((IFileEditorInput) input).getFile().getLocation().toFile())) {
					ZipEntry listing = zip.getEntry("listing");
					document.set(listing == null ? "" : new String(zip.getInputStream(listing).readAllBytes(), StandardCharsets.UTF_8));
					return true;
				} catch (IOException e) {
					throw new CoreException(Status.error("Cannot read " + input.getName(), e));
				}
			}

			@Override
			public boolean isModifiable(Object element) {
				return false;
			}

			@Override
			public boolean isReadOnly(Object element) {
				return true;
			}
		});
	}

	private debugSession getSession() {
		return Debug.getInstance().getSession(getResource().getProject());
	}

	/**
	 * @return the language code of the program, or 0 outside a session
	 */
	public int getLang() {
		debugSession session = getSession();
		debugFile file = session == null ? null : session.getFile(getFileName());
		return file == null ? 0 : file.getLanguage();
	}

	/**
	 * @return the listing line of the caret, from 1
	 */
	public int getCurrentLineNum() {
		return ((ITextSelection) getSelectionProvider().getSelection()).getStartLine() + 1;
	}

	/**
	 * @return the program's name
	 */
	public String getFileName() {
		return getResource().getFullPath().removeFileExtension().lastSegment();
	}

	public IFile getResource() {
		return ((IFileEditorInput) getEditorInput()).getFile();
	}

	/**
	 * @return the position of listing line, from 1
	 */
	public Position getLinePosition(int line) {
		try {
			IRegion region = getDocumentProvider().getDocument(getEditorInput()).getLineInformation(line - 1);
			return new Position(region.getOffset(), region.getLength());
		} catch (BadLocationException e) {
			throw new IllegalArgumentException("No line " + line + " in " + getFileName(), e);
		}
	}

	/**
	 * @return the position of the first listing line of the statement, as the metadata gives it
	 */
	public Position getStmntPosition(int statement) {
		try (ZipFile zip = new ZipFile(getResource().getLocation().toFile())) {
			NodeList statements = new XMLFile(zip.getInputStream(zip.getEntry("metadata"))).getFirstMember().getElementsByTagName("statement");
			for (int i = 0; i < statements.getLength(); i++) {
				Statement s = new Statement((Element) statements.item(i));
				if (s.getStatement() <= statement && statement <= s.getLaststatement()) {
					return getLinePosition(s.getLine());
				}
			}
		} catch (IOException | ITException e) {
			throw new IllegalStateException("Cannot read the metadata of " + getFileName(), e);
		}
		throw new IllegalArgumentException("No statement " + statement + " in " + getFileName());
	}

	/**
	 * Also tells the session's debug listeners of each move of the caret.
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		getSourceViewer().getTextWidget().addCaretListener(event -> {
			debugSession session = getSession();
			if (session != null) {
				session.fire(this);
			}
		});
	}
}
