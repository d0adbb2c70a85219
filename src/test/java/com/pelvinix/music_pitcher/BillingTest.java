/*
 * Drives Main's two purchase flows, the radio page's Subscribe and the menu's Go Pro, against a
 * billing service that Robolectric binds in place of the store's and that refuses every call. The
 * tests then check which product was asked for and that nothing was unlocked. storeThatCannotBill
 * is set up before Main starts. awaitStore then polls until Checkout's own thread has asked for a
 * purchase. A third test turns the subscription on itself and checks the unlocked menu and radio
 * search, and unpaid resets the shared static flags after every test.
 */
package com.pelvinix.music_pitcher;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.android.vending.billing.IInAppBillingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import objects.Constants;

import static com.pelvinix.music_pitcher.Taps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    @Test
    public void theRadioPagesSubscribeBuysTheRadioSubscriptionAndTheAppStaysUnpaid() throws Exception {
        List<String> purchases = storeThatCannotBill();
        Main main = Taps.show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.RADIO);

        click(main.radioPage, "Subscribe", false);
        // The first tap opens a dialog; that dialog's own Subscribe button is found in the latest
        // dialog's window.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Subscribe", false);
        awaitStore(purchases);

        // Each entry is the purchase type and then the product id, as the proxy records them, and
        // exactly one request was made.
        assertEquals(Arrays.asList("subs sub528528"), purchases);
        // Response 3 on every call means neither static flag may be set.
        assertFalse(Constants.subscriptionActivated || Constants.proActivated);
        assertTrue(TestDevice.shownTexts(main.radioPage).contains("SUBSCRIBE"));
    }

    @Test
    public void theMenusGoProBuysTheProVersionAndTheAppStaysUnpaid() throws Exception {
        List<String> purchases = storeThatCannotBill();
        Main main = TestDevice.startMain();

        // The menu item is clicked directly, and 300 ms of idling lets the Go Pro dialog appear.
        main.menuView.findViewById(R.id.menu_go_pro).performClick();
        TestDevice.idle(300);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Go Pro", false);
        awaitStore(purchases);

        assertEquals(Arrays.asList("inapp 528528528"), purchases);
        assertFalse(Constants.subscriptionActivated || Constants.proActivated);
        // Go Pro stays visible because the app is still not pro.
        assertEquals(View.VISIBLE, main.menuView.findViewById(R.id.menu_go_pro).getVisibility());
    }

    @Test
    public void aSubscriptionSetByTheTestsOpensTheProFeaturesAndTheRadioSearch() throws Exception {
        Main main = Taps.show(TestDevice.startMain(), Constants.TYPE_FRAGMENT.RADIO);

        // The store here cannot bill, so the test sets the static flag itself; the 2500 ms of
        // idling lets Main apply it to the menu and the radio page.
        Constants.subscriptionActivated = true;
        main.billingManager.makeSubscribed();
        TestDevice.idle(2500);
        ((SearchView) main.radioPage.findViewById(R.id.stream_url)).setQuery("jazz", true);
        TestDevice.idle(300);

        assertEquals(View.GONE, main.menuView.findViewById(R.id.menu_go_pro).getVisibility());
        assertEquals(View.GONE, main.menuView.findViewById(R.id.menu_sleep_timer_pro).getVisibility());
        String radio = TestDevice.shownTexts(main.radioPage);
        // Search results appear and the Subscribe offer is gone.
        assertTrue(radio, radio.contains("Stations for jazz") && !radio.contains("SUBSCRIBE"));
    }

    @After
    public void unpaid() {
        // Statics outlive a test in this JVM, so a paid flag left by the third test would unlock
        // the next one.
        Constants.subscriptionActivated = false;
        Constants.proActivated = false;
    }

    /** Checkout asks the store from its own thread: waits for the purchase and the answer that Main gets. */
    private static void awaitStore(List<String> purchases) throws InterruptedException {
        // Runs up to 100 rounds of 50 ms (5 s of idling) and stops as soon as a purchase is
        // recorded. The loop does not fail on its own; an empty list is left to the test's
        // assertion.
        for (int i = 0; i < 100 && purchases.isEmpty(); i++) {
            TestDevice.idle(50);
        }
        // The extra 300 ms lets Main handle the store's answer.
        TestDevice.idle(300);
    }

    /**
     * The store's billing service on this host: it answers every call of Checkout that billing is
     * unavailable here (response 3), and notes the type and product of each purchase asked of it.
     */
    private static List<String> storeThatCannotBill() {
        List<String> purchases = new ArrayList<>();
        Bundle unavailable = new Bundle();
        unavailable.putInt("RESPONSE_CODE", 3);
        // A dynamic proxy implements the billing interface with one handler for every method.
        IInterface store = (IInterface) Proxy.newProxyInstance(IInAppBillingService.class.getClassLoader(),
                new Class<?>[]{IInAppBillingService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getBuyIntent")) {
                        // getBuyIntent takes API version, package, product id, type and payload in
                        // that order, so this records "type id".
                        purchases.add(args[3] + " " + args[2]);
                    }
                    // Methods returning int get 3 directly; other calls get the bundle holding
                    // RESPONSE_CODE 3.
                    return method.getReturnType() == int.class ? 3 : unavailable;
                });
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When the app binds with this intent, Robolectric hands it this Binder. Its
        // queryLocalInterface returns the proxy, so the stub's asInterface uses the proxy locally
        // without a transaction.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "InAppBillingService"), new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        return store;
                    }
                });
        // The list is filled later by the handler, on whatever thread calls the proxy.
        return purchases;
    }
}
