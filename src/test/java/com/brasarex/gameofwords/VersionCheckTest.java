package com.brasarex.gameofwords;

import static com.brasarex.gameofwords.TestSupport.clickInDialog;
import static com.brasarex.gameofwords.TestSupport.findText;
import static com.brasarex.gameofwords.TestSupport.shownDialog;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private Path version;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        version = Files.createTempFile("version", ".json");
        server = dictionary.DictionaryServer.start(8089, version);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** Starts HomeActivity with the given published version, then polls for up to seconds. */
    private HomeActivity home(String latest, int seconds) throws Exception {
        Files.writeString(version, latest);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(() -> shownDialog() != null, seconds);
        return home;
    }

    @Test
    public void aNewerVersionOffersAnUpdateThatCancelCloses() throws Exception {
        HomeActivity home = home("2", 10);
        assertNotNull(findText(shownDialog().getWindow().getDecorView(), home.getString(R.string.app_version_check_title)));
        clickInDialog(home.getString(R.string.app_version_check_cancel));
        assertNull(shownDialog());
    }

    @Test
    public void theSameVersionOffersNothing() throws Exception {
        home("1", 3);
        assertNull(shownDialog());
    }
}
