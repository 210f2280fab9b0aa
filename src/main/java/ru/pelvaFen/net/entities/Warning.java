/*
 * Holds a developers' message parsed by Gson, with a background color, a font color and the text
 * in three languages. updateUI puts it into a given box: colors are parsed from the strings and
 * replaced by resource colors when parsing fails, the text is picked by FonApplication.Lang with
 * English as fallback, and the box is hidden when no text is left.
 */
package ru.pelvaFen.net.entities;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.annotations.SerializedName;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;

/**
 * сообщения разработчиков
 */
public class Warning {
    @SerializedName("bg-color")
    public String bgColor;
    @SerializedName("font-color")
    public String fontColor;
    @SerializedName("en")
    public String en;
    @SerializedName("ru")
    public String ru;
    @SerializedName("ua")
    public String ua;

    public String getEn() {
        return en;
    }

    public String getRu() {
        return ru;
    }

    public String getUa() {
        return ua;
    }

    public void updateUI(FragmentActivity context, LinearLayout warningBox) {
        if (context == null || warningBox == null) return;

        int color = ContextCompat.getColor(context, R.color.bg_error_red);
        try {
            // When bgColor cannot be parsed the exception is swallowed and the red resource color
            // stays.
            color = Color.parseColor(bgColor);
        } catch (Exception e) {
        }
        warningBox.setBackgroundColor(color);

        int txtColor = ContextCompat.getColor(context, R.color.white);
        try {
            txtColor = Color.parseColor(fontColor);
        } catch (Exception e) {
        }

        TextView tv = warningBox.findViewById(R.id.error_text);
        tv.setTextColor(txtColor);

        // выбираем текст по языку приложения
        String text = null;
        // FonApplication.Lang must not be null here, because equalsIgnoreCase is called on it.
        if (FonApplication.Lang.equalsIgnoreCase("en")) {
            text = getEn();
        } else if (FonApplication.Lang.equalsIgnoreCase("uk")) {
            text = getUa();
        } else if (FonApplication.Lang.equalsIgnoreCase("ru")) {
            text = getRu();
        }
        // An unknown language, or an empty translation, falls back to the English text.
        if (TextUtils.isEmpty(text)) {
            text = getEn();
        }
        // скрываем или отображаем блок предупреждений
        if (!TextUtils.isEmpty(text)) {
            tv.setText(text);
            warningBox.setVisibility(View.VISIBLE);
        } else {
            warningBox.setVisibility(View.GONE);
        }
    }

    public void setRu(String ru) {
        this.ru = ru;
    }
}
