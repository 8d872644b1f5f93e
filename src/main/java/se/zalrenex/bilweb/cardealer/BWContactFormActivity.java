package se.zalrenex.bilweb.cardealer;

import android.os.Bundle;

import se.zalrenex.bilweb.api.BWContact;
import se.zalrenex.bilweb.api.BWUser;

/**
 * Form for a message to one dealer, titled with its name: the booking form's fields and rules,
 * sent as a plain message.
 */
public class BWContactFormActivity extends BWBookServiceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("dealer_name"));
    }

    @Override
    protected void send(BWContact contact, BWUser.BWUserCallback callback) {
        BWUser.contactUser(contact, callback);
    }
}
