/*
 * Collects a service-booking form and submits it for one dealer, optionally tied to a vehicle.
 * onCreate reads both ids from the launching intent and wires the send button to sendBooking.
 * sendBooking checks the fields, builds a BWContact and passes it to send. The result callback
 * either closes the screen or leaves the form open.
 */
package se.zalrenex.bilweb.cardealer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;

import se.zalrenex.bilweb.api.BWContact;
import se.zalrenex.bilweb.api.BWUser;

public class BWBookServiceActivity extends Activity {

    public final static String BUNDLE_KEY_DEALER_ID = "dealer_id";
    public final static String BUNDLE_KEY_VEHICLE_ID = "vehicle_id";

    private Integer dealerId;

    /**
     * -1 means no vehicle was given, and sendBooking then passes null as the vehicle.
     */
    private int vehicleId = -1;

    AQuery aq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_service_form);
        aq = new AQuery(this);
        // A missing extra yields -1.
        dealerId = getIntent().getIntExtra(BUNDLE_KEY_DEALER_ID, -1);
        vehicleId = getIntent().getIntExtra(BUNDLE_KEY_VEHICLE_ID, -1);
        aq.id(R.id.buttonContactFormSend).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendBooking();
            }
        });
    }

    private void sendBooking ()  {
        String name = aq.id(R.id.editTextContactFormName).getText().toString();
        String email = aq.id(R.id.editTextContactFormMail).getText().toString();
        String phone = aq.id(R.id.editTextContactFormPhone).getText().toString();
        String message = aq.id(R.id.editTextContactFormMessage).getText().toString();

        // A name, a message and at least one of phone or email are required; otherwise the method
        // returns without sending and shows nothing.
        if ((name.length() > 0) && (message.length() > 0) && ((phone.length() > 0) || (email.length() > 0))
                && (message.length() > 0)) {
            // Example: the dealer tab launches this screen with only a dealer id, so vehicleId
            // stays -1 and the contact carries null.
            BWContact contact = new BWContact(dealerId,
                    vehicleId != -1 ? vehicleId : null, name, email, phone, message);
            send(contact, new BWUser.BWUserCallback() {
                @Override
                public void onRequestDone(Boolean sent) {
                    if (sent) {
                        Toast.makeText(BWBookServiceActivity.this,
                                R.string.contact_form_sent_ok, Toast.LENGTH_SHORT).show();
                        // Closing only on success keeps the typed fields so the user can retry
                        // after a failure.
                        BWBookServiceActivity.this.finish();
                    } else {
                        Toast.makeText(BWBookServiceActivity.this,
                                R.string.contact_form_sent_ko, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Sends the filled form as a booking; the contact form sends it as a message.
     */
    protected void send(BWContact contact, BWUser.BWUserCallback callback) {
        // Protected so that a subclass can send the same checked contact another way.
        BWUser.booking(contact, callback);
    }
}
