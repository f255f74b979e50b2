/*
 * Unit checks, under Robolectric, of the storage helpers that the job tests rely on. The alarm and
 * position DAOs come from DAOFactory, Common holds typed preferences and serialized storage, and
 * UtilsLoader builds the country and plate-format catalogue in the language stored in preferences.
 */
package com.welmelio.wazypark;

import android.content.Context;

import com.welmelio.wazypark.db.DAOFactory;
import com.welmelio.wazypark.db.dao.DAOAlarm;
import com.welmelio.wazypark.model.Alarm;
import com.welmelio.wazypark.model.HistoricPosition;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.Common;
import com.welmelio.wazypark.util.UtilsLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on in db/, util.Common and util.UtilsLoader. */
@RunWith(RobolectricTestRunner.class)
public class CoreLayersTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void alarmTablesKeepTheirRowsApart() {
        // An empty alarm table returns null from getAll, not an empty list.
        DAOAlarm alarms = DAOFactory.getDAOAlarm(ctx);
        assertNull(alarms.getAll());
        // addAlarm returns the new row id, and that id is used to read the alarm back and to
        // remove it.
        int first = alarms.addAlarm(new Alarm(1000L, 60000L, 1, "journey", "135", "Trabajo"));
        int second = alarms.addAlarm(new Alarm(2000L, 0L, 2, "other", "", "Casa"));
        Alarm read = alarms.getAlarmById(first);
        assertEquals(1000L, read.getDateInMillis());
        assertEquals(60000L, read.getInterval());
        assertEquals("journey", read.getPayload());
        assertEquals("135", read.getDays());
        assertEquals("Trabajo", read.getName());
        // Alarms added here do not show up through the end-alarm DAO, so the two tables are
        // separate.
        assertNull(DAOFactory.getDAOAlarmEnd(ctx).getAll());

        alarms.removeAlarm(first);
        assertNull(alarms.getAlarmById(first));
        assertEquals(second, alarms.getAll().get(0).getId());
        // A remove with -1 empties the table: the second alarm, still present a line earlier, is
        // gone afterwards.
        alarms.removeAlarm(-1);
        assertNull(alarms.getAll());
    }

    @Test
    public void positionsAreKeptUntilCleared() {
        // A position keeps its latitude as a float, so it is compared with a tolerance.
        HistoricPosition p = new HistoricPosition();
        p.setLat(40.4f);
        p.setLng(-3.7f);
        p.setSpeed(30);
        DAOFactory.getDAOPositions(ctx).addPosition(p);
        HistoricPosition read = DAOFactory.getDAOPositions(ctx).getAll().get(0);
        assertEquals(40.4f, read.getLat(), 0.0001f);
        assertEquals(30, read.getSpeed());
        DAOFactory.getDAOPositions(ctx).clear();
        // After clear, either null or an empty list is accepted.
        assertTrue(DAOFactory.getDAOPositions(ctx).getAll() == null
                || DAOFactory.getDAOPositions(ctx).getAll().isEmpty());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void typedPreferencesAndStorage() {
        // The last argument is a type code. From the calls here, 1 is boolean, 2 is int, 3 is
        // String, 4 is a string set and 5 is long. An unset key gives back the default.
        assertEquals("es_ES", Common.getValPrefs(ctx, "lenguaje", "es_ES", 3));
        Common.putValPrefs(ctx, "flag", true, 1);
        Common.putValPrefs(ctx, "count", 7, 2);
        Common.putValPrefs(ctx, "when", 5L, 5);
        Common.putValPrefs(ctx, "set", Collections.singleton("a"), 4);
        assertEquals(true, Common.getValPrefs(ctx, "flag", false, 1));
        assertEquals(7, Common.getValPrefs(ctx, "count", 0, 2));
        assertEquals(5L, Common.getValPrefs(ctx, "when", 0L, 5));
        assertTrue(((Set<String>) Common.getValPrefs(ctx, "set", null, 4)).contains("a"));
        // After a key is removed, the default is returned again.
        Common.removeValPrefs(ctx, "count");
        assertEquals(0, Common.getValPrefs(ctx, "count", 0, 2));

        // checkLogin reads the User serialized under storage_user and returns null while nothing
        // is stored.
        assertNull(Common.checkLogin(ctx));
        User user = new User();
        user.setLanguage("it_IT");
        Common.getStorage(ctx).putSerializable("storage_user", user);
        assertEquals("it_IT", Common.checkLogin(ctx).getLanguage());
    }

    @Test
    public void catalogueFollowsTheLanguage() {
        // The first country and format examples depend on the lenguaje preference. A new loader is
        // built after the switch to read the new language.
        UtilsLoader loader = new UtilsLoader(ctx);
        assertEquals("España", loader.getCountries().get(0).getCountryName());
        assertTrue(loader.getFormats(2).get(0).getExample().startsWith("AB"));
        Common.putValPrefs(ctx, "lenguaje", "it_IT", 3);
        assertEquals("Spagna", new UtilsLoader(ctx).getCountries().get(0).getCountryName());
    }
}
