package com.onegravity.sudoku.importer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.onegravity.sudoku.R;
import com.onegravity.sudoku.SudokuManageActivity;
import com.onegravity.sudoku.util.Config;
import com.onegravity.sudoku.util.Helper;

import java.util.Locale;

/**
 * Started by the system's VIEW intent on a puzzle file. Picks the importer by the app's MIME type
 * or the file's extension (.sdk, .sdm, .opensudoku, anything else is the app's own XML), imports on a
 * background thread behind a progress dialog, tells the user the result and opens the list.
 */
public class SudokuImportActivity extends Activity {

    private ProgressDialog progressDialog;

    private SudokuImport importer;

    // what=0 carries the maximum, what=1 the number of puzzles imported so far (see SudokuImport)
    private final Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                progressDialog.setIndeterminate(false);
                progressDialog.setProgressNumberFormat("%1d/%2d");
                progressDialog.setMax(msg.arg1);
            } else {
                progressDialog.setProgress(msg.arg1);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.initializeActivity(this);

        // the importer opens its database here, on the UI thread (SudokuDatabase needs a Looper)
        importer = createImporter(getIntent().getData(), getIntent().getType());
        importer.initialize(progressHandler);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.import_title);
        progressDialog.setMessage(getString(R.string.import_running));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // the maximum is known only if the importer reports it
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat("%1d");
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                importer.cancel();
            }
        });
        progressDialog.show();

        new ImportTask().execute();
    }

    private SudokuImport createImporter(Uri uri, String type) {
        if (Config.getMimeType().equals(type)) {
            return new OneGravitySudokuImport(this, uri);
        }
        String name = uri.getLastPathSegment();
        name = name == null ? "" : name.toLowerCase(Locale.US);
        if (name.endsWith(".sdk")) {
            return new SdkImport(this, uri);
        } else if (name.endsWith(".sdm")) {
            return new SdmImport(this, uri);
        } else if (name.endsWith(".opensudoku")) {
            return new OpenSudokuImport(this, uri);
        }
        return new OneGravitySudokuImport(this, uri);
    }

    private class ImportTask extends AsyncTask<Void, Void, Object> {

        /**
         * Returns the SudokuImportResult (null if cancelled or nothing was created) or the
         * SudokuImportException.
         */
        @Override
        protected Object doInBackground(Void... params) {
            try {
                return importer.importSudokus();
            } catch (SudokuImportException e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            progressDialog.dismiss();
            if (result instanceof SudokuImportResult && ((SudokuImportResult) result).isImportSuccessful()) {
                StringBuilder text = new StringBuilder(getString(R.string.import_finished));
                for (SudokuImportResult.ImportedFolder folder : ((SudokuImportResult) result).getImportedFolders()) {
                    text.append('\n').append(getString(R.string.import_folder, folder.getFolderName(), folder.getNrOfSudokus()));
                }
                Toast.makeText(SudokuImportActivity.this, text, Toast.LENGTH_LONG).show();
                // show the list with the new folder
                startActivity(new Intent(SudokuImportActivity.this, SudokuManageActivity.class));
                Helper.overridePendingTransition(SudokuImportActivity.this, R.anim.zoom_enter, R.anim.zoom_exit);
            } else if (result instanceof SudokuImportException) {
                Toast.makeText(SudokuImportActivity.this, getString(R.string.import_failed, ((Exception) result).getMessage()), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(SudokuImportActivity.this, R.string.import_nothing, Toast.LENGTH_LONG).show();
            }
            finish();
        }
    }

}
