/*
 * Runs the synchronization service against docbases kept as folders under a temporary root, which
 * the docbase.root property points at so the session manager can find them. Each test starts from
 * the same setup: three documents with fixed modification times, the third locked by a .lock file,
 * a service aimed at that folder and a local destination, and a Recorder listener that keeps every
 * event. The tests then run synchronize or the monitor, change the source files between runs, and
 * check the destination folder, the service's source and destination views and the recorded
 * events, in the order the listener received them.
 */
package com.seldevia.util.synchronization.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.seldevia.util.synchronization.IAfterSyncEvent;
import com.seldevia.util.synchronization.IBeforeSyncEvent;
import com.seldevia.util.synchronization.ISyncErrorEvent;
import com.seldevia.util.synchronization.ISyncEventListener;
import com.seldevia.util.synchronization.ISyncObject;
import com.seldevia.util.synchronization.ISyncService;
import com.seldevia.util.synchronization.SourceUnavailableException;
import com.seldevia.util.synchronization.SyncServiceException;
import com.seldevia.util.synchronization.SyncServiceFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The jobs of the synchronization service, against docbases kept as folders. */
public class SyncServiceTest
{
    /**
     * TemporaryFolder gives each test a new root and deletes it afterwards, so tests share no
     * docbases or copies.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    File reports;
    File destination;
    ISyncService service;
    Recorder recorder = new Recorder();

    @Before
    public void setUp() throws Exception
    {
        // The docbase name "Docs" used below resolves to the folder of that name inside this root.
        System.setProperty("docbase.root", folder.getRoot().getPath());
        reports = new File(folder.getRoot(), "Docs/Reports/2026");
        reports.mkdirs();
        // These seconds become each document's i_vstamp, which appears in the copy names and tells
        // a changed document from an unchanged one.
        document("a.txt", "alpha", 1000000000);
        document("b.txt", "beta", 1000000100);
        document("c.txt", "gamma", 1000000200);
        // The lock file's trimmed text is read as the lock owner, so c.txt lists as locked and is
        // left out of runs while this file exists.
        Files.writeString(new File(reports, "c.txt.lock").toPath(), " jdoe \n");
        destination = new File(folder.getRoot(), "local");
        service = SyncServiceFactory.newSyncService();
        service.setSourceInfo("Docs", "jdoe", "secret", "", "/Reports/2026");
        service.setDestinationInfo(destination.getPath());
        service.registerEventListener(recorder);
    }

    @After
    public void tearDown()
    {
        service.stopMonitor();
        // Clearing the property keeps later test classes from resolving docbases against this
        // deleted root.
        System.clearProperty("docbase.root");
    }

    void document(String name, String text, long modifiedSeconds) throws IOException
    {
        File file = new File(reports, name);
        Files.writeString(file.toPath(), text);
        // setLastModified takes milliseconds and the listing divides lastModified by 1000, so
        // 1000000000 seconds comes back as an i_vstamp of exactly 1000000000.
        file.setLastModified(modifiedSeconds * 1000);
    }

    /** The destination's file names, each with its text. */
    Map<String, String> copies() throws IOException
    {
        Map<String, String> copies = new TreeMap<>();
        for (File file : destination.listFiles())
        {
            copies.put(file.getName(), Files.readString(file.toPath()));
        }
        return copies;
    }

    /** The copy's name is <r_object_id>&_vstamp_=<i_vstamp>, with the id of the document. */
    static void assertCopy(Map<String, String> copies, String text, long modifiedSeconds)
    {
        // When no copy holds this text, the name becomes "no copy of ...", which cannot match the
        // pattern, so the assertion fails with that text as its message.
        String name = copies.entrySet().stream().filter(e -> e.getValue().equals(text))
                .map(Map.Entry::getKey).findFirst().orElse("no copy of " + text);
        // For example, alpha stamped 1000000000 must be stored under 09, then 14 hex digits, then
        // &_vstamp_=1000000000.
        assertTrue(name, name.matches("09[0-9a-f]{14}&_vstamp_=" + modifiedSeconds));
    }

    static List<String> ids(List<ISyncObject> objects)
    {
        List<String> ids = new ArrayList<>();
        for (ISyncObject object : objects)
        {
            // Pairing each id with its vstamp makes a document rewritten between two listings
            // compare unequal to its earlier entry.
            ids.add(object.getId() + " " + ((SyncObject) object).getVStamp());
        }
        return ids;
    }

    @Test
    public void synchronizeCopiesTheUnlockedDocuments() throws Exception
    {
        // The listing is sorted by file name, giving a, b, c, and only c has a lock owner.
        List<ISyncObject> source = service.getSource().list();
        assertEquals(3, source.size());
        assertEquals("[false, false, true]", source.stream()
                .map(o -> ((SyncObject) o).isLocked()).toList().toString());

        service.synchronize();
        Map<String, String> copies = copies();
        assertEquals(2, copies.size());
        assertCopy(copies, "alpha", 1000000000);
        assertCopy(copies, "beta", 1000000100);
        // The added list must carry a and b with the stamps of this listing.
        assertEquals(ids(source.subList(0, 2)), ids(recorder.after.get(0).getAddedList()));
    }

    @Test
    public void docbaseThatIsALinkToAFolderSynchronizes() throws Exception
    {
        // This needs a file system that allows symbolic links; the session follows the link both
        // when listing the folder and when walking the docbase to fetch content.
        Files.createSymbolicLink(new File(folder.getRoot(), "Linked").toPath(),
                new File(folder.getRoot(), "Docs").toPath());
        service.setSourceInfo("Linked", "jdoe", "secret", "", "/Reports/2026");
        service.synchronize();
        assertEquals(2, copies().size());
    }

    @Test
    public void secondRunReplacesChangedDeletesRemovedAndAddsUnlocked() throws Exception
    {
        List<ISyncObject> first = service.getSource().list();
        service.synchronize();
        // A new modification time gives a.txt a new vstamp, so the next run treats it as changed.
        document("a.txt", "alpha 2", 1000000300);
        new File(reports, "b.txt").delete();
        new File(reports, "c.txt.lock").delete();
        List<ISyncObject> second = service.getSource().list();

        service.synchronize();
        Map<String, String> copies = copies();
        assertEquals(2, copies.size());
        assertCopy(copies, "alpha 2", 1000000300);
        assertCopy(copies, "gamma", 1000000200);
        IBeforeSyncEvent before = recorder.before.get(1);
        // The before event names a with its old stamp from the first listing, while the after
        // event names it with the new stamp from the second.
        assertEquals(ids(first.subList(0, 1)), ids(before.getToBeUpdatedList()));
        IAfterSyncEvent after = recorder.after.get(1);
        assertEquals(ids(second.subList(0, 1)), ids(after.getUpdatedList()));
        // b's copy is deleted because b left the source, and c is added because its lock file is
        // gone.
        assertEquals(ids(first.subList(1, 2)), ids(after.getDeletedList()));
        assertEquals(ids(second.subList(1, 2)), ids(after.getAddedList()));

        // A run with nothing changed raises neither a before nor an after event, so both counts
        // stay at two.
        service.synchronize();
        assertEquals(2, recorder.before.size());
        assertEquals(2, recorder.after.size());
    }

    @Test
    public void listenerThatRefusesCancelsTheRun() throws Exception
    {
        // A false return from beforeSync must stop the run before anything is written and without
        // an after event.
        recorder.allow = false;
        service.synchronize();
        assertEquals(0, destination.list().length);
        assertEquals(1, recorder.before.size());
        assertEquals(2, recorder.before.get(0).getToBeAddedList().size());
        assertTrue(recorder.after.isEmpty());
    }

    @Test
    public void unreachableSourceAndBadSettingsAreReported() throws Exception
    {
        // The first login names a docbase folder that does not exist and the second has an empty
        // user name; the session manager rejects both.
        String[][] logins = { { "NoSuchDocbase", "jdoe" }, { "Docs", "" } };
        for (String[] login : logins)
        {
            service.setSourceInfo(login[0], login[1], "secret", null, "/Reports/2026");
            try
            {
                service.synchronize();
                fail("synchronized " + login[0] + " as '" + login[1] + "'");
            }
            catch (SourceUnavailableException e)
            {
                // The exception thrown must be the same instance that errorSync received.
                assertSame(e, recorder.errors.get(recorder.errors.size() - 1).getError());
            }
        }
        assertEquals(2, recorder.errors.size());

        // A document removed after the listing fails its fetch: not a source outage.
        service.setSourceInfo("Docs", "jdoe", "secret", null, "/Reports/2026");
        // This listener deletes b.txt inside beforeSync and approves the run, because delete
        // returns true, so b was listed but its content fetch finds no object.
        service.registerEventListener(new Recorder()
        {
            public boolean beforeSync(IBeforeSyncEvent event)
            {
                return new File(reports, "b.txt").delete();
            }
        });
        try
        {
            service.synchronize();
            fail("copied a removed document");
        }
        catch (SyncServiceException e)
        {
            assertFalse(e instanceof SourceUnavailableException);
            // Index 2 follows the two errors recorded by the loop above.
            assertSame(e, recorder.errors.get(2).getError());
        }

        try
        {
            // A service with neither source nor destination set rejects synchronize with
            // IllegalStateException rather than a SyncServiceException.
            SyncServiceFactory.newSyncService().synchronize();
            fail("synchronized without source and destination");
        }
        catch (IllegalStateException expected)
        {
        }
        File plainFile = folder.newFile("plain");
        try
        {
            // A destination below a plain file cannot be created, and setDestinationInfo fails at
            // once rather than on the first run.
            service.setDestinationInfo(new File(plainFile, "sub").getPath());
            fail("made a folder inside a file");
        }
        catch (SyncServiceException expected)
        {
        }
    }

    @Test
    public void monitorSynchronizesOnItsTimerUntilStopped() throws Exception
    {
        service.setMonitorInterval(1);
        service.startMonitor();
        document("d.txt", "delta", 1000000400);
        // The three copies are a, b and d, since c stays locked.
        waitFor(3, 8000);
        service.stopMonitor();
        // After stopping and a 300 ms pause, e.txt is added; the count still at three after 2.5 s
        // shows that no run happened in that time.
        Thread.sleep(300);
        document("e.txt", "epsilon", 1000000500);
        Thread.sleep(2500);
        assertEquals(3, destination.list().length);
    }

    void waitFor(int copies, long millis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + millis;
        // Polls every 50 ms until the count is reached or the deadline passes; the final assert
        // then reports the count seen if time ran out.
        while (destination.list().length < copies && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        assertEquals(copies, destination.list().length);
    }

    @Test
    public void destinationShowsWhatWasWritten() throws Exception
    {
        service.synchronize();
        List<ISyncObject> written = service.getDestination().list();
        assertEquals(2, written.size());
        for (ISyncObject object : written)
        {
            // Each written object must map to a file directly inside the destination folder whose
            // bytes match what getContent returns.
            File file = new File(service.getDestination().getAbsoluteFilePath(object));
            assertEquals(destination, file.getParentFile());
            assertEquals(Files.readString(file.toPath()),
                    new String(service.getDestination().getContent(object).readAllBytes()));
        }
        // Index 2 is the locked c.txt, which no run wrote, so the destination has no path for it.
        ISyncObject locked = service.getSource().list().get(2);
        try
        {
            service.getDestination().getAbsoluteFilePath(locked);
            fail("a path for a document that was not written");
        }
        catch (SyncServiceException expected)
        {
        }
    }

    /**
     * Keeps every event in the order received; beforeSync returns allow, so a test can veto runs.
     */
    static class Recorder implements ISyncEventListener
    {
        boolean allow = true;
        List<IBeforeSyncEvent> before = new ArrayList<>();
        List<IAfterSyncEvent> after = new ArrayList<>();
        List<ISyncErrorEvent> errors = new ArrayList<>();

        public boolean beforeSync(IBeforeSyncEvent event)
        {
            before.add(event);
            return allow;
        }

        public void afterSync(IAfterSyncEvent event)
        {
            after.add(event);
        }

        public void errorSync(ISyncErrorEvent event)
        {
            errors.add(event);
        }
    }
}
