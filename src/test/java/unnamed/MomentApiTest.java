/*
 * Calls MomentApi and VideoDownloader against the local server started by AppTestBase and checks
 * the parsed results. setUp idles the main looper so start-up work posted by the application has
 * run before the API singleton is fetched. register chains sendVerifyCode, the code the server
 * issued for that address, and registerMail, which fills a UserProfile. The tests cover catalogue
 * parsing, a download with progress callbacks, and the forced logout on status 11.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import jp.velberia.fitness.fitness.AppTestBase;
import jp.velberia.fitness.fitness.BaseApplication;

/**
 * The app's server calls through MomentApi against the replacement server (stubs/.../server),
 * which AppTestBase starts on 127.0.0.1 before the application.
 */
@RunWith(RobolectricTestRunner.class)
public class MomentApiTest extends AppTestBase {
    private BaseApplication app;
    private MomentApi api;

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Runs the start-up work posted by the application before the API is used.
        shadowOf(Looper.getMainLooper()).idle();
        api = MomentApi.getInstance(app);
    }

    private static String newEmail() {
        // A random eight-character part keeps each registration's address unused on the server.
        return "u" + UUID.randomUUID().toString().substring(0, 8) + "@test.example";
    }

    private UserProfile register(String email, String password) {
        assertEquals(1, api.sendVerifyCode(email).code);
        UserProfile profile = new UserProfile();
        // The verification code is read from the server object provided by AppTestBase, and
        // registerMail fills profile with the new account.
        assertEquals(1, api.registerMail(email, password, server.verificationCode(email), false, profile).code);
        return profile;
    }

    @Test
    public void catalogueIsParsedIntoTheModels() {
        ApiResult categories = api.getCategories();
        assertEquals(1, categories.code);
        // data is a raw list here and is cast item by item.
        ArrayList list = (ArrayList) categories.data;
        // The seed's third category has no courses and is not listed.
        assertEquals(2, list.size());
        CategoryItem strength = (CategoryItem) list.get(0);
        assertEquals("Strength", strength.name);
        assertEquals(2, strength.courses.size());
        assertEquals("Morning Basics", strength.courses.get(0).name);

        ApiResult detail = api.getCourseDetail(1);
        assertEquals(1, detail.code);
        // The detail arrives as a JSON string, which parseCourse turns into sections, groups and
        // entries for course 1.
        Course course = NetworkUtils.parseCourse(1, (String) detail.data);
        assertEquals("Morning Basics", course.name);
        assertEquals(2, course.sections.size());
        assertEquals(2, course.sections.get(0).groups.size());
        assertEquals("Jumping jack", course.sections.get(0).groups.get(0).entries.get(0).name);
        // Video URLs point at the server's base URL, so downloads in these tests go to the same
        // local server.
        assertTrue(course.sections.get(0).groups.get(0).entries.get(0).videoNormal.startsWith(server.baseUrl()));
        assertEquals("course_1.json", course.configFileName);

        ApiResult page = api.getCategoryCourses(1, 0);
        assertEquals(1, page.code);
        assertEquals(2, ((ArrayList) page.data).size());
        // An unknown course id gives a code other than the success code 1.
        assertNotEquals(1, api.getCourseDetail(999).code);
    }

    @Test
    public void fileIsDownloadedWithProgress() {
        DownloadItem item = new DownloadItem();
        item.type = 2;
        item.name = "end";
        item.extension = "mp3";
        // The size 417 is the length the downloaded file is expected to reach.
        item.size = 417;
        // Deleting any earlier copy makes the downloader actually fetch the file.
        new File(VideoDownloader.getLocalDir(2) + "end.mp3").delete();
        ArrayList<DownloadItem> list = new ArrayList<>();
        list.add(item);
        final int[] progress = {0, 0};
        final boolean[] done = {false};
        VideoDownloader.getInstance(app).download(list, new ProgressListener() {
            @Override
            public boolean onProgress(int bytes, int max) {
                progress[0] = bytes;
                progress[1] = max;
                return true;
            }

            @Override
            public void onError(DownloadItem failed) {
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        // done is read right after download returns, so the download and its onSuccess callback
        // have already run on this thread.
        assertTrue(done[0]);
        assertTrue(progress[1] > 0);
        // The downloader fills item.localPath, and the file there has the 417 bytes.
        assertEquals(417, new File(item.localPath).length());
    }

    @Test
    public void status11ForcesTheLogout() {
        UserProfile profile = register(newEmail(), "pw");
        // The app's profile takes the new user id, so the logout can be seen on it as well as on
        // the session.
        app.userProfile.userId = profile.userId;
        // A password the server does not accept makes the next call answer with status 11.
        api.session.setRequestPassword("stale-token");
        assertEquals(11, api.getCoinBalance(profile).code);
        // Status 11 resets both the session's user id and the app profile's to -1.
        assertEquals(-1, api.session.getUserId());
        assertEquals(-1, app.userProfile.userId);
    }
}
