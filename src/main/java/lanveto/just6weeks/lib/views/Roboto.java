/*
 * Applies bundled font files from the app's assets to text views. A font is chosen either from the
 * RobotoTextView layout attribute, read as an integer by getRobotoTypeFace, or from the Type enum,
 * and each call loads the Typeface from assets anew. The TextView setters do nothing in the layout
 * editor's edit mode.
 */
package lanveto.just6weeks.lib.views;

import lanveto.just6weeks.lib.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class Roboto {
    public static final String ROBOTO_THIN = "fonts/Roboto-Thin.ttf";
    public static final String ROBOTO_REGULAR = "fonts/Roboto-Regular.ttf";
    public static final String ROBOTO_LIGHT = "fonts/Roboto-Light.ttf";
    public static final String ROBOTO_MONO_THIN = "fonts/HelveticaNeue-Thin.otf";


    public enum Type {
        None,
        Regular,
        Thin,
        Light,
        MonoThin
    }

    public static void setRoboto(TextView textView, AttributeSet attrs) {
        if ( textView.isInEditMode() ) {
            return;
        }

        Context context = textView.getContext();
        // Only the styleable's first attribute is read, and it defaults to 0, the regular font.
        // The TypedArray is recycled in finally even if loading the font throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
        try {
            int id = a.getInt(0, 0);
            String font = getRobotoTypeFace(id);
            Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(), font);
            textView.setTypeface(tf);
        } finally {
            a.recycle();
        }

    }

    public static void setRoboto(TextView textView, Type type) {
        if ( textView.isInEditMode() ) {
            return;
        }

        String font;
        // None returns without touching the current typeface.
        switch (type) {
            case Regular:
                font = ROBOTO_REGULAR;
                break;
            case Thin:
                font = ROBOTO_THIN;
                break;
            case Light:
                font = ROBOTO_LIGHT;
                break;
            case MonoThin:
                font = ROBOTO_MONO_THIN;
                break;
            case None:
            default:
                return;
        }

        Typeface tf = Typeface.createFromAsset(textView.getContext().getAssets(), font);
        textView.setTypeface(tf);
    }

    public static Typeface getTypeFace(Context context, Type type) {
        String font;
        switch (type) {
            case Regular:
                font = ROBOTO_REGULAR;
                break;
            case Thin:
                font = ROBOTO_THIN;
                break;
            case Light:
                font = ROBOTO_LIGHT;
                break;
            case MonoThin:
                font = ROBOTO_MONO_THIN;
                break;
            case None:
            default:
                // None yields null, so callers must handle a missing typeface.
                return null;
        }

        return Typeface.createFromAsset(context.getAssets(), font);
    }

    public static String getRobotoTypeFace(int typeface) {
        String font;
        // 0 and any unlisted value give the regular font, 1 thin, 2 light and 3 ROBOTO_MONO_THIN;
        // these are the integers the layout attribute supplies through setRoboto.
        switch (typeface) {
            case 0:
            default:
                font = ROBOTO_REGULAR;
                break;
            case 1:
                font = ROBOTO_THIN;
                break;
            case 2:
                font = ROBOTO_LIGHT;
                break;
            case 3:
                font = ROBOTO_MONO_THIN;
                break;
        }

        return font;
    }
}
