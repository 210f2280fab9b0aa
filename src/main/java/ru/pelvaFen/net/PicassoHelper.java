package ru.pelvaFen.net;

import com.squareup.picasso.Picasso;

import ru.pelvaFen.FonApplication;

/**
 * The app's shared Picasso instance.
 */
public class PicassoHelper {

    private static PicassoHelper mInstance;

    public static synchronized PicassoHelper getInstance() {
        if (mInstance == null) {
            mInstance = new PicassoHelper();
        }
        return mInstance;
    }

    public Picasso getPicasso() {
        return Picasso.with(FonApplication.getInstance());
    }
}
