/*
 * Drives RegistrationRequest end to end against a local HTTP server, and checks RegistrationData's
 * form validation on the client side. The server's URL goes into the registration.url system
 * property before any test runs. The register helper fills in a form, executes the request and
 * pumps the Robolectric main looper until the listener reports completion, so the assertions
 * always see a finished request. The server lives for the whole class, so the duplicate-email
 * check depends on the identity created earlier in the same test.
 */
package com.garrobex.mobile.core.registration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RegistrationRequestTest {

    /**
     * Shared by every test in the class; it is started once before them and stopped once after
     * them.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServer(0).start();
        System.setProperty("registration.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /**
     * Returns only after the listener has fired with this same request. If that never happens, it
     * fails the assertSame after about 10 s of polling.
     */
    private static RegistrationRequest register(String email) throws InterruptedException {
        RegistrationData data = new RegistrationData();
        data.setEmail(email);
        data.setPassword("secret12");
        data.setFirstName("Ada");
        data.setGender("female");
        RegistrationRequest request = new RegistrationRequest();
        request.setRegistrationData(data);
        // A one-element array lets the anonymous listener store its result, since a captured local
        // would have to be final and so could not be reassigned.
        final RegistrationRequest[] completed = {null};
        request.setListener(new RegistrationRequest.Listener() {
            @Override
            public void onCompleted(RegistrationRequest r) {
                completed[0] = r;
            }
        });
        request.execute();
        // The loop sleeps 20 ms and then idles the main looper on each pass. Robolectric does not
        // run queued main-thread work on its own, so without idle() the completion might never be
        // seen.
        for (long end = System.currentTimeMillis() + 10000; completed[0] == null && System.currentTimeMillis() < end;) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertSame(request, completed[0]);
        return request;
    }

    @Test
    public void createsAnIdentityOnceAndRefusesTheSameEmail() throws Exception {
        RegistrationRequest first = register("ada.reader@mail.example.com");
        assertEquals(200, first.getStatusCode());
        assertEquals("OK", first.getStatusText());
        assertTrue(first.getRegistrationData().succeeded());

        // This email differs from the first only in letter case, yet the server answers 400 with
        // detail code 1, so existing identities are matched without regard to case.
        RegistrationRequest again = register("Ada.Reader@mail.example.com");
        assertEquals(400, again.getStatusCode());
        assertEquals("Identity already exists", again.getStatusText());
        assertEquals(1, again.getStatusDetailCode());
    }

    @Test
    public void validatesTheForm() {
        RegistrationData data = new RegistrationData();
        data.setEmail("ada.reader@mail.example.com");
        assertTrue(data.isEmailValid());
        // A domain with no dot is rejected. A six-letter top-level domain and a one-letter local
        // part are both accepted.
        data.setEmail("ada@reader");
        assertFalse(data.isEmailValid());
        data.setEmail("al@mail.example.online");
        assertTrue(data.isEmailValid());
        data.setEmail("a@mail.example.com");
        assertTrue(data.isEmailValid());

        // The accepted password length is 6 to 16 characters: 5 and 17 fail, while 6 passes.
        data.setPassword("12345");
        assertFalse(data.isPasswordLengthValid());
        data.setPassword("123456");
        assertTrue(data.isPasswordLengthValid());
        assertTrue(data.isPasswordValid());
        data.setPassword("12345678901234567");
        assertFalse(data.isPasswordLengthValid());
        // doPasswordsMatch compares against the stored password even when that password fails the
        // length check.
        assertTrue(data.doPasswordsMatch("12345678901234567"));
        assertFalse(data.doPasswordsMatch("1234567890123456"));

        // a day past 13 years old is old enough, a day short is not
        assertTrue(data.isDOBValid());
        // With no birth date set, isDOBValid is true. Moving back 13 years and forward one day
        // makes the user one day short, so validation fails; taking 2 from that day gives one day
        // past, which passes. For example, if today is the 20th, day 21 fails and day 19 passes.
        // The month is stored in the 0-based form that Calendar.MONTH returns.
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -13);
        birth.add(Calendar.DATE, 1);
        data.setDOBYear(birth.get(Calendar.YEAR));
        data.setDOBMonth(birth.get(Calendar.MONTH));
        data.setDOBDay(birth.get(Calendar.DAY_OF_MONTH));
        assertFalse(data.isDOBValid());
        data.setDOBDay(birth.get(Calendar.DAY_OF_MONTH) - 2);
        assertTrue(data.isDOBValid());
    }
}
