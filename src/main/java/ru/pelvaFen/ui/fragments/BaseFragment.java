package ru.pelvaFen.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base fragment of the app's screens.
 */
public class BaseFragment extends Fragment {
}
