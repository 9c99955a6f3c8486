/*
 * Receives the list of files dropped onto a component, as FileTransferHandler passes it on.
 */
package net.zenromex.lib;

import java.io.File;
import java.util.List;

public interface FileListDropListener {

	void filesDropped(List<File> filesDropped);

}
