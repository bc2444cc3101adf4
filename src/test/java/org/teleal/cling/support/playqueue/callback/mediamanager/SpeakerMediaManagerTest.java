package org.teleal.cling.support.playqueue.callback.mediamanager;

import com.bravevan.library.model.AlbumInfo;
import com.bravevan.library.upnp.impl.WiimuServiceScanner;
import com.veltarix.onelink.host.Host;
import com.veltarix.onelink.host.UpnpHost;
import com.veltarix.standin.StandInSpeaker;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.mediamanager.model.BaseDownloadTaskItemInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.model.DownloadTaskItemInfo;
import org.teleal.cling.support.playqueue.callback.mediamanager.model.FinishDownloadTaskItemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.veltarix.onelink.host.UpnpHost.execute;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The speaker-side downloads and media library, through the SDK's media-manager callbacks. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerMediaManagerTest {
    /**
     * Kept in a field so tearDown can stop the speaker even when an assertion fails partway
     * through the test.
     */
    private StandInSpeaker speaker;

    @After
    public void tearDown() {
        // Null when the test failed before start returned.
        if (speaker != null) speaker.stop();
        UpnpHost.stop();
    }

    @Test
    public void downloadsArePausedResumedFinishedAndDeleted() throws Exception {
        speaker = new StandInSpeaker("Kitchen", UpnpHost.speakerAddress()).start();
        Host host = new Host(new File("target/screens"));
        // waitOnline gives null if the speaker never appears; the next line turns that into a
        // clear failure before the service lookup.
        RemoteDevice device = UpnpHost.waitOnline(host, speaker.udn());
        assertNotNull(device);
        Service pq = WiimuServiceScanner.findPlayQueueService(device);

        AlbumInfo song = new AlbumInfo();
        // The ampersand checks that a title survives the XML built by creatorContext2Xml and comes
        // back intact from the parsers.
        song.title = "Rock & Roll";
        song.artist = "Band";
        song.album = "Live";
        song.playUri = "http://127.0.0.1/rock.mp3";
        AlbumInfo other = new AlbumInfo();
        other.title = "Blues";
        other.playUri = "http://127.0.0.1/blues.mp3";
        // Both songs go to the speaker in a single CreateDownloadTask, as one XML context.
        execute(new CreateDownloadTask(pq, DownloadTaskXmlCreator.creatorContext2Xml(Arrays.asList(song, other))));
        List<DownloadTaskItemInfo> tasks = DowloadXml2TaskItemInfo.parse(out(execute(new BrowseDownloadTask(pq, "DownloadTask", 10, 1)), "TaskContext"));
        assertEquals(2, tasks.size());
        assertEquals("Rock & Roll", tasks.get(0).title);
        // The file name is the title plus .mp3, not the URI's own name rock.mp3.
        assertEquals("Rock & Roll.mp3", tasks.get(0).fileName);

        execute(new PauseDownloadTask(pq, tasks.get(0).taskID, ""));
        // The paused task is still listed, and the two parsers agree on the count.
        assertEquals(2, ParserDowloadXml2ItemInfo.parsedownloadtask(out(execute(new BrowseDownloadTask(pq, "DownloadTask", 10, 1)), "TaskContext")).size());
        // After the pause, the first task's status reads 2.
        assertEquals(2, DowloadXml2TaskItemInfo.parse(out(execute(new BrowseDownloadTask(pq, "DownloadTask", 10, 1)), "TaskContext")).get(0).status);
        execute(new ResumeDownloadTask(pq, tasks.get(0).taskID, ""));
        // The second task is deleted together with its file, so finishing the downloads leaves
        // only one file.
        execute(new DeleteDownloadTask(pq, tasks.get(1).taskID, DeleteDownloadTask.DeleteFile_Task_And_File, ""));
        speaker.finishDownloads();

        // The parser returns the base type, hence the cast below.
        List<BaseDownloadTaskItemInfo> files = ParserDowloadXml2ItemInfo.parsefinishedtask(out(execute(new BrowseMedia(pq, "0", "BrowseDirectChildren", "audio", "*", 10, 1)), "Result"));
        assertEquals(1, files.size());
        FinishDownloadTaskItemInfo file = (FinishDownloadTaskItemInfo) files.get(0);
        assertEquals("Rock & Roll", file.title);
        assertEquals("Live", file.album);
        // DeleteMedia names the file by its fileID as a string; the browse after it must come back
        // empty.
        ActionInvocation deleted = execute(new DeleteMedia(pq, "0", "audio", "*", String.valueOf(file.fileID)));
        assertNull(deleted.getFailure());
        assertEquals(0, ParserDowloadXml2ItemInfo.parsefinishedtask(out(execute(new BrowseMedia(pq, "0", "BrowseDirectChildren", "audio", "*", 10, 1)), "Result")).size());

        // a list of more than 99 tasks comes back whole
        List<AlbumInfo> hundred = new ArrayList<>();
        for (int i = 1; i <= 100; i++) {
            AlbumInfo a = new AlbumInfo();
            a.title = "Track " + i;
            a.playUri = "http://127.0.0.1/" + i + ".mp3";
            hundred.add(a);
        }
        execute(new CreateDownloadTask(pq, DownloadTaskXmlCreator.creatorContext2Xml(hundred)));
        // The count is exactly 100 because the earlier tasks were deleted or finished; this browse
        // passes 100 where the earlier ones passed 10.
        tasks = DowloadXml2TaskItemInfo.parse(out(execute(new BrowseDownloadTask(pq, "DownloadTask", 100, 1)), "TaskContext"));
        assertEquals(100, tasks.size());
        // The last index holds Track 100, so the creation order is kept.
        assertEquals("Track 100", tasks.get(99).title);
        assertEquals(100, ParserDowloadXml2ItemInfo.parsedownloadtask(out(execute(new BrowseDownloadTask(pq, "DownloadTask", 100, 1)), "TaskContext")).size());
    }

    /**
     * Checks for a failure first, so a failed action fails the test with its failure instead of on
     * a missing output.
     */
    private static String out(ActionInvocation invocation, String name) {
        assertNull(invocation.getFailure());
        return invocation.getOutput(name).getValue().toString();
    }
}
