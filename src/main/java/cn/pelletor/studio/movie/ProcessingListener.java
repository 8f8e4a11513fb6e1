/*
 * Relays export callbacks to TemplateProcessingDialogActivity. An error closes the activity, and
 * progress becomes a whole percent shown in its views. On completion the progress dialog is
 * dismissed. If the activity's outputFile exists, a second export is started to outputPath. All
 * state lives on the activity and is read through its fields.
 */
package cn.pelletor.studio.movie;

import android.util.Log;

import cn.pelletor.studio.render.gl.VideoExporter;

import java.io.File;

class ProcessingListener implements VideoExporter.ExportListener {
    final TemplateProcessingDialogActivity activity;
    final String outputPath;

    ProcessingListener(TemplateProcessingDialogActivity activity, String path) {
        this.activity = activity;
        this.outputPath = path;
    }

    @Override
    public void onError() {
        this.activity.finish();
    }

    @Override
    public void onProgress(float progress) {
        // Converts the exporter's 0..1 fraction to a percent by truncation, so 0.456f gives 45. It
        // is stored on the activity so the posted runnable reads it.
        this.activity.progressPercent = (int) (progress * 100.0f);
        // View changes are posted to the UI thread. The runnable reads progressPercent when it
        // runs, so it shows whatever value is stored by then.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProcessingListener.this.activity.binding.videoSavingProgressBar.setProgress(ProcessingListener.this.activity.progressPercent);
                ProcessingListener.this.activity.binding.progressText.setText(ProcessingListener.this.activity.progressPercent + "%");
            }
        });
    }

    @Override
    public void onComplete() {
        if (this.activity.progressDialog != null && this.activity.progressDialog.isShowing()) {
            this.activity.progressDialog.dismiss();
        }
        // Nothing more happens when outputFile is missing. The file at outputPath is deleted before
        // startExport receives that same path.
        if (this.activity.outputFile.exists()) {
            // Deleting first means startExport always gets a path with no file left over from an
            // earlier run.
            Log.e("progress bar", "-->Music : " + this.outputPath);
            if (new File(this.outputPath).exists()) {
                new File(this.outputPath).delete();
            }
            this.activity.startExport(this.outputPath);
        }
    }
}
