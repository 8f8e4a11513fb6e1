/*
 * Settings screen that turns each button into an Intent: web pages in a browser or in the app's
 * WebviewActivity, the store listing, a share chooser, the album list, and a language picker.
 * Every listener is attached once in onCreate through setupClickListeners, after the layout and
 * the context field are set. The language choice is stored through LocaleHelper, and
 * attachBaseContext reads it back through LocaleHelper.wrapContext each time an activity is
 * created. So the dialog restarts the main screen in a cleared task instead of updating views in
 * place.
 */
package cn.pelletor.studio;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import cn.pelletor.studio.album.AlbumListActivity;
import cn.pelletor.studio.ealbum.AlbumMainActivity;
import cn.pelletor.studio.util.LocaleHelper;

import com.pelletor.ealbum.R;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Assigned to this in onCreate. The click listeners and the language dialog read it, so none
     * of them may run before onCreate.
     */
    Context context;
    /**
     * Shared by the two dialog callbacks: a radio click writes the chosen position here and the OK
     * button reads it. Closing the dialog without OK leaves the stored language unchanged.
     */
    int selectedLanguage = 0;

    /**
     * Uses findViewById, so it must run after setContentView. Each button gets its own anonymous
     * listener, and none of them depends on another.
     */
    private void setupClickListeners() {
        (findViewById(R.id.txtPelletor)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The address comes from a string resource and opens in whatever app handles
                // ACTION_VIEW.
                String uri = context.getString(R.string.pelletor_com);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(uri));
                startActivity(i);
            }
        });

        (findViewById(R.id.btnRateApp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The market scheme is handled by an installed store app. When none is present,
                // startActivity throws ActivityNotFoundException and the catch below opens the web
                // listing for the same package.
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());


                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store page off the back stack once the user leaves it.
                // NEW_DOCUMENT together with MULTIPLE_TASK opens it as its own task instead of on
                // top of this screen.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // No market app installed, fall back to the browser
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                }
            }
        });
        (findViewById(R.id.btnViewAlbum)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingsActivity.this, AlbumListActivity.class);
                startActivity(intent);
            }
        });

        (findViewById(R.id.btnShareApp)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The app's launcher icon is the picture attached to the share.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

                Uri bmpUri = null;
                try {
                    // insertImage writes the bitmap to the shared media store and returns its URI
                    // as a string, or null. Uri.parse on null throws NullPointerException, which
                    // is swallowed here, so bmpUri stays null and the share falls back to text
                    // only.
                    bmpUri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), bitmap, null, null));
                } catch (NullPointerException e) {

                }
                // If building or starting the image share throws anything, the catch below repeats
                // the same message as plain text with no attachment.
                try {


                    Intent share = new Intent(Intent.ACTION_SEND);
                    // With an image, the type is image/png, but the subject and text extras below
                    // are still added, so targets that read text also get the message.
                    if (bmpUri != null) {
                        share.putExtra(Intent.EXTRA_STREAM, bmpUri);
                        share.setType("image/png");
                    } else {
                        share.setType("text/plain");
                    }

                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    // The body is a newline, the share_msg text, a blank line, then the store
                    // listing link built from this package name.
                    String shareMessage = "\n" + getResources().getString(R.string.share_msg) + "\n\n";
                    shareMessage = shareMessage + " https://play.google.com/store/apps/details?id=" + context.getPackageName();

                    share.putExtra(Intent.EXTRA_TEXT, shareMessage);

                    startActivity(Intent.createChooser(share, "Share via"));

                } catch (Exception e) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");


                    share.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String shareMessage = "\n" + getResources().getString(R.string.share_msg) + "\n\n";
                    shareMessage = shareMessage + " https://play.google.com/store/apps/details?id=" + context.getPackageName();

                    share.putExtra(Intent.EXTRA_TEXT, shareMessage);

                    startActivity(Intent.createChooser(share, "Share via"));
                }
            }
        });

        (findViewById(R.id.btnChooseLanguage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showLanguageDialog();
            }
        });

        (findViewById(R.id.btnPrivacy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This and the next three links open in an external browser. With no app able to
                // handle them, the exception is only printed and the tap does nothing visible.
                Uri uri = Uri.parse("https://developer.example/privacy-policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                }
            }
        });

        (findViewById(R.id.btnRefundPolicy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://developer.example/extend-valididy-refund-and-cancellation-policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                }
            }
        });

        (findViewById(R.id.btnTermAndConditions)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://developer.example/terms-and-conditions/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        (findViewById(R.id.btnAboutUs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://app.example/about-us/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }

            }
        });

        (findViewById(R.id.btnHowItWork)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens inside the app: WebviewActivity is expected to load the page given in the
                // "url" extra.
                Intent intent = new Intent(SettingsActivity.this, WebviewActivity.class);
                intent.putExtra("url", "https://app.example/how-to-use-app/");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                }
            }
        });

        (findViewById(R.id.btnContactUs)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingsActivity.this, WebviewActivity.class);
                intent.putExtra("url", "https://app.example/contact-us/");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        (findViewById(R.id.btnCreateBook)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingsActivity.this, WebviewActivity.class);
                intent.putExtra("url", "https://app.example/contact-us/");
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wrapping the base context before the activity uses it makes the stored language apply to
        // this screen's resources.
        super.attachBaseContext(LocaleHelper.wrapContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar has just been called with the layout's toolbar, so the action bar
        // exists here. The up arrow it shows sends android.R.id.home to onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setupClickListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem button) {
        switch (button.getItemId()) {
            case android.R.id.home:

                // The up arrow simply closes this screen and returns to whatever screen opened it.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(button);
        }
    }

    /**
     * Returns the position of the stored language code in AppConfig.supportedLanguages. Position 0
     * is the fallback when the code is not listed. For example, a stored code equal to the second
     * entry returns 1.
     */
    int findLanguageIndex() {
        String lang = LocaleHelper.getLanguage(context);
        int index = 0;
        for (int i = 0; i < AppConfig.supportedLanguages.length; ++i) {
            if (AppConfig.supportedLanguages[i].equals(lang)) {
                index = i;
                break;
            }
        }
        return index;
    }

    void showLanguageDialog() {

        // The labels are shown in this order, and the chosen position indexes
        // AppConfig.supportedLanguages. The two lists must therefore stay in the same order and
        // length.
        String[] languages = new String[]{
                getString(R.string.lang_english),
                getString(R.string.lang_hindi)
        };

        // The radio button for the current language starts checked.
        selectedLanguage = findLanguageIndex();

        new AlertDialog.Builder(
                this.context).setTitle(getString(R.string.select_language))
                .setSingleChoiceItems(languages, selectedLanguage, new DialogInterface.OnClickListener() {

                    public void onClick(final DialogInterface dialog,
                                        final int which) {
                        selectedLanguage = which;
                    }
                })
                .setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {

                                // Stores the code at the chosen position. Because
                                // attachBaseContext reads it back, it takes effect in every
                                // activity created from now on.
                                LocaleHelper.setLanguage(context, AppConfig.supportedLanguages[selectedLanguage]);

                                // Restart the main screen so the new language is applied
                                Intent intent = new Intent(context, AlbumMainActivity.class);
                                // a new task, so no screen in the old language stays below
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                // Closes this screen too. CLEAR_TASK has already removed it from
                                // the old task, so Back cannot return to the old language.
                                finish();
                            }
                        }
                )
                .create()
                .show();
    }
}
