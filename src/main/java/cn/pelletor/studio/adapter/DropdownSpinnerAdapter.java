/*
 * Feeds a list of strings to a Spinner. It inflates layoutResId for both the closed view and each
 * drop-down row, and writes the string into R.id.textView. The closed view shows plain text with
 * no padding, while drop-down rows render the string as HTML with position-dependent padding.
 * Neither method reuses convertView, so every call inflates a new view.
 */
package cn.pelletor.studio.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.pelletor.studio.AppConfig;

import com.pelletor.ealbum.R;

import java.util.List;

public class DropdownSpinnerAdapter extends ArrayAdapter<String> {
    /**
     * The same list is passed to the superclass and is indexed directly by both view methods.
     */
    private final List<String> items;
    private final LayoutInflater inflater;
    private final int layoutResId;
    private final Context context;

    public DropdownSpinnerAdapter(Context context, int layoutResId, List<String> items) {
        super(context, layoutResId, 0, items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        this.items = items;
    }

    /**
     * Builds the view shown inside the closed spinner, with padding zeroed so the text sits flush.
     */
    private View createItemView(int position, ViewGroup parent) {
        View view = inflater.inflate(layoutResId, parent, false);
        TextView textView = view.findViewById(R.id.textView);
        String item = items.get(position);
        textView.setPadding(0, 0, 0, 0);
        textView.setText(item);
        return view;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View view = inflater.inflate(layoutResId, parent, false);
        TextView textView = view.findViewById(R.id.textView);
        String item = items.get(position);

        // Padding is left, top, right, bottom. The first row gets 15dp on the right, the last row
        // 15dp at the bottom, and the others 7dp. With a single item only the first-row branch
        // applies.
        if (position == 0) {
            textView.setPadding(AppConfig.dpToPx(20, context), AppConfig.dpToPx(7, context), AppConfig.dpToPx(15, context), AppConfig.dpToPx(7, context));
        } else if (position == items.size() - 1) {
            textView.setPadding(AppConfig.dpToPx(20, context), AppConfig.dpToPx(7, context), AppConfig.dpToPx(7, context), AppConfig.dpToPx(15, context));
        } else {
            textView.setPadding(AppConfig.dpToPx(20, context), AppConfig.dpToPx(7, context), AppConfig.dpToPx(7, context), AppConfig.dpToPx(7, context));
        }
        // Html.fromHtml lets markup in an entry render in the drop-down; the closed view shows the
        // raw string instead.
        textView.setText(Html.fromHtml(item));
        return view;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return createItemView(position, parent);
    }
}
