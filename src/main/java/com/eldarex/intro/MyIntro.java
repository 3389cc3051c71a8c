/*
 * Shows the onboarding intro as a sequence of help-layout slides, each wrapped in a SlideFragment,
 * with the status bar hidden, a skip button and the depth transition. Skip and Done both just
 * close the activity, while next and slide-change events do nothing.
 */
package com.eldarex.intro;

import android.os.Bundle;

import com.github.paolorotolo.appintro.AppIntro;
import com.eldarex.R;

/**
 * App-Intro
 */
public class MyIntro extends AppIntro {
    @Override
    public void init(Bundle savedInstanceState) {
        // Slides appear in call order, so the layout numbers need not be consecutive.
        addSlide(SlideFragment.newInstance(R.layout.help1));
        addSlide(SlideFragment.newInstance(R.layout.help2));
        addSlide(SlideFragment.newInstance(R.layout.help3));
        addSlide(SlideFragment.newInstance(R.layout.help4));
        addSlide(SlideFragment.newInstance(R.layout.help6));
        addSlide(SlideFragment.newInstance(R.layout.help7));
        addSlide(SlideFragment.newInstance(R.layout.help8));
        addSlide(SlideFragment.newInstance(R.layout.help14));
        addSlide(SlideFragment.newInstance(R.layout.help15));
        addSlide(SlideFragment.newInstance(R.layout.help16));
        addSlide(SlideFragment.newInstance(R.layout.help17));
        addSlide(SlideFragment.newInstance(R.layout.help13));
        addSlide(SlideFragment.newInstance(R.layout.help11));
        showStatusBar(false);
        showSkipButton(true);
        setDepthAnimation();
    }

    @Override
    public void onSkipPressed() {
        finish();
    }

    @Override
    public void onNextPressed() {

    }

    @Override
    public void onDonePressed() {
        finish();
    }

    @Override
    public void onSlideChanged() {

    }
}
