/*
 * Robolectric tests that work through the register, login, account-chooser sign-in, password
 * recovery, profile, logout and terms screens against the StandInServer that AppRun starts. Each
 * step clicks a control, runs the main looper for a fixed time, and then reads one of three
 * results: the texts of the last dialog, the user saved under "storage_user", or the next activity
 * started. The server is started only once, because AppRun keeps it in a static field. Users stay
 * on it across tests, so each test uses aliases with its own prefix (b1, b2, and so on). Many
 * tests register a user with AppRun.signIn and then remove "storage_user", which leaves the app
 * signed out while the server still knows that alias.
 */
package com.welmelio.wazypark;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.welmelio.wazypark.activity.MainActivity;
import com.welmelio.wazypark.activity.ProfileActivity;
import com.welmelio.wazypark.activity.RegisterNewActivity;
import com.welmelio.wazypark.activity.WebviewActivity;
import com.welmelio.wazypark.model.Alarm;
import com.welmelio.wazypark.model.User;
import com.welmelio.wazypark.util.AlarmHelper;
import com.welmelio.wazypark.util.Common;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * This is the Robolectric application. Storage, the AccountManager, the alarm service and
     * broadcasts are all read through this one context.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The register screen as FlowController code 4 opens it, then its Register or Login button. */
    private static RegisterNewActivity registerScreen(int button) throws Exception {
        // The url_index setting must point at the local server before the activity starts, because
        // the screen makes its server calls from then on.
        AppRun.useStandInServer();
        // AppRun.start runs the full lifecycle setup and then 500 ms of the looper.
        RegisterNewActivity reg = AppRun.start(new Intent(app(), RegisterNewActivity.class));
        // A button of 0 leaves the screen as it opens, for tests that use its own sign-in
        // controls.
        if (button != 0) {
            reg.findViewById(button).performClick();
            AppRun.run(300);
        }
        return reg;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks a view and returns the texts of the dialog that the answer shows. */
    private static String answer(View v) {
        // Resetting drops the earlier dialogs, so AppRun.dialog reads only the dialog this click
        // shows. Without it, an older dialog that is still showing could match the check.
        ShadowDialog.reset();
        v.performClick();
        // 1500 ms gives the server call time to answer. If no dialog is showing by then, the
        // result is "" and the caller's contains check fails.
        AppRun.run(1500);
        return AppRun.dialog();
    }

    private static User stored() {
        // The result is null once the key is removed or was never set, which the sign-out and
        // failure checks depend on.
        return (User) Common.getStorage(app()).getSerializable("storage_user", null);
    }

    private static Intent next(Activity a) {
        // The method waits up to 3000 ms for the next activity. If none starts it returns null,
        // and the caller's getComponent call then throws, which fails the test.
        return AppRun.nextStarted(a, 3000);
    }

    @Test
    public void b1RegisterWithMail() throws Exception {
        RegisterNewActivity reg = registerScreen(R.id.o_register);
        type(reg, R.id.r_alias, "b1mail");
        type(reg, R.id.r_mail, "b1mail@example.org");
        type(reg, R.id.r_pass, "secret1");
        reg.findViewById(R.id.r_register).performClick();
        // A successful registration goes straight to MainActivity and saves the new user with a
        // non-empty token.
        assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
        assertEquals("b1mail", stored().getAlias());
        assertTrue(stored().getUserToken().length() > 0);
    }

    @Test
    public void b1RegisterRules() throws Exception {
        // Registering b1taken first makes both the duplicate-alias check and the duplicate-mail
        // check below run into an existing user.
        AppRun.signIn("b1taken");
        Common.getStorage(app()).remove("storage_user");
        RegisterNewActivity reg = registerScreen(R.id.o_register);
        View register = reg.findViewById(R.id.r_register);
        // All fields are still empty at this point.
        assertTrue(answer(register).contains("Rellena todos los campos"));
        type(reg, R.id.r_alias, "b1other");
        type(reg, R.id.r_mail, "not-a-mail");
        type(reg, R.id.r_pass, "secret1");
        assertTrue(answer(register).contains("El correo no es válido"));
        type(reg, R.id.r_mail, "b1other@example.org");
        type(reg, R.id.r_pass, "abc");
        // "abc" is rejected as too short, while "secret1" passes with the same alias and mail.
        assertTrue(answer(register).contains("La contraseña es muy corta"));
        type(reg, R.id.r_pass, "secret1");
        type(reg, R.id.r_alias, "b1taken");
        assertTrue(answer(register).contains("Ese alias ya existe"));
        type(reg, R.id.r_alias, "b1other");
        type(reg, R.id.r_mail, "b1taken@example.org");
        assertTrue(answer(register).contains("Ese correo ya existe"));
        type(reg, R.id.r_mail, "b1other@example.org");
        // An unknown friend alias makes the whole registration fail.
        type(reg, R.id.r_friend, "nobodyb1");
        assertTrue(answer(register).contains("No se ha podido registrar"));
        // turning the phone before the answer comes shows nothing
        ShadowToast.reset();
        // The click goes out, and the activity is recreated before the looper delivers the answer.
        // When the answer then arrives, no toast appears and no user is saved.
        register.performClick();
        reg.recreate();
        AppRun.run(1500);
        assertNull(ShadowToast.getLatestToast());
        assertNull(stored());
    }

    @Test
    public void b2LogInWithAlias() throws Exception {
        AppRun.signIn("b2login");
        Common.getStorage(app()).remove("storage_user");
        RegisterNewActivity reg = registerScreen(R.id.o_login);
        View login = reg.findViewById(R.id.l_login);
        type(reg, R.id.l_user, "b2login");
        type(reg, R.id.l_pass, "abc");
        // The short password is checked before the account itself is.
        assertTrue(answer(login).contains("La contraseña es muy corta"));
        type(reg, R.id.l_pass, "wrong1");
        // A known alias with the wrong password gets a different message from an unknown alias.
        assertTrue(answer(login).contains("La contraseña no es correcta"));
        type(reg, R.id.l_user, "nobodyb2");
        assertTrue(answer(login).contains("Datos incorrectos"));
        assertNull(stored());

        type(reg, R.id.l_user, "b2login");
        // AppRun.signIn registered this alias with the MD5 digest of "secret", so the plain word
        // "secret" logs in.
        type(reg, R.id.l_pass, "secret");
        login.performClick();
        assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
        assertEquals("b2login", stored().getAlias());
    }

    /**
     * Taps the sign-in control and answers the account chooser it starts as the system would:
     * with the device account of that type, or with nothing chosen.
     */
    private static void signInWith(RegisterNewActivity reg, int control, String type, boolean choose) {
        // The click is expected to start the system account chooser for a result.
        reg.findViewById(control).performClick();
        AppRun.run(300);
        Intent chooser = shadowOf(reg).getNextStartedActivityForResult().intent;
        // The check confirms that the same intent was also recorded as a plain start. Reading it
        // takes it off that list, so a later next() sees only the screens started after the
        // choice.
        assertTrue(chooser.filterEquals(shadowOf(reg).getNextStartedActivity()));
        // The chooser is limited to one account type. Here the first allowed type must be the one
        // asked for.
        assertEquals(type, chooser.getStringArrayExtra("allowableAccountTypes")[0]);
        // The account is taken from those the test added to the AccountManager for that type.
        Account account = AccountManager.get(app()).getAccountsByType(type)[0];
        Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        // RESULT_CANCELED with null data is what the system returns when the user backs out of the
        // chooser.
        shadowOf(reg).receiveResult(chooser, choose ? Activity.RESULT_OK : Activity.RESULT_CANCELED, choose ? chosen : null);
        // The 1500 ms covers the app's server calls that follow a choice.
        AppRun.run(1500);
    }

    @Test
    public void b3FacebookAndGoogleSignUpThenSignIn() throws Exception {
        AppRun.signIn("b3friend");
        Common.getStorage(app()).remove("storage_user");
        // Each account type has exactly one device account, so signInWith picks these.
        shadowOf(AccountManager.get(app())).addAccount(new Account("b3google@example.org", "com.google"));
        shadowOf(AccountManager.get(app())).addAccount(new Account("b3face@example.org", "com.facebook.auth.login"));
        RegisterNewActivity reg = registerScreen(0);
        // The Facebook control's label is read directly, while the Google label is only searched
        // for among all the texts on screen.
        assertEquals("Entrar con Facebook", AppRun.word(reg.findViewById(R.id.textFb)));
        assertTrue(AppRun.describe(reg).contains("Entrar con Google"));

        // nothing chosen: nobody signs in
        signInWith(reg, R.id.sign_in_button, "com.google", false);
        signInWith(reg, R.id.o_lin_fb, "com.facebook.auth.login", false);
        // Cancelling both choosers leaves no user saved.
        assertNull(stored());

        // first Google sign-in: LogIn answers -1, the account is registered by its id, then the friend code
        signInWith(reg, R.id.sign_in_button, "com.google", true);
        // The new user takes its e-mail from the chosen Google account.
        assertEquals("b3google@example.org", stored().getEmail());
        // The latest dialog is the friend-code prompt that a first sign-in shows.
        android.app.Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.text)).setText("b3friend");
        code.findViewById(R.id.possitive).performClick();
        assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
        // lastForm keeps the form of the last request sent to each path, so this checks that the
        // typed code reached RegisterByFriend.
        assertEquals("b3friend", StandInServer.lastForm.get("UserService/RegisterByFriend").get("friendAlias"));
        // The alias is kept to check that the later sign-in with the same account comes back as
        // the same user.
        String alias = stored().getAlias();

        // first Facebook sign-in: the Graph answers the account's id and e-mail; the code is skipped
        Common.getStorage(app()).remove("storage_user");
        reg = registerScreen(0);
        signInWith(reg, R.id.o_lin_fb, "com.facebook.auth.login", true);
        assertEquals("b3face@example.org", stored().getEmail());
        // Pressing negative skips the friend code, and the app still goes on to MainActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.negative).performClick();
        assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());

        // a second sign-in with the same account: LogIn 1, the same user, no friend code
        Common.getStorage(app()).remove("storage_user");
        reg = registerScreen(0);
        signInWith(reg, R.id.sign_in_button, "com.google", true);
        assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
        // Signing in again gives the alias saved at the first Google sign-in, and no friend-code
        // prompt appears.
        assertEquals(alias, stored().getAlias());
    }

    @Test
    public void b4RecoverPassword() throws Exception {
        AppRun.signIn("b4forgot");
        Common.getStorage(app()).remove("storage_user");
        RegisterNewActivity reg = registerScreen(R.id.o_login);
        // AppRun.word reads the control's text, or its hint when the text is empty.
        assertEquals("¿Has olvidado tu contraseña?", AppRun.word(reg.findViewById(R.id.l_remember)));
        reg.findViewById(R.id.l_remember).performClick();
        AppRun.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).setText("b4forgot@example.org");
        assertTrue(answer(ShadowDialog.getLatestDialog().findViewById(R.id.possitive)).contains("Te hemos enviado un correo"));

        // The recovery dialog is opened again for the unknown-address case.
        reg.findViewById(R.id.l_remember).performClick();
        AppRun.run(300);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.text)).setText("nobody@example.org");
        // An unregistered address gets its own message.
        assertTrue(answer(ShadowDialog.getLatestDialog().findViewById(R.id.possitive)).contains("No existe ese correo"));
    }

    @Test
    public void b5MyAccountAliasAndPassword() throws Exception {
        AppRun.signIn("b5acct");
        // The second signIn overwrites "storage_user", so the profile opens as b5other, while
        // b5acct stays on the server as a taken alias.
        AppRun.signIn("b5other");
        ProfileActivity profile = AppRun.start(new Intent(app(), ProfileActivity.class));
        // The extra second lets the profile screen fill its fields from the stored user.
        AppRun.run(1000);
        EditText alias = (EditText) profile.findViewById(R.id.p_alias);
        assertEquals("b5other", alias.getText().toString());

        alias.setText("b5acct");
        // The save is refused because b5acct already exists.
        assertTrue(answer(profile.findViewById(R.id.bt_save)).contains("Ese alias ya existe"));
        alias.setText("b5renamed");
        assertTrue(answer(profile.findViewById(R.id.bt_save)).contains("Registro completado"));
        // A successful rename is also written into the stored user.
        assertEquals("b5renamed", stored().getAlias());

        // The order of the cases matters. The wrong current password is tried first, and then
        // "secret" changes the password to "newpass1". After that, "secret" would no longer be the
        // current password.
        String[][] cases = {{"wrong1", "La contraseña actual no es correcta"}, {"secret", "Datos guardados"}};
        for (String[] c : cases) {
            profile.findViewById(R.id.bt_pass).performClick();
            AppRun.run(300);
            // The password dialog is opened again on each pass, and its three fields are filled
            // before positive is clicked.
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            ((EditText) d.findViewById(R.id.m_pass)).setText(c[0]);
            ((EditText) d.findViewById(R.id.m_pass_n)).setText("newpass1");
            ((EditText) d.findViewById(R.id.m_pass_r)).setText("newpass1");
            assertTrue(answer(d.findViewById(R.id.possitive)).contains(c[1]));
        }
        // turning the phone before the answer comes shows nothing
        ShadowToast.reset();
        // The activity is recreated before the save answer arrives, and no toast appears
        // afterwards.
        profile.findViewById(R.id.bt_save).performClick();
        profile.recreate();
        AppRun.run(1500);
        assertNull(ShadowToast.getLatestToast());
        // the server now takes the new password
        Common.getStorage(app()).remove("storage_user");
        RegisterNewActivity reg = registerScreen(R.id.o_login);
        type(reg, R.id.l_user, "b5renamed");
        type(reg, R.id.l_pass, "newpass1");
        reg.findViewById(R.id.l_login).performClick();
        assertEquals(MainActivity.class.getName(), next(reg).getComponent().getClassName());
    }

    @Test
    public void b6LogOut() throws Exception {
        AppRun.signIn("b6out");
        Common.getStorage(app()).putBoolean("regFirst", true);
        AlarmHelper alarms = new AlarmHelper(app());
        // The alarm is set one hour ahead, because 3600000 ms is one hour.
        alarms.createAlarm(new Alarm(System.currentTimeMillis() + 3600000, 0, 1, "", "", "journey"));
        assertEquals(1, alarms.getAlarms().size());

        MainActivity main = AppRun.start(new Intent(app(), MainActivity.class));
        // The settings panel must be open before the close-session entry is clicked.
        main.findViewById(R.id.settings).performClick();
        AppRun.run(500);
        assertEquals("Cerrar sesión", AppRun.word(main.findViewById(R.id.s_close_session)));
        main.findViewById(R.id.s_close_session).performClick();
        AppRun.run(300);
        // A confirmation dialog with a cancel option appears before the session is closed.
        assertTrue(AppRun.dialog().contains("Cancelar"));
        assertTrue(answer(ShadowDialog.getLatestDialog().findViewById(R.id.possitive)).contains("Sesión cerrada"));
        // Each call takes one recorded start, so this loop empties the list. After it, next(main)
        // returns only the screen started by the final click.
        while (shadowOf(main).getNextStartedActivity() != null) {
            AppRun.run(0);
        }
        // Clicking positive on the "Sesión cerrada" dialog is what starts the register screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.possitive).performClick();
        assertEquals(RegisterNewActivity.class.getName(), next(main).getComponent().getClassName());
        // Logging out removes the stored user, leaves getAlarms null rather than an empty list,
        // and unschedules the alarm.
        assertNull(stored());
        assertNull(alarms.getAlarms());
        assertNull(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        // At least one broadcast must carry the widget update action.
        boolean widget = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            widget |= AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction());
        }
        assertTrue(widget);
    }

    @Test
    public void b7TermsInWebview() throws Exception {
        // The terms link is on the register screen as it first opens, with no button clicked.
        RegisterNewActivity reg = registerScreen(0);
        assertEquals("Condiciones de uso", AppRun.word(reg.findViewById(R.id.r_terms)));
        reg.findViewById(R.id.r_terms).performClick();
        Intent web = next(reg);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The page address travels in the "url" extra, and WebviewActivity loads exactly that
        // address.
        assertEquals("https://example.org/terminos", web.getStringExtra("url"));
        Activity page = AppRun.start(web);
        WebView view = (WebView) page.findViewById(R.id.web);
        assertEquals("https://example.org/terminos", shadowOf(view).getLastLoadedUrl());
    }
}
