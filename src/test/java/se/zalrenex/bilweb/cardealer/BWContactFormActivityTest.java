/*
 * Drives BWContactFormActivity and BWBookServiceActivity through the same send helper, then checks
 * what BWStubApiServer stored, the toast shown and whether the form finished. A sent form closes
 * with the success toast. An empty name sends nothing. A refused dealer shows the failure toast
 * and keeps the form open.
 */
package se.zalrenex.bilweb.cardealer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The contact form and the booking form, which shares its rules.
 */
public class BWContactFormActivityTest extends BWServerTestCase {

    /**
     * Builds the form with the dealer_id and dealer_name extras it reads, fills name, mail and
     * message, and clicks send. It returns without waiting, so each test waits for the outcome it
     * expects.
     */
    private static Activity send(Class<? extends Activity> form, int dealerId, String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), form).putExtra("dealer_id", dealerId)
                .putExtra("dealer_name", "Shop 1");
        Activity activity = Robolectric.buildActivity(form, intent).setup().get();
        ((EditText) activity.findViewById(R.id.editTextContactFormName)).setText(name);
        ((EditText) activity.findViewById(R.id.editTextContactFormMail)).setText("anna@mail.example");
        ((EditText) activity.findViewById(R.id.editTextContactFormMessage)).setText("Is it still for sale?");
        activity.findViewById(R.id.buttonContactFormSend).performClick();
        return activity;
    }

    @Test
    public void contactFormSendsAMessageAndCloses() throws Exception {
        Activity activity = send(BWContactFormActivity.class, 1001, "Anna");
        // The title comes from the dealer_name extra.
        assertEquals("Shop 1", activity.getTitle().toString());
        await(activity::isFinishing);
        JSONObject message = server.getMessages().get(0);
        // The dealer id passed as dealer_id reaches the server as the string user_id.
        assertEquals("1001", message.getString("user_id"));
        assertEquals("Anna", message.getString("name"));
        assertEquals("anna@mail.example", message.getString("email"));
        // Only the booking form adds messageType "booking"; the contact form omits the field.
        assertFalse(message.has("messageType"));
        assertEquals(activity.getString(R.string.contact_form_sent_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookingFormSendsABookingAndCloses() throws Exception {
        Activity activity = send(BWBookServiceActivity.class, 1001, "Anna");
        await(activity::isFinishing);
        assertEquals("booking", server.getMessages().get(0).getString("messageType"));
    }

    @Test
    public void formWithoutANameSendsNothing() throws Exception {
        Activity activity = send(BWContactFormActivity.class, 1001, "");
        // Nothing is awaited here, so settle gives any request half a second to arrive; an empty
        // list then shows that nothing was sent.
        settle();
        assertTrue(server.getMessages().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusalShowsTheFailureAndStaysOpen() throws Exception {
        Activity activity = send(BWBookServiceActivity.class, 99, "Anna");
        // Dealer 99 is refused by the server, and the toast is the only sign of the answer.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.contact_form_sent_ko), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
