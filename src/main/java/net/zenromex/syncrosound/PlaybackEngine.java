/*
 * Drives playback of the service's current track on its own thread. reBuffer, called from other
 * threads, prepares a player for a changed current track under lock and wakes the loop; the loop
 * swaps that player in, then on each pass waits, reports a finished local track to the service and
 * its peers, continues, or seeks. Positions arrive through receivedUpdatedTime in the atomic
 * updatedTime, where -1 means no seek is pending.
 */
package net.zenromex.syncrosound;

import java.io.IOException;
import java.rmi.server.UID;
import java.util.concurrent.atomic.AtomicLong;

import net.zenromex.syncrosound.peerrunnables.TrackPlaybackCompletedNotification;
import net.zenromex.syncrosound.track.Track;
import net.zenromex.syncrosound.trackplayer.MP3TrackPlayer;
import net.zenromex.syncrosound.trackplayer.NoPlayerException;
import net.zenromex.syncrosound.trackplayer.TrackPlayer;

public class PlaybackEngine extends Engine {

	private Track currentTrack = null;
	private TrackPlayer trackPlayer;
	private TrackPlayer newTrackPlayer;
	private final AtomicLong updatedTime = new AtomicLong();


	public PlaybackEngine(SyncroSoundService syncroSoundService) {
		super(syncroSoundService);
	}

	@Override
	public void runEngine() throws InterruptedException {
		try {
			while (!shutDown) {
				synchronized (lock) {
					service.loadAndUnloadTracks();

					if (newTrackPlayer != null) {
						if (trackPlayer != null) {
							trackPlayer.stop();
						}

						newTrackPlayer.setByteBufferFileInputStream(service.getRawTrack(newTrackPlayer.getTrack()));
						newTrackPlayer.loadTrack();

						// Resetting to 0 makes the next pass start the new track from position 0
						// instead of continuing.
						updatedTime.set(0);
						service.currentTrackChanged(currentTrack, newTrackPlayer.getTrack());
						trackPlayer = newTrackPlayer;
						currentTrack = newTrackPlayer.getTrack();
						newTrackPlayer = null;
					}

					if (trackPlayer == null) {
						if (!shutDown) lock.wait();
					} else if (service.isLocalTrack(trackPlayer.getTrack()) && trackPlayer.isFinished()) {
						UID completedTrackId = trackPlayer.getTrack().getId();

						trackPlayer.stop();
						trackPlayer = null;
						service.trackCompleted(completedTrackId);
						service.getPeerList().runPeerRunnable(new TrackPlaybackCompletedNotification(completedTrackId));
					} else if (trackPlayer.canContinuePlaying()) {
						// getAndSet(-1) consumes a pending seek exactly once: after
						// receivedUpdatedTime(5000) the next pass plays from 5000 and later passes
						// continue playing.
						long time = updatedTime.getAndSet(-1);
						if (time == -1) {
							trackPlayer.continuePlaying();
						} else {
							trackPlayer.playFromMili(time);
						}
					} else {
						trackPlayer.playFromMili(0);
					}

					// The one-millisecond timed wait releases lock on every pass so reBuffer,
					// getCurrentTime and shutDown can get in.
					lock.wait(1);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on shutdown and on IO or interrupt exits, so the player is stopped whichever
			// way the loop ends.
			if (trackPlayer != null) {
				trackPlayer.stop();
			}
		}
	}

	public long getCurrentTime() {
		synchronized (lock) {
			return trackPlayer != null ? trackPlayer.getCurrentTime() : 0;
		}
	}

	public void reBuffer() throws NoPlayerException {
		synchronized (lock) {
			Track newCurrentTrack = service.getCurrentTrack();

			// currentTrack changes only when the loop swaps in the new player, so calls before
			// that rebuild newTrackPlayer. The extension is compared upper-cased, so song.mp3
			// matches. When the new current track is null no player is prepared, yet the loop is
			// still woken.
			if (currentTrack != newCurrentTrack) {
				if (newCurrentTrack != null) {
					if (service.getTrackFile(newCurrentTrack) == null) {
						newTrackPlayer = null;
					} else if (service.getTrackFile(newCurrentTrack).getName().toUpperCase().endsWith(".MP3")) {
						newTrackPlayer = new MP3TrackPlayer(this, newCurrentTrack);
					} else {
						// Thrown before notify, so the loop is not woken for a track without a
						// player.
						throw new NoPlayerException("No suitable player found for '" + newCurrentTrack.getTitle(), newCurrentTrack);
					}
				}

				lock.notify();
			}
		}
	}

	/**
	 * This is not under lock; the loop applies the seek on its next pass.
	 */
	public void receivedUpdatedTime(long updatedTime) {
		this.updatedTime.set(updatedTime);
	}

}
