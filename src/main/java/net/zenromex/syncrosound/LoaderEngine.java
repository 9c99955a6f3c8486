/*
 * Writes downloaded track bytes into a downloadedTracks directory under the working directory and
 * records the resulting file with the service. trackDataReady looks up the track by id, writes it
 * through writeTrack, adds it to the service's track file map and asks the service to rebuffer.
 * The run loop only waits on the shared lock until shutDown; cycle sets a flag and wakes it.
 */
package net.zenromex.syncrosound;

import java.io.File;
import java.io.IOException;
import java.rmi.server.UID;

import net.zenromex.lib.Util;
import net.zenromex.syncrosound.track.Track;

public class LoaderEngine extends Engine {

	private volatile boolean shouldCycle = false;
	private SyncroSoundService service;

	public LoaderEngine(SyncroSoundService service) {
		super(service);
		this.service = service;
	}

	@Override
	public void runEngine() throws InterruptedException {
		while (!shutDown) {
			synchronized (lock) {
				if (!shutDown) lock.wait();
			}
		}
	}

	public void cycle() {
		synchronized (lock) {
			shouldCycle = true;
			lock.notify();
		}
	}

	public File writeTrack(Track track, byte[] fileContents) throws IOException {
		File downloadDirectory = new File("downloadedTracks");

		if (!downloadDirectory.exists()) {
			downloadDirectory.mkdir();
		}

		File trackFile = new File(downloadDirectory, track.getFileName());
		String directoryPath = downloadDirectory.getCanonicalPath() + File.separator;

		// Rejects a file name whose canonical path falls outside the download directory; comparing
		// against the directory path plus a separator means a name such as ../x.mp3 fails the
		// check.
		if (!trackFile.getCanonicalPath().startsWith(directoryPath)) {
			throw new IOException("Track file name resolves outside the download directory: " + track.getFileName());
		}

		// An existing file of a different length is deleted first; a failed delete only prints a
		// message and the write still goes ahead.
		if (trackFile.exists() && trackFile.length() != track.getLength()) {
			if (!trackFile.delete()) {
				System.err.println("Failed to delete overlapping track.");
			}
		}

		Util.writeFile(trackFile, fileContents);

		return trackFile;
	}

	public void trackDataReady(UID trackId, byte[] fileContents) {
		try {
			Track track = service.getTrack(trackId);
			File file = writeTrack(track, fileContents);

			service.getTrackFiles().put(track, file);
			service.reBuffer();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
