package ru.pelvaFen.utils;

import android.content.res.ColorStateList;

import androidx.core.widget.CompoundButtonCompat;

import android.widget.CompoundButton;

public class DrawableHelper {
	/** Tints the check mark / box of a check box or switch. */
	public static void setTint(CompoundButton button, int color) {
		if (button == null) return;
		CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(color));
	}
}
