/*
 * Calls APIConnections' blocking read methods straight from the test, against the test server from
 * AppTestBase. It checks the returned models and also their side effects: contacts copied into the
 * local database, company settings written to preferences, a read mark that lowers the unread
 * count, and message configs stored by type in the language saved in preferences. Each test sets
 * up only what its calls need: a built MainActivity for the contacts call, a signed-in user for
 * keywords and matches, and a language key before the menu and message fetches.
 */
package com.lanletia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanletia.AppController;
import com.lanletia.AppTestBase;
import com.lanletia.MainActivity;
import com.lanletia.database.DBAccess;
import com.lanletia.database.SQLUtilityHelper;
import com.lanletia.helpers.PreferenceHelper;
import com.lanletia.models.AboutMenu;
import com.lanletia.models.Career;
import com.lanletia.models.Contact;
import com.lanletia.models.Match;
import com.lanletia.models.SmsSettings;
import com.lanletia.models.User;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

/** APIConnections' read calls that no screen makes, as a caller would make them, on the seed data. */
public class APIConnectionsReadTest extends AppTestBase {

    @Test
    public void companyContactsEmailPhoneAndSmsSettings() {
        Robolectric.buildActivity(MainActivity.class).get(); // getContactsInfo reads the running MainActivity
        // The preferences checked below are written by getContactsInfo as a side effect, alongside
        // the list it returns.
        PreferenceHelper pref = PreferenceHelper.getInstance(AppController.getInstance());

        List<Contact> contacts = APIConnections.getContactsInfo();

        assertEquals(3, contacts.size());
        assertEquals("Suite 300", contacts.get(0).getAddressTwo());
        assertEquals("chicago@ameri.example", contacts.get(2).getEmail());
        // The same three contacts are also in the local database, so the call both returns them
        // and stores them.
        assertEquals(3, AppController.getInstance().getDBAccess().getDBContacts().size());
        assertEquals("Ameri Staffing", pref.getString("com.lanletia.COMPANY_NAME"));
        assertEquals("ameri-android", pref.getString("com.lanletia.COMPANY_CHANNEL"));
        assertTrue(pref.getBoolean("IS_SHOW_NEAREST_JOB"));
        assertEquals("dallas@ameri.example", APIConnections.getEmailFromAPI());
        assertEquals("(214) 555-0100", APIConnections.getPhoneFromAPI());
        SmsSettings sms = APIConnections.getSmsSettingsFromAPI(AppController.getInstance());
        assertTrue(sms.isSuccess());
        assertEquals("+12145550199", sms.getNumber());
        // The SMS job fields come back as one comma-separated string and are not split into a
        // list.
        assertEquals("job_title,job_city,job_state", sms.getJobFields());
    }

    @Test
    public void jobCountsFollowTheServersJobs() {
        assertEquals(25, APIConnections.getJobCount());
        // checkLatestJob counts the jobs newer than the given epoch milliseconds: four jobs in the
        // data fall after this instant.
        long june = Instant.parse("2025-06-01T00:00:00Z").toEpochMilli();
        assertEquals(4, APIConnections.checkLatestJob(AppController.getInstance(), june));
        // With the current time the count is 0, so this test needs data with no job dated later
        // than now.
        assertEquals(0, APIConnections.checkLatestJob(AppController.getInstance(), System.currentTimeMillis()));
    }

    @Test
    public void keywordsMatchesAndAReadMark() {
        // Passing null as the third argument shows these read calls need only the user's id and
        // email.
        User user = signIn("u1001", "worker@ameri.example", null);

        assertEquals(Arrays.asList("forklift", "warehouse"), APIConnections.getKeywords(user));
        assertEquals(2, APIConnections.getKeywordCount(user));
        List<Match> matches = APIConnections.getMatches(user);
        // The list size, getMatchCount and getMatchesCount all read 5 here, but only getMatchCount
        // changes after the read mark below.
        assertEquals(5, matches.size());
        assertEquals(5, APIConnections.getMatchCount());
        assertEquals(5, APIConnections.getMatchesCount(user));

        String jobId = matches.get(0).getId();
        // markAsRead returns true for a job id the server knows and false for an unknown one, as
        // checked a few lines down.
        assertTrue(APIConnections.markAsRead(jobId));

        matches = APIConnections.getMatches(user);
        assertTrue(matches.get(0).isRead());
        // After one mark, getMatchCount drops from 5 to 4, so it counts only unread matches, while
        // the re-fetched list still shows the first match, now read.
        assertEquals(4, APIConnections.getMatchCount());
        assertFalse(APIConnections.markAsRead("no-such-job"));

        User stranger = new User();
        stranger.userID = "u9999";
        // A user id the server has no record of gives an empty keyword list and zero counts rather
        // than an error.
        assertTrue(APIConnections.getKeywords(stranger).isEmpty());
        assertEquals(0, APIConnections.getKeywordCount(stranger));
        assertEquals(0, APIConnections.getMatchesCount(stranger));
    }

    @Test
    public void careerResourcesWithTheirDates() {
        List<Career> careers = APIConnections.getCareerResources();

        assertEquals(3, careers.size());
        Career first = careers.get(0);
        assertEquals("cr-1", first.getId());
        assertEquals("resume-tips.pdf", first.getFilename());
        // updated_at comes back already formatted as a short month name, day and year, not as the
        // raw server value.
        assertEquals("Apr 01, 2025", first.getUpdated_at());
        // Order values start at 1 here: the third career resource has order 3.
        assertEquals(3, careers.get(2).getOrder());
    }

    @Test
    public void aboutMenuAndMessageConfigsInTheChosenLanguage() {
        // Saved before both calls, because the menus and the message configs are both checked in
        // Spanish.
        PreferenceHelper.getInstance(AppController.getInstance()).save("language_key", "es");

        List<AboutMenu> menus = APIConnections.aboutMenuList();
        // Its result is not returned; the configs are read back from DBAccess by message type
        // below.
        APIConnections.getApplyNowMessageConfig();

        assertEquals(3, menus.size());
        assertEquals("Quiénes somos", menus.get(0).getMenuName());
        assertEquals("https://ameri.example/es/privacy", menus.get(2).getWebsiteAddress());
        // The submenu flag is an int, and 1 marks the third menu item as a submenu.
        assertEquals(1, menus.get(2).getIsSubMenu());
        DBAccess db = AppController.getInstance().getDBAccess();
        assertEquals("¡Gracias por postularse!", db.getApplyNowMsgConfig(SQLUtilityHelper.APPLY_NOW).getTitle());
        assertEquals("No pudimos enviar su solicitud.",
                db.getApplyNowMsgConfig(SQLUtilityHelper.ERROR_MESSAGE).getMessageLine1());
        assertEquals("Algo salió mal", db.getApplyNowMsgConfig(SQLUtilityHelper.GLOBAL_ERROR_MESSAGE).getTitle());
    }
}
