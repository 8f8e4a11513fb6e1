/*
 * Runs on the UI thread once an export ends. It clears the exporting flag and shows the finished
 * state, then, unless the activity is closing, passes the output to copyToGallery. It deletes both
 * working files, passes the returned path to scanMediaFile, and opens ShareStoryActivity with the
 * updated template.
 */
package cn.pelletor.studio.movie;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.io.File;

class VideoCreatedTask implements Runnable {
    final TemplateProcessingDialogActivity activity;
    final String outputPath;

    VideoCreatedTask(TemplateProcessingDialogActivity activity, String path) {
        this.activity = activity;
        this.outputPath = path;
    }

    @Override
    public void run() {
        this.activity.exporting = false;
        this.activity.binding.loadingBar.setVisibility(View.GONE);
        this.activity.binding.progressText.setText("Video Created Succeefully");
        // If the activity is already finishing, only the UI is updated; no copy, cleanup or
        // navigation happens, and the output stays on disk.
        if (this.activity.isFinishing()) {
            Log.e("finish", "-->finish : " + this.outputPath);
            return;
        }
        String targetPath = this.activity.copyToGallery(this.outputPath);
        // The template must carry the returned path before it is put in the intent, because
        // ShareStoryActivity receives it from there.
        this.activity.templateDetails.setInputPath(targetPath);
        try {
            // Both working files are removed after the copy. Failures are printed and do not stop
            // the share screen from opening.
            this.activity.outputFile.delete();
            new File(this.outputPath).delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        TemplateProcessingDialogActivity.scanMediaFile(this.activity, targetPath);
        Intent intent = new Intent(this.activity, ShareStoryActivity.class);
        intent.putExtra("template", this.activity.templateDetails);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
