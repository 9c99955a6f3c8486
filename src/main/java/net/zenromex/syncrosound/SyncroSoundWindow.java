/*
 * A Swing window that shows the service's tracks as a panel list and mirrors the adds, removes and
 * updates of the service's event list. Files dropped on the list become new tracks. List events
 * are moved to the event thread with invokeLater, and each add or remove re-sorts the service's
 * tracks before the panels are rearranged. A quit handler shuts the service down on a separate
 * thread before allowing the quit.
 */
package net.zenromex.syncrosound;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;
import com.apple.eawt.QuitStrategy;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.zenromex.lib.FileListDropListener;
import net.zenromex.lib.FileTransferHandler;
import net.zenromex.lib.collections.EventList;
import net.zenromex.lib.collections.EventListAdapter;
import net.zenromex.lib.swing.panellist.PanelList;
import net.zenromex.lib.swing.panellist.PanelListItem;
import net.zenromex.lib.swing.panellist.SimplePanelListItem;
import net.zenromex.syncrosound.track.Track;

public class SyncroSoundWindow extends JFrame {

    
    /**
     * Panel list of tracks, created in setupUI; the listeners and the initial fill below depend on
     * it.
     */
    private PanelList<Track> tracks;
    private SyncroSoundService syncroSoundService;
    private QuitResponse quitResponse;

    public SyncroSoundWindow(final SyncroSoundService syncroSoundService) throws HeadlessException {
        super("SyncroSound");

        this.syncroSoundService = syncroSoundService;
        // Must run before the listener is registered, because the listener and the initial fill
        // use the tracks field.
        setupUI();
        
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        syncroSoundService.getTracks().addEventListListener(new EventListAdapter<Track>() {
            @Override
            public void itemAdded(EventList<? extends Track> sourceList, final Track itemAdded, boolean passively) {
                // List events can arrive from other threads, so Swing changes are posted to the
                // event thread.
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        tracks.addItem(createTrackItem(itemAdded));
                        // Re-sorting before rearranging gives the new track its place in the
                        // previous-track chain before the panels are laid out.
                        syncroSoundService.resortTracks();
                        tracks.reArrange();                        
                    }
                });
            }

            @Override
            public void itemRemoved(EventList<? extends Track> sourceList, final Track itemRemoved, boolean passively) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        tracks.removeItem(itemRemoved);
                        syncroSoundService.resortTracks();
                        tracks.reArrange();
                    }
                });
            }

            @Override
            public void itemDisplayUpdated(EventList<? extends Track> sourceList, final Track itemUpdated) {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Played tracks are greyed out and the current track is shown in dark
                        // green; errored tracks are set to red afterward, which overrides the
                        // green.
                        PanelListItem item = tracks.findItem(itemUpdated);
                        item.setGreyedOut(itemUpdated.isPlayed());
                        Track currentTrack = syncroSoundService.getCurrentTrack();
                        boolean isCurrentTrack = currentTrack != null && currentTrack.equals(itemUpdated);
                        item.setForeground(isCurrentTrack ? Color.green.darker() : null);
                        if (syncroSoundService.wasTrackErrored(itemUpdated)) {
                            item.setForeground(Color.red);
                        }
                    }
                });
            }
        });
        Application.getApplication().setQuitStrategy(QuitStrategy.CLOSE_ALL_WINDOWS);
        Application.getApplication().setQuitHandler(new QuitHandler() {
            public void handleQuitRequestWith(AppEvent.QuitEvent quitEvent, QuitResponse quitResponse) {
                // The response is stored, and the quit is performed from a new thread so the event
                // thread is not held while the service shuts down.
                SyncroSoundWindow.this.quitResponse = quitResponse;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        syncroSoundService.shutDown(false);
                        SyncroSoundWindow.this.quitResponse.performQuit();
                    }
                }).start();
            }
        });
        // Tracks that existed before this listener was added would never fire itemAdded, so they
        // are added here.
        for (Track track : syncroSoundService.getTracks()) {
            tracks.addItem(createTrackItem(track));
        }
        syncroSoundService.resortTracks();
        tracks.reArrange();
    }

    /**
     * Sets only the label and the grey state; colors are applied later by the update listener.
     */
    private SimplePanelListItem<PanelList<Track>, Track> createTrackItem(Track itemAdded) {
        SimplePanelListItem<PanelList<Track>, Track> item = new SimplePanelListItem<PanelList<Track>, Track>(tracks, itemAdded);
        item.setLabel(itemAdded.getTitle());
        item.setGreyedOut(itemAdded.isPlayed());
        return item;
    }

    private void setupUI() {
        setLayout(new GridBagLayout());
        tracks = new PanelList<Track>();
        
        // Each dropped file becomes a track; an IOException on one file is printed, and the
        // remaining files are still processed.
        FileTransferHandler transferHandler = new FileTransferHandler(new FileListDropListener() {
            @Override
            public void filesDropped(List<File> filesDropped) {
                for (File file : filesDropped) {
                    try {
                        syncroSoundService.createTrack(file);
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }});
        transferHandler.setEnabled(true);
        tracks.setTransferHandler(transferHandler);
        JPanel noItemsContainer = tracks.getNoItemsContainer();
        // Hint shown in the panel list's container for when it has no items.
        JLabel comp = new JLabel("<html><font color=gray><b>Drop tracks here</b></font></html>");
        noItemsContainer.setLayout(new GridBagLayout());
        noItemsContainer.add(comp, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // The list fills the whole window and stretches in both directions.
        add(tracks, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        setSize(500, 400);
    }

}
