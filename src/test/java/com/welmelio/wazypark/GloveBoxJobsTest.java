package com.welmelio.wazypark;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welmelio.wazypark.activity.InfoGuanteraActivity;
import com.welmelio.wazypark.activity.ProfileActivity;
import com.welmelio.wazypark.connection.RestConn;
import com.welmelio.wazypark.connection.response.RespGuMyData;
import com.welmelio.wazypark.fragment.ProfileDataFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GloveBoxJobsTest {

    /** Signs in, launches the app and opens the glove box from the drawer. */
    private static ProfileActivity openGloveBox(String alias) throws Exception {
        AppRun.signIn(alias);
        Activity main = AppRun.launch();
        ListView drawer = (ListView) main.findViewById(R.id.list_menu);
        String[] texts = main.getResources().getStringArray(R.array.drawer_texts);
        int pos = java.util.Arrays.asList(texts).indexOf(main.getString(R.string.menu_guantera));
        drawer.performItemClick(null, pos, 0);
        Intent next = AppRun.nextStarted(main, 2000);
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        return AppRun.start(next);
    }

    /** Calls a server path through the app's RestConn and waits for the answer. */
    static Object call(String path, Object body, Class<?> cls) {
        final Object[] resp = new Object[1];
        new RestConn().makeConnAsync(RuntimeEnvironment.getApplication(), path, false, body, cls,
                new RestConn.ConnListener() {
                    @Override
                    public void onConnectionComplete(Object response) {
                        resp[0] = response;
                    }
                });
        for (int i = 0; i < 50 && resp[0] == null; i++) {
            AppRun.run(100);
        }
        return resp[0];
    }

    @Test
    public void personalDataIsReadAndSaved() throws Exception {
        ProfileActivity profile = openGloveBox("j8data");
        profile.findViewById(R.id.bt_data).performClick();
        AppRun.run(1000);
        System.out.println(AppRun.describe(profile));
        ((EditText) profile.findViewById(R.id.gu_name)).setText("Ana");
        ((EditText) profile.findViewById(R.id.gu_surname)).setText("Ruiz");
        profile.findViewById(R.id.save).performClick();
        AppRun.run(1000);
        System.out.println(AppRun.describe(profile));
        RespGuMyData data = (RespGuMyData) call("GloveBoxService/GetDataUser", null, RespGuMyData.class);
        assertEquals("Ana", data.getUser().getName());
        profile.findViewById(R.id.bt_info).performClick();
        Intent info = AppRun.nextStarted(profile, 1000);
        assertEquals(InfoGuanteraActivity.class.getName(), info.getComponent().getClassName());
        Activity infoAct = AppRun.start(info);
        System.out.println(AppRun.describe(infoAct));
    }
}
