/*
 * Checks which text Warning.updateUI shows for FonApplication.Lang. shown sets the language,
 * inflates box_warning inside a plain FragmentActivity, lets the warning fill it, and returns the
 * error_text contents, or null when the box is not visible. The language is a static, so the
 * @After step sets it back to "en" for other tests.
 */
package ru.pelvaFen.core;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.net.entities.Warning;

/** The developers' warning is shown in the app language, falling back to English. */
@RunWith(RobolectricTestRunner.class)
public class WarningLangTest {

    @After
    public void resetLang() {
        FonApplication.Lang = "en";
    }

    private static String shown(String lang, Warning w) {
        FonApplication.Lang = lang;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout box = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.box_warning, null);
        w.updateUI(activity, box);
        // A hidden box is reported as null, so tests can tell "no text at all" from an empty
        // string.
        if (box.getVisibility() != View.VISIBLE) return null;
        return ((TextView) box.findViewById(R.id.error_text)).getText().toString();
    }

    @Test
    public void textFollowsLanguageWithEnglishFallback() {
        Warning w = new Warning();
        w.en = "Maintenance";
        w.ua = "Технічні роботи";
        w.ru = "";

        // The "uk" language reads the ua field.
        assertEquals("Технічні роботи", shown("uk", w));
        // "ru" has an empty text, so the English text is shown instead.
        assertEquals("Maintenance", shown("ru", w));
        // A language with no field of its own, such as "de", also gets the English text.
        assertEquals("Maintenance", shown("de", w));

        w.en = null;
        // With no English text to fall back on, the box stays hidden.
        assertEquals(null, shown("de", w));
    }
}
