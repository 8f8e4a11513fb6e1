/*
 * Edits the text and dropdown values of a list of PhotoItem entries passed in the "TextJSON" extra
 * and sends them back by broadcast. A FormFieldAdapter shows one row per item in a RecyclerView.
 * On Done, each row currently laid out is read back from its EditText or Spinner, a case transform
 * chosen by the item's bucket is applied, and the result is stored as the item's extension. The
 * whole list is broadcast only when at least one value differs from its old one, ignoring case;
 * the screen then closes either way.
 */
package cn.pelletor.studio.videostatus.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import cn.pelletor.studio.AppConfig;
import cn.pelletor.studio.binding.TextEditorBinding;
import cn.pelletor.studio.adapter.FormFieldAdapter;
import cn.pelletor.studio.data.PhotoItem;

import com.pelletor.ealbum.R;

import java.util.ArrayList;

public class TextEditorActivity extends AppCompatActivity {
    private TextEditorBinding binding;
    private Activity context;
    private ArrayList<PhotoItem> textItems;

    /**
     * Only ever set to true; it gates the broadcast on Done.
     */
    private boolean textChanged = false;

    private FormFieldAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            this.getWindow().setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
            // Orientation is locked to portrait on every API level except O.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        binding =  TextEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        context = TextEditorActivity.this;

        // A null listener still marks these views clickable, so touches on them are consumed
        // rather than reaching views behind.
        binding.headerLayout.setOnClickListener(null);
        binding.contentLayout.setOnClickListener(null);

        binding.backButton.setOnClickListener(view -> onBackPressed());
        // The unchecked cast relies on the caller putting an ArrayList of PhotoItem under this
        // key.
        textItems = (ArrayList<PhotoItem>) getIntent().getSerializableExtra("TextJSON");
        try {
            adapter = new FormFieldAdapter(textItems, context);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            binding.recyclerView.setLayoutManager(linearLayoutManager);
            binding.recyclerView.setAdapter(adapter);
            binding.doneButton.setOnClickListener(view -> {
                // Only rows that are currently laid out can be read back
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    try {
                        // Rows scrolled off-screen give null here, so their items keep their
                        // earlier extension. Each row has its own try block, so one failing row
                        // does not stop the rest.
                        LinearLayout linearLayout = (LinearLayout) linearLayoutManager.findViewByPosition(i);
                        EditText editText = null;
                        Spinner spinner = null;
                        if (linearLayout != null) {
                            editText = linearLayout.findViewById(R.id.et_name);
                            spinner = linearLayout.findViewById(R.id.spDwopDown);
                        }
                        // Taken before the overwrite so the change check below can compare against
                        // it.
                        String oldValue = (textItems.get(i).getExtension());
                        if (textItems.get(i).getAlbum().equalsIgnoreCase("dropdown")) {
                            if (spinner!=null) {
                                String value = spinner.getSelectedItem().toString();
                                // Position 0 counts as no choice: the extension becomes "" and
                                // textChanged is not set for it.
                                if (value == null || spinner.getSelectedItemPosition() == 0) {
                                    textItems.get(i).setExtension("");
                                } else {

                                    // The bucket value picks the transform, e.g. "uppercase" turns
                                    // "happy day" into "HAPPY DAY"; any other bucket keeps the
                                    // value as chosen.
                                    switch (textItems.get(i).getBucket()) {
                                        case "capitalize":
                                            value = AppConfig.toTitleCase(value);
                                            break;
                                        case "uppercase":
                                            value = value.toUpperCase();
                                            break;
                                        case "lowercase":
                                            value = value.toLowerCase();
                                            break;

                                    }
                                    textItems.get(i).setExtension(value);

                                        // The comparison ignores case, so a change that only
                                        // alters letter case is not counted.
                                        if (!value.equalsIgnoreCase(oldValue)) {
                                            textChanged = true;
                                        }

                                }
                            }
                        } else {
                            if(editText!=null){
                                String value = "";
                                // An empty field stores "", with no transform applied.
                                if (!editText.getText().toString().isEmpty()) {
                                    value = editText.getText().toString();

                                    // This check is case-sensitive, while the dropdown check above
                                    // ignores case.
                                    if (textItems.get(i).getAlbum().equals("text")) {
                                        switch (textItems.get(i).getBucket()) {
                                            case "capitalize":
                                                value = AppConfig.toTitleCase(value);
                                                break;
                                            case "uppercase":
                                                value = value.toUpperCase();
                                                break;
                                            case "lowercase":
                                                value = value.toLowerCase();
                                                break;

                                        }
                                    }

                                }

                                textItems.get(i).setExtension(value);

                                    // Compares the raw typed text rather than the transformed
                                    // value.
                                    if (!editText.getText().toString().equalsIgnoreCase(oldValue)) {
                                        textChanged = true;
                                    }

                            }
                        }
                    } catch (Exception e) {

                    }
                }
                // The broadcast carries the full list, unchanged items included, under
                // "TextValues".
                Intent intent = new Intent("com.pelletor.ealbum.BR_NEW_IMAGE_CHANGE");
                intent.putExtra("IsTextPicker", true);
                intent.putExtra("TextValues", textItems);
                if (textChanged) {
                    sendBroadcast(intent);
                }
                onBackPressed();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
