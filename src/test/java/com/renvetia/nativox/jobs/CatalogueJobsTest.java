/*
 * End-to-end checks of the catalogue, cart, purchase, lesson and history screens, most of them
 * logging in a new user and launching ActivityMain. Helpers find tab pages by the tags the pager
 * adapter gives them, find the screen on top of container_main, and reach private fields by
 * reflection. payPlay swaps the billing service, so purchase requests are recorded and answered
 * with a buy intent, and playPaid hands ActivityMain a purchase result. Server answers come back
 * on other threads, so tests wait with waitFor and advance the main looper with idle. The
 * controller field lets destroyMain tear down whatever was launched.
 */
package com.renvetia.nativox.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.ExpandableListAdapter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvetia.nativox.AppTestCase;
import com.renvetia.nativox.R;
import com.renvetia.nativox.activities.ActivityLesson;
import com.renvetia.nativox.activities.ActivityMain;
import com.renvetia.nativox.fragments.*;
import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.renvetia.nativox.customs.NVExpandableRefreshFragment;
import com.renvetia.nativox.customs.SurfaceCoursesPrize;
import com.renvetia.nativox.managers.BillingProcessorManager;
import com.renvetia.nativox.managers.NVPreferencesManager;
import com.renvetia.nativox.models.Category;
import com.renvetia.nativox.models.Course;
import com.renvetia.nativox.views.CourseButton;
import com.renvetia.nativox.managers.ShoppingCartManager;
import com.renvetia.nativox.network.NVRESTClient;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CatalogueJobsTest extends AppTestCase {

    @Before
    public void releaseBilling() {
        // Runs before each test, ahead of any ActivityMain the test builds, so every test starts
        // with billing released.
        BillingProcessorManager.getInstance().releaseBilling();
    }

    /**
     * Set by start and by the tests that build ActivityMain themselves. Tests that destroy the
     * activity on their own set it back to null, so destroyMain skips it.
     */
    private ActivityController<ActivityMain> controller;

    @After
    public void destroyMain() {
        // Pause, stop and destroy run in the order Android uses, so the activity's teardown
        // callbacks run before the next test.
        if (controller != null) controller.pause().stop().destroy();
    }

    private ActivityMain start(Intent intent) throws Exception {
        // nanoTime makes the address unique, so each test logs in as a new user who owns no
        // courses.
        logIn("h7-" + System.nanoTime() + "@example.com");
        controller = Robolectric.buildActivity(ActivityMain.class, intent).setup();
        // Idling for 300 ms lets the pager attach its first pages and lets early posted work run
        // before the test looks at them.
        idle(300);
        return controller.get();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static Fragment page(ActivityMain main, int i) {
        Fragment fm = main.getSupportFragmentManager().findFragmentByTag("fragmentMain");
        // FragmentPagerAdapter tags each page "android:switcher:" plus the pager id, a colon and
        // the position, so page 3 is found under the pager's id with ":3". The pages live in the
        // child manager of the fragment tagged fragmentMain.
        return fm.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager_main + ":" + i);
    }

    private static Fragment top(ActivityMain main) {
        // Pending transactions run first, so a fragment that a click has just committed is the one
        // returned.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.container_main);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void setField(Object owner, Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** Test only: Play answers every buy with a buy intent; returns the "sku/payload" asked. */
    private static List<String> payPlay() throws Exception {
        // The lambda stands in for the billing service's single method here. It records sku and
        // payload and answers with response code 0 and a buy intent, which lets the library go on
        // as if Play had accepted the request.
        List<String> asked = new ArrayList<>();
        IInAppBillingService paid = (api, pkg, sku, type, payload) -> {
            asked.add(sku + "/" + payload);
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            // The intent wrapped by the PendingIntent is empty. FLAG_IMMUTABLE is needed to create
            // a PendingIntent on recent API levels.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return b;
        };
        // Reaches through the manager's private billingProcessor into its private billingService,
        // so that buy requests reach the lambda.
        setField(field(BillingProcessorManager.getInstance(), BillingProcessorManager.class, "billingProcessor"), BillingProcessor.class, "billingService", paid);
        return asked;
    }

    /** Play's purchase result as it reaches ActivityMain. */
    private static void playPaid(ActivityMain main, String sku, String payload) throws Exception {
        // The purchase data JSON names the sku as productId and carries the payload. In these
        // tests the payload lists course ids joined by colons, as "7:9" later matches cursos=7,9
        // in the report.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "signature")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload + "\"}");
        // onActivityResult is protected, so it is called by reflection, with the request code
        // shown and RESULT_OK.
        Method m = ActivityMain.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(main, 2061984, Activity.RESULT_OK, data);
    }

    private static FragmentCourses openCategory(ActivityMain main, int position) throws Exception {
        ListView list = ((FragmentCategories) page(main, 2)).getListView();
        // With three categories the list shows 5 rows. The footer test cuts the categories to two
        // and gets 4 rows, so two footer rows follow the categories.
        waitFor(() -> list.getAdapter().getCount() == 5);
        // A null view is enough, because the click is routed by position and id.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        return (FragmentCourses) top(main);
    }

    private static View courseChild(FragmentCourses courses, int group) {
        ExpandableListView list = (ExpandableListView) courses.getView().findViewById(R.id.listViewCourses);
        // Builds a fresh first child view of the group straight from the adapter, without
        // expanding the group on screen.
        return list.getExpandableListAdapter().getChildView(group, 0, true, null, list);
    }

    private static List<Category> categories() throws Exception {
        // getCategories answers through a callback, so the list is handed out through an
        // AtomicReference and waited for. A null list would keep waitFor looping until its
        // 15-second limit fails the test.
        AtomicReference<List<Category>> got = new AtomicReference<>();
        NVPreferencesManager.getCategories((c, e) -> got.set(c));
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /** Puts course 10 in the cart, taps the cart's given button and pays on Play: the report is then on its way. */
    private ActivityMain payCourse10From(int cartButton) throws Exception {
        ActivityMain main = start(new Intent());
        payPlay();
        // The second course of the first category is course 10, which is bought under sku
        // com.nativox.course.1 with payload 10.
        ShoppingCartManager.addPurchaseProduct(categories().get(0).getCourses().get(1));
        ((FragmentCart) page(main, 3)).getView().findViewById(cartButton).performClick();
        // A screen that the button opens must be shown before Play's result, so that the result reaches it.
        top(main);
        // At this point the screen opened by the tapped button, the cart or the price board, is on
        // top and receives the result.
        playPaid(main, "com.nativox.course.1", "10");
        return main;
    }

    /** Waits until the report of course 10 has emptied the cart and reloaded the catalogue, and lets the
     *  reload end in the callback of the screen that sent the report. */
    private static void waitForTheReportOfCourse10() throws Exception {
        // The cart empties when the report is answered, and the reloaded catalogue must then mark
        // course 10 as bought.
        waitFor(() -> ShoppingCartManager.getPurchaseItems().isEmpty());
        // categories throws checked exceptions, so the lambda wraps them to fit BooleanSupplier.
        waitFor(() -> { try { return categories().get(0).getCourses().get(1).isPurchased(); } catch (Exception e) { throw new RuntimeException(e); } });
        // A short sleep followed by idling lets the reload's answer arrive on its thread and its
        // callback run on the main looper before the test ends.
        Thread.sleep(100);
        idle(100);
    }

    @Test
    public void tabsSwitchPagesAndTabOptionOpensTheCart() throws Exception {
        // tab_option in the launch intent picks the first page shown. CART is page 3 of the pager.
        ActivityMain main = start(new Intent().putExtra("tab_option", ActivityMain.CART));
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager_main);
        assertEquals(3, pager.getCurrentItem());
        assertTrue(page(main, 3) instanceof FragmentCart);
        ((ViewGroup) main.findViewById(R.id.tabs_image)).getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(page(main, 0) instanceof FragmentProfile);
        // selectTab switches the pager, and idling lets the page change finish before the check.
        main.selectTab(ActivityMain.COURSES);
        idle(300);
        assertTrue(page(main, pager.getCurrentItem()) instanceof FragmentCategories);
        ((ViewGroup) main.findViewById(R.id.tabs_image)).getChildAt(4).performClick();
        assertTrue(page(main, pager.getCurrentItem()) instanceof FragmentContact);
    }

    @Test
    public void tappingATabsLabelSwitchesThePage() throws Exception {
        ActivityMain main = start(new Intent());
        ViewGroup tab = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs_image)).getChildAt(4);
        View label = tab.getChildAt(1);
        // The centre of the label in the tab's own coordinates, which is what dispatchTouchEvent
        // on the tab expects. The tap has to reach the tab through its label.
        float x = label.getLeft() + label.getWidth() / 2f, y = label.getTop() + label.getHeight() / 2f;
        // A down followed by an up at the same point makes a click for the views' touch handling.
        // The zero event times do not matter here.
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
        assertEquals(4, ((ViewPager) main.findViewById(R.id.view_pager_main)).getCurrentItem());
    }

    @Test
    public void profileMenuOpensItsScreens() throws Exception {
        ActivityMain main = start(new Intent());
        ListView list = (ListView) page(main, 0).getView().findViewById(android.R.id.list);
        Class<?>[] screens = {FragmentMyCourses.class, FragmentOtherCourses.class, FragmentSettings.class, FragmentAccount.class, FragmentMyPurchases.class};
        for (int i = 0; i < screens.length; i++) {
            // Rows after the headers open the five screens in order. Each screen is popped again,
            // so the next click starts from the menu.
            list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
            assertEquals(screens[i], top(main).getClass());
            main.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void catalogueListsCategoriesAndTheirCourses() throws Exception {
        ActivityMain main = start(new Intent());
        FragmentCategories categories = (FragmentCategories) page(main, 2);
        ListView list = categories.getListView();
        waitFor(() -> list.getAdapter().getCount() == 5);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Negocios", text(row, R.id.panel_text));
        ImageView icon = (ImageView) row.findViewById(R.id.panel_image);
        // The icon arrives after the row is built, so the test waits for a drawable before
        // clicking.
        waitFor(() -> icon.getDrawable() != null);
        list.performItemClick(row, 0, list.getAdapter().getItemId(0));
        FragmentCourses courses = (FragmentCourses) top(main);
        ExpandableListView courseList = (ExpandableListView) courses.getView().findViewById(R.id.listViewCourses);
        assertEquals("Reuniones", text(courseList.getExpandableListAdapter().getGroupView(0, false, null, courseList), R.id.panel_text));
        View child = courseList.getExpandableListAdapter().getChildView(0, 0, true, null, courseList);
        assertTrue(text(child, R.id.expanded_text).contains("reuniones"));
        assertEquals(View.VISIBLE, courses.getView().findViewById(R.id.button_purchase_pack).getVisibility());
        child.findViewById(R.id.button_purchase_course).performClick();
        assertEquals(1, ShoppingCartManager.getPurchaseItems().size());
        courses.getView().findViewById(R.id.button_purchase_pack).performClick();
        // The pack holds four courses. With Reuniones already in the cart the count is 4, not 5,
        // so a course in both is held only once.
        assertEquals(4, ShoppingCartManager.getPurchaseItems().size());
    }

    @Test
    public void myCoursesIsEmptyUntilBoughtAndOtherCoursesListsTheRest() throws Exception {
        ActivityMain main = start(new Intent());
        ListView menu = (ListView) page(main, 0).getView().findViewById(android.R.id.list);
        // Row 1 after the headers opens other courses. A new user owns nothing, so it lists all 12
        // courses, four in each of the three categories.
        menu.performItemClick(null, 1 + menu.getHeaderViewsCount(), 0);
        NVExpandableRefreshFragment<?> other = (NVExpandableRefreshFragment<?>) top(main);
        waitFor(() -> other.getExpandableListView().getExpandableListAdapter().getGroupCount() == 12);
        main.getSupportFragmentManager().popBackStackImmediate();
        menu.performItemClick(null, menu.getHeaderViewsCount(), 0);
        FragmentMyCourses mine = (FragmentMyCourses) top(main);
        View none = mine.getView().findViewById(R.id.view_no_courses);
        // The no-courses view shows once the empty owned list has loaded. Its button returns to
        // the main fragment on the categories page, 2.
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        none.findViewById(R.id.button_go_courses).performClick();
        idle(300);
        assertTrue(top(main) instanceof FragmentMain);
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager_main)).getCurrentItem());
    }

    @Test
    public void otherCoursesLeftBeforeTheCatalogueArrivesWithEveryCourseBought() throws Exception {
        logIn("all-" + System.nanoTime() + "@example.com");
        AtomicReference<JsonObject> bought = new AtomicReference<>();
        // Buys all twelve courses directly through the REST service before any screen exists, so
        // the user owns every course.
        NVRESTClient.getService().purchase3(NVPreferencesManager.getUserId(), NVPreferencesManager.getToken(), "all", "17,10,6,12,14,11,13,8,7,9,16,15", "0", new Callback<JsonObject>() {
            @Override public void success(JsonObject reply, Response response) { bought.set(reply); }
            @Override public void failure(RetrofitError error) {}
        });
        waitFor(() -> bought.get() != null);
        controller = Robolectric.buildActivity(ActivityMain.class, new Intent()).setup();
        ActivityMain main = controller.get();
        // The catalogue is loaded once and then dropped from memory, so the screen opened next has
        // to fetch it again.
        categories();
        setField(null, NVPreferencesManager.class, "categories", null);
        ListView menu = (ListView) page(main, 0).getView().findViewById(android.R.id.list);
        menu.performItemClick(null, 1 + menu.getHeaderViewsCount(), 0);
        TextView none = (TextView) top(main).getView().findViewById(R.id.text_view_no_courses);
        // The screen is left at once. The late answer must still set the all-bought text on the
        // detached view without failing.
        main.getSupportFragmentManager().popBackStackImmediate();
        waitFor(() -> main.getString(R.string.all_courses_bought).equals(none.getText().toString()));
    }

    @Test
    public void freeCourseSharesTheAffiliateLink() throws Exception {
        ActivityMain main = start(new Intent());
        ListView list = ((FragmentCategories) page(main, 2)).getListView();
        waitFor(() -> list.getAdapter().getCount() == 5);
        list.performItemClick(null, 4, list.getAdapter().getItemId(4));
        TextView link = (TextView) top(main).getView().findViewById(R.id.enlaceAfiliado);
        assertTrue(top(main) instanceof FragmentFreeCourse);
        // The link is filled in only after the server answers, so the test waits for its prefix.
        waitFor(() -> link.getText().toString().startsWith("https://lessons-host.example/r/"));
        top(main).getView().findViewById(R.id.share_facebook_nativox).performClick();
        // Sharing goes through a chooser, and the intent it wraps must carry the shown link as its
        // text.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link.getText().toString(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theFootersOpenTheCartAndTheFreeCourseWhateverTheNumberOfCategories() throws Exception {
        ActivityMain main = start(new Intent());
        ListView list = ((FragmentCategories) page(main, 2)).getListView();
        waitFor(() -> list.getAdapter().getCount() == 5);
        // Cutting the categories from three to two shrinks the list to 4 rows and moves the
        // footers to positions 2 and 3. Selecting the tab again makes the list reload from the
        // shortened catalogue.
        setField(null, NVPreferencesManager.class, "categories", new ArrayList<>(categories().subList(0, 2)));
        main.selectTab(ActivityMain.COURSES);
        waitFor(() -> list.getAdapter().getCount() == 4);
        list.performItemClick(null, 2, list.getAdapter().getItemId(2));
        idle(300);
        // The cart footer switches the pager to the cart page instead of opening a screen on top.
        assertEquals(ActivityMain.CART, ((ViewPager) main.findViewById(R.id.view_pager_main)).getCurrentItem());
        list.performItemClick(null, 3, list.getAdapter().getItemId(3));
        assertTrue(top(main) instanceof FragmentFreeCourse);
    }

    @Test
    public void freeCourseAnsweredAfterLeavingIsDropped() throws Exception {
        ActivityMain main = start(new Intent());
        // Clearing calls means sent("usuario") can only find the request made by the free course
        // screen.
        calls.clear();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_main, FragmentFreeCourse.newInstance()).commit();
        top(main);
        // The activity is destroyed right after the screen is shown, before its request is
        // answered. The test passes if the late answer raises nothing.
        controller.pause().stop().destroy();
        controller = null;
        waitFor(() -> sent("usuario") != null);
        // Sleeping and then idling let the answer's callback run on the main looper after the
        // activity is gone.
        Thread.sleep(300);
        idle(300);
    }

    @Test
    public void cartShowsCoursesTotalRemovesAndContinuesShopping() throws Exception {
        ActivityMain main = start(new Intent());
        courseChild(openCategory(main, 0), 0).findViewById(R.id.button_purchase_course).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        FragmentCart cart = (FragmentCart) page(main, 3);
        ListView list = (ListView) cart.getView().findViewById(R.id.list_view_cart);
        assertEquals("Reuniones", text(list.getAdapter().getView(1, null, list), R.id.purchase_product));
        // 2.69 is the price of one course, followed by the currency string.
        assertEquals("2.69" + main.getString(R.string.coin), text(cart.getView(), R.id.text_view_cart_total));
        cart.getView().findViewById(R.id.button_purchase).performClick();
        idle(100);
        // Tapping buy without a completed purchase leaves the item in the cart.
        assertEquals(1, ShoppingCartManager.getPurchaseItems().size());
        // A long press asks for confirmation in an AlertDialog, and its positive button removes
        // the item.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
        assertEquals(0, ShoppingCartManager.getPurchaseItems().size());
        // An empty cart shows the total as 0.0, not 0.00.
        assertEquals("0.0" + main.getString(R.string.coin), text(cart.getView(), R.id.text_view_cart_total));
        cart.getView().findViewById(R.id.button_continue_shopping).performClick();
        idle(300);
        // Continue shopping returns to the categories page, 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager_main)).getCurrentItem());
    }

    @Test
    public void paidPurchaseIsReportedAndOpensMyCourses() throws Exception {
        ActivityMain main = start(new Intent());
        List<String> asked = payPlay();
        FragmentCourses courses = openCategory(main, 0);
        courseChild(courses, 1).findViewById(R.id.button_purchase_course).performClick();
        // The buy request names the sku for one course and that course's id as payload.
        assertEquals("com.nativox.course.1/10", asked.get(0));
        playPaid(main, "com.nativox.course.1", "10");
        // Once the report is answered, MyCourses comes to the top and lists one group. The cart
        // has emptied, and the catalogue marks the course as bought.
        waitFor(() -> top(main) instanceof FragmentMyCourses);
        FragmentMyCourses mine = (FragmentMyCourses) top(main);
        waitFor(() -> mine.getExpandableListView().getExpandableListAdapter().getGroupCount() == 1);
        ExpandableListAdapter bought = mine.getExpandableListView().getExpandableListAdapter();
        assertEquals("Llamadas", text(bought.getGroupView(0, false, null, mine.getExpandableListView()), R.id.panel_text));
        assertEquals(0, ShoppingCartManager.getPurchaseItems().size());
        assertTrue(categories().get(0).getCourses().get(1).isPurchased());
    }

    @Test
    public void ownedPurchasesAreRestoredAtStart() throws Exception {
        ActivityMain main = start(new Intent());
        payPlay();
        // Without a listener no screen reports the result. onBillingInitialized, called as at
        // start-up, must report the owned purchase and show the completed toast.
        BillingProcessorManager.getInstance().setBillingProcessorListener(null);
        playPaid(main, "com.nativox.course.2", "6:12");
        BillingProcessorManager.getInstance().onBillingInitialized();
        waitFor(() -> main.getString(R.string.purchase_completed).equals(ShadowToast.getTextOfLatestToast()));
        List<Category> restored = categories();
        // Payload 6:12 names two courses, the third and fourth of the first category, and both
        // must be bought after the restore.
        assertTrue(restored.get(0).getCourses().get(2).isPurchased() && restored.get(0).getCourses().get(3).isPurchased());
    }

    @Test
    public void priceBoardTapOpensTheBuyDialogOfTheButtonTappedAndItsPurchaseIsReported() throws Exception {
        ActivityMain main = start(new Intent());
        List<Category> catalogue = categories();
        List<String> asked = payPlay();
        ((FragmentCart) page(main, 3)).getView().findViewById(R.id.button_prices).performClick();
        // The price board button opens FragmentCoursesPrize on top of the tabs.
        FragmentCoursesPrize prize = (FragmentCoursesPrize) top(main);
        SurfaceCoursesPrize board = (SurfaceCoursesPrize) prize.getView().findViewById(R.id.surfacePrices);
        // Robolectric's SurfaceView has no surface: the test gives it one to draw on.
        android.graphics.SurfaceTexture texture = new android.graphics.SurfaceTexture(false);
        android.view.Surface surface = new android.view.Surface(texture);
        Canvas canvas = new Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888));
        // The proxy holder returns the test surface and a 10x10 canvas, and null for every other
        // call, so draw can run without a real surface.
        setField(board, SurfaceCoursesPrize.class, "holder", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.getName().equals("lockCanvas") ? canvas : null));
        board.draw();
        // After the board is drawn, the loading spinner must be gone.
        idle(100);
        assertEquals(View.GONE, prize.getView().findViewById(R.id.progress_loading_purchase).getVisibility());
        // After the super pack and the three packs, each column holds its pack's four courses.
        List<?> buttons = (List<?>) field(board, SurfaceCoursesPrize.class, "mButtonList");
        // Worked case: i = 5 checks button 9 against course 1 of category 1.
        for (int i = 0; i < 12; i++) {
            CourseButton button = (CourseButton) buttons.get(4 + i);
            Course course = catalogue.get(i / 4).getCourses().get(i % 4);
            assertEquals(course.getCourseId() + " " + course.getTitle(), button.getID() + " " + button.getTitle());
        }
        // The tap lands on the middle of "De compras" as the screen shows it, in the coordinates of the view that takes it.
        Rect hit = new Rect();
        ((View) buttons.get(9)).getHitRect(hit);
        int[] root = new int[2], drawn = new int[2];
        prize.getView().getLocationInWindow(root);
        board.getLocationInWindow(drawn);
        // getHitRect gives the button's rectangle in the board's coordinates. Adding the board's
        // offset from the prize view converts it for the prize view's dispatchTouchEvent. For
        // example, a board at y 120 inside a view at y 20 moves the point 100 pixels down.
        hit.offset(drawn[0] - root[0], drawn[1] - root[1]);
        long now = SystemClock.uptimeMillis();
        prize.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, hit.centerX(), hit.centerY(), 0));
        prize.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, hit.centerX(), hit.centerY(), 0));
        // The tap commits the buy dialog fragment, and running pending transactions makes it
        // findable by its tag.
        main.getSupportFragmentManager().executePendingTransactions();
        FragmentDialogBuy buy = (FragmentDialogBuy) main.getSupportFragmentManager().findFragmentByTag("buyCourse");
        String content = text(buy.getDialog().getWindow().getDecorView(), R.id.textContentToBuy);
        // Button 9 is De compras, so the dialog names it and one course's price, 2.69.
        assertTrue(content, content.contains("- De compras") && content.contains("Total: $2.69"));
        buy.getDialog().findViewById(R.id.button_buy).performClick();
        // The request buys one course, sku 1, with its id 11 as payload.
        assertEquals("com.nativox.course.1/11", asked.get(0));
        playPaid(main, "com.nativox.course.1", "11");
        waitFor(() -> sent("pedido_completado") != null);
        // The report to pedido_completado lists the course ids as cursos. The trailing & keeps 11
        // from matching a longer list.
        assertTrue(sent("pedido_completado"), sent("pedido_completado").contains("cursos=11&"));
        waitFor(() -> top(main) instanceof FragmentMyCourses);
    }

    @Test
    public void aPriceBoardPurchaseReportedWhileTheScreenTurnsEndsQuietly() throws Exception {
        ActivityMain main = payCourse10From(R.id.button_prices);
        assertTrue(top(main) instanceof FragmentCoursesPrize);
        // recreate destroys and rebuilds the activity while the report is pending. The report must
        // still empty the cart and reload the catalogue without failing.
        controller.recreate();
        waitForTheReportOfCourse10();
    }

    @Test
    public void aPaidPurchaseFromTheCartIsReportedAfterACategorysCoursesWereShown() throws Exception {
        ActivityMain main = start(new Intent());
        List<String> asked = payPlay();
        // Buys the first two courses of the third category, 7 and 9, one tap each, then buys both
        // from the cart. That third request is asked.get(2).
        FragmentCourses topics = openCategory(main, 2);
        courseChild(topics, 0).findViewById(R.id.button_purchase_course).performClick();
        courseChild(topics, 1).findViewById(R.id.button_purchase_course).performClick();
        main.getSupportFragmentManager().popBackStackImmediate();
        ((FragmentCart) page(main, 3)).getView().findViewById(R.id.button_purchase).performClick();
        // The number in the sku is the count of courses bought: 2 here, and 1 in the single-course
        // buys.
        assertEquals("com.nativox.course.2/7:9", asked.get(2));
        playPaid(main, "com.nativox.course.2", "7:9");
        waitFor(() -> top(main) instanceof FragmentMyCourses);
        // The total is two course prices, 2 x 2.69 = 5.38.
        assertTrue(sent("pedido_completado"), sent("pedido_completado").contains("cursos=7,9&total=5.38&"));
        assertEquals(0, ShoppingCartManager.getPurchaseItems().size());
        // After the report, the billing processor must not hold the sku as owned.
        assertFalse(((BillingProcessor) field(BillingProcessorManager.getInstance(), BillingProcessorManager.class, "billingProcessor")).isPurchased("com.nativox.course.2"));
        FragmentMyCourses mine = (FragmentMyCourses) top(main);
        waitFor(() -> mine.getExpandableListView().getExpandableListAdapter().getGroupCount() == 2);
    }

    @Test
    public void aPaidPurchaseReportedAfterTheCartWasLeftEndsQuietly() throws Exception {
        payCourse10From(R.id.button_purchase);
        // The activity is destroyed while the report of the purchase is still on its way.
        controller.pause().stop().destroy();
        controller = null;
        waitForTheReportOfCourse10();
    }

    @Test
    public void theRemainingTimeDialogNamesThePackOfTheCourseStudied() throws Exception {
        ActivityMain main = start(new Intent());
        // The play button of the second course in the second category starts ActivityLesson, which
        // is followed here.
        courseChild(openCategory(main, 1), 1).findViewById(R.id.button_play_course).performClick();
        ActivityLesson lesson = (ActivityLesson) followStartedActivity(main);
        lesson.findViewById(R.id.button_time_nativox).performClick();
        lesson.getSupportFragmentManager().executePendingTransactions();
        Dialog dialog = ((DialogFragment) lesson.getSupportFragmentManager().findFragmentByTag("fragmentRemainTime")).getDialog();
        // The button text is the string resource with NOMBRE_PACK replaced by the pack name, Día a
        // día.
        assertEquals(main.getString(R.string.dialog_time_button_pack).replace("NOMBRE_PACK", "Día a día"), ((TextView) dialog.findViewById(R.id.button_time_pack)).getText().toString());
    }

    @Test
    public void purchaseHistoryListsTheUsersPurchases() throws Exception {
        ActivityMain main = start(new Intent());
        payPlay();
        courseChild(openCategory(main, 0), 0).findViewById(R.id.button_purchase_course).performClick();
        // Payload 17 is the first course of the first category, the one just added.
        playPaid(main, "com.nativox.course.1", "17");
        waitFor(() -> top(main) instanceof FragmentMyCourses);
        main.getSupportFragmentManager().popBackStackImmediate();
        // Two pops leave MyCourses and the category's courses, which returns to the tabs.
        main.getSupportFragmentManager().popBackStackImmediate();
        ListView menu = (ListView) page(main, 0).getView().findViewById(android.R.id.list);
        // Row 4 after the headers opens the purchase history.
        menu.performItemClick(null, 4 + menu.getHeaderViewsCount(), 0);
        FragmentMyPurchases history = (FragmentMyPurchases) top(main);
        ListView list = history.getListView();
        waitFor(() -> list.getAdapter().getCount() == 1 + list.getHeaderViewsCount());
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // The row shows the purchase date as dd/MM/yyyy, which here is today.
        assertEquals(new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date()), text(row, R.id.purchase_date));
        assertEquals("Reuniones", text(row, R.id.purchase_description));
        assertEquals(main.getString(R.string.payed), text(row, R.id.purchase_state));
    }

    @Test
    public void categoriesAreKeptInMemoryAndInTheFileAndReloadedWhenAsked() throws Exception {
        logIn("cache-" + System.nanoTime() + "@example.com");
        List<Category> loaded = categories();
        assertEquals(3, loaded.size());
        // The second call returns the same instance, because the list is kept in memory.
        assertTrue(loaded == categories());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "categories");
        waitFor(file::exists);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Overwrites the cache file with a single empty category, 9. Once the memory copy is
            // dropped, getCategories reads this file instead of the server.
            out.write("[{\"id_categoria\":9,\"cursos\":[]}]".getBytes());
        }
        setField(null, NVPreferencesManager.class, "categories", null);
        assertEquals(9, categories().get(0).getCategoryId());
        AtomicReference<List<Category>> reset = new AtomicReference<>();
        // resetCategories fetches from the server again, which gives three categories, and the
        // next categories call returns that new list.
        NVPreferencesManager.resetCategories((c, e) -> reset.set(c));
        waitFor(() -> reset.get() != null);
        assertEquals(3, reset.get().size());
        assertEquals(3, categories().size());
    }
}
