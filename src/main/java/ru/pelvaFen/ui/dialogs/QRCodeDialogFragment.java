/*
 * Dialog that shows an image's link both as text and as a QR code. getInstance stores the image in
 * the fragment's arguments, and onCreateView reads it back. It builds the link from the app's
 * current image quality and the image's sid, then draws the code with encode. encode turns ZXing's
 * bit matrix into a black-and-white bitmap. Without an image in the arguments, the layout is shown
 * unfilled.
 */
package ru.pelvaFen.ui.dialogs;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.R;
import ru.pelvaFen.db.entities.ImgObj;
import ru.pelvaFen.ui.settings.DomainHelper;

/**
 * Shows the link of an image as a QR code, so it can be opened on another device.
 */
public class QRCodeDialogFragment extends DialogFragment {

    private static final String IMG_OBJ = "img_obj";
    /**
     * The side length requested from ZXing, in pixels; encode reads the matrix's own width and
     * height back rather than assuming this value.
     */
    private static final int SIZE = 512;

    public static QRCodeDialogFragment getInstance(ImgObj imgObj) {
        QRCodeDialogFragment fragment = new QRCodeDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(IMG_OBJ, imgObj);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_qrcode, container, false);
        ImgObj imgObj = getArguments() != null ? getArguments().getParcelable(IMG_OBJ) : null;
        if (imgObj != null) {
            // The quality is read at the moment the dialog opens, so a later change in the
            // settings does not alter a dialog that is already open.
            String link = DomainHelper.getUrl(getContext(), FonApplication.imageQuality, imgObj.getSid());
            ((TextView) view.findViewById(R.id.qr_link)).setText(link);
            try {
                ((ImageView) view.findViewById(R.id.qr_code)).setImageBitmap(encode(link));
            } catch (WriterException e) {
                // When encoding fails, the text link stays shown and the code image is left empty.
                e.printStackTrace();
            }
        }
        return view;
    }

    private static Bitmap encode(String text) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are stored row by row: (x, y) sits at y * w + x, so in a 512-wide matrix
                // the point (3, 2) lands at index 1027.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride w matches the row-by-row layout filled above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
