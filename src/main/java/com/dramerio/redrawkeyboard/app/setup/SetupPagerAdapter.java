/*
 * Supplies the three fixed pages of the setup presentation pager. Each page is a
 * PresentationFragment built from a drawable, two string resource ids and its position, all passed
 * through the arguments Bundle so that FragmentStatePagerAdapter can recreate it. A page's view
 * consumes touches and stops the host SetupActivity's auto-slide timer.
 */
package com.dramerio.redrawkeyboard.app.setup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dramerio.redrawkeyboard.R;
import com.dramerio.redrawkeyboard.app.main.LetterSpacingTextView;

public class SetupPagerAdapter extends FragmentStatePagerAdapter {

    public SetupPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Only positions 0 to 2 have pages, which getCount keeps the pager within.
        switch (position){
            case 0:
                return PresentationFragment.newInstance(R.drawable.slide0, R.string.setup_slide0_line0, R.string.setup_slide0_line1,position);
            case 1:
                return PresentationFragment.newInstance(R.drawable.slide1, R.string.setup_slide1_line0, R.string.setup_slide1_line1, position);
            case 2:
                return PresentationFragment.newInstance(R.drawable.slide2, R.string.setup_slide2_line0, R.string.setup_slide2_line1,position);
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem. SetupActivity also reads it as its slide count.
        return 3;
    }

    public static class PresentationFragment extends Fragment {

        public static final String ARG_POSITION = "position";
        public static final String ARG_IMAGE_RES = "imageRes";
        public static final String ARG_FIRST_TEXT = "firstText";
        public static final String ARG_SECOND_TEXT = "secondText";

        private ImageView imageView;
        private LetterSpacingTextView firstText;

        /**
         * Values go into arguments rather than fields because the framework recreates fragments
         * with the no-argument constructor and restores only their arguments.
         */
        public static PresentationFragment newInstance(int imageRes,int firstText,int secondText,int position){
            PresentationFragment pf = new PresentationFragment();

            Bundle args = new Bundle();
            args.putInt(ARG_IMAGE_RES,imageRes);
            args.putInt(ARG_POSITION,position);
            args.putInt(ARG_FIRST_TEXT,firstText);
            args.putInt(ARG_SECOND_TEXT,secondText);
            pf.setArguments(args);
            return pf;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_presentation, container, false);
            // Returning true consumes every touch event. The first event stops the timer, and
            // later calls find it already cancelled.
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // This check is false for any other host, or when the fragment is detached and
                    // getActivity returns null.
                    if(getActivity() instanceof SetupActivity){
                        ((SetupActivity)getActivity()).cancelAutoSlideTimer();
                    }
                    return true;
                }
            });
            imageView = (ImageView) view.findViewById(R.id.image_presentation);
            firstText = (LetterSpacingTextView) view.findViewById(R.id.first_text);
            // Only the image and first text ids are read here. Position and second text stay
            // unused in this view.
            int res = getArguments().getInt(ARG_IMAGE_RES);
            String fsText = getContext().getString(getArguments().getInt(ARG_FIRST_TEXT));
            // A resource id of 0 leaves the layout's own image in place.
            if(res != 0) {
                imageView.setImageResource(res);
            }
            firstText.setSpacing(1.0F);
            firstText.setText(fsText);

            return view;
        }
    }
}
