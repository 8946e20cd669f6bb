/*
 * Builds and shows a dialog anchored to the bottom of the screen, with a cancel/confirm bar above
 * two or three NumberPicker wheels, all created in code on each show call. The setters only record
 * options and preselected names, so they take effect only when called before show. setValues fills
 * one wheel from a list of WheelItem names. updateCities refills the city wheel from the current
 * province and then calls updateCounties, and the province and city change listeners rerun these
 * with no preselection. On confirm, the current wheel indexes are mapped back to the Province,
 * City and County objects passed to the listener.
 */
package com.beltevan.chezuobiao_yh.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.beltevan.chezuobiao_yh.util.AppInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom dialog with linked province, city and (unless hidden) county wheels over the given
 * provinces; "确定" reports the picked items (city or county is null where the level is empty or
 * hidden).
 */
public class AddressPicker {

    /**
     * Not called at all when the province list is empty; city and county arrive as null for an
     * empty or hidden level.
     */
    public interface OnAddressPickListener {
        void onAddressPicked(Province province, City city, County county);
    }

    private final Activity activity;
    /**
     * Held by reference; wheel values are read back as positions in this list and in its nested
     * city and county lists.
     */
    private final ArrayList<Province> provinces;
    private boolean shadowVisible = true;
    private boolean textSizeAutoFit;
    private boolean useWeight;
    private boolean hideCounty;
    /**
     * The three selected names are used only by the first setValues and updateCities calls in
     * show; later wheel changes pass null instead.
     */
    private String selectedProvince;
    private String selectedCity;
    private String selectedCounty;
    private OnAddressPickListener onAddressPickListener;

    /**
     * countyPicker is assigned only when hideCounty is false at show time, and null there is what
     * updateCounties and the confirm handler test to skip the county level.
     */
    private NumberPicker provincePicker;
    private NumberPicker cityPicker;
    private NumberPicker countyPicker;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this.activity = activity;
        this.provinces = provinces;
    }

    /** Dims the screen behind the picker. */
    public void setShadowVisible(boolean shadowVisible) {
        this.shadowVisible = shadowVisible;
    }

    /** Shrinks the wheel text so the longest name fits its column (Android 10 and later). */
    public void setTextSizeAutoFit(boolean textSizeAutoFit) {
        this.textSizeAutoFit = textSizeAutoFit;
    }

    /** Gives every column the same width instead of its own. */
    public void setUseWeight(boolean useWeight) {
        this.useWeight = useWeight;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    /** Names to preselect; an empty or unknown name selects the first item. */
    public void setSelectedItem(String province, String city, String county) {
        selectedProvince = province;
        selectedCity = city;
        selectedCounty = county;
    }

    public void setOnAddressPickListener(OnAddressPickListener onAddressPickListener) {
        this.onAddressPickListener = onAddressPickListener;
    }

    public void show() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(0xFFF5F5F5);
        TextView cancel = button("取消");
        TextView ok = button("确定");
        bar.addView(cancel);
        // A zero-width spacer with weight 1 pushes cancel to the left edge and confirm to the
        // right.
        bar.addView(new View(activity), new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44)));

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER_HORIZONTAL);
        // Wheels are added in this order, so the county column, when present, is always the
        // rightmost.
        provincePicker = picker(wheels);
        cityPicker = picker(wheels);
        if (!hideCounty) {
            countyPicker = picker(wheels);
        }
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // The province wheel must be filled first because updateCities reads
        // provincePicker.getValue(); swapping the calls would read the default value 0 and ignore
        // the preselected province.
        setValues(provincePicker, provinces, selectedProvince);
        // Stored city and county names apply only here; afterwards the listeners pass null, so a
        // changed province falls back to its first city and county.
        updateCities(selectedCity, selectedCounty);
        provincePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A new province makes the lower levels stale. With a null name, setValues leaves
                // index at -1, which clamps to 0, so both wheels restart at their first entry.
                updateCities(null, null);
            }
        });
        cityPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateCounties(null);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before reporting; without a listener or with no provinces
                // nothing is reported, since there is no index to map.
                dialog.dismiss();
                if (onAddressPickListener != null && !provinces.isEmpty()) {
                    Province province = provinces.get(provincePicker.getValue());
                    // picked yields null for a null or empty list, so an empty city list gives a
                    // null city and then a null county without reading the county wheel.
                    City city = picked(cityPicker, province.getSeconds());
                    County county = city == null || countyPicker == null ? null
                            : picked(countyPicker, city.getThirds());
                    onAddressPickListener.onAddressPicked(province, city, county);
                }
            }
        });

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Clearing FLAG_DIM_BEHIND leaves the content behind the bottom sheet undimmed.
        if (!shadowVisible) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        dialog.show();
        // Fitting is retried after layout because fitText returns early while a wheel's width is
        // still 0, as it is during the setValues calls above; a null countyPicker is ignored
        // there.
        wheels.post(new Runnable() {
            @Override
            public void run() {
                fitText(provincePicker);
                fitText(cityPicker);
                fitText(countyPicker);
            }
        });
    }

    /**
     * With no provinces the city list is null, which setValues turns into a hidden one-slot wheel;
     * counties are then refreshed so they follow the city now shown.
     */
    private void updateCities(String city, String county) {
        List<City> cities = provinces.isEmpty() ? null : provinces.get(provincePicker.getValue()).getSeconds();
        setValues(cityPicker, cities, city);
        updateCounties(county);
    }

    private void updateCounties(String county) {
        if (countyPicker == null) {
            return;
        }
        // The city is resolved again from both wheels' current values, so this works the same when
        // called from the city listener and from updateCities.
        City city = provinces.isEmpty() ? null : picked(cityPicker, provinces.get(provincePicker.getValue()).getSeconds());
        setValues(countyPicker, city == null ? null : city.getThirds(), county);
    }

    /**
     * setValues keeps a wheel's range at 0 to size minus 1, so the value indexes the list it was
     * filled from as long as the two stay in step.
     */
    private static <T> T picked(NumberPicker picker, List<T> items) {
        return items == null || items.isEmpty() ? null : items.get(picker.getValue());
    }

    /** Fills a wheel with the names of items and selects the one named selected; hides it when empty. */
    private void setValues(NumberPicker picker, List<? extends WheelItem> items, String selected) {
        // Old names are cleared first; otherwise raising the max value while a shorter old name
        // array is still set can index past that array.
        picker.setDisplayedValues(null);
        if (items == null || items.isEmpty()) {
            picker.setMinValue(0);
            picker.setMaxValue(0);
            // An empty level keeps one slot at value 0 but becomes INVISIBLE rather than GONE, so
            // the other columns keep their widths and positions.
            picker.setVisibility(View.INVISIBLE);
            return;
        }
        String[] names = new String[items.size()];
        int index = -1;
        for (int i = 0; i < names.length; i++) {
            WheelItem item = items.get(i);
            // A null name is shown as empty text, so the displayed array never holds null.
            names[i] = item.getName() == null ? "" : item.getName();
            // Only the first matching item is kept, even if later items also match the loose
            // prefix test.
            if (index < 0 && matches(item, selected)) {
                index = i;
            }
        }
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        // Wrapping is off, so scrolling stops at the ends instead of cycling from the last item
        // back to the first.
        picker.setWrapSelectorWheel(false);
        picker.setValue(Math.max(index, 0));
        picker.setVisibility(View.VISIBLE);
        // During show the wheel is not laid out yet and this returns early; on later refills after
        // layout it takes effect directly.
        fitText(picker);
    }

    /**
     * Two-way prefix match: own 广东省 with name 广东 matches through own.startsWith(name), and own 广东
     * with name 广东省 matches through name.startsWith(own). A null or empty name never matches. For
     * a Province, getProvince() is used instead of getName() when it is non-null.
     */
    private static boolean matches(WheelItem item, String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        String own = item instanceof Province && ((Province) item).getProvince() != null
                ? ((Province) item).getProvince() : item.getName();
        return own != null && (own.equals(name) || own.startsWith(name) || name.startsWith(own));
    }

    private NumberPicker picker(LinearLayout parent) {
        NumberPicker picker = new NumberPicker(activity);
        // Blocking descendant focus keeps the wheel's inner edit field from taking focus and
        // opening the soft keyboard.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // With useWeight, each column gets width 0 and weight 1, so the row is split evenly;
        // otherwise each column wraps its own content.
        LinearLayout.LayoutParams params = useWeight
                ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1)
                : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = dp(8);
        params.rightMargin = dp(8);
        parent.addView(picker, params);
        return picker;
    }

    /**
     * Only shrinks, never enlarges, and needs API 29 for NumberPicker.getTextSize and setTextSize.
     * Example: width 300 gives room 270, and a widest name of 360 px at size 48 becomes 48 × 270 /
     * 360 = 36.
     */
    private void fitText(NumberPicker picker) {
        if (!textSizeAutoFit || Build.VERSION.SDK_INT < 29 || picker == null
                || picker.getDisplayedValues() == null || picker.getWidth() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(picker.getTextSize());
        float widest = 0;
        for (String name : picker.getDisplayedValues()) {
            widest = Math.max(widest, paint.measureText(name));
        }
        float room = picker.getWidth() * 0.9f;
        if (widest > room) {
            // getTextSize returns pixels and NumberPicker.setTextSize takes pixels, so the scaled
            // value stays in one unit.
            picker.setTextSize(picker.getTextSize() * room / widest);
        }
    }

    private TextView button(String text) {
        TextView button = new TextView(activity);
        button.setText(text);
        // The size is in sp, so it follows the user's font scale, while the padding uses dp.
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(0xFF333333);
        button.setGravity(Gravity.CENTER);
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private int dp(int value) {
        return AppInfoUtil.dip2px(activity, value);
    }
}
