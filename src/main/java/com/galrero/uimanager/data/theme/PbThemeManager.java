/*
 * A lazily created singleton reads the current theme id from preferences, parses that theme's
 * colour table once, caches it per theme, and answers colour, shape and image requests from it.
 * Missing ids, files or resources fall back to fixed colours and a grey placeholder. changeTheme
 * stores the new id and broadcasts the change, and later lookups then read the other theme's
 * table. checkUpgrade drops the cached tables so that the next lookup rereads the files. Without a
 * global context, getColorById returns its fallback colours and getDrawableByResourceId returns
 * placeholders.
 */
package com.galrero.uimanager.data.theme;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbPreferenceEngine;
import com.galrero.uimanager.data.PbGlobalData;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's themes (Theme_White, Theme_Black): colours by colour id ("c_x_y") from the theme's
 * colour table (conf file PbTheme_<id>.json, {"colors":{"c_1_1":"#RRGGBB",...}}), drawables and
 * bitmaps by resource name (a "_black" variant is preferred in the black theme), and the
 * broadcast that tells the screens to redraw.
 */
public class PbThemeManager {
    public static final String ACTION_CHANGE_THEME = "com.galrero.pbmobile.action.CHANGE_THEME";
    public static final String THEME_WHITE = "Theme_White";
    public static final String THEME_BLACK = "Theme_Black";
    /**
     * Preference file that holds both the current-theme key and the theme-chosen flag.
     */
    private static final String PREF = "com.galrero.preference.uimanager";

    private static PbThemeManager instance;
    /**
     * Null until first read. After that, only changeTheme changes it.
     */
    private String currentThemeId;
    /**
     * Parsed colour tables keyed by theme id, filled on first use of each theme.
     */
    private final HashMap<String, HashMap<String, Integer>> tables = new HashMap<>();

    public static synchronized PbThemeManager getInstance() {
        if (instance == null) {
            instance = new PbThemeManager();
        }
        return instance;
    }

    private Context context() {
        return PbGlobalData.getInstance().getContext();
    }

    public String getCurrentThemeId() {
        if (currentThemeId == null) {
            // Read once and kept. When no context exists yet, white is kept without consulting the
            // preference.
            currentThemeId = context() == null ? THEME_WHITE
                    : PbPreferenceEngine.getInstance().getString(PREF, "PbKey_CurrentTheme", THEME_WHITE);
        }
        return currentThemeId;
    }

    public boolean isBlackTheme() {
        // The comparison ignores case, so "theme_black" also counts as black.
        return THEME_BLACK.equalsIgnoreCase(getCurrentThemeId());
    }

    public boolean isWhiteTheme() {
        return !isBlackTheme();
    }

    public ArrayList<PbTheme> getThemeList() {
        ArrayList<PbTheme> list = new ArrayList<>();
        list.add(new PbTheme(THEME_WHITE, "白色"));
        list.add(new PbTheme(THEME_BLACK, "黑色"));
        return list;
    }

    /** Switches the theme and tells the screens (local broadcast). */
    public void changeTheme(String themeId) {
        // A null id, or the same theme in any letter case, leaves everything as it is and sends no
        // broadcast.
        if (themeId == null || themeId.equalsIgnoreCase(getCurrentThemeId())) {
            return;
        }
        currentThemeId = themeId;
        Context ctx = context();
        // The new id is saved and the broadcast sent only when a context exists; otherwise the
        // change lives only in memory.
        if (ctx != null) {
            PbPreferenceEngine.getInstance().saveString(PREF, "PbKey_CurrentTheme", themeId);
            LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(ACTION_CHANGE_THEME));
        }
    }

    /** No theme chosen yet (setFirstTheme not called): the first start, at which the choice is offered once. */
    public boolean isFirstSetupTheme() {
        // Without a context this reports false, so the first-start choice is not offered.
        return context() != null && !PbPreferenceEngine.getInstance().getBoolean(PREF, "PbKey_ThemeChosen", false);
    }

    /** The app offers its themes to choose from at the first start. */
    public boolean isNeedFirstLoadingAlert() {
        return context() != null;
    }

    public void setFirstTheme() {
        if (context() != null) {
            PbPreferenceEngine.getInstance().saveBoolean(PREF, "PbKey_ThemeChosen", true);
        }
    }

    /** A newer colour table shipped with the app replaces the cached one. */
    public void checkUpgrade() {
        // Clearing the cache makes the next lookup for each theme re-read and re-parse its file.
        tables.clear();
    }

    private HashMap<String, Integer> table() {
        String id = getCurrentThemeId();
        HashMap<String, Integer> t = tables.get(id);
        if (t == null) {
            t = new HashMap<>();
            Context ctx = context();
            // A missing context or an unreadable file leaves text null, which yields an empty
            // table.
            String text = ctx == null ? null : new PbFileService(ctx).readFileWithPath(
                    PbGlobalData.getInstance().getPbresConfPathWithFileName("PbTheme_" + id + ".json"));
            Object json = text == null ? null : JSONValue.parse(text);
            // Anything other than an object with a "colors" object, such as bad JSON or an array,
            // also yields an empty table.
            if (json instanceof JSONObject && ((JSONObject) json).get("colors") instanceof JSONObject) {
                JSONObject colors = (JSONObject) ((JSONObject) json).get("colors");
                for (String k : colors.keySet()) {
                    try {
                        // Color.parseColor turns "#1E1E1E" into 0xFF1E1E1E. A value it rejects
                        // skips just that key, and the rest still load.
                        t.put(k, Color.parseColor(colors.getAsString(k)));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
            // Even an empty table is cached, so a missing file is not retried until checkUpgrade.
            tables.put(id, t);
        }
        return t;
    }

    private Integer lookup(String colorId) {
        // Null and unknown ids both return null, which lets each caller choose its own fallback.
        return colorId == null ? null : table().get(colorId);
    }

    /** The theme's colour for the id; a readable text colour when the table lacks it. */
    public int getColorById(String colorId) {
        Integer c = lookup(colorId);
        if (c != null) {
            return c;
        }
        // The fallback is a light grey text colour on black and a dark grey one on white.
        return isBlackTheme() ? 0xFFDDDDDD : 0xFF333333;
    }

    private int backgroundColor(String colorId) {
        Integer c = lookup(colorId);
        if (c != null) {
            return c;
        }
        // The fallback for backgrounds is the theme's base: near-black or white.
        return isBlackTheme() ? 0xFF1E1E1E : 0xFFFFFFFF;
    }

    public int getUpColor() {
        Integer c = lookup("c_up");
        // The up and down fallbacks are the same in both themes; only the equal colour depends on
        // the theme.
        return c != null ? c : 0xFFE53935;
    }

    public int getDownColor() {
        Integer c = lookup("c_down");
        return c != null ? c : 0xFF2E9E4F;
    }

    public int getEqualColor() {
        Integer c = lookup("c_equal");
        return c != null ? c : (isBlackTheme() ? 0xFFBBBBBB : 0xFF666666);
    }

    public int getUpDownStopTextColor() {
        return 0xFFFFFFFF;
    }

    public int getGeneralTextColor() {
        return getColorById("c_21_1");
    }

    public int getDefaultStatusBarAndNavBarColor() {
        return backgroundColor("c_22_1");
    }

    public ColorStateList createColorStateList() {
        // State lists match in order, so checked and then selected take c_22_5, and the empty set,
        // matching anything else, must come last with c_21_2.
        return new ColorStateList(new int[][]{{android.R.attr.state_checked}, {android.R.attr.state_selected}, {}},
                new int[]{getColorById("c_22_5"), getColorById("c_22_5"), getColorById("c_21_2")});
    }

    public ColorStateList createColorStateListForHqDetail() {
        return createColorStateList();
    }

    public Drawable createBackgroundRectShape(float strokeWidth, String fillColorId, String strokeColorId) {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.RECTANGLE);
        d.setColor(backgroundColor(fillColorId));
        // The stroke width is rounded and kept at least 1 pixel: 0.4 becomes 1 and 1.6 becomes 2.
        d.setStroke(Math.max(1, Math.round(strokeWidth)), getColorById(strokeColorId));
        return d;
    }

    /**
     * A rounded rectangle filled with the fill colour, or outlined with the stroke colour when no
     * fill colour is given.
     */
    public ShapeDrawable createBackgroundRoundRectShape(float radius, int strokeWidth, String fillColorId, String strokeColorId) {
        float[] radii = new float[8];
        // RoundRectShape takes eight radii, an x and a y for each corner, so one value rounds all
        // four corners evenly.
        java.util.Arrays.fill(radii, radius);
        return createBackgroundRoundRectShape(radii, strokeWidth, fillColorId, strokeColorId);
    }

    public ShapeDrawable createBackgroundRoundRectShape(float[] radii, int strokeWidth, String fillColorId, String strokeColorId) {
        ShapeDrawable d = new ShapeDrawable(new RoundRectShape(radii, null, null));
        // An empty fill id draws only the outline, at least 1 pixel wide; otherwise the fill
        // colour is used and the stroke arguments are ignored.
        if (fillColorId == null || fillColorId.isEmpty()) {
            d.getPaint().setStyle(Paint.Style.STROKE);
            d.getPaint().setStrokeWidth(Math.max(1, strokeWidth));
            d.getPaint().setColor(getColorById(strokeColorId));
        } else {
            d.getPaint().setStyle(Paint.Style.FILL);
            d.getPaint().setColor(backgroundColor(fillColorId));
        }
        return d;
    }

    public StateListDrawable createStateListDrawable(int pressedColor, int normalColor) {
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
        // The default state comes after pressed because an empty state set matches every state.
        s.addState(new int[]{}, new ColorDrawable(normalColor));
        return s;
    }

    public Drawable createHqMenuPopBgShape() {
        // A filled rounded rectangle; because a fill id is given, the c_24_9 stroke is not drawn.
        return createBackgroundRoundRectShape(8f, 1, "c_22_1", "c_24_9");
    }


    public Drawable getHQListItemPressBackgroundSelector() {
        StateListDrawable s = new StateListDrawable();
        s.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(backgroundColor("c_22_15")));
        s.addState(new int[]{}, new ColorDrawable(backgroundColor("c_22_1")));
        return s;
    }

    /** The selected item's background: a rounded rectangle of the given size in the highlight colour. */
    public ShapeDrawable getLineSelecItemBgDrawable(int width, int height, int radius) {
        float[] radii = new float[8];
        java.util.Arrays.fill(radii, radius);
        ShapeDrawable d = new ShapeDrawable(new RoundRectShape(radii, null, null));
        d.setIntrinsicWidth(width);
        d.setIntrinsicHeight(height);
        // Only the colour is set, so the shape draws filled at the given intrinsic size.
        d.getPaint().setColor(getColorById("c_22_15"));
        return d;
    }

    private int resourceId(String name, boolean themed) {
        Context ctx = context();
        if (ctx == null || name == null) {
            // 0 means "not found", the same value getIdentifier returns, and callers turn it into
            // a placeholder.
            return 0;
        }
        if (themed && isBlackTheme()) {
            // In the black theme, "name_black" wins when it exists; otherwise the plain name is
            // looked up.
            int id = ctx.getResources().getIdentifier(name + "_black", "drawable", ctx.getPackageName());
            if (id != 0) {
                return id;
            }
        }
        return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
    }

    private Drawable placeholder() {
        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(isBlackTheme() ? 0xFF888888 : 0xFF999999);
        // The 24×24 oval in grey keeps a view sized and visible when a resource is missing.
        d.setSize(24, 24);
        return d;
    }

    /** The drawable of that name for the current theme, or a plain placeholder shape. */
    public Drawable getDrawableByResourceId(String name) {
        int id = resourceId(name, true);
        // id is non-zero only when resourceId found a context, so the context is present here.
        return id == 0 ? placeholder() : context().getResources().getDrawable(id, null);
    }

    public Drawable getDrawableByResourceIdNoTheme(String name) {
        int id = resourceId(name, false);
        return id == 0 ? placeholder() : context().getResources().getDrawable(id, null);
    }

    public Bitmap getBitmapByResourceId(String name) {
        int id = resourceId(name, true);
        if (id != 0) {
            // decodeResource returns null for drawables it cannot turn into a bitmap; these fall
            // through to a grey bitmap.
            Bitmap b = BitmapFactory.decodeResource(context().getResources(), id);
            if (b != null) {
                return b;
            }
        }
        Bitmap b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(isBlackTheme() ? 0xFF888888 : 0xFF999999);
        return b;
    }

    /** A picture shipped in the assets (pbImage/<name>.png), or the named resource. */
    public Bitmap getBitmapByAssetsResourceId(String name) {
        Context ctx = context();
        if (ctx != null) {
            // try-with-resources closes the asset stream. A missing or unreadable asset throws
            // here and is caught, so the lookup falls back to the resource.
            try (InputStream in = ctx.getAssets().open("pbImage/" + name + ".png")) {
                Bitmap b = BitmapFactory.decodeStream(in);
                if (b != null) {
                    return b;
                }
            } catch (Exception ignored) {
            }
        }
        return getBitmapByResourceId(name);
    }

    public void setBackgroundColor(View view, String colorId) {
        if (view != null) {
            // A null view, such as from findViewById with an unknown id, is ignored.
            view.setBackgroundColor(backgroundColor(colorId));
        }
    }

    public void setBackgroundResource(View view, String name) {
        if (view != null) {
            view.setBackground(getDrawableByResourceId(name));
        }
    }

    public void setImageResource(ImageView view, String name) {
        if (view != null) {
            view.setImageDrawable(getDrawableByResourceId(name));
        }
    }

    public void setTextColor(TextView view, String colorId) {
        if (view != null) {
            view.setTextColor(getColorById(colorId));
        }
    }

    public void setBackgroundColorByResIdWithPbColorId(Activity activity, int resId, String colorId) {
        setBackgroundColor(activity.findViewById(resId), colorId);
    }

    public void setBackgroundColorByResIdWithPbColorId(View parent, int resId, String colorId) {
        setBackgroundColor(parent.findViewById(resId), colorId);
    }

    public void setTextColorByResIdWithPbColorId(Activity activity, int resId, String colorId) {
        View v = activity.findViewById(resId);
        // The instanceof check skips a missing view or one that is not a TextView; an EditText
        // qualifies because it is a TextView.
        if (v instanceof TextView) {
            setTextColor((TextView) v, colorId);
        }
    }

    public void setTextColorByResIdWithPbColorId(View parent, int resId, String colorId) {
        View v = parent.findViewById(resId);
        if (v instanceof TextView) {
            setTextColor((TextView) v, colorId);
        }
    }

    public void setEditTextHintColorByResIdWithPbColorId(Activity activity, int resId, String colorId) {
        // Only an EditText gets a hint colour; other views and a null lookup are left alone.
        View v = activity.findViewById(resId);
        if (v instanceof EditText) {
            ((EditText) v).setHintTextColor(getColorById(colorId));
        }
    }

    public Drawable getBitmapDrawable(String name) {
        return new BitmapDrawable(context().getResources(), getBitmapByResourceId(name));
    }
}
