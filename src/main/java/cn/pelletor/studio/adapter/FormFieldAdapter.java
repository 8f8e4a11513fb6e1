/*
 * Renders a form as a RecyclerView in which each PhotoItem is one field, and its getAlbum() string
 * picks one of four bind methods: text, number, date/time picker or dropdown. The PhotoItem
 * getters carry the field data: getTitle is the hint or the first dropdown entry, getExtension the
 * shown value and getTags the choices. For pickers, getWidth, getHeight and getOrientation hold
 * day, month and year, getFileSize and getDuration hold hour and minute, getPath the date pattern
 * and getBucket the case rule. All rows share one layout, so each bind method resets the
 * visibility, focusability and click listener it depends on. The picker dialog writes its result
 * back into the adapter's list.
 */
package cn.pelletor.studio.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.binding.DialogDatePickerBinding;
import cn.pelletor.studio.binding.FormFieldBinding;
import cn.pelletor.studio.data.PhotoItem;

import com.google.gson.Gson;
import com.pelletor.ealbum.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class FormFieldAdapter extends RecyclerView.Adapter<FormFieldAdapter.FormFieldViewHolder> {
    /**
     * Shared by all rows, so only one bind of row 0 can take focus automatically. The code here
     * only ever clears it.
     */
    boolean autoFocusPending = true;
    private Activity activity;
    private ArrayList<PhotoItem> items;

    public FormFieldAdapter(ArrayList<PhotoItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    @Override
    public void onBindViewHolder(FormFieldViewHolder holder, int position) {
        // The album string maps to an item type; "date" and "time" both go to bindPickerField,
        // which checks the album again. An unknown string leaves -1, so nothing is bound. A null
        // album makes the string switch throw, and the catch below leaves the row as it was.
        if (position != -1) {
            int itemType = -1;
            try {
                PhotoItem baseItem = items.get(position);

                switch (baseItem.getAlbum()) {
                    case "text":
                        itemType = 0;
                        break;
                    case "counter":
                        itemType = 1;
                        break;
                    case "date":
                        itemType = 2;
                        break;
                    case "time":
                        itemType = 3;
                        break;
                    case "dropdown":
                        itemType = 4;
                        break;
                }
                switch (itemType) {
                    case 0: // Text Field
                        holder.bindTextField(baseItem);
                        return;
                    case 1: // Counter Field
                        holder.bindCounterField(baseItem);
                        return;
                    case 2: // Date or Time Picker Field
                    case 3:
                        holder.bindPickerField(baseItem);
                        return;
                    case 4: // Dropdown Field
                        holder.bindDropdownField(baseItem);
                        return;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * viewType is ignored, so every field kind shares one FormFieldBinding layout.
     */
    @NonNull
    @Override
    public FormFieldViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FormFieldViewHolder(
                FormFieldBinding.inflate(LayoutInflater.from(activity), parent, false)
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * An inner, non-static class, so the bind methods can reach items, activity and
     * autoFocusPending.
     */
    class FormFieldViewHolder extends RecyclerView.ViewHolder {
        FormFieldBinding binding;

        FormFieldViewHolder(FormFieldBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        /**
         * Numeric field with decimals allowed. Clearing the click listener and restoring touch
         * focus undoes a picker setup left on a recycled row.
         */
        void bindCounterField(final PhotoItem item) {
            try {
                binding.valueInputLayout.setVisibility(View.VISIBLE);
                binding.dropdownLayout.setVisibility(View.GONE);
                binding.valueInput.setFocusableInTouchMode(true);
                binding.valueInput.setOnClickListener(null);

                binding.valueInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                binding.valueInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

                binding.valueInputLayout.setHint(item.getTitle());
                // An empty value clears the text so a recycled row does not show another field's
                // value.
                if (!item.getExtension().isEmpty()) {
                    binding.valueInput.setText(item.getExtension());
                } else {
                    binding.valueInput.setText("");
                }
                // Focus is requested only while getAdapterPosition() returns 0 and the flag is still set. The flag
                // is cleared first so later binds skip this.
                if (getAdapterPosition() == 0 && autoFocusPending) {
                    autoFocusPending = false;
                    binding.valueInput.requestFocus();
                }
            } catch (Exception e) {
            }
        }

        /**
         * Builds a Spinner whose entries are the title followed by the tags, so index 0 is the
         * title acting as a placeholder; for example title "Size" with tags ["S","M"] gives
         * ["Size","S","M"].
         */
        void bindDropdownField(final PhotoItem photoItem) {
            if (getAdapterPosition() == -1) {
                return;
            }

            binding.valueInputLayout.setVisibility(View.GONE);
            binding.dropdownLayout.setVisibility(View.VISIBLE);
            binding.valueInput.setFocusableInTouchMode(false);

            final ArrayList<String> entries = new ArrayList<>();
            try {
                entries.add(photoItem.getTitle());
                entries.addAll(photoItem.getTags());
                Log.e("terxtsdrop ", new Gson().toJson(photoItem.getTags()));
                if (entries.size() > 0) {
                    final ArrayAdapter<String> dataAdapter = new DropdownSpinnerAdapter(activity, R.layout.item_text_dropdown_spinner, entries);
                    binding.dropdownSpinner.setAdapter(dataAdapter);
                    if (!photoItem.getExtension().isEmpty()) {
                        // The stored value has the field's case rule applied, so the entry is
                        // found ignoring case; -1 when it is not among the entries.
                        int index = entries.size() - 1;
                        while (index >= 0 && !entries.get(index).equalsIgnoreCase(photoItem.getExtension())) index--;
                        // For example, a stored "m" with entries ["Size","S","M"] stops at index
                        // 2. Because the scan runs from the end, a duplicate entry resolves to its
                        // last occurrence.
                        binding.dropdownSpinner.setSelection(index);
                    } else {
                        // With no stored value the title entry at index 0 is shown.
                        binding.dropdownSpinner.setSelection(0);
                    }
                    // The listener only strips padding from the displayed view; the chosen entry
                    // stays in the Spinner and is not written to the PhotoItem here.
                    binding.dropdownSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View textView, int position, long id) {
                            textView.setPadding(0, 0, 0, 0);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The input is not focusable in touch mode, so a tap fires the click listener and opens a
         * new dialog each time instead of the keyboard.
         */
        void bindPickerField(final PhotoItem photoItem) {
            if (getAdapterPosition() == -1) {
                return;
            }

            binding.valueInputLayout.setVisibility(View.VISIBLE);
            binding.dropdownLayout.setVisibility(View.GONE);
            binding.valueInput.setInputType(InputType.TYPE_CLASS_TEXT);

            try {
                binding.valueInputLayout.setHint(photoItem.getTitle());
                if (!photoItem.getExtension().isEmpty()) {
                    binding.valueInput.setText(photoItem.getExtension());
                } else {
                    binding.valueInput.setText("");
                }
                binding.valueInput.setFocusableInTouchMode(false);

                binding.valueInput.setOnClickListener(v -> {
                    // A one-element array lets the lambdas below change the flag despite Java's
                    // effectively-final rule. It records that the date step is done.
                    final boolean[] showTime = {false};

                    final DialogDatePickerBinding dBinding = DialogDatePickerBinding
                            .inflate(LayoutInflater.from(activity));
                    final Dialog dialog = new Dialog(activity, R.style.MyAlertDialog);
                    dialog.setCancelable(true);
                    dialog.setContentView(dBinding.getRoot());
                    dialog.show();
                    // Time fields start on the time picker; date fields start on the date picker.
                    if (photoItem.getAlbum().equalsIgnoreCase("time")) {
                        dBinding.datePicker.setVisibility(View.GONE);
                        dBinding.timePicker.setVisibility(View.VISIBLE);
                    }

                    // A non-zero day means a date was saved before, and it is restored. The month
                    // is the zero-based value saved from DatePicker.getMonth, so it passes
                    // straight back. The time is restored only when isSelected and the saved
                    // minute is above zero.
                    try {
                        if (photoItem.getWidth() != 0) {
                            int dayOfMonth = photoItem.getWidth();
                            int month = photoItem.getHeight();
                            int year = photoItem.getOrientation();

                            dBinding.datePicker.updateDate(year, month, dayOfMonth);
                        }
                        if (photoItem.isSelected() && photoItem.getDuration() > 0) {
                            // setHour and setMinute exist from API 23 (M); older devices use
                            // setCurrentHour and setCurrentMinute.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                dBinding.timePicker.setCurrentHour(photoItem.getFileSize());
                                dBinding.timePicker.setCurrentMinute(photoItem.getDuration());
                            } else {
                                dBinding.timePicker.setHour(photoItem.getFileSize());
                                dBinding.timePicker.setMinute(photoItem.getDuration());
                            }
                        }
                    } catch (Exception e) {
                    }

                    dBinding.mainLayout.setOnClickListener(null);
                    // Tapping frameLayout or Cancel dismisses without touching the field or the
                    // list.
                    dBinding.frameLayout.setOnClickListener(v1 -> {
                        dialog.dismiss();
                    });
                    dBinding.cancelText.setOnClickListener(v1 -> {
                        dialog.dismiss();
                    });
                    // Empties the text and zeroes day, month and year, so the next dialog skips
                    // the date restore because getWidth() is 0. Hour and minute are left as
                    // stored.
                    dBinding.clearText.setOnClickListener(v1 -> {

                        if (getAdapterPosition() == -1) {
                            return;
                        }

                        binding.valueInput.setText("");
                        dialog.dismiss();
                        try {
                            // This is the adapter's list, indexed by getAdapterPosition().
                            items.get(getAdapterPosition()).setWidth(0);
                            items.get(getAdapterPosition()).setHeight(0);
                            items.get(getAdapterPosition()).setOrientation(0);
                        } catch (Exception e) {
                        }
                    });
                    // For a date field with time, the first OK swaps to the time picker and leaves
                    // the dialog open; the next OK formats and saves. Every other field saves on
                    // the first OK.
                    dBinding.okText.setOnClickListener(v12 -> {
                        if (getAdapterPosition() == -1) {
                            return;
                        }

                        try {
                            // Date fields with time first show the date picker, then the time picker
                            if (!showTime[0] && photoItem.getAlbum().equalsIgnoreCase("date")
                                    && photoItem.isSelected()) {
                                showTime[0] = true;
                                dBinding.datePicker.setVisibility(View.GONE);
                                dBinding.timePicker.setVisibility(View.VISIBLE);
                            } else {
                                // Without time, the three-argument set keeps the hour and minute
                                // that Calendar.getInstance() started with.
                                Calendar cal = Calendar.getInstance();
                                if (photoItem.isSelected()) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        cal.set(dBinding.datePicker.getYear(),
                                                dBinding.datePicker.getMonth(),
                                                dBinding.datePicker.getDayOfMonth(),
                                                dBinding.timePicker.getCurrentHour(),
                                                dBinding.timePicker.getCurrentMinute());
                                    } else {
                                        cal.set(dBinding.datePicker.getYear(),
                                                dBinding.datePicker.getMonth(),
                                                dBinding.datePicker.getDayOfMonth(),
                                                dBinding.timePicker.getHour(),
                                                dBinding.timePicker.getMinute());
                                    }
                                } else {
                                    cal.set(dBinding.datePicker.getYear(),
                                            dBinding.datePicker.getMonth(),
                                            dBinding.datePicker.getDayOfMonth());

                                }
                                // getPath is the SimpleDateFormat pattern in the device locale,
                                // and getBucket picks the case. For example, pattern "MMM" with
                                // "lowercase" shows "jan" in an English locale. "capitalize" goes
                                // through AppConfig.toTitleCase, and any unlisted value is
                                // uppercased like "uppercase".
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(photoItem.getPath(),
                                        Locale.getDefault());
                                switch (photoItem.getBucket()) {

                                    case "capitalize":
                                        binding.valueInput
                                                .setText(AppConfig
                                                        .toTitleCase(
                                                                simpleDateFormat.format(cal.getTime())));
                                        break;

                                    case "uppercase":
                                        binding.valueInput
                                                .setText(simpleDateFormat
                                                        .format(cal.getTime()).toUpperCase());

                                        break;
                                    case "lowercase":
                                        binding.valueInput
                                                .setText(simpleDateFormat
                                                        .format(cal.getTime()).toLowerCase());

                                        break;
                                    default:
                                        binding.valueInput
                                                .setText(simpleDateFormat
                                                        .format(cal.getTime()).toUpperCase());
                                        break;


                                }

                                // Values are saved to the list entry at the current adapter
                                // position: day in width, zero-based month in height, year in
                                // orientation. Hour and minute are saved only for fields with
                                // time.
                                items.get(getAdapterPosition()).setWidth(dBinding.datePicker.getDayOfMonth());
                                items.get(getAdapterPosition()).setHeight(dBinding.datePicker.getMonth());
                                items.get(getAdapterPosition()).setOrientation(dBinding.datePicker.getYear());
                                if (photoItem.isSelected()) {
                                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                                        items.get(getAdapterPosition()).setFileSize(dBinding.timePicker.getCurrentHour());
                                        items.get(getAdapterPosition()).setDuration(dBinding.timePicker.getCurrentMinute());
                                    } else {
                                        items.get(getAdapterPosition()).setFileSize(dBinding.timePicker.getHour());
                                        items.get(getAdapterPosition()).setDuration(dBinding.timePicker.getMinute());
                                    }
                                }

                                dialog.dismiss();
                            }
                        } catch (Exception e) {
                        }
                    });
                });

            } catch (Exception e) {
            }
        }

        /**
         * Multi-line text field. Row 0 takes focus on the first bind, and every other bind clears
         * focus so a recycled view does not keep it.
         */
        void bindTextField(final PhotoItem baseitem) {
            try {
                binding.valueInputLayout.setVisibility(View.VISIBLE);
                binding.dropdownLayout.setVisibility(View.GONE);
                binding.valueInput.setFocusableInTouchMode(true);
                binding.valueInput.setOnClickListener(null);
                binding.valueInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                if (getAdapterPosition() == 0 && autoFocusPending) {
                    binding.valueInput.requestFocus();
                    autoFocusPending = false;
                } else {
                    binding.valueInput.clearFocus();
                }
                binding.valueInputLayout.setHint(baseitem.getTitle());
                if (!baseitem.getExtension().isEmpty()) {
                    // The stored value is shown with the cursor placed at its end.
                    binding.valueInput.setText(baseitem.getExtension());
                    if (binding.valueInput.getText() != null) {
                        binding.valueInput.setSelection(binding.valueInput.getText().length());
                    }
                } else {
                    binding.valueInput.setText("");
                }
            } catch (Exception e) {
            }
        }
    }
}
