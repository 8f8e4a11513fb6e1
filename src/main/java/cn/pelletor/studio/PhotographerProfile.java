package cn.pelletor.studio;

/**
 * The profile page of the photographer with the extra "id" (the album's PhotographerId), shown
 * from the app's site.
 */
public class PhotographerProfile extends WebviewActivity {

    @Override
    protected String getUrl() {
        return "https://app.example/photographer-profile/?id=" + getIntent().getStringExtra("id");
    }
}
