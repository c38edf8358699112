/*
 * Robolectric tests that drive the app's login, sign-up, logout and intro screens through their
 * views and check what they leave behind. Each test builds an activity, clicks its views and then
 * either drains the main looper with idle() or uses waitFor for replies from the stubbed Backend.
 * The tests then check NVPreferencesManager values, toasts, dialogs and the next started activity.
 * Tests share state through preferences, the latest toast and dialog, the files directory and the
 * one NVRESTClient.sharedClient. loginController marks the tutorial as viewed, so every screen it
 * builds skips the intro pager.
 */
package com.renvetia.nativox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetia.nativox.AppTestCase;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLogin;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.customs.NVApplication;
import com.renvetia.nativox.fragments.FragmentAccount;
import com.renvetia.nativox.fragments.FragmentCart;
import com.renvetia.nativox.fragments.FragmentAnonymous;
import com.renvetia.nativox.fragments.FragmentLogin;
import com.renvetia.nativox.fragments.FragmentProfile;
import com.renvetia.nativox.fragments.FragmentRegister;
import com.renvetia.nativox.fragments.FragmentSugestRegistration;
import com.renvetia.nativox.fragments.FragmentWhatsNativox;
import com.renvetia.nativox.fragments.FragmentWhatsNativoxPage;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.network.NVErrorHandler;
import com.renvetia.nativox.network.NVRESTClient;
import com.squareup.okhttp.Interceptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import retrofit.RetrofitError;
import stubs.backend.Backend;

public class LoginJobsTest extends AppTestCase {

    @Test
    public void firstRunShowsTheFiveIntroPagesThenTheTryOutButtons() throws Exception {
        destroyParse();
        RuntimeEnvironment.getApplication().onCreate();
        // The stored ID must parse as seconds since the epoch within 5 of now, so 1000 accepts
        // anything from 995 to 1005.
        assertEquals(System.currentTimeMillis() / 1000, Long.parseLong(NVPreferencesManager.getID()), 5);
        assertNotNull(NVApplication.getTracker(NVApplication.TrackerName.APP_TRACKER));

        Activity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentActivity login = (FragmentActivity) followStartedActivity(main);
        idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container_login) instanceof FragmentWhatsNativox);
        ViewPager pager = (ViewPager) login.findViewById(R.id.view_pager_tutorial);
        assertEquals(5, pager.getAdapter().getCount());
        // Each click on the current page should move one page on: four clicks go from index 0 to
        // index 4, the last of the five pages.
        for (int page = 0; page < 4; page++) {
            page(login, pager.getCurrentItem()).getView().performClick();
            idle();
            assertEquals(page + 1, pager.getCurrentItem());
        }
        // The skip button is only looked up on page 4, and it must be visible there before the
        // click.
        View skip = page(login, 4).getView().findViewById(R.id.btn_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        idle();
        assertTrue(login.findViewById(R.id.button_to_register).isShown());
        assertTrue(NVPreferencesManager.isTutorialViewed());
    }

    @Test
    public void serverDownNoticeShowsOnceAfterANetworkFailure() throws Exception {
        new NVErrorHandler().handleError(RetrofitError.networkError("https://api.example/index.php/api/cursos", new IOException()));
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_server_down_message),
                shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The notice's positive button must start an ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(login).getNextStartedActivity().getAction());
        notice.dismiss();
        // A second ActivityLogin is built after the dismiss, and the latest dialog must still be
        // the first notice, so no new notice was shown.
        Robolectric.buildActivity(ActivityLogin.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() == notice);
    }

    @Test
    public void signUpStoresTheUserAndReopensTheFilledLoginForm() throws Exception {
        FragmentActivity login = openLogin(false);
        signUp(login, "Ana", "ana.signup@example.com");
        DialogFragment verify = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(FragmentRegister.class.getName());
        assertEquals("ana.signup@example.com", ((TextView) verify.getDialog().findViewById(R.id.textview_mail)).getText().toString());
        verify.getDialog().findViewById(R.id.button_send_data).performClick();
        // The reply comes in on a background thread, so the test waits until an activity start is
        // queued instead of draining the looper once.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        FragmentActivity again = (FragmentActivity) followStartedActivity(login);
        idle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container_login) instanceof FragmentLogin);
        // The reopened login form must hold the address and the clave5 password that signUp typed.
        assertEquals("ana.signup@example.com", text(again, R.id.editTextEmail));
        assertEquals("clave5", text(again, R.id.editTextPassword));
        assertEquals("Cuenta creada. Ya puedes iniciar sesión.", ShadowToast.getTextOfLatestToast());
        assertNotNull(Backend.createUser("Ana", "ana.signup@example.com", "clave5")[0]);
    }

    @Test
    public void signUpAnsweredAfterLeavingKeepsTheAddress() throws Exception {
        ActivityController<ActivityLogin> controller = loginController(false);
        FragmentActivity login = controller.get();
        signUp(login, "Leo", "leo.leaves@example.com");
        ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag(FragmentRegister.class.getName()))
                .getDialog().findViewById(R.id.button_send_data).performClick();
        controller.pause().stop().destroy();
        waitFor(() -> "leo.leaves@example.com".equals(NVPreferencesManager.getUserEmail()));
        idle();
    }

    @Test
    public void registerFormRefusesEachWrongEntryWithItsMessage() throws Exception {
        FragmentActivity login = openLogin(false);
        login.findViewById(R.id.button_try_free).performClick();
        idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container_login) instanceof FragmentRegister);
        // Each row holds a name, email, password and the string resource name of the expected
        // toast. Each row fixes the previous row's error so the next check fails, and since the
        // terms checkbox is never ticked, the last row ends at the terms message.
        String[][] steps = {{"A", "x", "", "invalid_user_name"}, {"Ana", "ana@", "", "invalid_email"},
                {"Ana", "ana@example.com", "1234", "invalid_password"}, {"Ana", "ana@example.com", "12345", "must_accept_terms_data_protection"}};
        for (String[] step : steps) {
            type(login, R.id.editTextUserName, step[0]);
            type(login, R.id.editTextEmail, step[1]);
            type(login, R.id.editTextPassword, step[2]);
            login.findViewById(R.id.buttonRegister).performClick();
            idle();
            // Looks up the resource name at runtime so the table can hold names instead of ids.
            int id = login.getResources().getIdentifier(step[3], "string", login.getPackageName());
            assertEquals(login.getString(id), ShadowToast.getTextOfLatestToast());
        }
        // No fragment is tagged with the FragmentRegister name, so none of these refused entries
        // opened the verify dialog.
        assertNull(login.getSupportFragmentManager().findFragmentByTag(FragmentRegister.class.getName()));
    }

    @Test
    public void emailLoginStoresTheSessionAndOpensTheTabs() throws Exception {
        // The account is created in the stub backend before the form is used, so the login request
        // can succeed.
        Backend.createUser("Luis", "luis.login@example.com", "secreto1");
        FragmentActivity login = openLogin(true);
        type(login, R.id.editTextEmail, "luis.login@example.com");
        type(login, R.id.editTextPassword, "secreto1");
        ((CheckBox) login.findViewById(R.id.checkBoxRemind)).setChecked(true);
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);

        assertNotNull(NVPreferencesManager.getToken());
        assertNotNull(NVPreferencesManager.getUserId());
        assertEquals("Luis", NVPreferencesManager.getUserName());
        // The tests expect 900 for an email login here and userLoggedFrom 2 on the next line,
        // while the Facebook test expects 1.
        assertEquals(900, NVPreferencesManager.getRemainTime());
        assertEquals(2, NVPreferencesManager.userLoggedFrom());
        assertTrue(NVPreferencesManager.isUserReminded());
        // The categories file in the files directory must exist before the login screen moves on.
        assertTrue(new File(login.getFilesDir(), "categories").exists());
        // The login activity finishes itself when it starts ActivityMain.
        assertTrue(login.isFinishing());
        Activity main = followStartedActivity(login);
        assertEquals(ActivityMain.class, main.getClass());
        assertFalse(main.isFinishing());
        assertNotNull(main.findViewById(R.id.tabs_image));
    }

    @Test
    public void loginAndForgottenPasswordAnsweredAfterARotationAreDropped() throws Exception {
        Backend.createUser("Rita", "rita.rotates@example.com", "secreto1");
        ActivityController<ActivityLogin> controller = loginController(true);
        type(controller.get(), R.id.editTextEmail, "rita.rotates@example.com");
        type(controller.get(), R.id.editTextPassword, "secreto1");
        controller.get().findViewById(R.id.buttonLogin).performClick();
        controller.recreate();
        waitFor(() -> new File(controller.get().getFilesDir(), "categories").exists());
        // The short sleep and idle() let callbacks posted after the file appears run before the
        // token is checked.
        Thread.sleep(300);
        idle();
        assertNotNull(NVPreferencesManager.getToken());
        controller.get().findViewById(R.id.buttonForgotPassword).performClick();
        idle();
        // The future times out after 5 seconds, so a test that never completes it fails instead of
        // hanging.
        CompletableFuture<Void> rotated = new CompletableFuture<Void>().orTimeout(5, TimeUnit.SECONDS);
        // The interceptor blocks the request thread until rotated completes, so the
        // forgotten-password reply cannot arrive before the recreate below.
        Interceptor hold = chain -> { rotated.join(); return chain.proceed(chain.request()); };
        NVRESTClient.sharedClient.getClient().interceptors().add(hold);
        sendForgotten(controller.get(), "rita.rotates@example.com");
        controller.recreate();
        // Released only after the recreate, so the reply reaches the new activity.
        rotated.complete(null);
        waitFor(() -> sent("correo_recuperar_contrasenya") != null);
        Thread.sleep(300);
        idle();
        // Removes the hold from the shared client so later requests in other tests don't pass
        // through it.
        NVRESTClient.sharedClient.getClient().interceptors().remove(hold);
    }

    @Test
    public void loginFormRefusesBadEntriesAndAWrongPassword() throws Exception {
        Backend.createUser("Eva", "eva.wrong@example.com", "secreto1");
        FragmentActivity login = openLogin(true);
        // An address without @ is refused on the spot, so the toast is checked without waiting or
        // idling.
        type(login, R.id.editTextEmail, "eva.wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(login.getString(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        type(login, R.id.editTextEmail, "eva.wrong@example.com");
        // Four characters are refused, while the register table shows that five pass the password
        // check there.
        type(login, R.id.editTextPassword, "1234");
        login.findViewById(R.id.buttonLogin).performClick();
        assertEquals(login.getString(R.string.invalid_password), ShadowToast.getTextOfLatestToast());
        // A well-formed wrong password goes to the server, so the error toast has to be waited
        // for. No token is stored and no activity is started.
        type(login, R.id.editTextPassword, "otraclave");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(NVPreferencesManager.getToken());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() throws Exception {
        Backend.createUser("Olga", "olga.forgot@example.com", "secreto1");
        FragmentActivity login = openLogin(true);
        login.findViewById(R.id.buttonForgotPassword).performClick();
        idle();
        sendForgotten(login, "olga.forgot@example.com");
        // Only the start of the message is compared, and String.valueOf turns a missing toast into
        // "null" so startsWith can't throw.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Te hemos enviado un correo a olga.forgot@example.com"));
        login.findViewById(R.id.buttonForgotPassword).performClick();
        idle();
        sendForgotten(login, "nadie.forgot@example.com");
        waitFor(() -> "No hay ninguna cuenta con ese correo".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void facebookLoginStoresTheSessionAndOpensTheTabs() throws Exception {
        FragmentActivity login = openLogin(true);
        login.findViewById(R.id.buttonLoginFb).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertNotNull(NVPreferencesManager.getToken());
        assertEquals("Local Tester", NVPreferencesManager.getUserName());
        assertEquals("local.tester@example.com", NVPreferencesManager.getUserEmail());
        assertEquals(1, NVPreferencesManager.userLoggedFrom());
        assertEquals(ActivityMain.class, followStartedActivity(login).getClass());
    }

    @Test
    public void logoutClearsTheUserAndRemembersTheEmail() throws Exception {
        logIn("rosa.logout@example.com");
        // Stores the email and the remind flag so the login form shown after logout can be checked
        // for the address.
        NVPreferencesManager.getEditor().putString(NVPreferencesManager.USER_EMAIL, "rosa.logout@example.com")
                .putBoolean(NVPreferencesManager.USER_REMINDED, true).commit();
        FragmentActivity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        // An empty categories file gives the files directory something that the logout must
        // remove.
        new File(main.getFilesDir(), "categories").createNewFile();
        idle();
        FragmentProfile profile = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("fragmentMain").getChildFragmentManager().getFragments())
            if (f instanceof FragmentProfile) profile = (FragmentProfile) f;
        ListView list = profile.getListView();
        // Clicks the fourth item after any header rows, so with one header the position is 4. This
        // should open FragmentAccount.
        list.performItemClick(null, list.getHeaderViewsCount() + 3, 0);
        idle();
        Fragment account = main.getSupportFragmentManager().findFragmentById(R.id.container_main);
        assertTrue(account instanceof FragmentAccount);
        account.getView().findViewById(R.id.button_logout).performClick();
        idle();
        // The confirmation is a DialogFragment tagged logOut in the account fragment's child
        // manager.
        AlertDialog confirm = (AlertDialog) ((DialogFragment) account.getChildFragmentManager().findFragmentByTag("logOut")).getDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        assertNull(NVPreferencesManager.getToken());
        assertNull(NVPreferencesManager.getUserId());
        // Logout clears the token and user id but keeps the tutorial flag.
        assertTrue(NVPreferencesManager.isTutorialViewed());
        // The files directory must end up empty, including the categories file.
        waitFor(() -> main.getFilesDir().list().length == 0);
        FragmentActivity login = (FragmentActivity) followStartedActivity(main);
        assertEquals(ActivityLogin.class, login.getClass());
        idle();
        login.findViewById(R.id.button_to_login).performClick();
        idle();
        assertEquals("rosa.logout@example.com", text(login, R.id.editTextEmail));
    }

    @Test
    public void anonymousAndRegistrationPromptsLeadToTheRegisterForm() throws Exception {
        logIn("pia.prompts@example.com");
        // With the server-down flag set, the anonymous dialog opened from the cart's prices button
        // must show the server-down message.
        NVPreferencesManager.setServerDownError(true);
        FragmentActivity main = Robolectric.buildActivity(ActivityMain.class).setup().get();
        idle();
        Fragment cart = null;
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("fragmentMain").getChildFragmentManager().getFragments())
            if (f instanceof FragmentCart) cart = f;
        cart.getView().findViewById(R.id.button_prices).performClick();
        idle();
        Fragment prices = main.getSupportFragmentManager().findFragmentById(R.id.container_main);
        DialogFragment anonymous = (DialogFragment) prices.getChildFragmentManager().findFragmentByTag("fragmentAnonymous");
        AlertDialog notice = (AlertDialog) anonymous.getDialog();
        assertEquals(main.getString(R.string.error_server_down_message), shadowOf(notice).getMessage().toString());
        notice.dismiss();
        NVPreferencesManager.getEditor().putBoolean(NVPreferencesManager.ANONYMOUS, true).commit();
        FragmentAnonymous.newInstance().show(main.getSupportFragmentManager(), "fragmentAnonymous2");
        idle();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.user_is_anonymous), shadowOf(prompt).getMessage().toString());
        // The positive button on the anonymous prompt leads to an ActivityLogin that opens on
        // FragmentRegister.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        FragmentActivity login = (FragmentActivity) followStartedActivity(main);
        idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container_login) instanceof FragmentRegister);

        NVPreferencesManager.getEditor().putBoolean(NVPreferencesManager.ANONYMOUS, true).commit();
        FragmentActivity other = Robolectric.buildActivity(ActivityMain.class).setup().get();
        FragmentSugestRegistration.newInstance("msg").show(other.getSupportFragmentManager(), "fragmentSugest");
        idle();
        Dialog suggest = ShadowDialog.getLatestDialog();
        assertEquals("msg", ((TextView) suggest.findViewById(R.id.textViewMSG)).getText().toString());
        suggest.findViewById(R.id.button_register).performClick();
        waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
        // The suggestion's register button starts an activity with the toRegister extra set to
        // true.
        assertTrue(shadowOf(other).getNextStartedActivity().getBooleanExtra("toRegister", false));
    }

    /**
     * Returns the activity of a fresh loginController(toLogin).
     */
    private static FragmentActivity openLogin(boolean toLogin) {
        return loginController(toLogin).get();
    }

    /** Fills the sign-up form with the password clave5, accepts the data protection terms and registers. */
    private static void signUp(FragmentActivity login, String name, String email) {
        login.findViewById(R.id.button_to_register).performClick();
        idle();
        type(login, R.id.editTextUserName, name);
        type(login, R.id.editTextEmail, email);
        type(login, R.id.editTextPassword, "clave5");
        ((CheckBox) login.findViewById(R.id.checkBoxDataProtection)).setChecked(true);
        login.findViewById(R.id.buttonRegister).performClick();
        idle();
    }

    /**
     * Builds ActivityLogin with the tutorial flag already set, so the intro pager is skipped.
     * toLogin true opens the login form, while false gives the screen with the register and
     * try-free buttons. setup() runs the lifecycle up to resume, and idle() runs the fragment
     * transactions it posted.
     */
    private static ActivityController<ActivityLogin> loginController(boolean toLogin) {
        NVPreferencesManager.getEditor().putBoolean("user_viewed_tutorial", true).commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLogin.class).putExtra("toLogin", toLogin);
        ActivityController<ActivityLogin> controller = Robolectric.buildActivity(ActivityLogin.class, intent).setup();
        idle();
        return controller;
    }

    /**
     * Expects a forgotPassword DialogFragment to be showing already, types the address into it and
     * presses its positive button.
     */
    private static void sendForgotten(FragmentActivity login, String email) {
        AlertDialog dialog = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager().findFragmentByTag("forgotPassword")).getDialog();
        ((EditText) dialog.findViewById(R.id.editTextEmail)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Finds a tutorial page by its identifier argument instead of its place in the child fragment
     * list, and throws an AssertionError if no page matches.
     */
    private static Fragment page(FragmentActivity login, int identifier) {
        Fragment tutorial = login.getSupportFragmentManager().findFragmentById(R.id.container_login);
        for (Fragment f : tutorial.getChildFragmentManager().getFragments())
            if (f instanceof FragmentWhatsNativoxPage && f.getArguments().getInt("identifier") == identifier) return f;
        throw new AssertionError("no page " + identifier);
    }

    private static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    private static String text(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    /**
     * Runs every task queued on the main looper, so clicks, fragment transactions and posted
     * callbacks take effect before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
