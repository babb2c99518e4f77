/*
 * Contact screen fragment that inflates its layout and wires each contact widget to open a fixed
 * URI through an implicit Intent. The web, map and phone entries are Buttons, while email,
 * Facebook and Vimeo are ImageViews. Each click starts an activity at once, leaving the choice of
 * handler to the system.
 */
package es.lanbenor.crossways.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import es.lanbenor.crossways.R;

public class ContactFragment extends Fragment {

    /**
     * Targets opened by the contact widgets; each is passed to Uri.parse when a widget is clicked.
     */
    private static final String URI_FACEBOOK =
            "https://www.facebook.com/pages/Example-Company/000000000000000";
    private static final String URI_TWITTER = "https://www.twitter.com";
    private static final String URI_WEB = "http://www.company.example/index.php?lng=es";
    private static final String URI_VIMEO = "http://vimeo.com/00000000";
    private static final String URI_EMAIL = "mailto:contact@company.example";
    private static final String URI_ADDRESS =
            "https://maps.google.com/maps?q=Example+Street+1,+Example+City&hl=en&z=16";
    private static final String URI_PHONE = "tel:+34000000000";
    private final String LOG_TAG = ContactFragment.class.getSimpleName();

    /**
     * Listeners are set each time the view is created, so a recreated view is wired again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_contact, container, false);

        // The casts rely on the layout's view types; an image_web id that is not a Button would
        // throw ClassCastException here.
        Button buttonWeb = (Button) rootView.findViewById(R.id.image_web);
        buttonWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startActivity throws ActivityNotFoundException if no installed app handles the
                // intent.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_WEB));
                startActivity(browserIntent);
            }
        });

        Button buttonAddress = (Button) rootView.findViewById(R.id.image_address);
        buttonAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The maps link is a plain https URL, so a browser or a maps app can open it.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_ADDRESS));
                startActivity(browserIntent);
            }
        });

        Button buttonPhone = (Button) rootView.findViewById(R.id.image_phone);
        buttonPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(URI_PHONE));
                startActivity(intent);
            }
        });

        ImageView emailImage = (ImageView) rootView.findViewById(R.id.image_email);
        emailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Viewing a mailto URI makes Android offer an email app with the address filled
                // in.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_EMAIL));
                startActivity(browserIntent);
            }
        });

        ImageView imageFacebook = (ImageView) rootView.findViewById(R.id.image_facebook);
        imageFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_FACEBOOK));
                startActivity(browserIntent);
            }
        });

        ImageView imageVimeo = (ImageView) rootView.findViewById(R.id.image_vimeo);
        imageVimeo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_VIMEO));
                startActivity(browserIntent);
            }
        });

        return rootView;
    }
}
