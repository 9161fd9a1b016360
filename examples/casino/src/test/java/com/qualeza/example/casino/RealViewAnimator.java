package com.qualeza.example.casino;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own ViewAnimator shadow keeps a displayed-child index that does not wrap around as
 * Android's does (adding the first page moves it to 1), so every page of a ViewFlipper is hidden.
 * This shadow implements nothing: ViewFlipper runs Android's own code.
 */
@Implements(ViewAnimator.class)
public class RealViewAnimator extends ShadowViewGroup {
}
