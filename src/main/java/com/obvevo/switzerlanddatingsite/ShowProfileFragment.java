/*
 * Shows the signed-in user's own profile, using the username stored in default shared preferences,
 * with buttons to view the full photo and to open ProfileUpdateActivity. APIHelper.showProfile
 * fetches the profile when the view is created and again on every resume, so edits made in the
 * update screen appear on return.
 */
package com.obvevo.switzerlanddatingsite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class ShowProfileFragment extends Fragment {

    private SharedPreferences mSharedPreferences;
    View view;
    ImageView imageView;
    TextView usernameTextView;
    TextView bioTextView;
    TextView descriptionTextView;
    Button bigPictureButton;
    Button addToFavoritesButton;
    Button updateButton;
    String username;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show_profile, container, false);
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        imageView = (ImageView) view.findViewById(R.id.imageView);
        usernameTextView = (TextView) view.findViewById(R.id.textViewUsername);
        bioTextView = (TextView) view.findViewById(R.id.textViewBio);
        descriptionTextView = (TextView) view.findViewById(R.id.textViewDescription);
        bigPictureButton = (Button) view.findViewById(R.id.buttonBigPicture);
        updateButton = (Button) view.findViewById(R.id.buttonUpdate);

        // This is empty when no username has been saved, for example after logout.
        username=mSharedPreferences.getString("username", "");

        if(!TextUtils.isEmpty(username)) {
            APIHelper.showProfile(getActivity(), username, imageView, usernameTextView, bioTextView, descriptionTextView);
        }

        // Sent whether or not a username was found; with none, the path is just /profile_show/me/.
        AnalyticsApplication application = (AnalyticsApplication) getActivity().getApplication();
        application.sendAnalytics("/profile_show/me/" + username);


        bigPictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),PhotoViewActivity.class);
                // Same URL pattern as the member screen, for example base plus u42.jpg.
                intent.putExtra("image_url", SimpleConstants.SIMPLE_IMAGE_PROFILE_URL+username+".jpg");
                startActivity(intent);
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(),ProfileUpdateActivity.class);
                startActivity(intent);

            }
        });


        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // onResume follows onCreateView, so on first display the profile is requested twice. Later
        // resumes, such as coming back from ProfileUpdateActivity, reload it with any edits.
        APIHelper.showProfile(getActivity(),username,imageView,usernameTextView,bioTextView,descriptionTextView);
    }

}
