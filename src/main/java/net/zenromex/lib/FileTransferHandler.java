/*
 * Swing asks canImport whether a drop is allowed and calls importData to take it. importData
 * checks canImport again itself, then casts the transferred data to a List of File and hands it to
 * the listener.
 */
package net.zenromex.lib;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.TransferHandler;

/**
 * Accepts a drop of files while enabled and hands the dropped files to its listener.
 */
public class FileTransferHandler extends TransferHandler {

	private final FileListDropListener listener;
	/**
	 * Starts false, so every drop is refused until setEnabled(true) is called.
	 */
	private boolean enabled = false;

	public FileTransferHandler(FileListDropListener listener) {
		this.listener = listener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return enabled && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		try {
			listener.filesDropped((List<File>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor));
			return true;
		} catch (UnsupportedFlavorException | IOException e) {
			// If the data cannot be read, the error is printed, the listener is not called and
			// Swing is told the import failed.
			e.printStackTrace();
			return false;
		}
	}

}
